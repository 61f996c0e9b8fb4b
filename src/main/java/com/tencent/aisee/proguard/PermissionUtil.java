package com.tencent.aisee.proguard;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks. A missing storage permission is requested with request code 6, which
 * the screens handle in onRequestPermissionsResult.
 */
public class PermissionUtil {
    public static final int REQUEST_STORAGE = 6;

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when both storage permissions are granted; otherwise asks for them and returns false.
     */
    public static boolean checkStoragePermission(Context context) {
        // Both permissions are needed. With only one granted, both are requested again.
        if (hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        // The context must be an Activity. The answer arrives later with REQUEST_STORAGE, so false
        // means "asked", not "refused".
        ActivityCompat.requestPermissions((Activity) context, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        return false;
    }

    /**
     * Same result and side effect as checkStoragePermission.
     */
    public static boolean requestStoragePermissions(Context context) {
        return checkStoragePermission(context);
    }
}
