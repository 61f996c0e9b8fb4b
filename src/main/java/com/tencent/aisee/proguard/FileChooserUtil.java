/*
 * Each method casts the context to Activity before starting a picker for a result, so a
 * non-Activity context throws ClassCastException. The gallery and both chooser variants share one
 * request code, so the result handler cannot tell them apart by code.
 */
package com.tencent.aisee.proguard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Starts the pickers. Results come back to the activity with request code 2 (gallery, files) or
 * 1 (camera).
 */
public class FileChooserUtil {
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_CHOOSER = 2;

    public static void openGallery(Context context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(intent, REQUEST_CHOOSER);
    }

    /**
     * The photo is written to output, shared with the camera app through the FileProvider.
     */
    public static void openCamera(Context context, File output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority is the package name plus .aisee.fileprovider. If no provider with that
        // authority is declared, getUriForFile throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(context, context.getPackageName() + ".aisee.fileprovider", output));
        // Lets the camera app write to the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        ((Activity) context).startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void launchChooser(Context context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Accepts any MIME type. createChooser with a null title uses the system's default title.
        intent.setType("*/*");
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, null), REQUEST_CHOOSER);
    }

    public static void launchChooserLegacy(Context context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Accepts images only and uses no chooser wrapper, so the system's default handler is
        // used.
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, REQUEST_CHOOSER);
    }
}
