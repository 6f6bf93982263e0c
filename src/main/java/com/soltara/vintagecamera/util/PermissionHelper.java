package com.soltara.vintagecamera.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * Whether the app holds every permission that MainActivity asks for.
 */
public class PermissionHelper {

    /**
     * Camera, microphone and reading storage; up to Q also writing storage.
     */
    public static boolean isCheckAllPermissionGranted(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && !isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }
        return isGranted(context, Manifest.permission.CAMERA)
                && isGranted(context, Manifest.permission.RECORD_AUDIO)
                && isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
