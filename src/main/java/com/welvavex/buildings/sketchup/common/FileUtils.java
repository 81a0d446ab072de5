/*
 * Resolves the app's external files directory from a statically held Context, builds files and
 * folders under it, copies files and content-URI data into local files, checks for a downloaded
 * model file and deletes directory trees. setContext must run before any method that reads the
 * context, and every path built from getExternalFileDirectory reads it. Relative paths are joined
 * by plain string concatenation, so callers must supply their own leading slash.
 */
package com.welvavex.buildings.sketchup.common;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.welvavex.buildings.sketchup.cloudimporter.SAFFile;
import com.welvavex.buildings.sketchup.entity.Model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Random;

public class FileUtils {
	private static final String LOG_TAG = "MMV_FileUtils";
	/**
	 * Read by every method that resolves storage or opens content; it holds whatever setContext
	 * was last given.
	 */
	private static Context context;

	public static void setContext(Context ctx){
		context = ctx;
	}

	public static  String getLoggerTaskPath() {
		return getExternalFileDirectory()+"/SketchUp_Viewer";
	}

	public static  String getExternalStorage(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	// Prefers the secondary external files dir when exactly two are available
	public static String getExternalFileDirectory() {
		String path = "";
		File[] external_dirs = ContextCompat.getExternalFilesDirs(context,null);

		// A null or empty array falls through to getExternalFilesDir directly; with two entries
		// whose second is null, index 0 is used instead.
		if (external_dirs != null && external_dirs.length > 0) {

			if(external_dirs.length == 2 && external_dirs[1] != null) {
				path = external_dirs[1].getAbsolutePath();
			}
			else
			{
				path = external_dirs[0].getAbsolutePath();
			}
		}
		else
		{
			path= context.getExternalFilesDir(null).getAbsolutePath();
		}
		return path;

	}

	public synchronized static File createFolderRelativeToStorage(final String pathToFolder) {
		File folder = null;
		if (pathToFolder != null) {
			// No separator is inserted, so "/SketchUp_Viewer/models" gives
			// "<external>/SketchUp_Viewer/models".
			String path = getExternalFileDirectory() + pathToFolder;
			folder = new File(path);
			if (!folder.exists()) {
				Log.d(LOG_TAG, "Creating folder : " + path);
				// A failed mkdirs is only logged and the File is still returned, so callers must
				// check exists themselves; null comes back only for a null argument.
				if (!folder.mkdirs()) {
					Log.d(LOG_TAG, "Creating folder failed: " + path);
				}
			}
		}
		return folder;
	}

	public synchronized static File createFileRelativeToStorage(final String pathToFile) {
		File file = null;
		if (pathToFile != null) {
			String path = getExternalFileDirectory() + pathToFile;
			// Only the File object is built; nothing is created on disk.
			file = new File(path);
		}
		return file;
	}

	public synchronized static void copyFile(final File source, final File destination) throws java.io.IOException {
		// A null source or destination makes the call a no-op; an existing destination is
		// truncated when FileOutputStream opens it.
		if (source != null && destination != null) {
			FileInputStream fis = new FileInputStream(source);
			FileChannel src = fis.getChannel();
            FileChannel dest;
            try {
                dest = new FileOutputStream(destination).getChannel();
            } catch (IOException e) {
                // Closes the source before rethrowing when the destination cannot be opened.
                fis.close();
                throw e;
            }
            try {
                src.transferTo(0, src.size(), dest);
            } finally {
                try {
                    if(src != null) {
                        src.close();
                    }
                    dest.close();
                } catch (IOException e) {
                	// Close errors are logged and swallowed, so only open and transfer errors
                	// reach the caller.
                	Log.d(LOG_TAG, "Caught IO exception", e);
                }
            }
		}
	}

	// Copies the content behind the uri into a cache file named after its display name
	public static File copyContentToTemp(final Uri uri) throws IOException {
		File toFile = null;
		OutputStream out = null;
		InputStream in = context.getContentResolver().openInputStream(uri);

		SAFFile safFile = new SAFFile(uri, context);
		// getName drops any directory part of the display name, e.g. "a/b/model.skp" becomes
		// "model.skp".
		String localFile = new File(safFile.getDisplayName()).getName();
		if (safFile.getSize() == 0 || localFile.length() == 0) {
			in.close();
			return null;
		}
		File cacheDir = context.getCacheDir();
		toFile = new File(cacheDir, localFile);
		// The canonical parent must equal the canonical cache directory, so a name such as ".."
		// that resolves elsewhere yields null.
		File parent = toFile.getCanonicalFile().getParentFile();
		if (parent == null || !parent.equals(cacheDir.getCanonicalFile())) {
			in.close();
			return null;
		}
		if(toFile.exists()){
			toFile.delete();
		}

		// A stream that yields no bytes on the first read is treated as no content, and null is
		// returned.
		try {
			byte[] buf = new byte[5 * 1024];
			int len = in.read(buf);
			if (len != -1) {
				out = new FileOutputStream(toFile);
				do {
					out.write(buf, 0, len);
				} while ((len = in.read(buf)) != -1);
				out.flush();
				out.close();
			}else{
				in.close();
				return null;
			}
		} catch (IOException e) {
			// On a read or write error both streams are closed, the partial copy is deleted and
			// the exception is rethrown.
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
					Log.d(LOG_TAG, "Caught IO exception", ex);
				}
			}
			try {
				in.close();
			} catch (IOException ex) {
				Log.d(LOG_TAG, "Caught IO exception", ex);
			}
			toFile.delete();
			throw e;
		}
		in.close();
		return toFile;
	}
	public synchronized static boolean checkSkpExistence(Model model) {
		String warehouseId = model.getBaseEntity().getWarehouseid();
		// For warehouse id "abc" this checks "<external>/SketchUp_Viewer/models/abc/abc.skp".
		String downloadFilePath = getExternalFileDirectory() + "/SketchUp_Viewer/models/"
				+ warehouseId + "/" + warehouseId + ".skp";
		File downloadFile = new File(downloadFilePath);
		if (!downloadFile.exists()) {
			return false;
		}
		return true;
	}

	/* WARNING: Use the function below with extreme caution!! */
	public synchronized static void deleteDirectory(final String filePath) {
		File file = new File(filePath);
		// Depth first: children go before their directory, since File.delete fails on a non-empty
		// directory. Each entry is renamed to its path plus the current millisecond count and then
		// deleted; the results of renameTo and delete are not checked.
		if (file.isDirectory()) {
			String[] list = file.list();
			for (String fileList : list) {
				deleteDirectory(file.getPath() + "/" + fileList);
			}
		}
		File tempFile = new File(file.getAbsolutePath()
				+ System.currentTimeMillis());
		file.renameTo(tempFile);
		tempFile.delete();
	}

	public static String randomId() {
		// A new Random per call; the result is the decimal text of the random int's absolute
		// value.
		Random rand = new Random();
		return Integer.toString(Math.abs(rand.nextInt()));
	}

}
