package com.tencent.aisee.proguard;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * A file Uri gives its path; any other Uri is copied into the cache and gives the copy's path,
     * or null when it can't be read.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The timestamp keeps apart copies of Uris that share the same last path segment.
        File copy = new File(context.getCacheDir(), "aisee_" + System.currentTimeMillis() + "_" + uri.getLastPathSegment());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // Any exception while opening or copying, a NullPointerException included, ends in the
            // catch and a null result.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * An empty JPEG file in the cache (the folder the FileProvider shares), or null.
     */
    public static File createTempJpegFile(Context context) {
        try {
            // createTempFile puts a unique part between prefix and suffix, so repeated calls don't
            // clash.
            return File.createTempFile("IMG_", ".jpg", context.getCacheDir());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getLogDirPath(Context context) {
        File dir = new File(context.getFilesDir(), "aisee_log");
        // The path is returned whether or not mkdirs succeeded. mkdirs also returns false when the
        // folder already exists.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
