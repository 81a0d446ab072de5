/*
 * Serves files picked through the Storage Access Framework. A download copies the Uri's content to
 * a temporary file, imports it as an SKP model through an FTAFileProvider, and reports the result
 * to the registered listener. Every other provider operation is empty.
 */
package com.welvavex.buildings.sketchup.cloudimporter;

import android.content.Context;
import android.net.Uri;

import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.FileUtils;
import com.welvavex.buildings.sketchup.entity.BaseEntity;

import java.io.File;
import java.io.IOException;

public class SAFFileProvider extends FileProvider {

    //SAF = Storage Access Framework

    private FileProviderListener listener = null;
    /**
     * Used only for its SKP import, which turns the temporary copy into a stored entity.
     */
    private final FTAFileProvider ftaFileProvider;

    SAFFileProvider(Context context) {
        ftaFileProvider = new FTAFileProvider(context);
    }

    @Override
    public void registerListener(FileProviderListener listener) {
        this.listener = listener;
    }

    @Override
    public void getFilesFromSource(CloudFile root,
            CloudConstants.FileType ft) {
        // Not needed
    }

    /**
     * Runs on a download pool thread. A null copy, a null import result and an IOException are
     * each reported as fileDownloadFailed. On success, fileDownloadFinished is called before
     * onModelImported.
     */
    @Override
    public void downloadfile(CloudFile file) {
        Uri uri = Uri.parse(file.fileUrl);
        File downloadedFile = null;
        try {
            downloadedFile = FileUtils.copyContentToTemp(uri);
            if(downloadedFile == null) {
                listener.fileDownloadFailed(file);
                return;
            }

            BaseEntity entity = ftaFileProvider.importSKP(
                    downloadedFile.getAbsolutePath());
            if(entity == null) {
                listener.fileDownloadFailed(file);
                return;
            }
            downloadedFile.delete();
            // Set before the callback, because ImportManager forwards file.status as is for
            // Storage Access Framework files.
            file.status = AppEnums.ModelStatus.FullyDownloaded;
            listener.fileDownloadFinished(file, file.serverType);
            listener.onModelImported(entity);
        } catch (IOException e) {
            e.printStackTrace();
            listener.fileDownloadFailed(file);
        } finally {
            // Deletes the temporary copy on every exit path, including failures and exceptions.
            if(downloadedFile != null) {
                downloadedFile.delete();
            }
        }
    }

    @Override
    public void importSkpFile(String path) {
        // Not needed
    }

    @Override
    public void cancelDownload(CloudFile file) {
        // Not needed
    }

    @Override
    public void getUserInfo(AppEnums.CloudType cloudType) {
        // Not needed
    }

    @Override
    public void searchCloud(String keyword,
            AppEnums.CloudType cloudType) {
        // Not needed
    }

    @Override
    public void logout(AppEnums.CloudType cloudType) {
        // Not needed
    }
}
