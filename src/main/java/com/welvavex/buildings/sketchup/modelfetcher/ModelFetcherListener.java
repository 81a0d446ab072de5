/*
 * Receives the fetched entities on the main thread after each completed, uncancelled fetch.
 */
package com.welvavex.buildings.sketchup.modelfetcher;

import com.welvavex.buildings.sketchup.entity.BaseEntity;

import java.util.List;

public interface ModelFetcherListener {
    public void returnModels(List<BaseEntity> result, boolean isSortByRecent);
}
