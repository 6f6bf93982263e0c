// Stands in for the host's media store (the platform MediaProvider, authority "media"), which
// Robolectric does not provide: a small working replacement backed by files under external storage
// and an in-memory SQLite table of their rows. Tests and the start register it with
// Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
package host.media;

import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Media rows of images and videos, one table for both told apart by media_type, reached through
 * content://media/VOLUME/images/media[/ID], .../video/media[/ID] and .../file[/ID] (any volume name
 * is the one external storage). Inserting places the file at
 * EXTERNAL_ROOT/RELATIVE_PATH/DISPLAY_NAME, or takes DATA as the file's path; deleting a row deletes
 * its file too. Only rows inserted through the provider exist: files already on storage are not
 * scanned.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String TABLE = "files";
    private static final String[] ID_AND_DATA = {MediaColumns._ID, MediaColumns.DATA};
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // A null name keeps the database in memory, so each registered provider starts empty.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + MediaColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + MediaColumns.DATA + " TEXT, "
                        + MediaColumns.DISPLAY_NAME + " TEXT, "
                        + MediaColumns.TITLE + " TEXT, "
                        + MediaColumns.MIME_TYPE + " TEXT, "
                        + MediaStore.Files.FileColumns.MEDIA_TYPE + " INTEGER, "
                        + MediaColumns.RELATIVE_PATH + " TEXT, "
                        + MediaColumns.BUCKET_DISPLAY_NAME + " TEXT, "
                        + MediaColumns.ALBUM + " TEXT, "
                        + MediaColumns.DATE_ADDED + " INTEGER, "
                        + MediaColumns.DATE_MODIFIED + " INTEGER, "
                        + MediaColumns.DATE_TAKEN + " INTEGER, "
                        + MediaColumns.SIZE + " INTEGER, "
                        + MediaColumns.DURATION + " INTEGER, "
                        + MediaColumns.WIDTH + " INTEGER, "
                        + MediaColumns.HEIGHT + " INTEGER, "
                        + MediaColumns.ORIENTATION + " INTEGER, "
                        + MediaColumns.IS_PENDING + " INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * The media_type of the Uri's table: images, video, or MEDIA_TYPE_NONE for the files table.
     */
    private static int mediaType(Uri uri) {
        String table = uri.getPathSegments().get(1);
        if ("images".equals(table)) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if ("video".equals(table)) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    /**
     * The caller's selection narrowed to the Uri's table and, when the Uri ends in an id, its row.
     * The arguments of the whole clause are added to args.
     */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> clauses = new ArrayList<>();
        int mediaType = mediaType(uri);
        if (mediaType != MediaStore.Files.FileColumns.MEDIA_TYPE_NONE) {
            clauses.add(MediaStore.Files.FileColumns.MEDIA_TYPE + "=?");
            args.add(String.valueOf(mediaType));
        }
        String last = uri.getLastPathSegment();
        if (TextUtils.isDigitsOnly(last)) {
            clauses.add(MediaColumns._ID + "=?");
            args.add(last);
        }
        if (!TextUtils.isEmpty(selection)) {
            clauses.add("(" + selection + ")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return clauses.isEmpty() ? null : TextUtils.join(" AND ", clauses);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No thumbnails are kept: their tables answer empty, as on a phone that makes them on demand.
        if (uri.getPathSegments().contains("thumbnails")) {
            return new MatrixCursor(projection != null ? projection : ID_AND_DATA);
        }
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return mHelper.getReadableDatabase().query(TABLE, projection, where, args.toArray(new String[0]),
                null, null, sortOrder);
    }

    /**
     * The _ID and DATA of the rows that a Uri and selection pick.
     */
    private Cursor rows(Uri uri, String selection, String[] selectionArgs) {
        return query(uri, ID_AND_DATA, selection, selectionArgs, null);
    }

    /**
     * The MIME_TYPE of the row a Uri names; null for a whole table or a missing row.
     */
    @Override
    public String getType(Uri uri) {
        if (!TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            return null;
        }
        try (Cursor cursor = query(uri, new String[]{MediaColumns.MIME_TYPE}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Adds a row and returns its Uri. The file goes at EXTERNAL_ROOT/RELATIVE_PATH/DISPLAY_NAME
     * (RELATIVE_PATH defaulting to Pictures/ or Movies/), unless DATA names it; its folders are
     * made, and the file itself is written through openOutputStream. DISPLAY_NAME, TITLE,
     * RELATIVE_PATH, BUCKET_DISPLAY_NAME and the dates are filled in when not given.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        int mediaType = mediaType(uri);
        if (mediaType != MediaStore.Files.FileColumns.MEDIA_TYPE_NONE) {
            row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        }
        File root = Environment.getExternalStorageDirectory();
        File file;
        if (values.getAsString(MediaColumns.DATA) != null) {
            file = new File(values.getAsString(MediaColumns.DATA));
        } else {
            String relativePath = values.getAsString(MediaColumns.RELATIVE_PATH);
            if (relativePath == null) {
                relativePath = (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                        ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + "/";
            }
            file = new File(new File(root, relativePath), values.getAsString(MediaColumns.DISPLAY_NAME));
        }
        file.getParentFile().mkdirs();
        String name = file.getName();
        long now = System.currentTimeMillis() / 1000;
        row.put(MediaColumns.DATA, file.getAbsolutePath());
        putIfAbsent(row, MediaColumns.DISPLAY_NAME, name);
        putIfAbsent(row, MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        putIfAbsent(row, MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        String parent = file.getParentFile().getAbsolutePath() + "/";
        String rootPath = root.getAbsolutePath() + "/";
        if (parent.startsWith(rootPath)) {
            putIfAbsent(row, MediaColumns.RELATIVE_PATH, parent.substring(rootPath.length()));
        }
        if (!row.containsKey(MediaColumns.DATE_ADDED)) {
            row.put(MediaColumns.DATE_ADDED, now);
        }
        if (!row.containsKey(MediaColumns.DATE_MODIFIED)) {
            row.put(MediaColumns.DATE_MODIFIED, now);
        }
        long id = mHelper.getWritableDatabase().insert(TABLE, null, row);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    private static void putIfAbsent(ContentValues values, String key, String value) {
        if (values.getAsString(key) == null) {
            values.put(key, value);
        }
    }

    /**
     * Changes the picked rows and returns how many. Clearing IS_PENDING reads SIZE and
     * DATE_MODIFIED from the file again, as the platform's scan does once a file is complete.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        boolean scan = Integer.valueOf(0).equals(values.getAsInteger(MediaColumns.IS_PENDING));
        int count = 0;
        try (Cursor cursor = rows(uri, selection, selectionArgs)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues(values);
                if (scan) {
                    File file = new File(cursor.getString(1));
                    row.put(MediaColumns.SIZE, file.length());
                    row.put(MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
                }
                count += db.update(TABLE, row, MediaColumns._ID + "=?", new String[]{cursor.getString(0)});
            }
        }
        return count;
    }

    /**
     * Deletes the picked rows and their files, and returns how many rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = 0;
        try (Cursor cursor = rows(uri, selection, selectionArgs)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(1)).delete();
                count += db.delete(TABLE, MediaColumns._ID + "=?", new String[]{cursor.getString(0)});
            }
        }
        return count;
    }

    /**
     * Opens the file of the row a Uri names, in the given mode ("r", "w", "rw", ...).
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = rows(uri, null, null)) {
            if (!TextUtils.isDigitsOnly(uri.getLastPathSegment()) || !cursor.moveToFirst()) {
                throw new FileNotFoundException("No media row for " + uri);
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(1)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /**
     * Answers MediaStore.createDeleteRequest with a PendingIntent of the request, which carries the
     * Uris as clip data. No confirmation screen exists here: whoever plays the user deletes the
     * rows through this provider and gives the activity its result.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // MediaStore.CREATE_DELETE_REQUEST_CALL and EXTRA_RESULT are hidden platform constants.
        if (!"create_delete_request".equals(method)) {
            return super.call(method, arg, extras);
        }
        Intent intent = new Intent(method).putExtras(extras);
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }
}
