/*
 * Shows a just-captured photo or video for review and lets the user share it, discard it or save
 * it to the gallery. initViews reads the capture type and source path from the launching intent,
 * sizes the preview, and fills either the image view or the video player. Saving a photo runs on
 * SaveAysTask and reports back through onSaveSuccess or onSaveFail, while saving a video is done
 * inline in onClick. A successful save returns the saved path to the caller with RESULT_OK.
 * onDestroy deletes the source files passed in and frees the bitmap and the player.
 */
package com.soltara.vintagecamera.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.realm_helper.RealmDAO;
import com.soltara.vintagecamera.ui.base.BaseActivity;
import com.soltara.vintagecamera.ui.dialog.ExitDialogClassPhoto;
import com.soltara.vintagecamera.util.ContentProviderUtils;
import com.soltara.vintagecamera.util.KeyConst;
import com.soltara.vintagecamera.util.PrefUtils;
import com.soltara.vintagecamera.util.SaveAysTask;
import com.soltara.vintagecamera.util.ScreenUtil;
import com.soltara.vintagecamera.util.Statistic;
import com.soltara.vintagecamera.util.SystemUtils;
import com.soltara.vintagecamera.util.firebase.FirebaseHelper;
import com.halilibo.bvpkotlin.BetterVideoPlayer;

import java.io.File;
import java.util.Date;

import org.wysaid.myUtils.ImageUtil;

public class SaveActivity extends BaseActivity implements View.OnClickListener, SaveAysTask.OnSaveAysTaskSuccess, ExitDialogClassPhoto.OnExitDialogListener {
    private ImageView ivPicPreview;
    private ImageView ivUndo;
    private ImageView ivSave;
    private ImageView ivShare;
    private TextView tvUndo;
    private TextView tvShare;
    private ProgressBar mProgressBar;
    /**
     * Decoded once from the intent path and reused for the preview, sharing and saving; recycled
     * in onDestroy. It stays null when the intent carries no photo path.
     */
    private Bitmap mBitmapPic = null;
    private BetterVideoPlayer videoView;
    /**
     * Set only for video captures. onDestroy deletes whatever file is still at this path, so a
     * kept video must already have been copied or moved elsewhere by the save branch.
     */
    private String mPathVideo = "";
    private String mPathPic = "";
    private int mTypeSave = Statistic.TYPE_SAVE_PIC;
    /**
     * Video length from the intent. It is stored unchanged in the studio record and multiplied by
     * 1000 before it goes to the content provider entry.
     */
    private long mDuration = 0;
    /**
     * True from the save click until the photo save reports back or the video save fails. While it
     * is set, back presses and further save clicks are ignored.
     */
    private boolean isCheckSaving = false;
    @Override
    protected void initViews() {
        // Views are bound before anything else because setWidthHeightIv and both branches below
        // read ivPicPreview and videoView.
        addControl();
        addEvent();

        // Must be read before setWidthHeightIv, which forces RATIO_3_4 for any non-photo type.
        mTypeSave = getIntent().getIntExtra("key_type", Statistic.TYPE_SAVE_PIC);
        setWidthHeightIv();
        if (mTypeSave == Statistic.TYPE_SAVE_PIC) {
            ivPicPreview.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            initImagePreview();
        } else {
            // Path and duration extras are read only for non-photo types; a photo capture never
            // touches these keys.
            mPathVideo = getIntent().getStringExtra("key_path_video");
            mDuration = getIntent().getLongExtra("key_duration", 0);
            ivPicPreview.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setSource(Uri.fromFile(new File(mPathVideo)));
            // The video starts playing as soon as the player has the source, with no extra tap.
            videoView.setAutoPlay(true);
        }
        // Passing false leaves the choice to the stored brightness preference.
        setBrightnessForCamera(false);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_save;
    }

    private void addControl() {
        ivPicPreview = findViewById(R.id.iv_preview);
        ivUndo = findViewById(R.id.iv_undo);
        ivSave = findViewById(R.id.iv_save);
        ivShare = findViewById(R.id.iv_share);
        tvUndo = findViewById(R.id.tv_undo);
        tvShare = findViewById(R.id.tv_share);
        videoView = findViewById(R.id.video_view);
        mProgressBar = findViewById(R.id.progress_save);
    }

