package com.soltara.vintagecamera.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Share and open-with intents for the app's photos and videos, and the digest of the app's
 * signature. Files are handed out through the FileProvider that the manifest declares.
 */
public class SystemUtils {

    /**
     * Shares one file through the system chooser. From an application context the chooser starts
     * in a new task.
     */
    public static void shareFile(Context context, File file, boolean isVideo) {
        shareFile(context, getUriForFile(context, file), isVideo);
    }

    /**
     * Shares one content Uri (a media-store row or a FileProvider Uri) through the system chooser.
     */
    public static void shareFile(Context context, Uri uri, boolean isVideo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isVideo ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent);
    }

    /**
     * Shares several files, photos and videos mixed, in one chooser.
     */
    public static void shareMultiple(List<File> files, Activity activity) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(getUriForFile(activity, file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(activity, intent);
    }

    /**
     * Opens the file in an app the user picks ("open with").
     */
    public static void showFileGallery(Context context, File file, boolean isVideo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUriForFile(context, file), isVideo ? "video/*" : "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent);
    }

    /**
     * Shares a photo Uri to one app (Facebook, Instagram, Twitter), through that app's own share
     * targets. The caller has checked that the app is installed.
     */
    public static void chooserIntentSharePic(String packageName, Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(activity, intent);
    }

    public static void chooserIntentSharePic(String packageName, Activity activity, File file) {
        chooserIntentSharePic(packageName, activity, getUriForFile(activity, file));
    }

    /**
     * The digest (algorithm such as "SHA1") of the app's first signing certificate, as upper-case
     * hex pairs joined by ':'; null when the signature cannot be read.
     */
    public static String getSHA1(Context context, String algorithm) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            byte[] digest = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                if (hex.length() > 0) {
                    hex.append(':');
                }
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }

    private static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    private static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
