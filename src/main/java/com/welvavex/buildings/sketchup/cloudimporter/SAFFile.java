/*
 * Reads the display name and size of a content Uri through the content resolver, then builds a
 * CloudFile that describes it as a Storage Access Framework file. If the name or size cannot be
 * read, no CloudFile is made and getCloudFile returns null.
 */
package com.welvavex.buildings.sketchup.cloudimporter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.welvavex.buildings.sketchup.common.AppEnums;
import com.welvavex.buildings.sketchup.common.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Class defines properties of the file obtained from Uri
 */
public class SAFFile {

    /**
     * Stays null when the resolver returns no cursor, because the constructor returns before
     * assigning it.
     */
    private Uri mUri;
    private String mDisplayName = "";
    /**
     * Zero means unknown or unreadable, and parseSAFUri then returns null.
     */
    private int mSize = 0;
	private CloudFile mCloudFile;

    /**
     * Constructs a SAFFile from a given Uri.
     * @param uri Uri of the file.
     * @param context used to query the content resolver.
     */
    public SAFFile(Uri uri, Context context) {
    	// A null projection asks for all columns; only the display name and size columns are read.
    	Cursor cursor = context.getContentResolver().query(
    			uri, null, null, null, null, null);
    	if(cursor == null) {
    		return;
    	}
    	try {
    		if(cursor.moveToFirst()) {
    			mDisplayName = cursor.getString(cursor.getColumnIndex(
    					OpenableColumns.DISPLAY_NAME));
    			int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
    			// An unknown size leaves mSize at 0, which later makes the file count as unusable.
    			if(cursor.isNull(sizeIndex)) {
    				//Unknown size
    			} else {
    				mSize = cursor.getInt(sizeIndex);
    			}
    		}
    	} finally {
    		cursor.close();
    	}
    	mUri = uri;
    	// Reached only when a cursor was returned, so mCloudFile may still be null from the size
    	// or name check.
    	mCloudFile = parseSAFUri(this);
    }

	public String getDisplayName() {
		return mDisplayName;
	}

	public int getSize() {
		return mSize;
	}

	public Uri getUri() {
		return mUri;
	}

	public CloudFile getCloudFile() {
		return mCloudFile;
	}

	/**
	 * Returns null when the size is 0 or the name is empty. The id is random, so picking the same
	 * Uri twice gives two different ids. The modified date is the current time, formatted with
	 * English day and month names.
	 */
	private static CloudFile parseSAFUri(SAFFile file) {
		String title = file.getDisplayName();
		int file_size = file.getSize();
		if (file_size == 0 || title.length() == 0) {
			return null;
		}
		CloudFile cfile = new CloudFile();
		String dateFormat = "E, dd MMM yyyy HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.ENGLISH);

		// String.replace removes every ".skp" in the name, e.g. "house.skp" becomes "house".
		cfile.name = title.replace(".skp", "");
		cfile.fileUrl = file.getUri().toString();
		cfile.isFile = true;
		cfile.size = file_size;
		cfile.serverType = AppEnums.CloudType.kStorageAccessFramework;
		cfile.id = FileUtils.randomId();
		cfile.status = AppEnums.ModelStatus.NotDownloaded;
		cfile.setModifiedDate(sdf.format(new Date()));
		cfile.isSkp = true;
		return cfile;
	}

}
