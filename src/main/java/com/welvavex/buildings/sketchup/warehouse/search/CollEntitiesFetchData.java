package com.welvavex.buildings.sketchup.warehouse.search;

import com.welvavex.buildings.sketchup.entity.BaseEntity;

/**
 * The class contains all the fetched Collection entities data.
 */
class CollEntitiesFetchData {

    // Current query.
    public String currQuery;

    // Extended search status.
    public boolean isExtenedSearch;

    // current response string.
    public String response;

    // Current collection/model entity.
    public BaseEntity collectionBE;

}
