/*
 * Saves a bitmap as a JPEG in a background task, records the result in the app's studio database
 * and reports success or failure to a listener. onPreExecute builds a timestamped file name and,
 * when no path was passed in, a default path under ImageUtil.getPath; doInBackground then writes
 * either straight to that file (API level up to Q) or through a pending MediaStore entry under
 * DCIM (newer levels). The outcome travels through the saveDone, stringFilePath and uriFile fields
 * to onPostExecute, which AsyncTask runs on the main thread, where a StudioModel is stored, the
 * bitmap is recycled and the listener is called.
 */
package com.soltara.vintagecamera.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.realm_helper.RealmDAO;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.wysaid.myUtils.ImageUtil;

public class SaveAysTask extends AsyncTask<Void, Void, Void> {


    private Context mContext;
    private Bitmap mBitmap;

    private String fullNameImage;
    /**
     * Null unless the five-argument constructor supplies it; onPreExecute then fills in the
     * default path. On newer API levels only its file name is used for the MediaStore entry, and
     * File.length() gives 0 when no file exists there.
     */
    private String stringFilePath = null;
    private boolean saveDone;
    private OnSaveAysTaskSuccess mOnSaveAysTaskSuccess;
    /**
     * Only read on API levels up to Q, where it decides whether ContentProviderUtils.addImage
     * registers the saved file.
     */
    private boolean mIsCheckAddContentPr = true;
    /**
     * Set only in the MediaStore branch; on the direct-file branch it stays null and is passed to
     * onSaveSuccess as null.
     */
    private Uri uriFile;

    public SaveAysTask(Context mContext, Bitmap bitmap, OnSaveAysTaskSuccess listener) {
        this.mContext = mContext;
        this.mBitmap = bitmap;
        this.mOnSaveAysTaskSuccess = listener;
    }

    public SaveAysTask(Context mContext, Bitmap bitmap, String path, boolean isCheckAddContentPr, OnSaveAysTaskSuccess listener) {
        this.mContext = mContext;
        this.mBitmap = bitmap;
        this.stringFilePath = path;
        this.mOnSaveAysTaskSuccess = listener;
        this.mIsCheckAddContentPr = isCheckAddContentPr;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        ContentValues values;
        Uri external = null;
        // Q itself takes the direct-file branch, so only levels above Q use MediaStore.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
            saveDone = handleSaveImage(mBitmap);
        else {
            File fileNameNew = new File(stringFilePath);
            stringFilePath = fileNameNew.getAbsolutePath();

            values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, fileNameNew.getName());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileNameNew.getName());
            values.put(MediaStore.Images.Media.SIZE, fileNameNew.length());
            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The image lands in DCIM/<ImageUtil default folder>/ on primary external storage.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + ImageUtil.getDefaultFolder() + File.separator);
            // A pending entry stays hidden from other apps until IS_PENDING is set back to 0
            // below.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            external = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            uriFile = mContext.getContentResolver().insert(external, values);

            boolean written = false;
            try (OutputStream outputStream = mContext.getContentResolver().openOutputStream(uriFile, "w")) {
                // Quality 100 is the highest JPEG quality; compress returns false when nothing was
                // written.
                written = mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            // The save counts as done only when the JPEG was written and exactly one row leaves
            // the pending state. An unwritten entry stays pending, hidden from other apps.
            if (written && mContext.getContentResolver().update(uriFile, values, null, null) == 1) {
                saveDone = true;
            } else {
                saveDone = false;
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The name carries date and time only to the second, so two saves in the same second get
        // the same name.
        fullNameImage = "photo_" + DateFormat.format("yyyy-MM-dd_HH-mm-ss", new Date()) + ".jpg";

        File imageFile = new File(ImageUtil.getPath(mContext), fullNameImage);
        // A caller-supplied path is kept as given, while fullNameImage is still the timestamped
        // name stored in the model.
        if (stringFilePath == null)
            stringFilePath = imageFile.getAbsolutePath();

    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);

        if (saveDone) {
            StudioModel model = new StudioModel();
            model.setName(fullNameImage);
            model.setPath(stringFilePath);
            model.setTimeAdd(System.currentTimeMillis());
            model.setVideo(false);
            // On the direct-file branch the model keeps only the path; on newer levels it also
            // keeps the content URI.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                if (mIsCheckAddContentPr) {
                    ContentProviderUtils.addImage(mContext, stringFilePath);
                }
            }else {
                model.setUri(uriFile.toString());
            }
            RealmDAO.addStudio(model, mContext);
        }

        // The bitmap is recycled whatever the outcome, so the caller must not draw or reuse it
        // after handing it to this task.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        if (saveDone) {
            if (mOnSaveAysTaskSuccess != null) {
                mOnSaveAysTaskSuccess.onSaveSuccess(stringFilePath, uriFile);
            }
        } else {
            if (mOnSaveAysTaskSuccess != null) {
                mOnSaveAysTaskSuccess.onSaveFail();
            }
        }
    }

    /**
     * save bitmap as a JPEG to stringFilePath
     *
     * @param bitmap is the bitmap to save
     * @return true if the file was written
     */
    private boolean handleSaveImage(Bitmap bitmap) {
        // Delegates to FileUtils with the path fixed in onPreExecute or the constructor.
        return FileUtils.saveBitmapToFile(bitmap, Bitmap.CompressFormat.JPEG, stringFilePath);
    }

    /**
     * Both callbacks arrive from onPostExecute; onSaveSuccess gets a null Uri on the direct-file
     * branch.
     */
    public interface OnSaveAysTaskSuccess {
        void onSaveSuccess(String pathUrl, Uri uri);

        void onSaveFail();
    }
}
