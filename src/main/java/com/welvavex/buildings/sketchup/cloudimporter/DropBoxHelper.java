package com.welvavex.buildings.sketchup.cloudimporter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.SearchMatch;
import com.dropbox.core.v2.users.FullAccount;
import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for DropBox Integration
 */
public class DropBoxHelper {
    private static final String LOG_TAG = "MMV_DropBoxHelper";
    private static DbxClientV2 sDbxClient;
    private static Context sContext;
    /**
     * Keyed by CloudFile.id, which for Dropbox files is the revision. Holds the downloader while
     * its body streams, so cancelDownloadFile and logout can close it.
     */
    private static Map<String, DbxDownloader<FileMetadata>> sDownloadMap;
    /**
     * Holds ids cancelled while their download request was still opening. downloadFile checks it
     * once the request returns and drops the download.
     */
    private static Map<String, String> sCancelMap;
    /**
     * Holds ids whose download request is opening and whose downloader is not yet in sDownloadMap.
     */
    private static Map<String, String> sFetchMap;

    /**
     * Intializes the dropbox helper class
     *
     * @param context Activity context
     */
    static void intialize(Context context) {
        // Must be set first, because getAccessToken reads preferences through this context.
        sContext = context;
        // The maps are recreated on every call, so ids tracked before a repeated intialize are
        // forgotten.
        sDownloadMap = new HashMap<>();
        sCancelMap = new HashMap<>();
        sFetchMap = new HashMap<>();

        String token = getAccessToken();
        //If user has not logged in already
        if (token == null) {
            //Saves the access token once the user logs in
            token = Auth.getOAuth2Token();
            if (token != null) {
                storeAccessToken(token);
                // Creates new client instance to DropBox
                sDbxClient = null;
                initDbxClient(token);
            }
        } else {
            initDbxClient(token);
        }
    }

    /**
     * Initialize the DropBox client with the access token
     *
     * @param token Access token
     */
    private static void initDbxClient(String token) {
        // An existing client is kept even if a different token is passed; callers null sDbxClient
        // first to replace it.
        if (sDbxClient == null) {
            DbxRequestConfig config = DbxRequestConfig
                    .newBuilder(sContext.getPackageName())
                    .withHttpRequestor(StandardHttpRequestor.INSTANCE)
                    .build();
            sDbxClient = new DbxClientV2(config, token);
        }
    }

    /**
     * Gets the dropbox access token stored in shared preference
     *
     * @return Access token string
     */
    public static String getAccessToken() {
        // Uses the same file and key as storeAccessToken. Null means no Dropbox login is stored.
        SharedPreferences prefs = sContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return prefs.getString("ACCESS_TOKEN", null);
    }

    /**
     * Store the dropbox access key in shared preference
     *
     * @param accessToken Access token obtained on login
     */
    private static void storeAccessToken(String accessToken) {
        SharedPreferences prefs = sContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        prefs.edit().putString("ACCESS_TOKEN", accessToken).apply();
    }


    /**
     * Starts dropbox authentication
     *
     * @param context Activity context
     */
    public static void startAuthenticate(Context context) {
        // Does nothing when a token is already stored.
        if (getAccessToken() == null) {
            Auth.startOAuth2Authentication(context, getDropboxAppKey());
        }
    }


    /**
     * Authenticate the user login
     *
     * @return boolean Returns true if user has authenticated successfuly
     */
    public static boolean checkAuthenticate() {
        // A stored token counts as authenticated without contacting Dropbox.
        if (getAccessToken() != null) return true;

        String accessToken = Auth.getOAuth2Token();
        if (accessToken != null) {
            storeAccessToken(accessToken);
            sDbxClient = null;
            initDbxClient(accessToken);
            return true;
        }
        return false;
    }


    /**
     * Gets the user information only after login
     *
     * @return CloudUserInfo Returns user information
     */
    public static CloudUserInfo getUserInfo() {
        try {
            // Blocking network call; the provider runs it on a worker thread. Failure returns
            // null.
            FullAccount userInfo = sDbxClient.users().getCurrentAccount();
            CloudUserInfo cloudUserInfo = new CloudUserInfo();
            cloudUserInfo.setUserName(userInfo.getName().getDisplayName());
            cloudUserInfo.setUid(userInfo.getAccountId());
            cloudUserInfo.setCloudType(AppEnums.CloudType.kDropbox);
            return cloudUserInfo;
        } catch (DbxException exception) {
            Log.d(LOG_TAG, "Couldn't get DropBox user info:" + exception.getLocalizedMessage());
            exception.printStackTrace();
        }
        return null;
    }

