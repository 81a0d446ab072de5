/*
 * Reports free space on the primary external storage in bytes, or -1 when that storage is not
 * mounted, so callers must treat -1 as unknown rather than as zero.
 */
package com.welvavex.android.utils;

import android.os.Environment;
import android.os.StatFs;

public class ExternalStorage {

	
	static boolean isSDCardMount() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public static long getAvailableSpaceInBytes() {
    	long availableSpace = -1;
    	if (isSDCardMount()) {
    		availableSpace = new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    	}
        return availableSpace;
    }
}
