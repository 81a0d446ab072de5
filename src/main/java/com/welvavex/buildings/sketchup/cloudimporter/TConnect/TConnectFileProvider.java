/*
 * Provides TConnect browsing, which goes from regions to projects to folders and files, and
 * provides file download. Each listing or download first calls UserInfoManager.refreshTCToken and,
 * when it returns true, sends a Volley GET with a Bearer token header. Gson parses the JSON into
 * TRegion, TProject or TFileEntity objects, which are converted to CloudFile and handed to the
 * registered listener. Each CloudFile keeps its entity in metaDataTag along with a base URL, and
 * getFilesFromSource reads both back to build the URL for the next level. Failures go through
 * handleErrorResponse: HTTP 401 or an expired-token code reports an invalid session and logs out,
 * and anything else reports a connection error.
 */
package com.welvavex.buildings.sketchup.cloudimporter.TConnect;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.welvavex.buildings.sketchup.cloudimporter.CloudConstants.FileType;
import com.welvavex.buildings.sketchup.cloudimporter.CloudFile;
import com.welvavex.buildings.sketchup.cloudimporter.FileProvider;
import com.welvavex.buildings.sketchup.cloudimporter.FileProviderListener;
import com.welvavex.buildings.sketchup.common.AppEnums.CloudType;
import com.welvavex.buildings.sketchup.common.AppEnums.ModelStatus;
import com.welvavex.buildings.sketchup.warehouse.signin.UserInfoManager;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TConnectFileProvider extends FileProvider {

	private final static String LOG_TAG = "MMV_" + TConnectFileProvider.class.getSimpleName();
	/**
	 * Callbacks call this without a null check, so registerListener must come before any request.
	 */
	private FileProviderListener listener = null;

	private class TConstants {
		/**
		 * The Z pattern parses offsets such as "+0000", as in "2014-01-08T17:18:01+0000".
		 */
		private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
		private static final String TID_AUTH_HEADER_TOKEN = "Authorization";
		/**
		 * The %s is filled with the current token, giving "Bearer <token>".
		 */
		private static final String CONNECT_AUTH_API_KEY = "Bearer %s";
		private static final String RESP_ERROR_CODE_KEY = "errorcode";
		/**
		 * Matched as a substring of the errorcode value, not as an exact value.
		 */
		private static final String INVALID_SESSION_VALUE = "API_ACCESS_TOKEN_EXPIRED";
		/**
		 * Any other type value, such as "FILE", is treated as a file.
		 */
		private static final String FOLDER_TYPE_KEY = "FOLDER";
	}

	/**
	 * One communicator per provider, so every download of this provider shares the same cancel
	 * state.
	 */
	private TConnCommunicator mComm = null;

	@Override
	public void getUserInfo(CloudType cloud) {
	}

	public TConnectFileProvider() {
		mComm = new TConnCommunicator();
	}

	@Override
	public void registerListener(FileProviderListener listener) {
		this.listener = listener;
	}

	/**
	 * Clears an earlier cancel flag for this id first, so a download that was cancelled before can
	 * restart. The file endpoint (base URL plus file id) returns JSON whose "url" field is the
	 * real location, and that location is downloaded on a new thread because downloadFile blocks.
	 * If refreshTCToken returns false, no request is sent.
	 */
	@Override
	public void downloadfile(final CloudFile file) {
		mComm.removeFromCancelDownloadMap(file);
		if (UserInfoManager.getInstance().refreshTCToken (new RefreshTCTockenListener()))
		{
			UrlBuilder builder = new UrlBuilder(file.baseUrl).fileId(file.id);
			Map<String, String> headers = getTConnectAccessHeaderMap();
			
			mComm.sendGetRequestWithVolley(builder.build(), headers, new Response.Listener<String>() {
				@Override
				public void onResponse(String jsonResponse) {
					String downloadURL = null;
					if (jsonResponse != null) {
						// The body must be a flat JSON object of strings; any other shape is reported
						// as a connection error. A missing "url" ends the download with no callback.
						HashMap<String, String> mapJson;
						try {
							mapJson = new Gson().fromJson(jsonResponse,
								new TypeToken<HashMap<String, String>>() {
								}.getType());
						} catch (JsonSyntaxException js) {
							Log.d(LOG_TAG, "JsonSyntaxException exception caught in downloadfile " + jsonResponse);
							handleErrorResponse(false);
							return;
						}
						downloadURL = mapJson.get("url");
						if (downloadURL != null) {
							final String finalDownloadURL = downloadURL;
							Thread th = new Thread(new Runnable() {
								@Override
								public void run() {
									// The token is null, so the download itself carries no
									// Authorization header.
									mComm.downloadFile(file, finalDownloadURL, null, listener);
								}
							});
							th.start();
						}
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					checkError(error);
				}
			});
		}
	}

	@Override
	public void cancelDownload(CloudFile file) {

		mComm.cancelDownload(file);
	}

	/**
	 * Runs on a new thread: it flags all active downloads for cancellation and then tells the
	 * listener. handleErrorResponse also calls it after an invalid session.
	 */
	@Override
	public void logout(final CloudType cloudType) {
		Thread th = new Thread(new Runnable() {
			public void run() {
				mComm.cancelAllDownloads();
				listener.loggedOut(cloudType);
			}
		});
		th.start();
	}

	/**
	 * Builds the next level's URL from the parent entry. The base URL falls back to fileUrl, which
	 * is how region entries supply their region URL, because their baseUrl is never set. Project
	 * entries add the project id and name, and file entities add the project id and folder id. A
	 * null sourceFile gives a null base URL.
	 */
	@Override
	public void getFilesFromSource(CloudFile sourceFile, final FileType fileType) {

		String baseUrl = null;
		if (sourceFile != null)
			baseUrl = sourceFile.baseUrl != null ? sourceFile.baseUrl : sourceFile.fileUrl;

		final UrlBuilder urlBuilder = new UrlBuilder(baseUrl);

		if (sourceFile != null) {
			if (sourceFile.metaDataTag instanceof TProject) {
				TProject project = (TProject) sourceFile.metaDataTag;
				urlBuilder.projectId(project.projectID).projectName(project.projectName);
			}

			if (sourceFile.metaDataTag instanceof TFileEntity) {
				TFileEntity file = (TFileEntity) sourceFile.metaDataTag;
				urlBuilder.projectId(file.projectID).folderId(file.folderID);
			}
		}

		
		Thread th = new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (UserInfoManager.getInstance().refreshTCToken (new RefreshTCTockenListener()))
				{
					listener.fileListingStarted(CloudType.kTConnect);
			// kRoot lists regions, a chosen region lists its projects, and a project or folder
			// lists its contents. Any other type sends nothing after fileListingStarted.
			if (fileType == FileType.kRoot) {
				getRegions(urlBuilder);
			} else if (fileType == FileType.kRegions) {
				getProjects(urlBuilder);
			} else if ((fileType == FileType.kProjects) || (fileType == FileType.kFileOrFolder)) {
				getFilesInFolder(urlBuilder);
			}
				}
			}
		});
		th.start();
	}

	/**
	 * Keeps folders, and keeps files only when the name ends in ".skp" (case-sensitive). Each kept
	 * entry gets this builder's base URL for the next level. If parsing fails, an empty list is
	 * still reported, even after checkError may have already reported an invalid session.
	 */
	private void getFilesInFolder(final UrlBuilder urlBuilder) {
		final ArrayList<CloudFile> files = new ArrayList<CloudFile>();

		Map<String, String> headers = getTConnectAccessHeaderMap();
		mComm.sendGetRequestWithVolley(urlBuilder.build(), headers, new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonResponse) {
				Collection<TFileEntity> filesInFolder = null;
				if (jsonResponse != null) {
					filesInFolder = parseFilesResponse(jsonResponse);
					if (filesInFolder != null) {
						Iterator<TFileEntity> it = filesInFolder.iterator();
						while (it.hasNext()) {
							TFileEntity folder = it.next();
							CloudFile convertedFile = convertToCloudFile(folder);
							convertedFile.baseUrl = urlBuilder.getBaseUrl();

							if (convertedFile.isFile && (!convertedFile.name.endsWith(".skp")))
								continue;

							files.add(convertedFile);
						}
					}
					listener.fileListingFinished(files, CloudType.kTConnect);
				} 
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				checkError(error);
			}
		});
	}

	/**
	 * Lists the projects of one region, and each project gets the region's base URL for later
	 * folder requests.
	 */
	private void getProjects(final UrlBuilder urlBuilder) {

		final List<CloudFile> projectList = new ArrayList<CloudFile>();

		Map<String, String> headers = getTConnectAccessHeaderMap();

		mComm.sendGetRequestWithVolley(urlBuilder.build(), headers, new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonResponse) {
				Log.d(LOG_TAG, "Projects response");
				Collection<TProject> projects = null;

				if (jsonResponse != null) {
					projects = parseProjectsResponse(jsonResponse);

					if (projects != null) {
						Iterator<TProject> it = projects.iterator();

						while (it.hasNext()) {
							TProject project = it.next();
							CloudFile file = convertToCloudFile(project);
							file.baseUrl = urlBuilder.getBaseUrl();
							projectList.add(file);
						}
					}
				
				Log.d(LOG_TAG, "TConnect Root projects count : " + projectList.size());
				listener.fileListingFinished(projectList, CloudType.kTConnect);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				checkError(error);
			}
		});
	}

	/**
	 * Region entries get no baseUrl; their URL is in fileUrl and id instead.
	 */
	private void getRegions(final UrlBuilder urlBuilder) {

		final List<CloudFile> projectList = new ArrayList<CloudFile>();

		Map<String, String> headers = getTConnectAccessHeaderMap();

		mComm.sendGetRequestWithVolley(urlBuilder.build(), headers, new Response.Listener<String>() {
			@Override
			public void onResponse(String jsonResponse) {
				Collection<TRegion> projects = null;

				if (jsonResponse != null) {
					projects = parseRegionsResponse(jsonResponse);
					if (projects != null) {
						Iterator<TRegion> it = projects.iterator();
						while (it.hasNext()) {
							TRegion region = it.next();
							CloudFile file = convertToCloudFile(region);
							projectList.add(file);
						}
					}
				
				Log.d(LOG_TAG, "TConnect Root projects count : " + projectList.size());
				listener.fileListingFinished(projectList, CloudType.kTConnect);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				checkError(error);
			}
		});
	}

	/**
	 * A 401 from the token refresh means an invalid session and logout; any other code means a
	 * connection error.
	 */
	private class RefreshTCTockenListener implements UserInfoManager.RefreshTCTockenListener {
		@Override
		public void onErrorResponse(int errorCode, String message) {
			handleErrorResponse((errorCode == HttpURLConnection.HTTP_UNAUTHORIZED)? true: false);
			
		}
	}

	/**
	 * A VolleyError with no networkResponse, such as a timeout or no connection, is treated as a
	 * connection error.
	 */
	private void checkError(VolleyError error) {
		Boolean isUnauthorizedError = false;
		if (error.networkResponse != null
				&& error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
				isUnauthorizedError = true; 
		handleErrorResponse(isUnauthorizedError);
		
	}
	
	/**
	 * Called only when a list fails to parse. A body like
	 * {"errorcode":"API_ACCESS_TOKEN_EXPIRED","message":"Access token expired."} reports an
	 * invalid session; any other body, or one that is not a flat string map, sends no callback
	 * from here.
	 */
	private void checkError(String jsonResponse) {
		Map<String, String> mapObject;
		try {
			mapObject = new Gson().fromJson(jsonResponse, new TypeToken<Map<String, String>>() { }.getType());
		} catch (JsonSyntaxException js) {
			Log.d(LOG_TAG, "JsonSyntaxException exception caught in checkError " + jsonResponse);
			return;
		}
		String errorcode = (String) mapObject.get(TConstants.RESP_ERROR_CODE_KEY);
		if ( (errorcode != null) 
				&&  (errorcode.contains(TConstants.INVALID_SESSION_VALUE))) 		
			handleErrorResponse(true); 
	}
		
		/**
		 * The listener hears about the invalid session first, then logout cancels downloads and
		 * sends loggedOut from another thread.
		 */
		private void handleErrorResponse(Boolean isUnauthorizedError) {
		
			if (isUnauthorizedError) {
				listener.onCloudInvalidSession(CloudType.kTConnect);
				logout(CloudType.kTConnect);
			} else {
				listener.onConnectionError(CloudType.kTConnect);
			}
	}

	/**
	 * Expects a JSON array. An object, such as an error body, throws JsonSyntaxException, which
	 * leads to null after checkError runs.
	 */
	private Collection<TProject> parseProjectsResponse(String jsonResponse) {
		Collection<TProject> projects = null;
		try {
			Type collType = new TypeToken<Collection<TProject>>() {
			}.getType();

			Gson gson = new GsonBuilder().setDateFormat(TConstants.DATE_FORMAT).create();

			projects = gson.fromJson(jsonResponse, collType);

		} catch (JsonSyntaxException js) {

			Log.d(LOG_TAG, "JsonSyntaxException exception caught in parseProjectsResponse " + jsonResponse);
			checkError(jsonResponse);
		}

		return projects;
	}

	private Collection<TFileEntity> parseFilesResponse(String jsonResponse) {
		Collection<TFileEntity> projects = null;
		try {
			Type collType = new TypeToken<Collection<TFileEntity>>() {
			}.getType();
			Gson gson = new GsonBuilder().setDateFormat(TConstants.DATE_FORMAT).create();

			projects = gson.fromJson(jsonResponse, collType);

		} catch (JsonSyntaxException js) {
			Log.d(LOG_TAG, "JsonSyntaxException exception caught in parseProjectsResponse " + jsonResponse);
			checkError(jsonResponse);
		}

		return projects;
	}

	private Collection<TRegion> parseRegionsResponse(String jsonResponse) {
		Collection<TRegion> regions = null;
		try {
			Type collType = new TypeToken<Collection<TRegion>>() {
			}.getType();
			Gson gson = new GsonBuilder().setDateFormat(TConstants.DATE_FORMAT).create();

			regions = gson.fromJson(jsonResponse, collType);

		} catch (JsonSyntaxException js) {
			Log.d(LOG_TAG, "JsonSyntaxException exception caught in parseProjectsResponse " + jsonResponse);
			checkError(jsonResponse);
		}

		return regions;
	}

	/**
	 * The project name is used as both name and fileUrl. The kProjects type makes a later
	 * getFilesFromSource list this project's contents.
	 */
	private CloudFile convertToCloudFile(TProject project) {
		CloudFile file = new CloudFile();
		file.name = project.projectName;
		file.isFile = false;
		file.size = (int) project.size;
		file.fileUrl = project.projectName;
		file.serverType = CloudType.kTConnect;
		file.id = project.projectID;
		file.downloadedBytes = 0;
		file.modifiedDate = project.modifiedDate;
		file.status = ModelStatus.NotDownloaded;
		file.isCancel = false;
		file.metaDataTag = project;
		file.fileType = FileType.kProjects;
		return file;
	}

	/**
	 * isSkp is set true for every entry, folders included; getFilesInFolder filters by extension
	 * afterwards.
	 */
	private CloudFile convertToCloudFile(TFileEntity folder) {
		CloudFile file = new CloudFile();
		file.name = folder.folderName;
		file.isFile = (folder.type.compareTo(TConstants.FOLDER_TYPE_KEY) == 0) ? false : true;
		file.size = (int) folder.size;
		Log.d(LOG_TAG, "file "+file.name +" size "+file.size +" actual size "+folder.size);
		file.fileUrl = folder.folderName;
		file.serverType = CloudType.kTConnect;
		file.id = folder.folderID;
		file.downloadedBytes = 0;
		file.modifiedDate = folder.modifiedDate;
		file.status = ModelStatus.NotDownloaded;
		file.isCancel = false;
		file.metaDataTag = folder;
		file.fileType = FileType.kFileOrFolder;
		file.isSkp = true;
		return file;
	}

	/**
	 * Regions carry no date, so the current time is used; the name is the location with its first
	 * letter uppercased.
	 */
	private CloudFile convertToCloudFile(TRegion metaDataTag) {
		CloudFile file = new CloudFile();
		file.name = capitalizeFirstLetter(metaDataTag.location);
		file.isFile = false;
		file.size = 0;
		file.fileUrl = metaDataTag.baseurl;
		file.serverType = CloudType.kTConnect;
		file.id = metaDataTag.baseurl;
		file.downloadedBytes = 0;
		file.modifiedDate = new Date();
		file.status = ModelStatus.NotDownloaded;
		file.isCancel = false;
		file.metaDataTag = metaDataTag;
		file.fileType = FileType.kRegions;
		return file;
	}

	@Override
	public void importSkpFile(String fileURL) {

	}

	/**
	 * Built fresh for each request, so it carries the token that is current at call time.
	 */
	private Map<String, String> getTConnectAccessHeaderMap() {
		Map<String, String> headers = new HashMap<String, String>(1);
		headers.put(TConstants.TID_AUTH_HEADER_TOKEN,
				String.format(TConstants.CONNECT_AUTH_API_KEY, UserInfoManager.getInstance().getTCToken()));
		return headers;
	}

	@Override
	public void searchCloud(String searchString, CloudType cloudType) {
	}

	/**
	 * Uppercases only the first character, for example "asia" becomes "Asia"; an empty string
	 * comes back unchanged.
	 */
	public String capitalizeFirstLetter(String data) {
		 if (data.length() == 0)
		  return data;
		 return data.substring(0, 1).toUpperCase() + data.substring(1);
		}
}
