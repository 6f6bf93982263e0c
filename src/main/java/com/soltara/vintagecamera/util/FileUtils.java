package com.soltara.vintagecamera.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;

import com.soltara.vintagecamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * File paths of picked pictures, bitmaps written to files, and files on the removable SD card.
 * The app writes to the card only through the document tree that the user granted, which
 * PreviewActivity keeps under KeyConst.KEY_ROOT_PATH; elsewhere it writes files directly.
 */
public class FileUtils {

    /**
     * The file path behind a picked picture: a file Uri's path, or the media store's DATA column
     * for a media Uri or a media document. Null when the path is not known.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // A media document id reads "image:42" or "video:42".
            String[] typeAndId = DocumentsContract.getDocumentId(uri).split(":");
            Uri table = "video".equals(typeAndId[0])
                    ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            uri = ContentUris.withAppendedId(table, Long.parseLong(typeAndId[1]));
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the bitmap at full quality to path, making its folder if needed. Returns true when
     * the file was written.
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat format, String path) {
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 0: no such folder, or not writable; 1: writable; 2: on the SD card and writable only once
     * the document tree is granted.
     */
    public static int checkWriteFolder(Context context, File folder) {
        if (folder == null || !folder.isDirectory()) {
            return 0;
        }
        if (isWritableNormalOrSaf(folder, context)) {
            return 1;
        }
        return isOnExtSdCard(folder, context) ? 2 : 0;
    }

    /**
     * A folder on the SD card is writable through the granted document tree; any other folder
     * when a file can be made in it.
     */
    public static boolean isWritableNormalOrSaf(File folder, Context context) {
        if (folder == null || !folder.isDirectory()) {
            return false;
        }
        if (isOnExtSdCard(folder, context)) {
            DocumentFile document = getDocumentFile(context, folder, true);
            return document != null && document.canWrite();
        }
        try {
            return File.createTempFile("write", null, folder).delete();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes a folder and everything in it, through the document tree if the card needs it.
     * Returns true once the folder is gone, and false for a plain file, which it leaves alone.
     */
    public static boolean rmdir(File folder, Context context) {
        if (!folder.exists()) {
            return true;
        }
        if (!folder.isDirectory()) {
            return false;
        }
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    rmdir(child, context);
                } else {
                    child.delete();
                }
            }
        }
        if (!folder.delete() && isOnExtSdCard(folder, context)) {
            DocumentFile document = getDocumentFile(context, folder, true);
            if (document != null) {
                document.delete();
            }
        }
        return !folder.exists();
    }

    public static boolean isOnExtSdCard(File file, Context context) {
        return getExtSdCardRoot(file, context) != null;
    }

    /**
     * The file's entry in the granted document tree, made there (as a folder or a file) when it is
     * missing. Null when the file is not on the SD card, no tree is granted, or the tree refuses.
     */
    public static DocumentFile getDocumentFile(Context context, File file, boolean isDirectory) {
        String root = getExtSdCardRoot(file, context);
        String treeUri = PrefUtils.getString(context, KeyConst.KEY_ROOT_PATH);
        if (root == null || treeUri == null) {
            return null;
        }
        // The granted tree is the card's root, so the path below the root names the entry.
        String[] names = file.getAbsolutePath().substring(root.length()).split("/");
        DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
        for (int i = 0; i < names.length && document != null; i++) {
            if (names[i].isEmpty()) {
                continue;
            }
            DocumentFile next = document.findFile(names[i]);
            if (next == null) {
                boolean isLast = i == names.length - 1;
                next = isLast && !isDirectory
                        ? document.createFile("application/octet-stream", names[i])
                        : document.createDirectory(names[i]);
            }
            document = next;
        }
        return document;
    }

    /**
     * The media-store Uri of the file at path, or null when it has no row.
     */
    public static Uri getUriFromFile(String path, Context context) {
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor cursor = context.getContentResolver().query(files, new String[]{MediaStore.Files.FileColumns._ID},
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(files, cursor.getLong(0));
            }
        }
        return null;
    }

    /**
     * Explains how to let the app write to the SD card: pick the card's root folder when Android
     * asks.
     */
    public static void guideDialogForLEXA(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_required)
                .setMessage(R.string.guide_sd_card)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The root of the removable volume that holds the file, or null when the file is elsewhere.
     * From R the storage manager names the volume; before, each volume's root is its app folder's
     * path cut before "/Android/data".
     */
    private static String getExtSdCardRoot(File file, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StorageVolume volume = context.getSystemService(StorageManager.class).getStorageVolume(file);
            File root = volume != null && volume.isRemovable() ? volume.getDirectory() : null;
            return root != null ? root.getAbsolutePath() : null;
        }
        String path = file.getAbsolutePath();
        for (File appFolder : context.getExternalFilesDirs("external")) {
            if (appFolder == null) {
                continue;
            }
            int index = appFolder.getAbsolutePath().lastIndexOf("/Android/data");
            if (index < 0) {
                continue;
            }
            String root = appFolder.getAbsolutePath().substring(0, index);
            if (Environment.isExternalStorageRemovable(new File(root))
                    && (path.equals(root) || path.startsWith(root + "/"))) {
                return root;
            }
        }
        return null;
    }
}