    /**
     * Method to retrieve .skp files from dropbox cloud
     *
     * @param path Path of files which needs to be fetched(empty for root)
     * @return List<CloudFile> List of CloudFiles
     */
    static List<CloudFile> getFiles(String path) {
        try {
            // An empty path lists the root. Only the entries of this one response are parsed.
            return parseDropBoxEntries(sDbxClient.files()
                    .listFolder(path).getEntries());
        } catch (DbxException exception) {
            Log.d(LOG_TAG, "Error fetching cloud files" + exception.getLocalizedMessage());
            exception.printStackTrace();
            // Null tells the caller the request failed; an empty list means the folder has no
            // folders or .skp files.
            return null;
        }
    }

    /**
     * Parses the Dropbox files and stores them {@link CloudFile}
     *
     * @param entries Metadata of dropbox files
     * @return List<CloudFile> list of CloudFiles
     */
    private static List<CloudFile> parseDropBoxEntries(List<Metadata> entries) {
        List<CloudFile> fileList = new ArrayList<>();

        for (Metadata metadata : entries) {
            String name = metadata.getName();
            boolean isFile = metadata instanceof FileMetadata;

            //Adds only files which has .skp extension or folders whose files to be added later
            if (isFile && !name.endsWith(".skp")) continue;

            CloudFile file = new CloudFile();
            file.serverType = AppEnums.CloudType.kDropbox;
            file.name = name;
            file.fileUrl = metadata.getPathDisplay();
            file.status = AppEnums.ModelStatus.NotDownloaded;
            file.isSkp = true;

            if (isFile) {
                FileMetadata fileMetadata = (FileMetadata) metadata;
                Long size = fileMetadata.getSize();
                // intValue keeps the low 32 bits, so a 3 GiB file (3,221,225,472 bytes) becomes
                // -1,073,741,824.
                file.size = size != null ? size.intValue() : 0;
                file.isFile = true;
                // The revision names the local folder and file, keys the tracking maps and is
                // passed as the rev to download.
                file.id = fileMetadata.getRev();
                file.modifiedDate = fileMetadata.getServerModified();

            } else {
                file.isFile = false;
                file.size = 0;
                file.id = null;
                // Folders carry no server time, so the current time is used.
                file.modifiedDate = new Date();
            }
            fileList.add(file);
        }
        return fileList;
    }

