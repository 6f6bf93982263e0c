/*
 * Loads every image and video from the device media store on a background thread and publishes
 * them into static collections shared with the rest of the app: a newest-first flat list, a map
 * from folder name to that folder's items, and one Album per folder. initGallery must have created
 * allPhotoList before a load finishes, because the load refills that list in place. loadGallery
 * checks storage permission, scans images and then videos into fresh collections, sorts the merged
 * list, swaps the collections in on the main thread and then calls the listener. releaseData drops
 * everything, but only while no load is counted as running. getResolution is a separate helper
 * that reads a video file's frame size.
 */
package com.soltara.vintagecamera.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;

import com.soltara.vintagecamera.listener.OnGalleryListener;
import com.soltara.vintagecamera.model.Album;
import com.soltara.vintagecamera.model.GalleryModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wysaid.myUtils.FileUtil;

public class GalleryUtils {

    private static final String TAG = GalleryUtils.class.getSimpleName();
    /**
     * Set in onPreExecute and cleared at the end of the last running load's onPostExecute, both on
     * the main thread. releaseData checks it so it does not drop collections while a load is
     * running.
     */
    public static boolean isLoading = false;
    /**
     * Number of loads started but not yet finished. Loads run on a thread pool and may overlap, so
     * isLoading is derived from this count rather than set by each load on its own.
     */
    private static int sLoads = 0;
    /**
     * Filled by clearing and re-adding rather than by replacing the list, so any code holding a
     * reference to it sees the new content.
     */
    public static List<GalleryModel> allPhotoList = null;
    /**
     * This class only creates and releases this list; nothing here adds to it.
     */
    public static List<GalleryModel> galleryDialogList = null;
    /**
     * Maps each folder name to its items in scan order, images before videos. Each finished load
     * replaces the whole map.
     */
    public static Map<String, List<GalleryModel>> photoMap = null;
    /**
     * Holds one Album per distinct folder name, in the order folders are first met during the
     * scan, not re-sorted afterwards.
     */
    public static List<Album> sortedFolderList = null;

    /**
     * Creates only the collections that are null and keeps existing contents, so calling it again
     * does not wipe loaded data.
     */
    public static void initGallery() {
        if (allPhotoList == null) {
            allPhotoList = new ArrayList<>();
        }
        if (galleryDialogList == null) {
            galleryDialogList = new ArrayList<>();
        }
        if (photoMap == null) {
            photoMap = new HashMap<>();
        }
        if (sortedFolderList == null) {
            sortedFolderList = new ArrayList<>();
        }
    }

    /**
     * Clears each collection and then nulls it, so a later initGallery starts empty. While a load
     * runs it does nothing, because the pending onPostExecute would call clear on a null
     * allPhotoList.
     */
    public static void releaseData() {
        if(isLoading){
            return;
        }
        if (galleryDialogList != null) {
            galleryDialogList.clear();
            galleryDialogList = null;
        }
        if (allPhotoList != null) {
            allPhotoList.clear();
            allPhotoList = null;
        }
        if (photoMap != null) {
            photoMap.clear();
            photoMap = null;
        }
        if (sortedFolderList != null) {
            sortedFolderList.clear();
            sortedFolderList = null;
        }
    }

