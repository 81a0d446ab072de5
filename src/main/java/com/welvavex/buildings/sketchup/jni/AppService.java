/*
 * Copies the localization strings asset, whose path comes from a string resource, into a temporary
 * file. It passes that file's canonical path to native code under SkoreLock, then deletes the
 * file. It then always sends the locale's decimal separator to native code, even when the copy
 * failed.
 */
package com.welvavex.buildings.sketchup.jni;

import android.content.Context;

import com.welvavex.buildings.sketchup.R;
import com.welvavex.buildings.sketchup.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public final class AppService {

    public static void setupLocalization(final Context context) {
        final String koreAssetDir = context.getResources().getString(R.string
            .core_strings_asset_path);

        try (final InputStream is = context.getAssets().open(koreAssetDir)) {
            // An asset that reports zero available bytes counts as empty. The exception thrown
            // here is caught below and only printed, so native localization is skipped.
            if (is.available() == 0) {
                throw new IOException("Empty core string file for locale: " + Locale.getDefault()
                    .toString());
            }

            final File cacheFile = File.createTempFile("core_", ".strings");
            try {
                try (final FileOutputStream fos = new FileOutputStream(cacheFile)) {
                    final byte[] buff = new byte[1024];
                    int read;
                    // The asset is copied in 1024-byte chunks until read returns -1 at end of
                    // stream.
                    while ((read = is.read(buff)) != -1) {
                        fos.write(buff, 0, read);
                    }
                    fos.flush();

                    // Native code reads the file while the output stream is still open but already
                    // flushed. The file is complete at that point and has not yet been deleted by
                    // the finally block.
                    synchronized (SkoreLock.syncObj) {
                        SetupLocalization(cacheFile.getCanonicalPath());
                    }
                }
            } finally {
                // Runs after the native call returns, or after a failed copy, so no temporary file
                // is left behind.
                cacheFile.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // This runs outside the try block, so the separator is set whether or not localization
        // succeeded.
        synchronized (SkoreLock.syncObj) {
            SetDecimalSeparator(Utils.getDecimalSeparator());
        }
    }

    private static native void SetupLocalization(String canonicalPath);

    private static native void SetDecimalSeparator(char decimalValue);
}
