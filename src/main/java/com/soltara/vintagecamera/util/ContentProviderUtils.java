/*
 * Keeps MediaStore rows in step with the files the app writes or removes, matching rows by the
 * DATA column, which holds the absolute path. addImage always inserts a row, while addVideo first
 * asks hasRow and then updates or inserts. Each delete removes every row whose path matches. Sizes
 * are read from the file at call time, so the file should be fully written before these run.
 */
package com.soltara.vintagecamera.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * Media-store rows for the photos and videos the app saves or deletes, found by file path.
 */
public class ContentProviderUtils {

    /**
     * Adds a row for a saved JPEG, so the phone's gallery shows it.
     */
    public static void addImage(Context context, String path) {
        File file = new File(path);
        // One clock reading serves all three dates. DATE_TAKEN is in milliseconds while DATE_ADDED
        // and DATE_MODIFIED take seconds, so 12,345 ms is stored as 12.
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // File.length gives 0 when the file does not exist.
        values.put(MediaStore.Images.Media.SIZE, file.length());
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        values.put(MediaStore.Images.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000);
        // No lookup comes first, so calling this twice for one path leaves two rows.
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Records a saved video with its album and duration. A row already made for the file (above Q
     * the video is written through one) is updated; otherwise a row is added.
     */
    public static void addVideo(Context context, String path, String album, long durationMs) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.ALBUM, album);
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        values.put(MediaStore.Video.Media.SIZE, file.length());
        ContentResolver resolver = context.getContentResolver();
        String[] args = {path};
        if (hasRow(resolver, args)) {
            // The update only overwrites album, duration and size. Names, type and dates set when
            // the row was made stay as they were.
            resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, MediaStore.Video.Media.DATA + "=?", args);
            return;
        }
        // Only a new row gets the path, names, type and dates, added to the three values already
        // set.
        long now = System.currentTimeMillis();
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_TAKEN, now);
        values.put(MediaStore.Video.Media.DATE_ADDED, now / 1000);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, now / 1000);
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static void deleteImage(Context context, String path) {
        // Removes the rows only; the file on disk is not touched here.
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.DATA + "=?", new String[]{path});
    }

    public static void deleteVideo(Context context, String path) {
        // As with images, every row whose DATA equals the path is removed, and the file stays.
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{path});
    }

    private static boolean hasRow(ContentResolver resolver, String[] pathArgs) {
        try (Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", pathArgs, null)) {
            // Only _ID is fetched, since existence is all that counts. A null cursor counts as no
            // row, and the try block closes the cursor either way.
            return cursor != null && cursor.moveToFirst();
        }
    }
}
