/*
 * Does the network work for the TConnect provider: asynchronous Volley GET requests for JSON
 * metadata, and a blocking HttpsURLConnection download that streams a file into external storage.
 * Two maps keyed by file id hold the shared state. mDownloadMap holds the ids of downloads in
 * progress, and mDownloadCancelIDMap holds the ids whose cancellation was requested. downloadFile
 * polls the cancel map between chunks, so cancelDownload or cancelAllDownloads called from another
 * thread stops a running loop. A cancel entry left over from earlier stops a new download of the
 * same id at once, so removeFromCancelDownloadMap has to be called before restarting it.
 */
package com.welvavex.buildings.sketchup.cloudimporter.TConnect;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.toolbox.StringRequest;
import com.welvavex.buildings.sketchup.cloudimporter.CloudFile;
import com.welvavex.buildings.sketchup.cloudimporter.FileProviderListener;
import com.welvavex.buildings.sketchup.common.AppEnums.CloudType;
import com.welvavex.buildings.sketchup.common.FileUtils;
import com.welvavex.buildings.sketchup.warehouse.search.VolleyQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

class TConnCommunicator {

	private static final int RETRY_TIMEOUT = 10000; 
	/**
	 * Passed to Volley as the retry count, so a request can be sent up to three times: the first
	 * attempt plus two retries.
	 */
	private static final int MAX_TRIES = 2;  
	private static final String AUTHORIZATION = "Authorization";
	
	private final String LOG_TAG = "MMV_" + TConnCommunicator.class.getSimpleName();

	/**
	 * Works as a set: each key and its value are the same file id.
	 */
	private Map<String, String> mDownloadCancelIDMap;
	/**
	 * An id is added just before the write loop starts and removed when that download finishes or
	 * is cancelled; cancelAllDownloads reads it.
	 */
	private Map<String, String> mDownloadMap;

	TConnCommunicator()
	{
		mDownloadCancelIDMap = new HashMap<String, String>();
		mDownloadMap = new HashMap<String, String>();
	}

	/**
	 * Queues the request and returns at once; Volley calls the listeners later on its delivery
	 * thread. The same headers map is returned for every attempt.
	 */
	void sendGetRequestWithVolley(final String url, final Map<String, String> headers, final Response.Listener<String> succesListener, ErrorListener errorListener) {
		StringRequest req = new StringRequest(Request.Method.GET, url,succesListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() {
				return headers;
			}

			private static final String TYPE_UTF8_CHARSET = "charset=UTF-8";
			private static final String HTTP_CONTENT_TYPE = "Content-Type";
			
			 // StringRequest takes the body charset from Content-Type and falls back to
			 // ISO-8859-1, so this makes the default UTF-8. For example, "application/json"
			 // becomes "application/json; charset=UTF-8", a missing header becomes just
			 // "charset=UTF-8", and a header that already names any charset is left as is.
			 private void addUTF8Encoding(NetworkResponse response)
			 { 
			        try
			        { 
			            String contentType = response.headers.get(HTTP_CONTENT_TYPE);
	
			            if (contentType == null)
			            {
			                	response.headers.put(HTTP_CONTENT_TYPE,TYPE_UTF8_CHARSET);
			            }
			            else if (!contentType.contains("charset")) 
			            {
			                 contentType += "; " + TYPE_UTF8_CHARSET;
			                 response.headers.put(HTTP_CONTENT_TYPE,contentType);
			            } 
			        }
			        catch (Exception e)
			        {
			            e.printStackTrace();
			        } 
			     
			  }
			  
			 
			  
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response)
			{
			    // Must run before super.parseNetworkResponse, which reads the charset from these
			    // headers.
			    addUTF8Encoding(response);
			    return super.parseNetworkResponse(response);
			}
			 
			};
		
		
		
