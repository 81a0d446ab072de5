/*
 * Decides whether a newer release exists by downloading the app's Play Store page, pulling the
 * version text out of it and comparing its major and minor numbers with the installed version
 * name. GetHtml does the blocking download on the calling thread and returns the page as one
 * string; isUpdateAvailable parses it and returns false on missing input, an empty page or any
 * exception.
 */
package com.welvavex.android.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateChecker 
{
	private static final String LOG_TAG = "UpdateChecker";
	
	private static final String VERSION_TAG = "softwareVersion";
	
	private static final String COMMA_SPLIT = ",";
	private static final String DOT_SPLIT_REGEXP = "\\.";
	
	private static final int MAX_VER_DIGITS_TO_COMP = 2;
	
	public static final String PLAY_URL = "https://play.google.com/store/apps/details?id=";
	
	public static boolean isUpdateAvailable(String appID, Context myContext)
	{
		if (appID == null || myContext == null)
		{
			return false;
		}

		try
		{			
			String html = GetHtml ( PLAY_URL + appID );
			if (html == null || html.equals("") )
			{
				return false;
			}
			
			Log.d(LOG_TAG, "https://play.google.com/store/apps/details?id=" + appID);		
		
			// Matches text such as softwareVersion">2.3</d, and the part between the first '>' and
			// the first '<' of the match gives 2.3; when nothing matches, group throws and the
			// catch leads to false.
			Pattern versionTagPattern = Pattern.compile( ( VERSION_TAG + "\">[^<]*</d" ) ); 
			Matcher matcher = versionTagPattern.matcher(html);
			matcher.find();

			String versionAvailable = matcher.group(0).substring( matcher.group(0).indexOf(">")+1 , matcher.group(0).indexOf("<") );
			Log.d(LOG_TAG, "Version available " + versionAvailable);
	
			String versionActual = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0).versionName;
			Log.d(LOG_TAG, "VersionActual " + versionActual);
	
			String[] availableVersionDigits = versionAvailable.trim().split(DOT_SPLIT_REGEXP);
			String[] actualVersionDigits = versionActual.trim().split(DOT_SPLIT_REGEXP);
	
			// A version with no dots, such as 2,3, is split on commas instead.
			if (availableVersionDigits.length < MAX_VER_DIGITS_TO_COMP)
			{
				availableVersionDigits = versionAvailable.trim().split(COMMA_SPLIT);
			}
	
			// Only the first two parts count: available 2.3 against installed 2.1.5 gives true,
			// while 2.3 against 3.0 or 2.3.9 gives false.
			if( availableVersionDigits.length >= MAX_VER_DIGITS_TO_COMP 
				&&  actualVersionDigits.length >= MAX_VER_DIGITS_TO_COMP )
			{		
				int availableVersionMajor = Integer.parseInt(availableVersionDigits[0]);
				int availableVersionMinor = Integer.parseInt(availableVersionDigits[1]);
		
				int actualVersionMajor = Integer.parseInt(actualVersionDigits[0]);
				int actualVersionMinor = Integer.parseInt(actualVersionDigits[1]);
		
				if( availableVersionMajor > actualVersionMajor)
				{
					Log.d(LOG_TAG, "Major version update available");
					return true;
				}
				else if ( availableVersionMajor == actualVersionMajor )
				{
					if( availableVersionMinor > actualVersionMinor )
					{
						Log.d(LOG_TAG, "Minor version update available");
						return true;
					}
				}
			}
		}
		catch(Exception E)
		{
			Log.d(LOG_TAG, "Exception caught " + E.getMessage());
		}
		
		return false;
	}
	
	private static String GetHtml(String downloadUrl) 
	{	
		String appHTML = "";
		BufferedReader in = null;
		try 
		{
			URL appURL = new URL(downloadUrl);
			URLConnection tc = appURL.openConnection();
			tc.connect();
	   
			in = new BufferedReader(new InputStreamReader(tc.getInputStream()));
		   
			String inputLine;
			// Lines are joined without separators; if reading fails partway, whatever was read so
			// far, possibly the empty string, is returned.
			while ((inputLine = in.readLine()) != null) 
			{
				   appHTML += (inputLine);
			}
		} 
		catch (Exception e)
		{
			Log.d(LOG_TAG, "Exception caught in GetHtml " + e.getMessage());
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (Exception e)
				{
					Log.d(LOG_TAG, "Exception caught closing reader " + e.getMessage());
				}
			}
		}
		return appHTML;
	}
}
