/*
 * Holds one search result as parsed from JSON, along with download progress fields, and converts
 * it into database entities. convertToModelEntity returns exactly two objects: first a BaseEntity
 * built from the shared fields, then a Model when isModel is set or a Collection otherwise.
 * Callers can therefore read index 0 as the base entity and index 1 as the specific kind.
 */
package com.welvavex.buildings.sketchup.warehouse.search;

import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Collection;
import com.welvavex.buildings.sketchup.entity.Model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * ModelData class will be having data parsed from result JSON object
 */

public class ModelData {
    public String modelId;
    public String modelAuthorId;
    public String modelAuthorName;
    public String modelSummary;
    public String modelTitle;
    public Date modelPublishDate;
    public Date modelUpdateDate;
    public Date deviceDefaultDate;
    public boolean isPrivate;
    public boolean isDownloaded;
    public boolean isDownloadInProgress;
    public int polygonsCount;
    public int entityCount;
    public int collectionCount;
    public int modelPopularity;
    public int modelLikedCount;
    public int materialsCount;
    public int modelFileSize;
    public int downloadedDataLength;
    public float downloadProgress;
    /**
     * Starts empty and stays so unless one of JSONParser's thumbnail passes sets it.
     */
    public String thumbNailType = "";
    public boolean isModel;

    public List<Object> convertToModelEntity() {
        BaseEntity baseEntity = null;
        Model model = null;
        List<Object> modelList = new ArrayList<Object>(2);

        // The entity is marked with the local cloud type. modelLikedCount is passed before
        // modelPopularity, and because the constructor takes arguments by position, swapping them
        // would silently exchange the two counts.
        baseEntity = new BaseEntity(null, null,
                modelAuthorId, modelAuthorName,
                null, null, modelSummary,
                thumbNailType, modelTitle,
                modelId, isPrivate, false,
                modelPublishDate, modelUpdateDate,
                AppEnums.CloudType.kLocal.ordinal(), modelLikedCount,
                modelPopularity, 0L, 0L);
        modelList.add(baseEntity);

        if (isModel) {
            // A new Model starts as NotDownloaded and takes only the file size, material count and
            // polygon count from this object.
            model = new Model(null, 0, modelFileSize, materialsCount,
                    polygonsCount, AppEnums.ModelStatus.NotDownloaded.ordinal(), null,
                    0, 0, null);
            modelList.add(model);
        } else {
            // A collection keeps the entity count and collection count read from the result.
            Collection mCollection = new Collection(null, null, entityCount, collectionCount);
            modelList.add(mCollection);
        }
        return modelList;
    }

}