	    // With a backoff multiplier of 1.0, Volley adds the current timeout to itself on each
	    // retry, so the attempts wait 10 s, 20 s and then 40 s.
	    req.setRetryPolicy(new DefaultRetryPolicy(RETRY_TIMEOUT,MAX_TRIES,1.0f));
		VolleyQueue.getQueue().add(req);
		
	}
	
	/**
	 * Blocks the calling thread, so it is run off the main thread. The result goes to the listener
	 * as failed, cancelled or finished, with a progress callback after each chunk; invalid inputs
	 * return with no callback at all.
	 */
	public void downloadFile(CloudFile file, String downloadURL, String token, FileProviderListener listener) {
		if ((file == null) || (listener == null) || (TextUtils.isEmpty(downloadURL)))
		{
			Log.d(LOG_TAG, "downloadFile : Invalid inputs");
			return;
		}
		
		Log.d(LOG_TAG, "download tConnect url : "+downloadURL  );
		
		HttpsURLConnection conn = null;
		try {
			
			URL url = new URL(downloadURL);
			conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			
			// The provider passes null here, so the download URL is fetched without an
			// Authorization header.
			if (token !=null)
				conn.setRequestProperty(AUTHORIZATION, token);

			int responseCode = conn.getResponseCode();
			if (responseCode != HttpsURLConnection.HTTP_OK) {
				Log.d(LOG_TAG, "Download connection failed "+responseCode);
				listener.fileDownloadFailed(file);
				return;
			}

			InputStream inputStream = conn.getInputStream();
			// A length of zero, or -1 when the size is unknown, counts as a failure, so the server
			// must send Content-Length.
			if ((inputStream == null) || (conn.getContentLength() <=0)) {
				Log.d(LOG_TAG, "Download connection with empty input stream");
				listener.fileDownloadFailed(file);
				return;
			}
			

			// A cancel recorded before this point ends the download before any folder or file is
			// created.
			if (mDownloadCancelIDMap.get(file.id) != null) {
				Log.d(LOG_TAG, "Cancel Download is triggered for " + file.id + "so quitting");
				listener.fileDownloadCancelled(file , CloudType.kTConnect);
				mDownloadCancelIDMap.remove(file.id);
				return;
			}
			
			
			Log.d(LOG_TAG, "File ID" +file.id);

			// The target is the models folder, then a subfolder named by the file id, then
			// "<id>.skp" inside that subfolder.
			String modelsFolderName = File.separator + "SketchUp_Viewer" + File.separator + "models";
			String uniqueFolderName = modelsFolderName + File.separator
					+ file.id;
			
			String relativePath = FileUtils.getExternalFileDirectory() + uniqueFolderName;

			File modelsFolder = new File(FileUtils.getExternalFileDirectory() + modelsFolderName);
			File uniqueFolder = new File(relativePath);
			File newFilePath = new File(relativePath + File.separator + file.id + ".skp");
			// Canonical paths resolve "..", so an id such as "../x" would put the target outside
			// the models folder; such an id fails here.
			if (!isInsideFolder(modelsFolder, uniqueFolder) || !isInsideFolder(uniqueFolder, newFilePath)) {
				Log.d(LOG_TAG, "Download path is outside the models folder for " + file.id);
				listener.fileDownloadFailed(file);
				return;
			}

			FileUtils.createFolderRelativeToStorage(uniqueFolderName);

			// FileOutputStream truncates an existing file anyway, so a partial file from an
			// earlier attempt is overwritten.
			if (!newFilePath.exists())
				newFilePath.createNewFile();

			
			mDownloadMap.put(file.id, file.id);

			byte[] buffer = new byte[4096];
			int byteRead = 0;
			int bytesSoFar = 0;
			FileOutputStream fOutStream = new FileOutputStream(newFilePath);
			try {
			// Progress carries the total written so far. If every read filled the buffer, a
			// 10000-byte body would report 4096, 8192 and 10000, then finish.
			while (true) {
				byteRead = inputStream.read(buffer);
				if (byteRead == -1) {
					listener.fileDownloadFinished(file , CloudType.kTConnect );
					mDownloadMap.remove(file.id);
					break;
				}
				bytesSoFar = bytesSoFar + byteRead;
				fOutStream.write(buffer, 0, byteRead);

				file.downloadedBytes = bytesSoFar;
				listener.fileDownloadProgress(file , CloudType.kTConnect );

				// Checked after each chunk. The partial file is deleted but its folder is kept,
				// and both map entries are cleared so that a later download of this id is not
				// stopped.
				if (mDownloadCancelIDMap.get(file.id) != null) {
					Log.d(LOG_TAG, "Cancel Download is triggered for " + file.id + "so quitting");
					listener.fileDownloadCancelled(file , CloudType.kTConnect );
					newFilePath.delete();
					mDownloadCancelIDMap.remove(file.id);
					mDownloadMap.remove(file.id);
					break;
				}
				
			}

			fOutStream.flush();
			inputStream.close();
			} finally {
				// Runs even when a write throws; the IOException then goes on to the outer catch.
				fOutStream.close();
			}
			
		}
		catch(IOException i)
		{
			Log.d(LOG_TAG, "IOException caught in downloadfile");
			i.printStackTrace();
			listener.fileDownloadFailed(file);
		}
		finally {
			if (conn != null)
				conn.disconnect();
		}
	}
	
	/**
	 * The trailing separator means a sibling such as "models2" does not count as inside "models",
	 * and a folder does not count as inside itself.
	 */
	private static boolean isInsideFolder(File base, File child) throws IOException {
		String basePath = base.getCanonicalPath();
		String childPath = child.getCanonicalPath();
		return childPath.startsWith(basePath + File.separator);
	}

	/**
	 * Only flags the id; a running loop sees the flag after its next chunk, or at the check before
	 * the file is created.
	 */
	void cancelDownload(CloudFile file) {
		Log.d(LOG_TAG, "Adding to downloadcancelmap "+file.id );
		mDownloadCancelIDMap.put(file.id, file.id);
	}
	
	void removeFromCancelDownloadMap(CloudFile file) {
		mDownloadCancelIDMap.remove(file.id);
	}
	
	/**
	 * Flags every registered id and then empties the registry; each loop removes its own cancel
	 * entry when it stops.
	 */
	void cancelAllDownloads()
	{
		for (int i = mDownloadMap.size()  -1; i >= 0; i--)
		{
			String id =(String)  mDownloadMap.values().toArray()[i];
			mDownloadCancelIDMap.put(id, id);
		}

		mDownloadMap.clear();
	}

}
