package com.welvavex.buildings.sketchup.data;

import com.welvavex.buildings.sketchup.common.AppEnums;

/**
 * Where a downloaded model came from and its size, as reported to analytics.
 */
public class ModelDownloadInfo {
    public AppEnums.CloudType cloudType;
    public Integer size;
}