    public static void loadGallery(final Activity activity, OnGalleryListener onGalleryListener) {
        // On Q and below both read and write storage permissions are required; above Q only read
        // is checked. A missing permission returns silently, so the listener is never called.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }else {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // Uses the thread-pool executor instead of AsyncTask's serial default, so separate calls
        // can scan at the same time.
        new AsyncTask<Void, Void, List<GalleryModel>>() {
            // Filled by the scan on the background thread, published in onPostExecute.
            private final Map<String, List<GalleryModel>> mPhotoMap = new HashMap<>();
            private final List<Album> mFolderList = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread, as does the decrement in onPostExecute, so the counter
                // needs no locking.
                sLoads++;
                isLoading = true;
            }

            @Override
            protected List<GalleryModel> doInBackground(Void... voids) {
                List<GalleryModel> galleryModelList = getAllShownPath(activity, mPhotoMap, mFolderList);
                // Each query returns its rows newest first, but images and videos come from two
                // queries. The merged list must be sorted again to interleave them by date.
                Collections.sort(galleryModelList, new SortByDateDes());
                return galleryModelList;
            }

            @Override
            protected void onPostExecute(List<GalleryModel> mediaModels) {
                super.onPostExecute(mediaModels);
                // Runs on the main thread and needs allPhotoList to be non-null, meaning
                // initGallery has run and releaseData has not run since. The shared collections
                // are replaced here only, so the main thread never sees them half filled.
                photoMap = mPhotoMap;
                sortedFolderList = mFolderList;
                GalleryUtils.allPhotoList.clear();
                GalleryUtils.allPhotoList.addAll(mediaModels);
                if (onGalleryListener != null) {
                    onGalleryListener.onGalleryLoaded(mediaModels);
                }
                // Two overlapping loads raise the count to 2. The first to finish leaves 1, so
                // isLoading stays true; the second leaves 0 and clears it.
                isLoading = --sLoads > 0;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    /**
     * Scans into the given new map and folder list, which the two scans fill as a side effect on
     * the background thread; the shared collections are left to the main thread.
     */
    private static List<GalleryModel> getAllShownPath(Activity activity, Map<String, List<GalleryModel>> photoMap, List<Album> sortedFolderList) {
        // Images are scanned before videos, so for a folder holding both, the folder's Album is
        // created by, and takes its date from, its newest image.
        List<GalleryModel> allMedia = new ArrayList<>();
        ArrayList<GalleryModel> images = getAllImage(activity, photoMap, sortedFolderList);
        ArrayList<GalleryModel> videos = getAllVideo(activity, photoMap, sortedFolderList);
        allMedia.addAll(images);
        allMedia.addAll(videos);
        return allMedia;
    }

    /**
     * Reads the image store newest first and turns each usable row into a GalleryModel. Each kept
     * row is also added to the per-folder map and, for a new folder, to the folder list.
     */
    private static ArrayList<GalleryModel> getAllImage(Activity activity, Map<String, List<GalleryModel>> photoMap, List<Album> sortedFolderList) {
        ArrayList<GalleryModel> images = new ArrayList<>();
        int columnMediaId;

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.ORIENTATION
        };
        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(uri,
                projection,
                null,
                null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor yields an empty list and leaves the map and folder list unchanged.
        if (cursor == null) return images;

        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int columnDate = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
        columnMediaId = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);


        while (cursor.moveToNext()) {
            GalleryModel galleryModel = new GalleryModel();
            String absolutePathOfImage = cursor.getString(column_index_data);
            long date = cursor.getLong(columnDate);
            // Rows with no bucket name are grouped under the folder "Unknown".
            if (cursor.getString(column_index_folder_name) != null) {
                galleryModel.realmSet$folderName(cursor.getString(column_index_folder_name));
            } else {
                galleryModel.realmSet$folderName("Unknown");

            }
            galleryModel.realmSet$path(absolutePathOfImage);
            galleryModel.realmSet$id(cursor.getLong(columnMediaId));
            // The column index is looked up again on every row, unlike the other columns, which
            // are resolved once before the loop.
            galleryModel.realmSet$orientation(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
            boolean isVideo;
            File file = new File(absolutePathOfImage);
            // A row is kept only if its file exists on disk and FileUtil reports an image or video
            // type. The image test runs first, and any other row is skipped and appears in no
            // collection.
            if (file.exists() && FileUtil.getMimeType(absolutePathOfImage, "image/*") != null && FileUtil.getMimeType(absolutePathOfImage, "image/*").contains("image")) {
                isVideo = false;
            } else if (file.exists() && FileUtil.getMimeType(absolutePathOfImage, "video/*") != null && FileUtil.getMimeType(absolutePathOfImage, "video/*").contains("video")) {
                isVideo = true;
            } else {
                continue;
            }
            galleryModel.realmSet$isVideo(isVideo);
            galleryModel.realmSet$date(date);
            // The first item of a folder creates that folder's list and an Album dated with that
            // item's date; later items only append. For example, "Camera" images dated 300 and
            // then 200 give one Album dated 300 with two items.
            List<GalleryModel> value = photoMap.get(galleryModel.realmGet$folderName());
            if (value == null) {
                List<GalleryModel> list = new ArrayList<>();
                list.add(galleryModel);
                photoMap.put(galleryModel.realmGet$folderName(), list);
                Album folder = new Album();
                folder.setDate(date);
                folder.setTitle(galleryModel.realmGet$folderName());
                sortedFolderList.add(folder);
            } else {
                value.add(galleryModel);
            }
            images.add(galleryModel);
        }
        cursor.close();
        return images;
    }

    /**
     * Mirrors getAllImage on the video store and also records the duration. It adds to the same
     * map and folder list, so a folder already created by an image keeps that image's Album.
     */
    private static ArrayList<GalleryModel> getAllVideo(Activity activity, Map<String, List<GalleryModel>> photoMap, List<Album> sortedFolderList) {
        ArrayList<GalleryModel> videos = new ArrayList<>();
        int columnMediaId;
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_MODIFIED
        };

        ContentResolver contentResolver = activity.getContentResolver();

        Cursor cursor = contentResolver.query(uri,
                projection,
                null,
                null,
                MediaStore.Video.Media.DATE_MODIFIED + " DESC");

        if (cursor == null) return videos;

        int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        int column_date_modify = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
        int column_duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
        columnMediaId = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns._ID);
        while (cursor.moveToNext()) {

            GalleryModel galleryModel = new GalleryModel();

            String absolutePathOfImage = cursor.getString(column_index_data);
            long date = cursor.getLong(column_date_modify);
            long id = cursor.getLong(columnMediaId);
            if (cursor.getString(column_index_folder_name) != null) {
                galleryModel.realmSet$folderName(cursor.getString(column_index_folder_name));
            } else {
                galleryModel.realmSet$folderName("Unknown");

            }
            galleryModel.realmSet$path(absolutePathOfImage);
            boolean isVideo;
            File file = new File(absolutePathOfImage);
            if (file.exists() && FileUtil.getMimeType(absolutePathOfImage, "image/*") != null && FileUtil.getMimeType(absolutePathOfImage, "image/*").contains("image")) {
                isVideo = false;
            } else if (file.exists() && FileUtil.getMimeType(absolutePathOfImage, "video/*") != null && FileUtil.getMimeType(absolutePathOfImage, "video/*").contains("video")) {
                isVideo = true;
            } else {
                continue;
            }
            // Duration is read only for rows classified as video; other rows keep the model's
            // default.
            if (isVideo) {
                galleryModel.realmSet$duration(cursor.getLong(column_duration));

            }
            galleryModel.realmSet$isVideo(isVideo);
            galleryModel.realmSet$date(date);
            galleryModel.realmSet$id(id);
            List<GalleryModel> value = photoMap.get(galleryModel.realmGet$folderName());
            if (value == null) {
                List<GalleryModel> list = new ArrayList<>();
                list.add(galleryModel);
                photoMap.put(galleryModel.realmGet$folderName(), list);
                Album folder = new Album();
                folder.setDate(date);
                folder.setTitle(galleryModel.realmGet$folderName());
                sortedFolderList.add(folder);
            } else {
                value.add(galleryModel);
            }
            videos.add(galleryModel);
        }
        cursor.close();
        return videos;
    }

    /**
     * Orders by date, newest first. Long.compare avoids the overflow that subtracting two longs
     * could cause; dates 100 and 200 sort as 200, then 100.
     */
    private static class SortByDateDes implements Comparator<GalleryModel> {

        public int compare(GalleryModel o1, GalleryModel o2) {
            return Long.compare(o2.realmGet$date(), o1.realmGet$date());
        }
    }
    /**
     * Returns "widthxheight", for example "1920x1080", or an empty string if the file cannot be
     * opened as a data source.
     */
    public static String getResolution(Context context, String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String resolution = "";
        try {
            retriever.setDataSource(context, Uri.fromFile(new File(videoPath)));

        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            resolution = width+"x"+height;
        }catch (Exception e){

        }
        // Release runs in its own try after the read, so the retriever is freed whether or not
        // reading succeeded.
        try {
            retriever.release();
        } catch (IOException e) {
        }
        return resolution;
    }
}
