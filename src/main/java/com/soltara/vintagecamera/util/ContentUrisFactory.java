package com.soltara.vintagecamera.util;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Content Uris of media-store rows.
 */
public class ContentUrisFactory {

    /**
     * The Uri of the row with this id in the video table (MEDIA_TYPE_VIDEO, 3) or otherwise the
     * image table (MEDIA_TYPE_IMAGE, 1).
     */
    public static Uri withAppendedId(long mediaId, int mediaType) {
        Uri table = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return ContentUris.withAppendedId(table, mediaId);
    }
}
