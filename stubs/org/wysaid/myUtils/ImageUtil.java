// Stand-in for org.wysaid.myUtils.ImageUtil of android-gpuimage-plus (image and media helpers): real
// file work - the app's picture folder under DCIM, cache files, moves and copies, and video media rows.
package org.wysaid.myUtils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {
    private static final String LOG_TAG = "ImageUtil";

    /**
     * The app's folder name under DCIM.
     */
    public static String getDefaultFolder() {
        return "VintageCam";
    }

    /**
     * The app's picture folder, DCIM/getDefaultFolder() on external storage (where a media row with
     * getRelativePath() lands), created if missing.
     */
    public static String getPath(Context context) {
        File dir = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM), getDefaultFolder());
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The RELATIVE_PATH of the app's media rows.
     */
    public static String getRelativePath(Context context) {
        return Environment.DIRECTORY_DCIM + "/" + getDefaultFolder();
    }

    /**
     * A temp folder in the app's cache, created if missing.
     */
    public static String getPathTemp(Context context) {
        File dir = new File(context.getCacheDir(), "temp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Writes the bitmap as a JPEG under a new name in the app's cache and returns its path (null on
     * failure).
     */
    public static String saveBitmapInCache(Context context, Bitmap bitmap) {
        try {
            File file = File.createTempFile("photo_", ".jpg", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(LOG_TAG, "saveBitmapInCache failed", e);
            return null;
        }
    }

    /**
     * Moves from to to (copying and deleting when a rename is not possible); true when to holds it.
     */
    public static boolean renameFile(Context context, File from, File to) {
        if (from.renameTo(to)) {
            return true;
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
        } catch (IOException e) {
            Log.e(LOG_TAG, "renameFile failed", e);
            return false;
        }
        from.delete();
        return true;
    }

    /**
     * Copies the bytes of src into the content at dest; true on success.
     */
    public static boolean copyFile(Context context, Uri dest, File src) {
        if (dest == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(src);
             OutputStream out = context.getContentResolver().openOutputStream(dest)) {
            if (out == null) {
                return false;
            }
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.e(LOG_TAG, "copyFile failed", e);
            return false;
        }
    }

    /**
     * Inserts a pending video row named after target under relativePath; its Uri, or null.
     */
    public static Uri createVideoUriFromContentResolver(Context context, File target, String relativePath, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, target.getName());
        values.put(MediaStore.Video.Media.TITLE, target.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.Media.IS_PENDING, 1);
        return context.getContentResolver().insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
    }

    /**
     * Finishes the row: no longer pending, with the size and date of the file at path.
     */
    public static void updateFileContent(Context context, String path, Uri uri) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        context.getContentResolver().update(uri, values, null, null);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