    /**
     * Downloads the file from the dropbox cloud
     *
     * @param file     CloudFile which needs to be downloaded
     * @param provider FileProviderListener which is notified about the status of download
     */
    static void downloadFile(CloudFile file, FileProviderListener provider) {
        FileOutputStream outputStream = null;
        final String PATH = "/SketchUp_Viewer/models/";

        try {
            synchronized (DropBoxHelper.class) {
                // Order matters: a running stream is checked first, then a stale cancel is cleared,
                // then an opening request is checked.
                if (sDownloadMap.get(file.id) != null) {
                    Log.d(LOG_TAG, "stream already present");
                    //download is already running, do nothing
                    return;
                }

                // An earlier cancel for this id would otherwise abort this new download.
                sCancelMap.remove(file.id);
                if (sFetchMap.get(file.id) != null) {
                    Log.d(LOG_TAG, "cloudfile fetching prog so skipping");
                    //fetch is already in progress, skip recalling api
                    return;
                }
            }

            Log.d(LOG_TAG, "File ID" + file.id);
            String folderPath = PATH + file.id;

            //creating model folder to store skp and thumb nail
            FileUtils.createFolderRelativeToStorage(folderPath);

            //Creating skp file to be copied into
            String filePath = FileUtils.getExternalFileDirectory() + folderPath;
            // The result is <external files dir>/SketchUp_Viewer/models/<id>/<id>.skp. For id "r1"
            // that is .../models/r1/r1.skp.
            File outputFile = new File(filePath + "/" + file.id + ".skp");
            if (!outputFile.exists()) outputFile.createNewFile();

            // Opening the stream truncates any partial file left by an earlier attempt.
            outputStream = new FileOutputStream(outputFile);
            Log.d(LOG_TAG, "Adding to sDownloadList " + file.id);

            // Registered before the blocking request, so a cancel arriving meanwhile goes to
            // sCancelMap instead of being lost.
            synchronized (DropBoxHelper.class) {
                sFetchMap.put(file.id, file.id);
            }

            //Downloads the file from Dropbox
            DbxDownloader<FileMetadata> downloader =
                    sDbxClient.files().download(file.fileUrl, file.id);

            synchronized (DropBoxHelper.class) {
                sFetchMap.remove(file.id);
                Log.d(LOG_TAG, "Removed from fetchmap " + file.id);

                // A cancel came in while the request was opening. The downloader is closed and
                // never stored.
                if (sCancelMap.get(file.id) != null) {
                    Log.d(LOG_TAG, "Cancel download trigger so skipping");
                    sCancelMap.remove(file.id);
                    downloader.close();
                    return;
                }

                Log.d(LOG_TAG, "Adding inputstream to map");
                //Adds to downloadMap for tracking downloads
                sDownloadMap.put(file.id, downloader);
            }
            // Blocks until the whole body is written. cancelDownloadFile and logout may close this
            // downloader from another thread during the call.
            downloader.download(outputStream);
            // The downloaded length is narrowed to int, the same as size.
            file.downloadedBytes = Long.valueOf(outputFile.length()).intValue();
            provider.fileDownloadFinished(file, AppEnums.CloudType.kDropbox);
            synchronized (DropBoxHelper.class) {
                sDownloadMap.remove(file.id);
            }
            Log.d(LOG_TAG, "Removed from sDownloadList " + file.id);

        } catch (DbxException | IOException exception) {
            if (exception instanceof DbxException) {
                Log.d(LOG_TAG, "Exception DbxException thrown");
            }
            Log.d(LOG_TAG, "Error while downloading dropbox file " + exception.getLocalizedMessage());
            // Both entries are removed so a retry of the same id is not skipped as already
            // running.
            synchronized (DropBoxHelper.class) {
                sDownloadMap.remove(file.id);
                sFetchMap.remove(file.id);
            }
            provider.fileDownloadFailed(file);
            exception.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cancels the file download for dropbox cloud
     *
     * @param fileId ID of the file which needs to be cancelled
     */
    static synchronized void cancelDownloadFile(String fileId) {
        try {
            // There are three cases. If the request is opening, the id is marked. If the body is
            // streaming, the downloader is closed. If neither, the id is still marked, and a later
            // downloadFile clears that mark.
            if (sFetchMap.get(fileId) != null) {
                sCancelMap.put(fileId, fileId);
                Log.d(LOG_TAG, "cancelDownloadFile added to cancelmap");
            } else {
                DbxDownloader<FileMetadata> downloader = sDownloadMap.get(fileId);
                if (downloader != null) {
                    Log.d(LOG_TAG, "cancelDownloadFile closing downloader");
                    downloader.close();
                } else {
                    Log.d(LOG_TAG, "No fetch or download map so skipping");
                    sCancelMap.put(fileId, fileId);
                }
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Exception thrown while download cancelling");
            e.printStackTrace();
        }
    }

    /**
     * Clears the shared preference
     */
    private static void clearKeys() {
        SharedPreferences prefs = sContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Removes every key in "prefs", not only the token.
        prefs.edit().clear().apply();
    }

    /**
     * Clears the files being downloaded and cancels then revokes the tokens
     */
    public static void logout() {
        //Closes all the downloads
        Log.d(LOG_TAG, "logout - InputStream Closed");
        synchronized (DropBoxHelper.class) {
            for (int i = sDownloadMap.size() - 1; i >= 0; i--) {
                ((DbxDownloader) sDownloadMap.values().toArray()[i]).close();
            }
            sDownloadMap.clear();
            sCancelMap.clear();
            sCancelMap.putAll(sFetchMap);
            sFetchMap.clear();
        }

        //Revoke tokens
        try {
            sDbxClient.auth().tokenRevoke();
        } catch (DbxException e) {
            e.printStackTrace();
        }
        // Keys are cleared even when the revoke fails, so the next intialize does not sign the
        // user back in.
        clearKeys();
    }

    /**
     * @param searchString Search string which needs to be searched
     * @return List<CloudFile> List of CloudFiles
     */
    static List<CloudFile> searchCloud(String searchString) {
        Log.d(LOG_TAG, "Dropbox search string" + searchString);
        try {
            List<SearchMatch> matches = sDbxClient.files()
                    .search("", searchString).getMatches();
            List<Metadata> metadataList = new ArrayList<>(matches.size());
            for (int i = 0; i < matches.size(); i++)
                metadataList.add(i, matches.get(i).getMetadata());

            return parseDropBoxEntries(metadataList);
        } catch (DbxException e) {
            Log.d(LOG_TAG, "Error while searching dropbox cloud " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return String app key used to identify the app
     */
    private static String getDropboxAppKey() {
        //App key registered in Dropbox
        return "YOUR_DROPBOX_APP_KEY";
    }
}
