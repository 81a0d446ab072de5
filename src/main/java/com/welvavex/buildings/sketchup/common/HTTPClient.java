/*
 * Performs blocking HTTPS GET requests and returns the response body as a String, or null on
 * failure. Each instance keeps the last status in responseCode and the last I/O error text in
 * errorMsg, public fields callers read afterwards. Neither is reset when a call starts, so an
 * errorMsg from an earlier failure can remain after a later success. The connection is
 * disconnected in finally on every path.
 */
package com.welvavex.buildings.sketchup.common;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HTTPClient {

	private final String LOG_TAG = "MMV_HTTPClient";

	public int responseCode = 0;
	public String errorMsg = null;
	public HTTPClient() {
		
	}
	
	
	public String downloadUrl(String httpUrl, String accessToken) {
		HttpsURLConnection urlConnection = null;
		try {
			URL url = new URL(httpUrl);
			// The cast requires an https URL; any other connection type throws ClassCastException,
			// which is not caught here.
			urlConnection = (HttpsURLConnection) url.openConnection();
			// The token is sent verbatim as the Cookie header.
			if (accessToken != null)
				urlConnection.setRequestProperty("Cookie", accessToken);
			int READTIMEOUT = 10*1000;
			urlConnection.setReadTimeout(READTIMEOUT );
			urlConnection.setConnectTimeout(15*1000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Accept-Encoding", "gzip");
			urlConnection.connect();
			
			responseCode = urlConnection.getResponseCode();
			// A non-200 status returns null with responseCode set and errorMsg untouched.
			if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
				return null;
			}
			InputStreamReader inputReader;
			if(urlConnection.getContentEncoding() != null && urlConnection.getContentEncoding().equals("gzip")){
			    inputReader = new InputStreamReader(new GZIPInputStream(urlConnection.getInputStream()));
			}
			else{
			    inputReader = new InputStreamReader(urlConnection.getInputStream());
			}
			BufferedReader bufferedReader = new BufferedReader(inputReader);
		    StringBuilder stringBuilder = new StringBuilder();
		    String inputString ;
		    // readLine drops each line terminator and a "\n" is appended, so "a\r\nb" comes back
		    // as "a\nb\n".
		    while ((inputString = bufferedReader.readLine()) != null) {
		        stringBuilder.append(inputString);
		        stringBuilder.append("\n");
		    }
		    bufferedReader.close();
			return stringBuilder.toString();

		} catch (IOException e1) {
			errorMsg = e1.getLocalizedMessage();
			return null;
		} finally{
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	public String sendGetRequest(String endpoint, String cookie) {
		HttpsURLConnection urlConnection = null;
		try {
			URL url = new URL(endpoint);
			urlConnection = (HttpsURLConnection) url.openConnection();
			if (cookie != null) {
				urlConnection.setRequestProperty("Cookie", cookie);
			}
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setRequestProperty("charset", "utf-8");
			urlConnection.setDoInput(true);
			// Connect may wait up to 15 s. Reads time out after 15 s.
			urlConnection.setConnectTimeout(15*1000);
			int READTIMEOUT = 15*1000;
			urlConnection.setReadTimeout(READTIMEOUT );
			urlConnection.connect();
			responseCode = urlConnection.getResponseCode();

			// No status check here: for error statuses getInputStream throws IOException, so
			// responseCode stays set and errorMsg receives the message.
			InputStream is = urlConnection.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] byteBuffer = new byte[1024];
			int nLength = 0;
			while((nLength = is.read(byteBuffer)) != -1){
			    baos.write(byteBuffer, 0, nLength);
			}
			// Decoded as UTF-8, with no gzip handling.
			String result = baos.toString("UTF-8");
			baos.close();
			is.close();
			return result;
		} catch (IOException e1) {
            errorMsg = e1.getLocalizedMessage();
        }finally{
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;

	}

}
