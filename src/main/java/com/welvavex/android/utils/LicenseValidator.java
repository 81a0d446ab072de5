package com.welvavex.android.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicenseValidator 
{
	private static LicenseChecker mChecker = null;
	private static LicenseCheckerCallback mLicenseCheckerCallback = null;

	private static final byte[] SALT = new byte[]
	{
		0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0
	};
	
	/************************************************************
	 * 
	 * @param context - reference to an Android Context
	 * 
	 * @param publicKey - the <base64-encoded> RSA public key string
	 * 					   handed to the LicenseChecker
	 * 
	 * @param checkerCallback - receives the result of the license check
	 * 
	 */
	
	public static void checkLicense(Context context, 
									String publicKey, 
									LicenseCheckerCallback checkerCallback)
	{

		
		// Any null argument ends the call silently, so the callback is never invoked in that case.
		if(checkerCallback == null)
		{
			return;
		}
		
		if(context == null)
		{
			return;
		}
		
		if(publicKey == null)
		{
			return;
		}
		
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
	    mLicenseCheckerCallback = checkerCallback;
	    // Any failure while building the checker or starting the check, such as a malformed public
	    // key, is only logged.
	    try 
	    {
	    	mChecker = new LicenseChecker(
	    			context, new ServerManagedPolicy(context,
	    			new AESObfuscator(SALT, context.getPackageName(), deviceId)),
	    			publicKey);
	    	
	    	doCheck();
	    } 
	    catch(Exception e)
	    {
	    	Log.d("License_Checker", e.toString());
	    }
	}
	
	private static void doCheck()
	{
		 mChecker.checkAccess(mLicenseCheckerCallback);
	}

	public static void ShutDown()
	{
		if( mChecker != null )
		{
		    mChecker.onDestroy();
		}
	}
}
