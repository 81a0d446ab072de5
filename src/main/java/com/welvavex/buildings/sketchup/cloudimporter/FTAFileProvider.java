package com.welvavex.buildings.sketchup.cloudimporter;

import android.content.Context;
import android.util.Log;

import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.FileUtils;
import com.welvavex.buildings.sketchup.common.Utils;
import com.welvavex.buildings.sketchup.db.DaoWrapper;
import com.welvavex.buildings.sketchup.entity.BaseEntity;
import com.welvavex.buildings.sketchup.entity.Model;
import com.welvavex.buildings.sketchup.entity.Resource;
import com.welvavex.buildings.sketchup.entity.Statistics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * File provider which lists and imports skp files from the device storage
 */
class FTAFileProvider extends FileProvider {
    private final String LOG_TAG = "MMV_FTAFileProvider";
    private Context context;
    private FileProviderListener listener = null;

    FTAFileProvider(Context context) {
        this.context = context;
    }

    @Override
    public void registerListener(FileProviderListener listener) {
        this.listener = listener;
    }

    @Override
    public void getFilesFromSource(final CloudFile file, final CloudConstants.FileType fileType) {
        // Scanned only if it exists. An unlistable directory gives a null list, which addSkpFiles
        // ignores.
        final File EXTERNAL_STORAGE_PATH = new File("/storage");
        final File INTERNAL_STORAGE_PATH = new File(FileUtils.getExternalStorage());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike the Dropbox provider, this callback is sent from the worker thread.
                listener.fileListingStarted(AppEnums.CloudType.kSDCard);
                List<CloudFile> sdCardFileList = new ArrayList<>();
                if (fileType == CloudConstants.FileType.kRoot) {
                    // A root listing holds only direct children. A folder is included if a .skp
                    // exists anywhere below it.
                    addSkpFiles(sdCardFileList, getSkpFileList(INTERNAL_STORAGE_PATH, null));
                    if (EXTERNAL_STORAGE_PATH.exists())
                        addSkpFiles(sdCardFileList, getSkpFileList(EXTERNAL_STORAGE_PATH, null));
                } else {
                    File selectedFile = new File(file.fileUrl);
                    addSkpFiles(sdCardFileList, getSkpFileList(selectedFile, null));
                }
                listener.fileListingFinished(sdCardFileList, AppEnums.CloudType.kSDCard);
            }
        }).start();
    }

    /**
     * Method to add Skp Files from FTA to the list if not null
     *
     * @param cloudFileList List<CloudFile> to which the Skp files are added
     * @param skpFileList   List<CloudFile> which has the Skp files from two different storage
     */
    private void addSkpFiles(List<CloudFile> cloudFileList, List<CloudFile> skpFileList) {
        // Null means the directory could not be listed.
        if (skpFileList != null) {
            cloudFileList.addAll(skpFileList);
        }
    }

    /**
     * Iterates over the File System recursively and obtains the Skp File from FTA
     *
     * @param files               File object containing the directory of internal or SDCard based on the path shared
     * @param searchAccountString String containing the search terms to search for
     * @return List<CloudFile> of Skp files and directories containing them, null if the directory can't be listed
     */
    private List<CloudFile> getSkpFileList(File files, String searchAccountString) {
        String appDataDirectory = context.getPackageName();
        File[] listOfFiles = files.listFiles();
        List<CloudFile> sdCardFileList = null;
        if (listOfFiles == null) {
            Log.d(LOG_TAG, "No files in the directory");
        } else {
            sdCardFileList = new ArrayList<>();
            for (File currentFile : listOfFiles) {
                // Skips every entry whose absolute path contains the package name, at any depth.
                if (currentFile.getAbsolutePath().contains(appDataDirectory))
                    continue;

                // && binds tighter than ||, so any entry named *.skp matches, even a directory. A
                // directory without that suffix must hold a .skp somewhere below it.
                if (searchAccountString == null && (currentFile.isDirectory()
                        && checkIfCurrentDirectoryContainsSkpFile(currentFile) ||
                        currentFile.getName().endsWith(".skp"))) {
                    sdCardFileList.add(parseSKPFile(currentFile));
                }

                //Aligns with the search functionality
                else if (searchAccountString != null && currentFile.isDirectory()
                        && checkIfCurrentDirectoryContainsSkpFile(currentFile)) {

                    // In search mode every directory holding a .skp is searched recursively, but
                    // the directory itself is listed only when its name matches.
                    if (checkFileContainsSearchString(searchAccountString,
                            currentFile.getName())) {
                        sdCardFileList.add(parseSKPFile(currentFile));
                    }
                    sdCardFileList.addAll(getSkpFileList(currentFile, searchAccountString));
                }

                //Aligns with the search functionality
                else if (searchAccountString != null && currentFile.getName()
                        .endsWith(".skp") && checkFileContainsSearchString(searchAccountString,
                        currentFile.getName())) {
                    sdCardFileList.add(parseSKPFile(currentFile));
                }
            }
        }
        return sdCardFileList;
    }

    /**
     * Recursively check for .skp file in entire directory
     *
     * @param file Directory where the search for skp file is done
     * @return boolean Returns whether skp file is present in the directory
     */
    private boolean checkIfCurrentDirectoryContainsSkpFile(File file) {
        // Depth-first search that stops at the first .skp found. Unlistable directories count as
        // holding none.
        File[] fileList = file.listFiles();

        if (fileList == null) return false;

        boolean isFilePresent = false;
        for (File currentFile : fileList) {
            if (currentFile == null) continue;

            if (currentFile.isDirectory()) {
                isFilePresent = checkIfCurrentDirectoryContainsSkpFile(currentFile);
                if (isFilePresent)
                    break;
            } else if (currentFile.getName().endsWith(".skp")) {
                return true;
            }
        }
        return isFilePresent;
    }

    /**
     * Method to check the the search string forms a part of the skp Files from FTA
     *
     * @param searchAccountString String containing the search terms to search for
     * @param name                Name of the file or directory
     * @return boolean Return true if the name contains the search string
     */
    private boolean checkFileContainsSearchString(String searchAccountString,
                                                  String name) {
        // Only the name is lowercased, so the search string must already be lowercase. searchCloud
        // lowercases it.
        return searchAccountString != null && name.toLowerCase().contains(
                searchAccountString);
    }

    /**
     * Method to parse the Skp file and copy the required details to {@link CloudFile}
     *
     * @param currentFile File object which is a Skp File
     * @return CloudFile containing details about the Skp file
     */
    private CloudFile parseSKPFile(File currentFile) {
        CloudFile cloudFile = new CloudFile();
        // Narrowed to int with intValue, so sizes above Integer.MAX_VALUE wrap.
        Long fileSize = currentFile.length();
        // Day and month names are English whatever the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
        Date modifiedDate = new Date(currentFile.lastModified());
        // replace removes every ".skp" in the name, not just the suffix: "a.skp.bak.skp" becomes
        // "a.bak".
        cloudFile.name = currentFile.getName().replace(".skp", "");
        cloudFile.fileUrl = currentFile.getAbsolutePath();
        cloudFile.isFile = currentFile.isFile();
        cloudFile.size = fileSize.intValue();
        cloudFile.serverType = AppEnums.CloudType.kSDCard;
        // A new random id is made on every parse, so the same file gets a different id in each
        // listing.
        cloudFile.id = FileUtils.randomId();
        cloudFile.status = AppEnums.ModelStatus.NotDownloaded;
        cloudFile.setModifiedDate(sdf.format(modifiedDate));
        cloudFile.isSkp = true;
        return cloudFile;
    }

    /**
     * Method to Import Skp file to the application
     *
     * @param filePath String containing the file path of the file which needs to be imported
     */
    @Override
    public void importSkpFile(String filePath) {
        // Null when the path is not a file or the folder, file or copy step failed. The listener
        // receives that null.
        BaseEntity baseEntity = importSKP(filePath);
        listener.onModelImported(baseEntity);
    }

    /**
     * Method to add the skp File from external storage to the application instance
     *
     * @param filePath String containing the path of the file which needs to be imported
     * @return BaseEntity containing the Base Entity of the file
     */
    public BaseEntity importSKP(String filePath) {
        BaseEntity baseEntity = null;
        File sourceFile = new File(filePath);
        if (sourceFile.isFile()) {
            String skpFileName = sourceFile.getName();
            //random file id
            String fileId = Integer.toString(Math.abs(new Random().nextInt()));

            //creating file in relative path to external storage directory
            String path = "/SketchUp_Viewer/models/" + fileId;

            //creating model folder to store skp and thumb nail
            //file Id and model Id same
            if (FileUtils.createFolderRelativeToStorage(path) == null) return baseEntity;

            //Creating skp file to be copied into
            File destination = FileUtils.createFileRelativeToStorage(path + "/" + fileId + ".skp");
            if (destination == null) return null;

            try {
                FileUtils.copyFile(sourceFile, destination);
            } catch (IOException e) {
                e.printStackTrace();
                return baseEntity;
            }
            // Database rows are written only after the copy succeeds.
            baseEntity = addEntityToDB(sourceFile, skpFileName, fileId, path);

        }
        return baseEntity;
    }

    /**
     * Adds baseentity to the db and returns the BaseEntity
     *
     * @param sourceFile  File object to be added
     * @param skpFileName String containing skp filename
     * @param fileId      String containing file Id of the model
     * @param path        Relative path
     * @return BaseEntity Base Entity containing the details of the file
     */
    private BaseEntity addEntityToDB(File sourceFile, String skpFileName, String fileId, String path) {
        DaoWrapper daoWrapper = DaoWrapper.getInstance(context);
        // Same rule as in parseSKPFile: every ".skp" in the name is removed.
        String modelName = skpFileName.replace(".skp", "");
        Date todaysDate = Utils.getTodaysDate();
        BaseEntity baseEntity = new BaseEntity(null, null, null, "",
                null, null, "", "", modelName, fileId,
                false, false, todaysDate,
                null, AppEnums.CloudType.kSDCard.ordinal(), 0, 0,
                0L, 0L);

        //creating model for the entity
        Model model = new Model(null, 0, (int) sourceFile.length(),
                0, 0, AppEnums.ModelStatus.FullyDownloaded.ordinal(),
                path, 0, 0, null);

        //add base and model to db
        daoWrapper.addModelToDB(baseEntity, model);

        long modelId = model.getBaseEntity().getId();
        //add stats and user to db

        Statistics statistics = new Statistics(null, todaysDate,
                null, 0, null, null, modelId);
        daoWrapper.addStatsToDB(statistics);
        daoWrapper.addUserBaseToDB(baseEntity, daoWrapper.getUserFromWarehouseId("0"), false);
        //add resource to db
        Resource resource = new Resource();
        resource.setId(null);
        // Relative to the model folder, matching the copied file "<fileId>.skp".
        resource.setRes_filepath(fileId + ".skp");
        resource.setRes_filesize((int) sourceFile.length());
        resource.setRes_id("" + fileId);
        resource.setRes_name(modelName);
        resource.setRes_type(AppEnums.ResourceType.kSkp.ordinal());
        resource.setRes_update_date(Utils.getTodaysDate());
        resource.setRes_status((short) AppEnums.ModelStatus.FullyDownloaded.ordinal());
        daoWrapper.addResourceToDB(resource, model);
        return baseEntity;
    }

    /**
     * Method to search for particular files with string in it
     *
     * @param searchString String which contains the search string
     * @param cloudType    CloudType containing the Cloud identifier
     */
    @Override
    public void searchCloud(final String searchString, final AppEnums.CloudType cloudType) {
        final File EXTERNAL_STORAGE_PATH = new File("/storage");
        final File INTERNAL_STORAGE_PATH = new File(FileUtils.getExternalStorage());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CloudFile> searchFilteredCloudFileList = new ArrayList<>();
                // Lowercased to match checkFileContainsSearchString. A null searchString throws on
                // this worker thread and searchFinished is never sent.
                addSkpFiles(searchFilteredCloudFileList,
                        getSkpFileList(INTERNAL_STORAGE_PATH,
                                searchString.toLowerCase()));
                if (EXTERNAL_STORAGE_PATH.exists()) {
                    addSkpFiles(searchFilteredCloudFileList,
                            getSkpFileList(EXTERNAL_STORAGE_PATH,
                                    searchString.toLowerCase()));
                }
                listener.searchFinished(searchFilteredCloudFileList, cloudType);
            }
        }).start();
    }

    /**
     * Local storage has no session, download or user, so these do nothing.
     */
    @Override
    public void logout(AppEnums.CloudType cloudType) {
    }

    @Override
    public void downloadfile(CloudFile file) {
    }

    @Override
    public void cancelDownload(CloudFile file) {

    }

    @Override
    public void getUserInfo(AppEnums.CloudType cloudType) {

    }
}
