/*
 * Copies a raw Android resource into a "local" folder under the app's internal files directory and
 * returns the path of that copy, so callers can open it as an ordinary file. The copy is made only
 * once; later calls with the same resource ID find the file already there and return its path
 * without copying again.
 */
package com.welvavex.buildings.sketchup.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetsHelper {

    public static String getLocalFilePath(Context context, int resID) throws IOException {
        String externalStoragePath = context.getFilesDir() + "/local/";

        File file = new File(externalStoragePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        // The file name joins the resource entry name and its numeric ID. For example, entry name
        // "room" with ID 42 gives ".../local/room.42", so the ID is always part of the name.
        String localFilePath = externalStoragePath + context.getResources().getResourceEntryName(resID) + "." + resID;

        file = new File(localFilePath);
        if (!file.exists()) {
            // The copy goes to a ".tmp" file and is renamed only after it is complete. An
            // interrupted copy therefore never sits under the final name, which the exists check
            // above would otherwise treat as finished.
            File tmpFile = new File(localFilePath + ".tmp");
            OutputStream fOutputStream = new FileOutputStream(tmpFile);

            InputStream fInputStream = context.getResources().openRawResource(resID);
            copyFile(fInputStream, fOutputStream);
            fOutputStream.flush();
            fOutputStream.close();
            fInputStream.close();
            if (!tmpFile.renameTo(file)) {
                throw new IOException("Could not move " + tmpFile + " to " + file);
            }
        }
        return localFilePath;
    }

    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // read returns -1 at end of stream. Each pass writes only the bytes actually read into the
        // 1024-byte buffer.
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

}
