/*
 * Declares the operations every file source implements, such as Dropbox or device storage. Callers
 * register a listener first, since results come back through FileProviderListener callbacks rather
 * than return values.
 */
package com.welvavex.buildings.sketchup.cloudimporter;

import com.welvavex.buildings.sketchup.common.AppEnums;

/**
 * Base class which declares the methods which needs to be implemented by providers
 */
public abstract class FileProvider {

    /**
     * Later calls report to the listener registered here.
     */
    public abstract void registerListener(FileProviderListener listener);

    public abstract void getFilesFromSource(CloudFile file, CloudConstants.FileType fileType);

    public abstract void downloadfile(CloudFile cloudFile);

    public abstract void cancelDownload(CloudFile cloudFile);

    public abstract void getUserInfo(AppEnums.CloudType cloudType);

    public abstract void logout(AppEnums.CloudType cloudType);

    public abstract void searchCloud(String searchString, AppEnums.CloudType cloudType);

    public abstract void importSkpFile(String filePath);
}