    /**
     * Only undo, share and the progress view get listeners. The save action is bound to
     * progress_save, and ivSave gets no listener here.
     */
    private void addEvent() {
        findViewById(R.id.iv_undo).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.progress_save).setOnClickListener(this);
    }

    public void setBrightnessForCamera(boolean isMax) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // With the preference unset, the default is true, so the screen goes to full brightness.
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
        if (isMax || sharedPref.getBoolean("preference_max_brightness", true)) {
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        } else {
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        // Posting through runOnUiThread lets callers on any thread use this; on the UI thread it
        // applies at once.
        runOnUiThread(() -> getWindow().setAttributes(layoutParams));
    }

    /**
     * When the path is empty or null, the bitmap stays null and the image view is cleared.
     */
    private void initImagePreview() {
        mPathPic = getIntent().getStringExtra(KeyConst.KEY_PHOTO_PATH);
        if (!TextUtils.isEmpty(mPathPic)) {
            mBitmapPic = BitmapFactory.decodeFile(mPathPic);
        }
        ivPicPreview.setImageBitmap(mBitmapPic);
    }

    /**
     * true selects shadowed icons and white labels with a black shadow, and false selects plain
     * icons and black labels without a shadow. On tablets the layout's own styling is left as is.
     */
    private void setColorMenu(boolean isShadow) {
        if (ScreenUtil.isDeviceTablet(this))
            return;

        if (isShadow) {
            ivSave.setImageResource(R.drawable.ic_save_shadow);
            ivUndo.setImageResource(R.drawable.ic_undo_shadow);
            ivShare.setImageResource(R.drawable.ic_share_shadow);
            tvShare.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
            tvUndo.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
            tvShare.setShadowLayer(2, 2, 2, ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
            tvUndo.setShadowLayer(2, 2, 2, ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
        } else {
            ivSave.setImageResource(R.drawable.ic_save);
            ivUndo.setImageResource(R.drawable.ic_undo);
            ivShare.setImageResource(R.drawable.ic_share);
            tvShare.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
            tvUndo.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
            tvShare.setShadowLayer(0, 0, 0, android.R.color.transparent);
            tvUndo.setShadowLayer(0, 0, 0, android.R.color.transparent);
        }
    }

    /**
     * Sizes the preview from the stored ratio (default RATIO_3_4). For a 1080 px wide screen:
     * RATIO_3_4 gives 1080x1440, RATIO_1_1 gives 1080x1080, and RATIO_9_16 with a 1920 px screen
     * height gives 1080x1920. Any other ratio leaves the height at 0. Tablets skip this.
     */
    private void setWidthHeightIv() {
        if (ScreenUtil.isDeviceTablet(this))
            return;

        int ratio = PrefUtils.getInt(getApplicationContext(), KeyConst.KEY_RATIO, Statistic.RATIO_3_4);
        int heightIv = 0;
        if (mTypeSave != Statistic.TYPE_SAVE_PIC) {
            ratio = Statistic.RATIO_3_4;
        }

        int width = ScreenUtil.getScreenWidth(this);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) ivPicPreview.getLayoutParams();
        ConstraintLayout.LayoutParams lpVideo = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
        switch (ratio) {
            case Statistic.RATIO_9_16:
                heightIv = ScreenUtil.getScreenHeight(this);
                // Width follows from the screen height, for example a 1920 px height gives 1920 *
                // 9 / 16 = 1080 px.
                width = heightIv * 9 / 16;
                lp.width = width;
                setColorMenu(true);
                break;
            case Statistic.RATIO_3_4:
                heightIv = width * 4 / 3;
                setColorMenu(false);
                lp.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                break;
            case Statistic.RATIO_1_1:
                heightIv = ScreenUtil.getScreenWidth(this);
                lp.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
                setColorMenu(false);
                break;
        }
        lp.height = heightIv;

        lpVideo.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        // The video box always uses width * 4 / 3. In the 9:16 case that width was recomputed from
        // the height, but video captures are forced to 3:4 earlier, so there the width is the
        // screen width.
        lpVideo.height = width * 4 / 3;

        videoView.requestLayout();
        ivPicPreview.requestLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // While a save is in progress the back press is dropped. Otherwise the exit dialog asks
        // first, and onClickExitDialog does the finishing.
        if (!isCheckSaving)
            ExitDialogClassPhoto.newInstance(this).show(getSupportFragmentManager(), ExitDialogClassPhoto.class.getSimpleName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_undo:
                // Undo goes through the same back path, so it is also ignored during a save; the
                // event is logged either way.
                onBackPressed();
                FirebaseHelper.logEvent("save_camera_Back click");
                break;
            case R.id.iv_share:
                if (mTypeSave == Statistic.TYPE_SAVE_PIC) {
                    // A photo is shared from a copy of the in-memory bitmap written to the cache.
                    // A video is shared straight from its source file after the player is paused.
                    String path = ImageUtil.saveBitmapInCache(this, mBitmapPic);
                    SystemUtils.shareFile(getApplicationContext(), new File(path), false);
                } else {
                    videoView.pause();
                    SystemUtils.shareFile(getApplicationContext(), new File(mPathVideo), true);
                }
                break;
            case R.id.progress_save:
                // Repeated taps during a running save do nothing, so no second task or copy
                // starts.
                if (isCheckSaving)
                    break;
                FirebaseHelper.logEvent("save_camera_save_click");
                mProgressBar.setIndeterminate(true);

                isCheckSaving = true;
                if (mTypeSave == Statistic.TYPE_SAVE_PIC) {
                    // The result comes back through this activity's onSaveSuccess or onSaveFail,
                    // which clear the spinner and the saving flag.
                    new SaveAysTask(getApplicationContext(), mBitmapPic, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // The video save runs right here in the click handler, so the copy or rename
                    // finishes before the code below runs.
                    boolean isSaved = false;
                    File sourceVideoFile = new File(mPathVideo);
                    // The target name is the current local time, in
                    // year-month-day_hour-minute-second form, plus .mp4.
                    File f = new File(ImageUtil.getPath(this), DateFormat.format("yyyy-MM-dd_HH-mm-ss", new Date()) + ".mp4");
                    Uri uri = null;
                    // Above Q, the video is copied into a new media-store entry and the source is
                    // deleted only when the copy succeeded. On older levels the source file is
                    // renamed to the target path instead.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                        String path = ImageUtil.getRelativePath(this);
                        uri = ImageUtil.createVideoUriFromContentResolver(getApplicationContext(), f, path, "video/*");
                        isSaved = ImageUtil.copyFile(getApplicationContext(), uri, sourceVideoFile);

                        if (isSaved) {
                            if (sourceVideoFile.exists()) {
                                sourceVideoFile.delete();
                            }
                            ImageUtil.updateFileContent(this, f.getAbsolutePath(), uri);
                        }

                    } else {
                        isSaved = ImageUtil.renameFile(getApplicationContext(), sourceVideoFile, f);
                    }

                    // The spinner stops on both success and failure.
                    mProgressBar.setIndeterminate(false);
                    if (isSaved) {
                        Toast.makeText(this, R.string.save_image_success, Toast.LENGTH_SHORT).show();
                        FirebaseHelper.logEvent("save_camera_video_success");

                        StudioModel videoFile = new StudioModel();
                        videoFile.setName(f.getName());
                        // Only the newer-API path has a content URI to record; older records carry
                        // just the file path.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            if (uri != null) {
                                videoFile.setUri(uri.toString());
                            }
                        }
                        videoFile.setPath(f.getPath());
                        videoFile.setTimeAdd(System.currentTimeMillis());
                        videoFile.setDuration(mDuration);
                        videoFile.setVideo(true);
                        // The saved video is registered with the content provider and added to the
                        // Realm studio table before its path is returned to the caller.
                        ContentProviderUtils.addVideo(SaveActivity.this, f.getPath(), Statistic.DES, mDuration * 1000);
                        RealmDAO.addStudio(videoFile, SaveActivity.this);
                        Intent intent = new Intent();
                        intent.putExtra(KeyConst.KEY_PATH_SAVE, f.getPath());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(this, R.string.save_image_failed, Toast.LENGTH_SHORT).show();
                        // Clearing the flag lets the user tap save again after a failure.
                        isCheckSaving = false;
                        FirebaseHelper.logEvent("save_camera_save_video_fail");
                    }
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        // Pausing also runs for photo captures, where the player is hidden.
        super.onStop();
        videoView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBitmapPic != null) {
            mBitmapPic.recycle();
        }

        // A video source that was never saved, for example after a discard, is removed here.
        if (mTypeSave != Statistic.TYPE_SAVE_PIC) {
            File file = new File(mPathVideo);
            if (file.exists()) {
                file.delete();
            }
        }

        // The photo source file is deleted on every exit, including after a save, because the
        // saved copy is written from mBitmapPic, not from this file.
        if (mPathPic != null) {
            File file = new File(mPathPic);
            if (file.exists()) {
                file.delete();
            }
        }
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public void onSaveSuccess(String path, Uri uri) {
        mProgressBar.setIndeterminate(false);
        Toast.makeText(this, this.getResources().getString(R.string.save_image_success), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra(KeyConst.KEY_PATH_SAVE, path);
        setResult(RESULT_OK, intent);
        finish();
        isCheckSaving = false;
        FirebaseHelper.logEvent("save_camera_save_pic_success");
    }

    @Override
    public void onSaveFail() {
        Toast.makeText(this.getApplicationContext(), this.getResources().getString(R.string.save_image_failed), Toast.LENGTH_SHORT).show();
        mProgressBar.setIndeterminate(false);
        isCheckSaving = false;
        FirebaseHelper.logEvent("save_camera_save_pic_false");
    }

    @Override
    public void onClickExitDialog() {
        finish();
        FirebaseHelper.logEvent("save_camera_exit");
    }

}
