/*
 * Declares a license check callback with allow, deny and error methods, each taking a reason or
 * error code.
 */
package com.welvavex.android.utils;

import com.google.android.vending.licensing.LicenseCheckerCallback;

public interface LicenseValidateListener extends LicenseCheckerCallback 
{
	public void allow(int policyReason);
	
	public void dontAllow(int policyReason);
	
	public void applicationError(int errorCode);
}
