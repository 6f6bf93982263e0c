/*
 * Runs the camera screen: a live GL preview with a chain of filter and effect settings, photo
 * capture, timed video recording, and saving either straight to storage or through SaveActivity.
 * initViews binds views, reads stored settings and posts initCamera; the camera's creation
 * callback createOver then reads exposure and zoom ranges, builds mConfigList and applies a
 * default filter. Menus, swipes and seek bars write one config string per FilterConfig type into
 * mConfigList, and ApplyFilterAsyn joins them for the preview while takePicture joins the same
 * strings for the captured frame. The shutter button, volume keys and menu capture callbacks can
 * go through a countdown runnable before takePicture or recordVideo run. onStop stops the preview
 * and any recording, and onResume restarts the preview and re-runs createOver.
 */
package com.soltara.vintagecamera.ui.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.core.AdmobFull;
import com.dallavan.core.AdmobFullHelper;
import com.dallavan.core.BRateApp;
import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.listener.OnEffectListener;
import com.soltara.vintagecamera.listener.OnGalleryListener;
import com.soltara.vintagecamera.model.FilterConfig;
import com.soltara.vintagecamera.model.GalleryModel;
import com.soltara.vintagecamera.model.RatioPic;
import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.realm_helper.RealmDAO;
import com.soltara.vintagecamera.service.LoadAdsService;
import com.soltara.vintagecamera.ui.adapter.FilterVideoCamAdapter;
import com.soltara.vintagecamera.ui.dialog.DialogGallery;
import com.soltara.vintagecamera.ui.dialog.DialogLoading;
import com.soltara.vintagecamera.ui.fragment.MenuEffectFragment;
import com.soltara.vintagecamera.ui.fragment.MenuFilterFragment;
import com.soltara.vintagecamera.ui.fragment.SettingFragment;
import com.soltara.vintagecamera.util.AnimationUtil;
import com.soltara.vintagecamera.util.ContentProviderUtils;
import com.soltara.vintagecamera.util.FiltersList;
import com.soltara.vintagecamera.util.GalleryAnimation;
import com.soltara.vintagecamera.util.GalleryUtils;
import com.soltara.vintagecamera.util.KeyConst;
import com.soltara.vintagecamera.util.PermissionHelper;
import com.soltara.vintagecamera.util.PrefUtils;
import com.soltara.vintagecamera.util.RatioHelper;
import com.soltara.vintagecamera.util.ResizeAnimation;
import com.soltara.vintagecamera.util.SaveAysTask;
import com.soltara.vintagecamera.util.ScreenUtil;
import com.soltara.vintagecamera.util.SoundManager;
import com.soltara.vintagecamera.util.Statistic;
import com.soltara.vintagecamera.util.firebase.FirebaseHelper;
import com.soltara.vintagecamera.util.firebase.RemoteConfigUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.wysaid.camera.CameraInstance;
import org.wysaid.myUtils.ImageUtil;
import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

/**
 * The activity is its own listener for clicks, seek bars, touches, menu and setting fragment
 * callbacks, the camera creation callback, the auto-save result and the video filter strip;
 * onClick, onTouch and onProgressChanged pick their work by view id.
 */
public class CameraActivity extends CameraActivityBase implements View.OnClickListener, MenuEffectFragment.MenuEffectListener,
        MenuFilterFragment.MenuFilterListener, OnGalleryListener, OnEffectListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener, SettingFragment.OnSettingListener, CameraGLSurfaceView.OnCreateCallback, SaveAysTask.OnSaveAysTaskSuccess, FilterVideoCamAdapter.FilterCamListener {
    /**
     * Request code for every SaveActivity launch; onActivityResult reloads the gallery and
     * animates the thumbnail only for this code with RESULT_OK.
     */
    private static final int REQUEST_CODE_SAVE = 1231;
    /**
     * isSelectCamera is true in photo mode and false in video mode, and every capture path checks
     * it to choose takePicture or recordVideo. isLoadAd becomes true once loadAds has run here,
     * and the back and home handling use it to decide whether to destroy the full-screen ad.
     */
    private boolean isSelectCamera = true, isLoadAd;
    private ConstraintLayout viewActivityCamera;
    private TextView tvDuration, tvPhoto, tvVideo, tvEdit, tvFilter, tvEffect, tvNameFilter, tvCountDown, tvGrid, tvFlash,
            tvTimer, tvDuration2, tvHome;
    private ImageView ivMore, ivRatio, ivFlipCamera, ivHome, ivFilter, ivEffect, ivFlash, ivTimer, ivThumbnail, iconBrightness,
            ivGrid, ivFilterVideo, ivBrightness, ivAds;
    private AppCompatSeekBar seekBarZoom, seekbarEffect1, seekbarEffect2, seekBarBrightness;
    private View bgBtn, circleCamera;
    private ProgressBar mProgressDuration;
    private LinearLayout viewCamera;
    private ImageView switchAuto;
    private RecyclerView rvFilterVideo;
    private RelativeLayout mOverlayTop, mOverlayBottom;
    private CameraRecordGLSurfaceView mCamera;
    private View mDotDuration, mDotDuration2;
    /**
     * Static, so the two-second capture lock in isMultiTakePicture spans every instance of this
     * activity.
     */
    private static long mLastClickTime;
    private static final long THRESHOLD_TIME = 2000;
    /**
     * One config string per FilterConfig type; an empty string turns that slot off. The
     * LinkedHashMap keeps the insertion order set in initConfigs (FILTER, DUST, LIGHT, GRADIENT,
     * MASK, GLITCH), so the joined chain always lists the slots in that order, whichever was
     * edited last.
     */
    private LinkedHashMap<Integer, String> mConfigList;
    /**
     * Time the ad button was last tapped; onAdLoaded shows the button again only when at least
     * 20000 ms have passed since then.
     */
    private long lastTimeShowFullAd;
    private int mPositionCurrentEffect = 0;
    /**
     * mZoomValue is the current zoom step, kept between 0 and mZoomValueMax; 30 is only the
     * starting maximum until createOver or switchCamera read getMaxZoom. mBrightness is the
     * brightness seek bar position, which setBrightness shifts into an exposure compensation
     * value.
     */
    private int mZoomValue = 0, mZoomValueMax = 30, mBrightness = 0;
    private ProgressDialog mProgressDialog;
    private boolean isFilter = false;
    /**
     * -1 marks the exposure range as not yet read; createOver reads it from the camera only while
     * either bound still holds -1.
     */
    private int mMaxBrightness = -1, mMinBrightness = -1;
    /**
     * Seconds left on the capture timer. While it is positive, touches on the preview are ignored,
     * and any click or onStop resets it to 0.
     */
    private int mTimeCountDown = 0;
    public int mPositionCurrentFilter = 0;
    /**
     * mRotationFlag is the angle the on-screen icons are turned to (0, 90 or 270). mOrientation is
     * 0, ROTATE_LEFT or ROTATE_RIGHT; it is passed to startRecording and decides how a captured
     * photo is rotated.
     */
    private int mRotationFlag = 0, mOrientation = 0;
    private final int ROTATE_LEFT = 270, ROTATE_RIGHT = 90;
    /**
     * Ratio entry whose camera size is the current picture size; cropImage reads its width and
     * height to cut square photos.
     */
    private RatioPic mRatioPic;
    private LinearLayoutManager mLLManagerFilter;
    private FilterVideoCamAdapter mFilterVideoCamAdapter;
    /**
     * Becomes true when the ad button is hidden because no ad is available, so closing the video
     * filter strip does not schedule the button to reappear.
     */
    private boolean isGoneIvAd = false;
    private MotionLayout motionMenuControl;
    private BRateApp bRateApp;
    /**
     * effectConfigCurrent is the last chosen effect, or null after a reset. filterConfigCurrent is
     * whatever config the effect seek bars currently edit, which can be a filter or an effect.
     */
    private FilterConfig effectConfigCurrent, filterConfigCurrent;
    /**
     * Elapsed recording time in whole seconds; it drives both duration labels, the progress ring
     * and the duration saved with the video.
     */
    private long mRecordTime;
    private OrientationEventListener mOrientationEventListener;
    /**
     * Copy of the filter list that the video filter strip shows; initViews fills it once.
     */
    private List<FilterConfig> mFilterConfigList = new ArrayList<>();
    /**
     * Created while the activity is being built on the main thread, so all three handlers post
     * their runnables to the main looper.
     */
    private Handler mHandlerRecord = new Handler();
    private Handler mHandlerCountDown = new Handler();
    private Handler mHandlerStatesBrightness = new Handler();

    // update record duration every second and stop when the max video time is reached
    private Runnable mRecordRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs once per second of recording. For example, mRecordTime 65 shows "01:05", since
            // 65 / 60 is 1 and 65 % 60 is 5.
            mRecordTime++;
            tvDuration.setText(String.format(Locale.US, "%02d:%02d", mRecordTime / 60, mRecordTime % 60));
            tvDuration2.setText(String.format(Locale.US, "%02d:%02d", mRecordTime / 60, mRecordTime % 60));
            mProgressDuration.setProgress((int) mRecordTime);
            // The time limit is read from settings on every tick, so a change made during
            // recording applies at once. If the setting holds 5, maxTime is 300 and recording
            // stops on the tick that reaches 300.
            int videoMinutes = PrefUtils.getInt(getApplicationContext(), KeyConst.KEY_SETTING_VIDEO_TIME, Statistic.VIDEO_TIME_5);
            long maxTime = videoMinutes * 60;
            if (mRecordTime < maxTime) {
                mHandlerRecord.postDelayed(this, 1000);
            } else {
                mRecordTime = maxTime;
                // false means this is not the onStop path, so with auto save off SaveActivity
                // opens for the finished clip.
                stopVideoRecord(false);
                mHandlerRecord.removeCallbacks(this);
            }
        }
    };

    private Runnable mStatesZoomRunnable = new Runnable() {
        @Override
        public void run() {
            // zoom() schedules this 2500 ms after each zoom change, so the bar hides only once
            // zooming has stopped.
            seekBarZoom.setVisibility(View.GONE);
        }
    };

    private Runnable mStatesBrightnessRunnable = new Runnable() {
        @Override
        public void run() {
            // setBrightness reschedules this after TIME_SHOW_FOCUS each time it runs, hiding the
            // focus indicator once exposure stops changing.
            ivBrightness.setVisibility(View.GONE);
        }
    };

    // count down before capture, then take picture or record video
    private Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts down to 0 inclusive, one number per second, then captures on the next tick.
            // With a timer of 3 the label shows 3, 2, 1 and 0, mTimeCountDown ends at -1, and the
            // capture runs about four seconds after the start.
            if (mTimeCountDown >= 0) {
                tvCountDown.setText("" + mTimeCountDown);
                AnimationSet animationSet = AnimationUtil.countDownAnimationOffSet(tvCountDown);
                tvCountDown.setVisibility(View.VISIBLE);
                tvCountDown.startAnimation(animationSet);
                mHandlerCountDown.postDelayed(mCountDownRunnable, 1000);
                mTimeCountDown--;
            } else {
                tvCountDown.setVisibility(View.GONE);
                // The countdown has finished, so the capture mode chosen at that moment (photo or
                // video) decides what runs.
                mHandlerCountDown.removeCallbacks(mCountDownRunnable);
                if (!isSelectCamera) {
                    recordVideo();
                } else {
                    takePicture();
                }
            }
        }
    };

    // load filter images from assets
    public CGENativeLibrary.LoadImageCallback mLoadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object arg) {
            AssetManager assetManager = getAssets();
            InputStream inputStream;
            try {
                // A missing asset makes loadImage return null instead of throwing, so a config
                // that names a missing image gets no bitmap.
                inputStream = assetManager.open(name);
            } catch (IOException e) {
                return null;
            }
            // The stream is decoded before it is closed; a failure on close is ignored because the
            // bitmap is already complete.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                // The bitmap is already decoded.
            }
            return bitmap;
        }

        @Override
        public void loadImageOK(Bitmap bitmap, Object arg) {
            // Recycles the bitmap that loadImage returned once it is handed back here, freeing its
            // pixel memory.
            bitmap.recycle();
        }
    };

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_camera;
    }

    @Override
    protected void initViews() {
        // addControl must run first, because addEvent and everything after it use the view fields
        // it sets.
        addControl();
        addEvent();
        // With the start-app setting on: when MainActivity.isMainActivity is false, ads are loaded
        // here and the home button is hidden; otherwise the ad button follows
        // MainActivity.isLoadAd.
        if (PrefUtils.getBoolean(this, KeyConst.KEY_SETTING_START_APP, false)) {
            if (!MainActivity.isMainActivity) {
                loadAds();
                ivHome.setVisibility(View.GONE);
                tvHome.setVisibility(View.GONE);
            } else {
                if (MainActivity.isLoadAd) {
                    ivAds.setVisibility(View.VISIBLE);
                } else {
                    ivAds.setVisibility(View.GONE);
                    isGoneIvAd = true;
                }
            }
        } else {
            // With the start-app setting off, the number of saved studio items is compared with a
            // remote threshold. Fewer items hides home in every case. A null list or a count at or
            // above the threshold hides home only when MainActivity.isMainActivity is false. Ads
            // load here in both branches only when MainActivity.isMainActivity is false.
            List<StudioModel> listStudios = RealmDAO.getDataTableStudio(this);
            if (listStudios != null && listStudios.size() < RemoteConfigUtil.getCountItemStartStudio()) {
                if (!MainActivity.isMainActivity) {
                    loadAds();
                }
                ivHome.setVisibility(View.GONE);
                tvHome.setVisibility(View.GONE);
            } else {
                if (!MainActivity.isMainActivity) {
                    loadAds();
                    ivHome.setVisibility(View.GONE);
                    tvHome.setVisibility(View.GONE);
                }
            }

            // In this branch the ad button's first state follows MainActivity.isLoadAd; onAdLoaded
            // can still show it later.
            if (MainActivity.isLoadAd) {
                ivAds.setVisibility(View.VISIBLE);
            } else {
                ivAds.setVisibility(View.GONE);
                isGoneIvAd = true;
            }
        }

        // init progress dialog
        mProgressDialog = DialogLoading.newInstance(this);

        // load image callback for filter assets
        CGENativeLibrary.setLoadImageCallback(mLoadImageCallback, null);
        // Must run before the effect menu opens, because MenuEffectFragment receives
        // mEffectPositionConfigs.
        initEffectConfig();
        SoundManager.getInstance().init();
        // Preloads the sounds: SOUND_SHOT_ID plays on capture and SOUND_FOCUS_ID on tap to focus.
        SoundManager.getInstance().sound(getApplicationContext(), SoundManager.SOUND_SHOT_ID);
        SoundManager.getInstance().sound(getApplicationContext(), SoundManager.SOUND_FOCUS_ID);
        // The recorder sound is preloaded with the other two.
        SoundManager.getInstance().sound(getApplicationContext(), SoundManager.SOUND_RECORDER_ID);
        //video max time
        int videoTimeRecord = PrefUtils.getInt(getApplicationContext(), KeyConst.KEY_SETTING_VIDEO_TIME, Statistic.VIDEO_TIME_5);
        // The progress ring counts seconds, the same unit as mRecordTime; a 5-minute setting gives
        // a maximum of 300.
        mProgressDuration.setMax(videoTimeRecord * 60);
        // set state auto save
        boolean isAutoSave = PrefUtils.getBoolean(this, KeyConst.KEY_AUTO_SAVE, false);
        switchAuto.setImageResource(isAutoSave ? R.drawable.switch_on : R.drawable.switch_off);

        // set state grid
        boolean isGrid = PrefUtils.getBoolean(this, KeyConst.KEY_GRID, false);
        // Alpha 1.0 marks grid on and 0.5 marks it off; the same convention is used for the flash
        // and timer labels.
        ivGrid.setAlpha(isGrid ? 1.0f : 0.5f);
        findViewById(R.id.grid_overlay).setVisibility(isGrid ? View.VISIBLE : View.GONE);
        tvGrid.setAlpha(isGrid ? 1.0f : 0.5f);
        // set state flash & timer
        setStatesFlash();
        setStatesTimer();
        // init camera
        viewActivityCamera.post(() -> {
            initCamera();
            if (!PrefUtils.getBoolean(getApplicationContext(), KeyConst.KEY_SETTING_DEFAULT_PHOTO, true)) {
                selectVideo();
            } else {
                setStatesRatio();
            }
        });
        // Filled once, here; later list changes reach the video strip only if this list is filled
        // again.
        mFilterConfigList.addAll(FiltersList.getInstance().getFilterConfigs());
        GalleryUtils.initGallery();
        GalleryUtils.loadGallery(CameraActivity.this, CameraActivity.this);
        // false lets the preference decide; since preference_max_brightness defaults to true, the
        // window goes to full brightness unless that preference was turned off.
        setBrightnessForCamera(false);
        FirebaseHelper.logEvent("camera_start_camera_1");
    }

    private void loadAds() {
        // Set before the ad is set up, so back and home handling later know this screen started
        // the full-screen ad.
        isLoadAd = true;
        // init full ad
        AdmobFull.init(this, getString(R.string.admob_full_id),
                new AdmobFullHelper.AdFullListener() {
                    @Override
                    public void onAdLoaded() {
                        // lastTimeShowFullAd starts at 0, so the first load always shows the
                        // button. After a tap at time t, a load at t+5 s gives 5000 < 20000 and
                        // keeps it hidden; the 20-second post in onClick brings it back instead.
                        long time = System.currentTimeMillis() - lastTimeShowFullAd;
                        if (time >= 20000L) {
                            ivAds.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        ivAds.setVisibility(View.GONE);
                        isGoneIvAd = true;
                    }

                    @Override
                    public void onAdClosed() {
                    }
                });
        // The rate dialog and LoadAdsService are set up only on the paths that call loadAds, so
        // showAppRate does nothing when bRateApp was never built.
        buildAppRate();
        Intent intent = new Intent(this, LoadAdsService.class);
        startService(intent);
    }

    private void addControl() {
        viewActivityCamera = findViewById(R.id.view_activity_camera);
        tvDuration = findViewById(R.id.tv_duration);
        tvDuration2 = findViewById(R.id.tv_duration2);
        motionMenuControl = findViewById(R.id.menu_camera_control);
        // selectVideo and selectCamera animate this layout between these two constraint sets.
        motionMenuControl.setTransition(R.id.start, R.id.end);

        switchAuto = findViewById(R.id.switch_auto);

        ivFlash = findViewById(R.id.iv_flash);
        ivAds = findViewById(R.id.iv_ads);
        ivThumbnail = findViewById(R.id.iv_thumbnail);
        ivTimer = findViewById(R.id.iv_timer);
        ivGrid = findViewById(R.id.iv_grid);
        tvFlash = findViewById(R.id.tv_flash);
        tvTimer = findViewById(R.id.tv_timer);
        tvGrid = findViewById(R.id.tv_grid);
        ivRatio = findViewById(R.id.iv_ratio);
        ivMore = findViewById(R.id.iv_more);
        ivFlipCamera = findViewById(R.id.iv_flip_camera);
        bgBtn = findViewById(R.id.view_selected);
        tvPhoto = findViewById(R.id.tv_photo);
        tvVideo = findViewById(R.id.tv_video);
        circleCamera = findViewById(R.id.btn_camera);
        tvEdit = findViewById(R.id.tv_edit);
        ivEffect = findViewById(R.id.iv_effect);
        tvEffect = findViewById(R.id.tv_effect);
        ivFilter = findViewById(R.id.iv_filter);
        ivHome = findViewById(R.id.iv_home);
        tvFilter = findViewById(R.id.tv_filter);
        tvHome = findViewById(R.id.tv_home);
        tvCountDown = findViewById(R.id.tv_count_down);
        tvNameFilter = findViewById(R.id.tv_name_filter);
        seekbarEffect1 = findViewById(R.id.seekbar_effect_1);
        seekbarEffect2 = findViewById(R.id.seekbar_effect_2);
        mProgressDuration = findViewById(R.id.progress_duration);
        viewCamera = findViewById(R.id.view_camera);
        mCamera = findViewById(R.id.gl_surface_view);
        seekBarZoom = findViewById(R.id.seek_bar_zoom);
        seekBarBrightness = findViewById(R.id.seek_bar_brightness);
        ivBrightness = findViewById(R.id.iv_brightness);
        iconBrightness = findViewById(R.id.icon_brightness);
        mOverlayTop = findViewById(R.id.overlay_camera_top);
        mOverlayBottom = findViewById(R.id.overlay_camera_bottom);
        mDotDuration = findViewById(R.id.dot_duration);
        mDotDuration2 = findViewById(R.id.dot_duration2);
        rvFilterVideo = findViewById(R.id.rv_filter_video);
        ivFilterVideo = findViewById(R.id.iv_filter_video);
    }

    private void addEvent() {
        // Clicks go through onClick and touches through onTouch. The preview gets both: touch
        // handles pinch zoom, swipe and tap-to-focus, and a click closes open menus. The two
        // original-compare buttons use touch so that pressing and releasing can be told apart.
        findViewById(R.id.tv_video).setOnClickListener(this);
        findViewById(R.id.tv_photo).setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        findViewById(R.id.iv_effect).setOnClickListener(this);
        findViewById(R.id.progress_duration).setOnClickListener(this);
        findViewById(R.id.iv_filter).setOnClickListener(this);
        findViewById(R.id.iv_home).setOnClickListener(this);
        findViewById(R.id.iv_thumbnail).setOnClickListener(this);
        findViewById(R.id.btn_flash).setOnClickListener(this);
        findViewById(R.id.btn_timer).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_grid).setOnClickListener(this);
        findViewById(R.id.iv_ratio).setOnClickListener(this);
        findViewById(R.id.iv_flip_camera).setOnClickListener(this);
        findViewById(R.id.iv_original_parent_2).setOnTouchListener(this);
        findViewById(R.id.iv_original_parent_1).setOnTouchListener(this);
        findViewById(R.id.iv_reset_2).setOnClickListener(this);
        findViewById(R.id.iv_reset_1).setOnClickListener(this);
        findViewById(R.id.iv_ads).setOnClickListener(this);
        findViewById(R.id.menu_video_control).setOnClickListener(this);
        findViewById(R.id.iv_filter_video).setOnClickListener(this);
        findViewById(R.id.view_rv_filter_video).setOnClickListener(this);
        switchAuto.setOnClickListener(this);

        seekbarEffect1.setOnSeekBarChangeListener(this);
        seekbarEffect2.setOnSeekBarChangeListener(this);
        seekBarZoom.setOnSeekBarChangeListener(this);
        seekBarBrightness.setOnSeekBarChangeListener(this);
        mCamera.setOnTouchListener(this);
        mCamera.setOnClickListener(this);

    }

    // build app rate
    private void buildAppRate() {
        // When the dialog closes, the full-screen ad is destroyed if the start-app setting is on
        // or this screen loaded ads, and then the activity finishes; this is the only way back
        // navigation leaves the screen when MainActivity.isMainActivity is false.
        bRateApp = new BRateApp.Builder(this,
                getString(R.string.admob_native_ad), () -> {
            if (PrefUtils.getBoolean(this, KeyConst.KEY_SETTING_START_APP, false)) {
                AdmobFull.destroy();
            } else {
                if (isLoadAd) {
                    AdmobFull.destroy();
                }
            }
            finish();
        }).isPremium(false)
                .displayDoNotShowAgain(false)
                .useBottomSheetDialog(true)
                .setAlwaysRate(true)
                .build();
    }

    private void showAppRate() {
        // The full-screen ad is shown only when the rate dialog itself reports that it was shown.
        if (bRateApp != null && bRateApp.show()) {
            AdmobFull.show();
        }
    }

    public void setBrightnessForCamera(boolean isMax) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        // Set the brightness of this window
        if (isMax || settings.getBoolean("preference_max_brightness", true)) {
            // BRIGHTNESS_OVERRIDE_FULL forces maximum window brightness, and
            // BRIGHTNESS_OVERRIDE_NONE goes back to the system level.
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        } else {
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        // Apply attribute changes to this window
        runOnUiThread(() -> {
            getWindow().setAttributes(layoutParams);
        });
    }

    private void initRvFilterVideo() {
        // A new adapter is built each time the strip opens, starting on mPositionCurrentFilter,
        // and the list scrolls so that item sits at the left edge with offset 0.
        mFilterVideoCamAdapter = new FilterVideoCamAdapter(this, mFilterConfigList, mPositionCurrentFilter);
        mFilterVideoCamAdapter.setFilterCamListener(this);
        mLLManagerFilter = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        rvFilterVideo.setLayoutManager(mLLManagerFilter);
        rvFilterVideo.setAdapter(mFilterVideoCamAdapter);
        mLLManagerFilter.scrollToPositionWithOffset(mPositionCurrentFilter, 0);
    }

    private void initEffectConfig() {
        mEffectPositionConfigs = new HashMap<>();
        // Puts -1 under each of the eleven keys 0 through 10 before the map is handed to
        // MenuEffectFragment, so every one of those keys has an entry.
        for (int i = 0; i <= 10; i++) {
            mEffectPositionConfigs.put(i, -1);
        }
    }

    private void initCamera() {
        PrefUtils.getInt(this, KeyConst.KEY_RATIO, Statistic.RATIO_3_4);
        if (RatioHelper.getInstance().mRatioList != null) {
            // The 3:4 entry is always used at start-up whatever ratio is saved; setStatesRatio
            // later switches the picture size to the saved ratio once its resize animation ends.
            for (RatioPic item : RatioHelper.getInstance().mRatioList) {
                if (item.getTypeRatio() == Statistic.RATIO_3_4) {
                    mRatioPic = item;
                    break;
                }
            }
        }
        if (mRatioPic != null) {
            // The recording size is given as height then width of the chosen camera size.
            mCamera.presetRecordingSize(mRatioPic.getCameraSize().height, mRatioPic.getCameraSize().width);
            mCamera.setPictureSize(mRatioPic.getCameraSize());
        }
        mCamera.presetCameraForward(true);
        mCamera.setFitFullView(false);
        mCamera.setZOrderOnTop(true);
        mCamera.setZOrderMediaOverlay(true);
        // The creation callback is registered on a later turn of the message loop, after the other
        // presets on the surface view have been applied.
        viewActivityCamera.post(() -> mCamera.setOnCreateCallback(CameraActivity.this));
    }

    /**
     * One-shot flag: createOver runs again after every resume, but the default filter is applied
     * only the first time.
     */
    private boolean isInitConfigDefault = true;

    /**
     * Needs mConfigList, so it must follow initConfigs; createOver calls initConfigs first and
     * only then posts this. The default filter is recorded as position 1, and its intensity goes
     * to both effect seek bars.
     */
    private void initConfigDefault() {
        if (!isInitConfigDefault) {
            return;
        }
        filterConfigCurrent = new FilterConfig(FilterConfig.FILTER, "@beautify face 1 480 640",
                "file:///android_asset/filter/beautify.jpg", "Be");
        mPositionCurrentFilter = 1;
        seekbarEffect1.setProgress(filterConfigCurrent.intensive);
        seekbarEffect2.setProgress(filterConfigCurrent.intensive);
        mConfigList.put(filterConfigCurrent.type, String.format(filterConfigCurrent.config, filterConfigCurrent.intensive));
        mCamera.queueEvent(this::applyFilter);
        isInitConfigDefault = false;
    }

    public void zoom(int value) {
        // Does nothing while no camera device exists, for example before the camera opens or after
        // it stops.
        if (CameraInstance.getInstance() == null || CameraInstance.getInstance().getCameraDevice() == null) {
            return;
        }
        Camera.Parameters params = CameraInstance.getInstance().getCameraDevice().getParameters();
        params.setZoom(value);
        // A rejected zoom value is only logged; the seek bar still moves to the requested value.
        try {
            CameraInstance.getInstance().getCameraDevice().setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        seekBarZoom.setProgress(value);
        // Removing and re-posting restarts the 2500 ms hide delay, so the bar stays visible while
        // zoom keeps changing.
        if (mStatesZoomRunnable != null) {
            seekBarZoom.removeCallbacks(mStatesZoomRunnable);
            seekBarZoom.postDelayed(mStatesZoomRunnable, 2500);
        }
    }

    private void setBrightness() {
        if (CameraInstance.getInstance().getCameraDevice() == null) {
            return;
        }
        Camera.Parameters params = CameraInstance.getInstance().getCameraDevice().getParameters();
        seekBarBrightness.setProgress(mBrightness);
        // Shifts the seek bar position, which starts at 0, to an exposure value centred on 0. With
        // a range of -12 to 12 the bar maximum is 24 and the midpoint is 12, so progress 18 gives
        // 6 and progress 0 gives -12.
        int brightness = mBrightness - ((Math.abs(mMaxBrightness) + Math.abs(mMinBrightness)) / 2);
        // Parameters are written only when the value differs, which avoids a setParameters call on
        // every focus tap.
        if (brightness != params.getExposureCompensation()) {
            params.setExposureCompensation(brightness);
            try {
                CameraInstance.getInstance().getCameraDevice().setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mHandlerStatesBrightness != null) {
            mHandlerStatesBrightness.removeCallbacks(mStatesBrightnessRunnable);
            mHandlerStatesBrightness.postDelayed(mStatesBrightnessRunnable, TIME_SHOW_FOCUS);
        }
    }

    public void initConfigs() {
        // The map is created only once, so choices survive later calls from createOver after each
        // resume; the order of the put calls fixes the join order of the chain.
        if (mConfigList == null) {
            mConfigList = new LinkedHashMap<>();
            mConfigList.put(FilterConfig.FILTER, "");
            mConfigList.put(FilterConfig.DUST, "");
            mConfigList.put(FilterConfig.LIGHT, "");
            mConfigList.put(FilterConfig.GRADIENT, "");
            mConfigList.put(FilterConfig.MASK, "");
            mConfigList.put(FilterConfig.GLITCH, "");
        }
    }

    private void applyFilter() {
        // Each call starts a new ApplyFilterAsyn on the shared thread pool. Callers reach this
        // through mCamera.queueEvent, so it starts on the GL thread, not the main thread.
        new ApplyFilterAsyn().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void filterVideoClick(int positionFilter, FilterConfig filterConfig) {
        mPositionCurrentFilter = positionFilter;
        filterConfigCurrent = filterConfig;
        seekbarEffect1.setProgress(filterConfig.intensive);
        seekbarEffect2.setProgress(filterConfig.intensive);
        mConfigList.put(filterConfig.type, String.format(Locale.US, filterConfig.config, filterConfig.intensive));
        mCamera.queueEvent(this::applyFilter);
    }

    private void switchCamera() {
        mCamera.switchCamera();
        // When isCameraBackForward() reports true after the switch, flash is switched off and the
        // stored mode is reset to off, so the icon and later resumes agree; otherwise the stored
        // flash mode is applied to the new camera.
        if (mCamera.isCameraBackForward()) {
            ivFlash.setImageResource(R.drawable.ic_flash_off);
            tvFlash.setAlpha(0.5f);
            mCamera.setFlashLightMode(Camera.Parameters.FLASH_MODE_OFF);
            PrefUtils.putInt(this, KeyConst.KEY_FLASH, Statistic.TYPE_FLASH_OFF);
        } else {
            setStatesFlash();
        }
        // post init ratio
        mCamera.post(() -> {
            if (isSelectCamera) {
                setStatesRatio();
            } else {
                ivRatio.setImageResource(R.drawable.ic_ratio_34);
                mOverlayTop.setVisibility(View.GONE);
                ivMore.setImageResource(R.drawable.ic_more_border);
                ivFlipCamera.setImageResource(R.drawable.ic_flip_camera_border);
                if (ScreenUtil.isDeviceTablet(this)) {
                    setWidthHeightRatioTablet(Statistic.RATIO_3_4);
                } else {
                    setWidthHeightRatio(Statistic.RATIO_3_4);
                }
            }
        });

        // After one second the new camera's exposure range and maximum zoom are read, since they
        // can differ between cameras. Brightness is centred on the current exposure and zoom goes
        // back to 0.
        new Handler().postDelayed(() -> {
            if (CameraInstance.getInstance().getCameraDevice() == null) {
                return;
            }
            Camera.Parameters params = CameraInstance.getInstance().getCameraDevice().getParameters();
            mMinBrightness = params.getMinExposureCompensation();
            mMaxBrightness = params.getMaxExposureCompensation();
            mZoomValueMax = params.getMaxZoom();
            seekBarBrightness.setMax(Math.abs(mMaxBrightness) + Math.abs(mMinBrightness));
            // With a range of -12 to 12 and current exposure 0, mBrightness becomes 0 + 24 / 2 =
            // 12, the middle of the bar.
            mBrightness = params.getExposureCompensation() + ((Math.abs(mMaxBrightness) + Math.abs(mMinBrightness)) / 2);
            setBrightness();
            mZoomValue = 0;
            zoom(mZoomValue);
            seekBarZoom.setProgress(mZoomValue);
        }, 1000);
    }

    /**
     * Only accepted calls move mLastClickTime, so repeated taps do not extend the lock. Accepted
     * at 10000 ms: a tap at 11500 gives 1500 < 2000 and is rejected, and a tap at 12100 is
     * accepted.
     */
    public static boolean isMultiTakePicture() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (elapsedRealtime - mLastClickTime < THRESHOLD_TIME) {
            return true;
        }
        mLastClickTime = elapsedRealtime;
        return false;
    }

    private void updateStudioMain() {
        // Sends an empty message to MainActivity's static handler, if one exists, so that screen
        // can refresh its list of saved items.
        if (MainActivity.sHandlerUpdate != null) {
            Message message = new Message();
            MainActivity.sHandlerUpdate.sendMessage(message);
        }
    }

    private void takePicture() {
        if (isMultiTakePicture()) {
            //prevent user multi touch capture button.
            return;
        }

        // Joins every slot in map order with a trailing space each, so empty slots add only
        // spaces. With FILTER "A" and all other slots empty the result is "A" followed by six
        // spaces.
        String code = "";
        for (Map.Entry<Integer, String> entry : mConfigList.entrySet()) {
            code += entry.getValue() + " ";
        }
        // Toolbar and menu are hidden for the capture. The cache-and-open branch below restores
        // them at once, and the auto-save path restores them in onSaveSuccess or onSaveFail.
        setStatesViewCapturing(true);
        // The capture view is shown for 100 ms as a visual flash.
        findViewById(R.id.view_capture).setVisibility(View.VISIBLE);
        findViewById(R.id.view_capture).postDelayed(() -> {
            findViewById(R.id.view_capture).setVisibility(View.GONE);
        }, 100);
        SoundManager.getInstance().play(getApplicationContext(), SoundManager.SOUND_SHOT_ID);
        // an empty callback is passed as second argument on API 26+
        mCamera.takePicture(bitmap -> {
            if (bitmap != null) {
                Bitmap picture;
                // The frame is cropped first and then rotated, so the crop always works on the
                // upright sensor layout.
                if (mOrientation == ROTATE_LEFT) {
                    picture = rotateLeft(cropImage(bitmap));
                } else if (mOrientation == ROTATE_RIGHT) {
                    picture = rotateRight(cropImage(bitmap));
                } else {
                    picture = cropImage(bitmap);
                }
                if (PrefUtils.getBoolean(getApplicationContext(), KeyConst.KEY_AUTO_SAVE, false)) {
                    // The preview stays stopped during the background save; onSaveSuccess and
                    // onSaveFail restart it through startPreviewCam.
                    CameraInstance.getInstance().getCameraDevice().stopPreview();
                    if (mProgressDialog != null) {
                        mProgressDialog.show();
                    }
                    SaveAysTask saveAysTask = new SaveAysTask(getApplicationContext(), picture, this);
                    saveAysTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Without auto save the photo goes to a cache file and SaveActivity decides
                    // what to keep; the empty video path and 0 duration mark this as a photo
                    // launch.
                    String path = ImageUtil.saveBitmapInCache(this, picture);
                    Intent intent = new Intent(this, SaveActivity.class);
                    intent.putExtra("key_type", Statistic.TYPE_SAVE_PIC);
                    intent.putExtra("key_path_video", "");
                    intent.putExtra("key_duration", 0);
                    intent.putExtra(KeyConst.KEY_PHOTO_PATH, path);
                    startActivityForResult(intent, REQUEST_CODE_SAVE);
                    setStatesViewCapturing(false);
                }
            }
        }, Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? null : () -> {
        }, code, 1f, true);
    }

    private Bitmap cropImage(Bitmap src) {
        // Only ratios other than 3:4 and 9:16 are cut, which among the three ratios handled here
        // means 1:1.
        int ratio = PrefUtils.getInt(this, KeyConst.KEY_RATIO, Statistic.RATIO_3_4);
        if (ratio != Statistic.RATIO_3_4 && ratio != Statistic.RATIO_9_16) {
            int imageWidth = mRatioPic.getCameraSize().width;
            int imageHeight = mRatioPic.getCameraSize().height;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            int width = imageWidth;
            int height = imageHeight;
            // The square side is the smaller camera dimension. With mRatioPic at 1440 x 1080,
            // width and height both become 1080.
            if (imageWidth > imageHeight) {
                width = imageHeight;
            }
            if (imageWidth <= imageHeight) {
                height = imageWidth;
            }
            // Centres the square vertically. A 1080 x 1440 frame gives dx = 1440 - 1080 = 360, so
            // the 1080 x 1080 cut starts at y = 180.
            int dx = (src.getHeight() - height);
            if (height > src.getHeight()) {
                dx = (height - src.getHeight());
            }
            Matrix matrix = new Matrix();
            return Bitmap.createBitmap(src, 0, (dx / 2), width, height, matrix, true);
        }
        return src;
    }

    private void selectVideo() {
        // Video mode always uses the 3:4 layout and hides the ratio button, since the recording
        // size was preset from the 3:4 entry.
        motionMenuControl.transitionToEnd();
        findViewById(R.id.iv_ratio).setVisibility(View.INVISIBLE);
        isSelectCamera = false;
        ivRatio.setImageResource(R.drawable.ic_ratio_34);
        mOverlayTop.setVisibility(View.GONE);
        ivMore.setImageResource(R.drawable.ic_more_border);
        ivFlipCamera.setImageResource(R.drawable.ic_flip_camera_border);
        if (ScreenUtil.isDeviceTablet(this)) {
            setWidthHeightRatioTablet(Statistic.RATIO_3_4);
        } else {
            setWidthHeightRatio(Statistic.RATIO_3_4);
        }
    }

    private void selectCamera() {

        motionMenuControl.transitionToStart();
        findViewById(R.id.iv_ratio).setVisibility(View.VISIBLE);
        isSelectCamera = true;
        // Photo mode restores whatever ratio is saved.
        setStatesRatio();
    }

    private void setStatesViewCapturing(boolean isCapture) {
        // INVISIBLE keeps each view's space in the layout, so nothing shifts while a capture runs.
        ivMore.setVisibility(isCapture ? View.INVISIBLE : View.VISIBLE);
        ivRatio.setVisibility(isCapture ? View.INVISIBLE : View.VISIBLE);
        ivFlipCamera.setVisibility(isCapture ? View.INVISIBLE : View.VISIBLE);
        ivFlipCamera.setVisibility(isCapture ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.menu_camera_control).setVisibility(isCapture ? View.INVISIBLE : View.VISIBLE);
    }

    private void setStatesMenuVideoRecord() {
        findViewById(R.id.menu_camera_control).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_ratio).setVisibility(View.INVISIBLE);
        findViewById(R.id.menu_video_control).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_flip_camera).setVisibility(View.INVISIBLE);
        // Posted so the heights are measured. If the screen minus the video menu height is less
        // than the preview height, the second timer label is used, otherwise the first. Screen
        // 2000, menu 300, preview 1800: 1700 < 1800, so tvDuration2 is shown.
        mCamera.post(() -> {
            int heightLayoutCamera = mCamera.getHeight();
            int heightMenu = findViewById(R.id.menu_video_control).getHeight();
            if (ScreenUtil.getScreenHeight(this) - heightMenu < heightLayoutCamera) {
                mDotDuration2.setVisibility(View.VISIBLE);
                tvDuration2.setVisibility(View.VISIBLE);
                mDotDuration.setVisibility(View.INVISIBLE);
                tvDuration.setVisibility(View.INVISIBLE);
            } else {
                mDotDuration2.setVisibility(View.INVISIBLE);
                tvDuration2.setVisibility(View.INVISIBLE);
                mDotDuration.setVisibility(View.VISIBLE);
                tvDuration.setVisibility(View.VISIBLE);
            }
            AnimationUtil.animationAlpha(mDotDuration);
            AnimationUtil.animationAlpha(mDotDuration2);
        });
        findViewById(R.id.iv_filter_video).setVisibility(View.VISIBLE);
    }

    private void setStatesMenuVideoStop() {
        // Reverses setStatesMenuVideoRecord and also closes the filter strip if it was open.
        findViewById(R.id.menu_video_control).setVisibility(View.INVISIBLE);
        mDotDuration2.setVisibility(View.INVISIBLE);
        mDotDuration.setVisibility(View.INVISIBLE);
        tvDuration2.setVisibility(View.INVISIBLE);
        tvDuration.setVisibility(View.INVISIBLE);
        findViewById(R.id.menu_camera_control).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_more).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_flip_camera).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_filter_video).setVisibility(View.GONE);
        findViewById(R.id.view_rv_filter_video).setVisibility(View.GONE);
    }

    private void stopVideoRecord(boolean isStop) {

        // Does nothing while no recording is running, and isValid is then left as it is.
        if (mCamera.isRecording()) {
            // The ticking runnable is removed first so the duration is not advanced after
            // recording ends.
            mHandlerRecord.removeCallbacks(mRecordRunnable);
            mCamera.endRecording(() -> {
                // Clearing the gate here lets recordVideo accept a new start once the encoder has
                // finished.
                isValid = true;
                // The rest touches views, so it is moved to the main thread.
                runOnUiThread(() -> {
                    setStatesMenuVideoStop();
                    if (PrefUtils.getBoolean(getApplicationContext(), KeyConst.KEY_AUTO_SAVE, false)) {
                        File oldFile = new File(recordFilename);
                        File newFile = new File(ImageUtil.getPath(this),
                                DateFormat.format("yyyy-MM-dd_HH-mm-ss", new Date()) + ".mp4");
                        boolean isSave = false;
                        Uri uriAndroid10 = null;
                        // Above Android Q the temp file is copied into a media store entry and
                        // then deleted; on Q and earlier it is renamed into the save folder.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            String path = ImageUtil.getRelativePath(this);
                            uriAndroid10 = ImageUtil.createVideoUriFromContentResolver(getApplicationContext(),
                                    newFile, path, "video/*");
                            isSave = ImageUtil.copyFile(getApplicationContext(),
                                    uriAndroid10, oldFile);
                            if (isSave) {
                                if (oldFile.exists()) {
                                    oldFile.delete();
                                }
                                ImageUtil.updateFileContent(this, newFile.getAbsolutePath(), uriAndroid10);
                            }
                        } else {
                            isSave = ImageUtil.renameFile(getApplicationContext(), oldFile, newFile);
                        }

                        // On success, the video is added to the content provider with its duration
                        // in milliseconds (65 s gives 65000), stored as a studio item, and the
                        // main screen and gallery are refreshed.
                        if (isSave) {
                            Toast.makeText(this, R.string.save_image_success, Toast.LENGTH_SHORT).show();
                            StudioModel studio = new StudioModel();
                            studio.setName(newFile.getName());
                            studio.setPath(newFile.getPath());
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                if (uriAndroid10 != null) {
                                    studio.setUri(uriAndroid10.toString());
                                }
                            }
                            studio.setTimeAdd(System.currentTimeMillis());
                            studio.setDuration(mRecordTime);
                            studio.setVideo(true);

                            ContentProviderUtils.addVideo(this, newFile.getPath(),
                                    Statistic.DES,
                                    mRecordTime * 1000);
                            RealmDAO.addStudio(studio, this);
                            updateStudioMain();
                            loadGallery();
                            // The thumbnail animation waits 300 ms and is skipped if the activity
                            // was destroyed meanwhile.
                            new Handler().postDelayed(() -> {
                                if (!isDestroyed()) {
                                    GalleryAnimation.performAnimation(this, viewCamera, ivThumbnail, newFile.getPath());
                                }
                            }, 300);
                            Bundle bundle = new Bundle();
                            bundle.putString("position", mPositionCurrentFilter + "");
                            FirebaseHelper.logEvent("video_record_filter", bundle);
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("position", mPositionCurrentEffect + "");
                            FirebaseHelper.logEvent("video_record_effect", bundle2);
                            FirebaseHelper.logEvent("camera_save_video_success");
                        } else {
                            Toast.makeText(this, R.string.save_image_failed, Toast.LENGTH_SHORT).show();
                            FirebaseHelper.logEvent("camera__save_video_fail");
                        }
                    } else {
                        // isStop is true only when called from onStop. SaveActivity is not opened
                        // then; onResume opens it later through isStopVideoRecord.
                        if (!isStop) {
                            Intent intent = new Intent(this, SaveActivity.class);
                            intent.putExtra("key_type", Statistic.TYPE_SAVE_VIDEO);
                            intent.putExtra("key_path_video", recordFilename);
                            intent.putExtra("key_duration", mRecordTime);
                            startActivityForResult(intent, REQUEST_CODE_SAVE);
                        }
                    }
                });
            });
            // The blinking dots are cleared at once rather than in the end-recording callback.
            mDotDuration.clearAnimation();
            mDotDuration2.clearAnimation();
        }
    }

    private void clickFlash() {
        int flash = PrefUtils.getInt(this, KeyConst.KEY_FLASH, Statistic.TYPE_FLASH_OFF);
        int newFlash = flash;
        // Cycles OFF, ON, AUTO, back to OFF. An unknown stored value is kept and re-applied as it
        // is.
        switch (flash) {
            case Statistic.TYPE_FLASH_OFF:
                newFlash = Statistic.TYPE_FLASH_ON;
                break;
            case Statistic.TYPE_FLASH_ON:
                newFlash = Statistic.TYPE_FLASH_AUTO;
                break;
            case Statistic.TYPE_FLASH_AUTO:
                newFlash = Statistic.TYPE_FLASH_OFF;
                break;
        }
        PrefUtils.putInt(this, KeyConst.KEY_FLASH, newFlash);
        setStatesFlash();
    }

    private void clickTimer() {
        int timer = PrefUtils.getInt(this, KeyConst.KEY_TIMER, Statistic.TYPE_TIMER_OFF);
        int newTimer = timer;
        // Cycles OFF, 3, 7, 10, back to OFF. The stored constant itself is used as the starting
        // count in mTimeCountDown.
        switch (timer) {
            case Statistic.TYPE_TIMER_OFF:
                newTimer = Statistic.TYPE_TIMER_3;
                break;
            case Statistic.TYPE_TIMER_3:
                newTimer = Statistic.TYPE_TIMER_7;
                break;
            case Statistic.TYPE_TIMER_7:
                newTimer = Statistic.TYPE_TIMER_10;
                break;
            case Statistic.TYPE_TIMER_10:
                newTimer = Statistic.TYPE_TIMER_OFF;
                break;
        }
        PrefUtils.putInt(this, KeyConst.KEY_TIMER, newTimer);
        setStatesTimer();
    }

    private void setStatesTimer() {
        int timer = PrefUtils.getInt(this, KeyConst.KEY_TIMER, Statistic.TYPE_TIMER_OFF);
        // Only the four known values change the icon; any other stored value leaves it as it is.
        switch (timer) {
            case Statistic.TYPE_TIMER_OFF:
                ivTimer.setImageResource(R.drawable.ic_clock_off);
                tvTimer.setAlpha(0.5f);
                break;
            case Statistic.TYPE_TIMER_3:
                ivTimer.setImageResource(R.drawable.ic_timer_3);
                tvTimer.setAlpha(1.0f);
                break;
            case Statistic.TYPE_TIMER_7:
                ivTimer.setImageResource(R.drawable.ic_timer_7);
                tvTimer.setAlpha(1.0f);
                break;
            case Statistic.TYPE_TIMER_10:
                ivTimer.setImageResource(R.drawable.ic_timer_10);
                tvTimer.setAlpha(1.0f);
                break;
        }
    }

    private void setStatesFlash() {
        // check device has flash feature
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH)) {
            // Icon updates go through runOnUiThread so this method can also run from the camera
            // creation callback.
            runOnUiThread(() -> {
                ivFlash.setImageResource(R.drawable.ic_flash_off);
                tvFlash.setAlpha(0.5f);
            });
            return;
        }

        int flash = PrefUtils.getInt(this, KeyConst.KEY_FLASH, Statistic.TYPE_FLASH_OFF);
        switch (flash) {
            case Statistic.TYPE_FLASH_OFF:
                runOnUiThread(() -> {
                    ivFlash.setImageResource(R.drawable.ic_flash_off);
                    tvFlash.setAlpha(0.5f);
                });
                mCamera.setFlashLightMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
            case Statistic.TYPE_FLASH_ON:
                runOnUiThread(() -> {
                    ivFlash.setImageResource(R.drawable.ic_flash_on);
                    tvFlash.setAlpha(1.0f);
                });
                // The ON setting uses torch mode, a light that stays on. That is why onStop turns
                // it off and startPreviewCam relights it.
                mCamera.setFlashLightMode(Camera.Parameters.FLASH_MODE_TORCH);
                break;
            case Statistic.TYPE_FLASH_AUTO:
                runOnUiThread(() -> {
                    ivFlash.setImageResource(R.drawable.ic_flash_auto);
                    tvFlash.setAlpha(1.0f);
                });
                mCamera.setFlashLightMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
        }
    }

    private void clickRatio() {
        int ratioPicNow = PrefUtils.getInt(this, KeyConst.KEY_RATIO, Statistic.RATIO_3_4);
        int position = 0;
        // Finds the index of the saved ratio, with the last match winning, then moves one step and
        // wraps. With three entries and the saved one at index 2, position becomes 3 and wraps to
        // 0; a saved value not in the list leaves 0 and moves to 1.
        for (int i = 0; i < RatioHelper.getInstance().mRatioList.size(); i++) {
            if (RatioHelper.getInstance().mRatioList.get(i).getTypeRatio() == ratioPicNow) {
                position = i;
            }
        }
        position += 1;
        if (position >= RatioHelper.getInstance().mRatioList.size()) {
            position = 0;
        }
        PrefUtils.putInt(this, KeyConst.KEY_RATIO, RatioHelper.getInstance().mRatioList.get(position).getTypeRatio());
        setStatesRatio();
    }

    private void setWidthHeightRatio(int ratio) {
        int widthScreen = ScreenUtil.getScreenWidth(this);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewCamera.getLayoutParams();
        layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
        int heightViewNew = 0;
        // 9:16 fills the screen height, so the preview sits behind the menus and the light menu
        // style is used.
        if (ratio == Statistic.RATIO_9_16) {
            heightViewNew = ScreenUtil.getScreenHeight(this);
            updateColorMenuControl(false);
        } else if (ratio == Statistic.RATIO_3_4) {
            // 3:4 is the screen width times 4/3, so a 1080 px wide screen gives 1440, and both
            // overlays shrink to 0.
            heightViewNew = widthScreen * 4 / 3;
            updateColorMenuControl(true);
            animationResizeView(0);
        } else if (ratio == Statistic.RATIO_1_1) {
            // 1:1 keeps the 3:4 height and covers the extra with the overlays: 1440 - 1080 = 360,
            // so animationResizeView receives 180 for each overlay and a 1080 square stays
            // visible.
            heightViewNew = widthScreen * 4 / 3;
            updateColorMenuControl(true);
            animationResizeView((heightViewNew - widthScreen) / 2);
        }
        // 400 ms, the same duration as the overlay animations, so the preview and its masks move
        // together.
        ResizeAnimation resizeAnimation = new ResizeAnimation(viewCamera, heightViewNew, layoutParams.height);
        resizeAnimation.setDuration(400);
        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (RatioHelper.getInstance().mRatioList != null) {
                    for (RatioPic item : RatioHelper.getInstance().mRatioList) {
                        // 1:1 uses the 3:4 camera size, because cropImage turns that frame into a
                        // square after capture.
                        if (ratio == Statistic.RATIO_1_1) {
                            if (item.getTypeRatio() == Statistic.RATIO_3_4) {
                                mCamera.setPictureSize(item.getCameraSize());
                                mRatioPic = item;
                                break;
                            }
                        } else {
                            if (item.getTypeRatio() == ratio) {
                                mCamera.setPictureSize(item.getCameraSize());
                                mRatioPic = item;
                                break;
                            }
                        }
                    }
                    // 9:16 gets setFitFullView(true) in setStatesRatio before this layout runs;
                    // the other two ratios set it back to false here.
                    if (ratio == Statistic.RATIO_3_4 || ratio == Statistic.RATIO_1_1) {
                        mCamera.setFitFullView(false);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewCamera.startAnimation(resizeAnimation);
    }

    private void setWidthHeightRatioTablet(int ratio) {
        int heightScreenMenu = findViewById(R.id.menu_camera_control).getHeight();
        // On tablets the height is fixed to the screen minus both menus, and the width varies with
        // the ratio.
        int heightScreen = ScreenUtil.getScreenHeight(this) - heightScreenMenu
                - findViewById(R.id.menu_toolbar2).getHeight();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewCamera.getLayoutParams();
        int widthViewNew = 0;
        int heightViewNew = heightScreen;
        if (ratio == Statistic.RATIO_9_16) {
            widthViewNew = ScreenUtil.getScreenWidth(this);
            updateColorMenuControl(false);
        } else if (ratio == Statistic.RATIO_3_4) {
            // Available height 1600 gives a width of 1600 * 3 / 4 = 1200.
            widthViewNew = heightScreen * 3 / 4;
            updateColorMenuControl(true);
            animationResizeView(0);
        } else if (ratio == Statistic.RATIO_1_1) {
            widthViewNew = heightViewNew * 3 / 4;
            updateColorMenuControl(true);
            // With the same 1600 x 1200 preview, each overlay receives (1600 - 1200) / 2 = 200.
            animationResizeView((heightViewNew - widthViewNew) / 2);
        }
        // Only the height is animated below; the width is set straight into the layout parameters.
        layoutParams.width = widthViewNew;
        ResizeAnimation resizeAnimation = new ResizeAnimation(viewCamera, heightViewNew, layoutParams.height);
        resizeAnimation.setDuration(400);
        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                for (RatioPic item : RatioHelper.getInstance().mRatioList) {
                    if (ratio == Statistic.RATIO_1_1) {
                        if (item.getTypeRatio() == Statistic.RATIO_3_4) {
                            mCamera.setPictureSize(item.getCameraSize());
                            mRatioPic = item;
                            break;
                        }
                    } else {
                        if (item.getTypeRatio() == ratio) {
                            mCamera.setPictureSize(item.getCameraSize());
                            mRatioPic = item;
                            break;
                        }
                    }
                }
                if (ratio == Statistic.RATIO_3_4 || ratio == Statistic.RATIO_1_1) {
                    mCamera.setFitFullView(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewCamera.startAnimation(resizeAnimation);
    }

    private void animationResizeView(int width) {
        // Running overlay animations are cleared first, so quick ratio taps start from the current
        // state instead of stacking.
        mOverlayTop.clearAnimation();
        mOverlayBottom.clearAnimation();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mOverlayTop.getLayoutParams();
        ResizeAnimation resizeAnimation = new ResizeAnimation(mOverlayTop, width, layoutParams.height);
        resizeAnimation.setDuration(400);
        mOverlayTop.startAnimation(resizeAnimation);

        layoutParams = (ConstraintLayout.LayoutParams) mOverlayBottom.getLayoutParams();
        ResizeAnimation resizeAnimation2 = new ResizeAnimation(mOverlayBottom, width, layoutParams.height);
        resizeAnimation2.setDuration(400);
        mOverlayBottom.startAnimation(resizeAnimation2);
    }

    private void rotationAnimation(int from, int to) {
        // Turns every toolbar and menu icon to the same angle over 300 ms; the start and end
        // values come from the orientation listener in onResume.
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.setDuration(300);
        anim.addUpdateListener(valueAnimator -> {
            int animGoToValue = (int) valueAnimator.getAnimatedValue();
            ivEffect.setRotation(animGoToValue);
            ivFilter.setRotation(animGoToValue);
            ivFlipCamera.setRotation(animGoToValue);
            ivHome.setRotation(animGoToValue);
            ivThumbnail.setRotation(animGoToValue);
            ivMore.setRotation(animGoToValue);
            ivRatio.setRotation(animGoToValue);
            ivAds.setRotation(animGoToValue);
            mProgressDuration.setRotation(animGoToValue);
            tvDuration.setRotation(animGoToValue);
            tvDuration2.setRotation(animGoToValue);
            ivFilterVideo.setRotation(animGoToValue);
            findViewById(R.id.view3).setRotation(animGoToValue);
        });
        anim.start();
    }

    private void updateColorMenuControl(boolean isShow) {
        int color;
        // true is used for 3:4 and 1:1 and gives plain dark text and icons; false is used for
        // 9:16, where the preview fills the screen, and gives white text with a shadow and
        // bordered icons.
        if (isShow) {
            bgBtn.setBackgroundResource(R.drawable.bg_btn_grey);
            circleCamera.setBackgroundResource(R.drawable.circle_black);
            tvPhoto.setAlpha(0.2f);
            tvVideo.setAlpha(0.2f);
            ivEffect.setImageResource(R.drawable.ic_effect);
            ivHome.setImageResource(R.drawable.ic_home);
            ivFilter.setImageResource(R.drawable.ic_filter);
            tvEdit.setShadowLayer(0, 0, 0, android.R.color.transparent);
            tvEffect.setShadowLayer(0, 0, 0, android.R.color.transparent);
            tvFilter.setShadowLayer(0, 0, 0, android.R.color.transparent);
            tvHome.setShadowLayer(0, 0, 0, android.R.color.transparent);
            tvVideo.setShadowLayer(0, 0, 0, android.R.color.transparent);
            color = R.color.colorBlack;
        } else {
            circleCamera.setBackgroundResource(R.drawable.ic_btn_cap);
            bgBtn.setBackgroundResource(R.drawable.bg_btn_black10);
            tvPhoto.setAlpha(1f);
            tvVideo.setAlpha(1f);
            ivEffect.setImageResource(R.drawable.ic_effect_border);
            ivHome.setImageResource(R.drawable.ic_home_border);
            ivFilter.setImageResource(R.drawable.ic_filter_border);
            tvEdit.setShadowLayer(2.0f, 2.0f, 2.0f, R.color.colorBlack);
            tvEffect.setShadowLayer(2.0f, 2.0f, 2.0f, R.color.colorBlack);
            tvFilter.setShadowLayer(2.0f, 2.0f, 2.0f, R.color.colorBlack);
            tvHome.setShadowLayer(2.0f, 2.0f, 2.0f, R.color.colorBlack);
            tvVideo.setShadowLayer(2.0f, 2.0f, 2.0f, R.color.colorBlack);
            color = R.color.colorWhite;
        }
        tvPhoto.setTextColor(ContextCompat.getColor(this, color));
        tvVideo.setTextColor(ContextCompat.getColor(this, color));
        tvEdit.setTextColor(ContextCompat.getColor(this, color));
        tvEffect.setTextColor(ContextCompat.getColor(this, color));
        tvFilter.setTextColor(ContextCompat.getColor(this, color));
        tvHome.setTextColor(ContextCompat.getColor(this, color));
        // The home button stays hidden whenever the start-app setting is on, whichever style was
        // applied.
        if (PrefUtils.getBoolean(this, KeyConst.KEY_SETTING_START_APP, false)) {
            ivHome.setVisibility(View.GONE);
            tvHome.setVisibility(View.GONE);
        }
    }

    private void setStatesRatio() {
        int ratio = PrefUtils.getInt(this, KeyConst.KEY_RATIO, Statistic.RATIO_3_4);
        // An unknown stored value changes nothing. 1:1 also shows the top overlay, and 9:16 turns
        // on full-view fitting before its layout starts.
        switch (ratio) {
            case Statistic.RATIO_1_1:
                ivRatio.setImageResource(R.drawable.ic_ratio_11);
                mOverlayTop.setVisibility(View.VISIBLE);
                ivMore.setImageResource(R.drawable.ic_more);
                ivFlipCamera.setImageResource(R.drawable.ic_flip_camera);
                if (ScreenUtil.isDeviceTablet(this)) {
                    setWidthHeightRatioTablet(Statistic.RATIO_1_1);
                } else {
                    setWidthHeightRatio(Statistic.RATIO_1_1);
                }
                break;
            case Statistic.RATIO_3_4:
                ivRatio.setImageResource(R.drawable.ic_ratio_34);
                mOverlayTop.setVisibility(View.GONE);
                ivMore.setImageResource(R.drawable.ic_more_border);
                ivFlipCamera.setImageResource(R.drawable.ic_flip_camera_border);
                if (ScreenUtil.isDeviceTablet(this)) {
                    setWidthHeightRatioTablet(Statistic.RATIO_3_4);
                } else {
                    setWidthHeightRatio(Statistic.RATIO_3_4);
                }
                break;
            case Statistic.RATIO_9_16:
                mCamera.setFitFullView(true);
                ivRatio.setImageResource(R.drawable.ic_ratio_916);
                mOverlayTop.setVisibility(View.GONE);
                ivMore.setImageResource(R.drawable.ic_more_border);
                ivFlipCamera.setImageResource(R.drawable.ic_flip_camera_border);
                if (ScreenUtil.isDeviceTablet(this)) {
                    setWidthHeightRatioTablet(Statistic.RATIO_9_16);
                } else {
                    setWidthHeightRatio(Statistic.RATIO_9_16);
                }
                break;
        }
    }

    @Override
    public void setStatesMenuSeekBar(boolean isAddSeekBar, boolean isShow) {
        if (isAddSeekBar) {
            // Picks the seek bar row that fits: row 1 when the space below the preview is at least
            // the filter container's height, otherwise row 2.
            int heightCamera = mCamera.getHeight();
            int height = ScreenUtil.getScreenHeight(this);
            int heightContainerFilter = findViewById(R.id.container_menu_filter).getHeight();
            int heightTop = mOverlayTop.getHeight();
            int heightBottom = mOverlayBottom.getHeight();

            int ratioType = PrefUtils.getInt(this, KeyConst.KEY_RATIO, Statistic.RATIO_3_4);
            int heightRatio = 0;
            switch (ratioType) {
                case Statistic.RATIO_3_4:
                case Statistic.RATIO_9_16:
                    // Screen 2200, preview 1440, container 600: 760 >= 600 picks row 1. In 9:16 a
                    // 2200 preview leaves 0, which picks row 2.
                    heightRatio = height - heightCamera;
                    break;
                case Statistic.RATIO_1_1:
                    // In 1:1 the bottom overlay covers part of the preview, so its height counts
                    // as free space.
                    heightRatio = height - heightCamera + heightBottom;
                    break;
            }
            if (heightRatio < heightContainerFilter) {
                seekbarEffect1.setVisibility(View.GONE);
                seekbarEffect2.setVisibility(View.VISIBLE);

                findViewById(R.id.iv_original_parent_1).setVisibility(View.GONE);
                findViewById(R.id.iv_reset_1).setVisibility(View.GONE);

                findViewById(R.id.iv_original_parent_2).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_reset_2).setVisibility(View.VISIBLE);
            } else {
                seekbarEffect1.setVisibility(View.VISIBLE);
                seekbarEffect2.setVisibility(View.GONE);

                findViewById(R.id.iv_original_parent_1).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_reset_1).setVisibility(View.VISIBLE);

                findViewById(R.id.iv_original_parent_2).setVisibility(View.GONE);
                findViewById(R.id.iv_reset_2).setVisibility(View.GONE);
            }
            // isShow false hides the seek bars and reset buttons but keeps the original-compare
            // button of the row chosen above.
            if (!isShow) {
                seekbarEffect1.setVisibility(View.GONE);
                seekbarEffect2.setVisibility(View.GONE);

                findViewById(R.id.iv_reset_1).setVisibility(View.GONE);
                findViewById(R.id.iv_reset_2).setVisibility(View.GONE);
            }
        } else {
            seekbarEffect1.setVisibility(View.GONE);
            seekbarEffect2.setVisibility(View.GONE);

            findViewById(R.id.iv_original_parent_1).setVisibility(View.GONE);
            findViewById(R.id.iv_reset_1).setVisibility(View.GONE);

            findViewById(R.id.iv_original_parent_2).setVisibility(View.GONE);
            findViewById(R.id.iv_reset_2).setVisibility(View.GONE);
        }
    }

    /**
     * Blocks a new recording start while a start or stop is still pending. recordVideo clears it,
     * and the start callback and end callback set it again.
     */
    private boolean isValid = true;
    /**
     * Path of the temp clip, shared with stopVideoRecord and onResume, which pass it on to
     * SaveActivity.
     */
    private String recordFilename = "";

    private void recordVideo() {
        if (!isValid) {
            Log.e("xxxxxxxxxxxxx", "Please wait for the call...");
            return;
        }
        isValid = false;
        // The recording UI is shown before the encoder reports, so the screen changes at once.
        setStatesMenuVideoRecord();
        tvDuration.setText("00:00");
        tvDuration2.setText("00:00");
        mProgressDuration.setProgress(0);
        if (!mCamera.isRecording()) {
            // The same temp.mp4 path is used for every recording.
            recordFilename = ImageUtil.getPath(this) + "/temp.mp4";
            mCamera.startRecording(recordFilename, mOrientation, encoderStarted -> {
                if (encoderStarted) {
                    // The counter starts only after the encoder reports it started; the first tick
                    // follows 1000 ms later on the main thread.
                    mRecordTime = 0L;
                    runOnUiThread(() -> {
                        Toast.makeText(this, R.string.start_recording, Toast.LENGTH_SHORT).show();
                        mHandlerRecord.postDelayed(mRecordRunnable, 1000);
                    });
                }
                isValid = true;
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A running recording is ended without opening SaveActivity, and isStopVideoRecord tells
        // onResume to open it later.
        if (mCamera.isRecording()) {
            isStopVideoRecord = true;
            stopVideoRecord(true);
        }
        // Tells onResume to restart the preview and re-run createOver.
        isStop = true;
        if (CameraInstance.getInstance().getCameraDevice() != null) {
            // The torch would stay lit after the preview stops, so it is switched off;
            // startPreviewCam lights it again on return.
            if (PrefUtils.getInt(this, KeyConst.KEY_FLASH, Statistic.TYPE_FLASH_OFF) == Statistic.TYPE_FLASH_ON) {
                mCamera.setFlashLightMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            CameraInstance.getInstance().getCameraDevice().stopPreview();
        }
        // A pending countdown is dropped so no capture fires while the screen is stopped.
        if (mHandlerCountDown != null) {
            mHandlerCountDown.removeCallbacks(mCountDownRunnable);
            mTimeCountDown = 0;
        }
    }

    private boolean isCheckAllPermissionGranted() {
        return PermissionHelper.isCheckAllPermissionGranted(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Filter data is rebuilt when the glitch list is empty, such as after the process was
        // recreated.
        if (FiltersList.getInstance().getGlitchConfigs() == null || FiltersList.getInstance().getGlitchConfigs().size() == 0) {
            FiltersList.getInstance().init();
        }
        mOrientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Close to upright (0 to 30 or 330 and up) resets the icons. Coming from 90 they
                // turn 90 to 0, and coming from 270 they turn 270 to 360, so they always take the
                // short way.
                if (orientation >= 0 && orientation <= 30 || orientation >= 330) {
                    if (mRotationFlag != 0) {
                        if (mRotationFlag == 90) {
                            rotationAnimation(mRotationFlag, 0);
                        } else {
                            rotationAnimation(mRotationFlag, 360);
                        }
                        mRotationFlag = 0;
                    }
                    mOrientation = 0;
                } else if (orientation >= 230 && orientation <= 310) {
                    if (mRotationFlag != 90) {
                        rotationAnimation(mRotationFlag, 90);
                        mRotationFlag = 90;
                    }
                    mOrientation = ROTATE_LEFT;
                } else if (orientation > 30 && orientation < 95) {
                    if (mRotationFlag != 270) {
                        rotationAnimation(360, 270);
                        mRotationFlag = 270;
                    }
                    mOrientation = ROTATE_RIGHT;
                }
            }
        };
        // A new listener is built and enabled on each resume; onPause disables it.
        mOrientationEventListener.enable();
        // Missing permissions end the screen here, before the camera is touched.
        if (!isCheckAllPermissionGranted()) {
            finish();
            return;
        }
        if (isStop) {
            startPreviewCam();
            // createOver runs 400 ms after the preview restarts so the exposure, flash and zoom
            // settings are applied to the running camera.
            new Handler().postDelayed(() -> {
                createOver();
            }, 400);
            isStop = false;
        }
        if (isStopVideoRecord) {
            // Finishes the save flow of a recording that onStop ended; with auto save on,
            // stopVideoRecord already saved the file.
            if (!PrefUtils.getBoolean(getApplicationContext(), KeyConst.KEY_AUTO_SAVE, false)) {
                Intent intent = new Intent(this, SaveActivity.class);
                intent.putExtra("key_type", Statistic.TYPE_SAVE_VIDEO);
                intent.putExtra("key_path_video", recordFilename);
                intent.putExtra("key_duration", mRecordTime);
                startActivityForResult(intent, REQUEST_CODE_SAVE);
            }
            isStopVideoRecord = false;
        }
    }

    private boolean isStop, isStopVideoRecord;
    /**
     * Kept so onGalleryLoaded can pass fresh results to the dialog while it is open.
     */
    private DialogGallery mDialogGallery;

    private void loadGallery() {
        // Reloading after destroy is skipped; results arrive asynchronously through
        // onGalleryLoaded.
        if (isDestroyed()) {
            return;
        }
        GalleryUtils.releaseData();
        GalleryUtils.initGallery();
        GalleryUtils.loadGallery(this, this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == REQUEST_CODE_SAVE && resultCode == Activity.RESULT_OK) {
            // The thumbnail animation runs only when SaveActivity returned a saved path; a missing
            // path still reloads the gallery.
            loadGallery();
            String pathFile = result.getStringExtra(KeyConst.KEY_PATH_SAVE);
            if (pathFile == null) {
                return;
            }
            new Handler().postDelayed(() -> {
                GalleryAnimation.performAnimation(CameraActivity.this, viewCamera, ivThumbnail, pathFile);
            }, 300);
        }
        // Requests launched from a fragment come back with the fragment's index packed into the
        // upper 16 bits of the request code, so only the low 16 bits are compared with
        // REQUEST_CODE_SAVE_PHOTO_EDIT. REQUEST_CODE_DELETE_FILE is compared as is.
        if ((requestCode & 0xFFFF) == DialogGallery.REQUEST_CODE_SAVE_PHOTO_EDIT || requestCode == DialogGallery.REQUEST_CODE_DELETE_FILE) {
            updateStudioMain();
            loadGallery();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops orientation callbacks while the screen is not in front.
        mOrientationEventListener.disable();
    }

    @Override
    public void menuEffectDestroy() {
    }

    @Override
    public void menuFilterDestroy() {

    }

    @Override
    public void onBackPressed() {
        // While recording, back first closes the filter strip if it is open; a second back stops
        // the recording.
        if (mCamera.isRecording()) {
            if (findViewById(R.id.view_rv_filter_video).getVisibility() == View.VISIBLE) {
                findViewById(R.id.view_rv_filter_video).setVisibility(View.GONE);
                findViewById(R.id.iv_filter_video).setVisibility(View.VISIBLE);
                setStatesMenuVideoRecord();
            } else {
                stopVideoRecord(false);
            }
        } else {
            // With no menu fragment open: when MainActivity.isMainActivity is false, only the rate
            // dialog shows and its close action finishes the screen; otherwise the ad is destroyed
            // or shown and the screen closes.
            if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                if (!MainActivity.isMainActivity) {
                    showAppRate();
                } else {
                    if (PrefUtils.getBoolean(this, KeyConst.KEY_SETTING_START_APP, false)) {
                        AdmobFull.destroy();
                    } else {
                        if (isLoadAd) {
                            AdmobFull.destroy();
                        } else {
                            AdmobFull.show(RemoteConfigUtil.getTimeToShowFullAd());
                        }
                    }
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera so the next camera screen can open it.
        CameraInstance.getInstance().stopCamera();
        mOrientationEventListener.disable();
        FirebaseHelper.logEvent("camera_destroy");
    }

    @Override
    public void onClick(View view) {
        // Every click cancels a pending countdown; the shutter branch below starts a new one when
        // the timer is set.
        if (mHandlerCountDown != null && mCountDownRunnable != null) {
            mHandlerCountDown.removeCallbacks(mCountDownRunnable);
            mTimeCountDown = 0;
        }
        // The settings menu closes on any click except its own toggles and the button that opens
        // it.
        if (view.getId() != R.id.iv_more && view.getId() != R.id.switch_auto
                && view.getId() != R.id.btn_flash && view.getId() != R.id.btn_timer
                && view.getId() != R.id.btn_grid) {
            findViewById(R.id.menu_setting_camera).setVisibility(View.GONE);
        }
        // Any click except the effect button and the reset buttons pops the open menu fragment, so
        // tapping the preview or capturing closes the filter or effect menu.
        if (view.getId() != R.id.iv_effect && view.getId() != R.id.iv_reset_1 && view.getId() != R.id.iv_reset_2) {
            getSupportFragmentManager().popBackStack();
        }
        switch (view.getId()) {
            case R.id.iv_ads: {
                // The ad button stays hidden for 20000 ms after showing the ad, and the time is
                // kept so onAdLoaded respects the same gap.
                AdmobFull.show();
                ivAds.setVisibility(View.GONE);
                ivAds.postDelayed(() -> {
                    ivAds.setVisibility(View.VISIBLE);
                }, 20000L);
                lastTimeShowFullAd = System.currentTimeMillis();
                break;
            }
            case R.id.btn_grid: {
                boolean isGrid = !PrefUtils.getBoolean(this, KeyConst.KEY_GRID, false);
                PrefUtils.putBoolean(this, KeyConst.KEY_GRID, isGrid);
                ivGrid.setAlpha(isGrid ? 1.0f : 0.5f);
                tvGrid.setAlpha(isGrid ? 1.0f : 0.5f);
                findViewById(R.id.grid_overlay).setVisibility(isGrid ? View.VISIBLE : View.INVISIBLE);
                FirebaseHelper.logEvent("camera_grid_video_click");
                break;
            }
            case R.id.iv_ratio:
                clickRatio();
                FirebaseHelper.logEvent("camera_ratio_click");
                break;

            case R.id.progress_duration: {
                stopVideoRecord(false);
                break;
            }

            case R.id.iv_flip_camera:
                switchCamera();
                FirebaseHelper.logEvent("camera_switch_camera_click");
                break;
            case R.id.menu_video_control:
            case R.id.view_rv_filter_video:
                findViewById(R.id.view_rv_filter_video).setVisibility(View.GONE);
                findViewById(R.id.iv_filter_video).setVisibility(View.VISIBLE);
                setStatesMenuVideoRecord();
                // Closing the filter strip brings the ad button back after 20 s, unless it was
                // hidden because no ad is available.
                if (!isGoneIvAd) {
                    ivAds.postDelayed(() -> {
                        ivAds.setVisibility(View.VISIBLE);
                    }, 20000L);
                }
                break;
            case R.id.iv_filter_video:
                findViewById(R.id.view_rv_filter_video).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_filter_video).setVisibility(View.GONE);
                mDotDuration.clearAnimation();
                mDotDuration2.clearAnimation();
                mDotDuration2.setVisibility(View.INVISIBLE);
                tvDuration2.setVisibility(View.INVISIBLE);
                mDotDuration.setVisibility(View.INVISIBLE);
                tvDuration.setVisibility(View.INVISIBLE);
                // Opening the strip during recording hides the duration display and rebuilds the
                // adapter on the current filter.
                initRvFilterVideo();
                ivAds.setVisibility(View.GONE);
                break;
            case R.id.switch_auto: {
                boolean isAutoSave = !PrefUtils.getBoolean(this, KeyConst.KEY_AUTO_SAVE, false);
                PrefUtils.putBoolean(this, KeyConst.KEY_AUTO_SAVE, isAutoSave);
                switchAuto.setImageResource(isAutoSave ? R.drawable.switch_on : R.drawable.switch_off);
                FirebaseHelper.logEvent("camera_swith_auto_save_click");
                break;
            }
            case R.id.btn_camera:
                int timeCountDown = PrefUtils.getInt(this, KeyConst.KEY_TIMER, Statistic.TYPE_TIMER_OFF);
                if (timeCountDown == Statistic.TYPE_TIMER_OFF) {
                    if (!isSelectCamera) recordVideo();
                    else
                        takePicture();
                } else {
                    // count down before capture
                    mTimeCountDown = timeCountDown;
                    if (mHandlerCountDown != null && mCountDownRunnable != null) {
                        mHandlerCountDown.removeCallbacks(mCountDownRunnable);
                    }
                    // removeCallbacks just above ensures only one countdown chain runs; the 1 ms
                    // delay shows the first number almost at once.
                    mHandlerCountDown.postDelayed(mCountDownRunnable, 1);
                }
                FirebaseHelper.logEvent("camera_capture_click");
                break;
            case R.id.tv_photo:
                selectCamera();
                FirebaseHelper.logEvent("camera_photo_click");
                break;
            case R.id.tv_video:
                selectVideo();
                FirebaseHelper.logEvent("camera_video_click");
                break;
            case R.id.iv_filter: {
                // true makes the original-compare button blank the FILTER slot; false makes it
                // blank the five effect slots.
                isFilter = true;
                addFragment2(MenuFilterFragment.newInstance(this, mPositionCurrentFilter), R.id.container_menu_filter, MenuFilterFragment.class.getSimpleName());
                FirebaseHelper.logEvent("camera_filter_click");
                break;
            }
            case R.id.iv_effect: {
                isFilter = false;
                // The effect seek bars now edit the last chosen effect instead of the filter.
                if (effectConfigCurrent != null) {
                    seekbarEffect1.setProgress(effectConfigCurrent.intensive);
                    seekbarEffect2.setProgress(effectConfigCurrent.intensive);
                    filterConfigCurrent = effectConfigCurrent;
                }
                addFragment2(MenuEffectFragment.newInstance(this, this, mEffectPositionConfigs, mPositionCurrentEffect), R.id.container_menu_filter, MenuEffectFragment.class.getSimpleName());
                FirebaseHelper.logEvent("camera_effect_click");
                break;
            }
            case R.id.btn_setting: {
                // show setting fragment
                SettingFragment fragment = SettingFragment.newInstance();
                fragment.setOnSettingListener(this);
                addFragment(fragment, R.id.container_camera_edit, SettingFragment.class.getSimpleName());

                AdmobFull.show(RemoteConfigUtil.getTimeToShowFullAd());
                break;
            }
            case R.id.btn_flash:
                clickFlash();
                FirebaseHelper.logEvent("camera_flash_click");
                break;
            case R.id.btn_timer:
                clickTimer();
                FirebaseHelper.logEvent("camera_timer_click");
                break;
            case R.id.iv_home:
                if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                    if (PrefUtils.getBoolean(this, KeyConst.KEY_SETTING_START_APP, false)) {
                        AdmobFull.destroy();
                    } else {
                        AdmobFull.show(RemoteConfigUtil.getTimeToShowFullAd());
                    }
                }
                finish();
                FirebaseHelper.logEvent("camera_home_click");
                break;
            case R.id.iv_more:
                if (findViewById(R.id.menu_setting_camera).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.menu_setting_camera).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.menu_setting_camera).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.iv_thumbnail:
                mDialogGallery = new DialogGallery();
                mDialogGallery.show(getSupportFragmentManager(), DialogGallery.class.getSimpleName());
                FirebaseHelper.logEvent("camera_show_gallery_click");
                break;
            case R.id.iv_reset_1:
            case R.id.iv_reset_2:
                // The reset acts only when the effect menu is the fragment in the menu container.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_menu_filter);
                if (fragment instanceof MenuEffectFragment) {
                    MenuEffectFragment menuEffectFragment = (MenuEffectFragment) fragment;
                    menuEffectFragment.resetEffect();
                    clickResetEffect();
                }
                break;
        }
    }

    @Override
    public void captureEffect() {
        // Capture requested from the effect menu, following the same timer rules as the shutter
        // button.
        int timeCountDown = PrefUtils.getInt(this, KeyConst.KEY_TIMER, Statistic.TYPE_TIMER_OFF);
        if (timeCountDown == Statistic.TYPE_TIMER_OFF) {
            if (!isSelectCamera) recordVideo();
            else
                takePicture();
        } else {
            mTimeCountDown = timeCountDown;
            if (mHandlerCountDown != null && mCountDownRunnable != null) {
                mHandlerCountDown.removeCallbacks(mCountDownRunnable);
            }
            mHandlerCountDown.postDelayed(mCountDownRunnable, 1);
        }
    }

    @Override
    public void captureFilter() {
        // Capture requested from the filter menu, with the same timer rules.
        int timeCountDown = PrefUtils.getInt(this, KeyConst.KEY_TIMER, Statistic.TYPE_TIMER_OFF);
        if (timeCountDown == Statistic.TYPE_TIMER_OFF) {
            if (!isSelectCamera) recordVideo();
            else
                takePicture();
        } else {
            mTimeCountDown = timeCountDown;
            if (mHandlerCountDown != null && mCountDownRunnable != null) {
                mHandlerCountDown.removeCallbacks(mCountDownRunnable);
            }
            mHandlerCountDown.postDelayed(mCountDownRunnable, 1);
        }
    }

    @Override
    public void itemFilterClick(int position, FilterConfig config) {
        mPositionCurrentFilter = position;
        filterConfigCurrent = config;
        seekbarEffect1.setProgress(config.intensive);
        seekbarEffect2.setProgress(config.intensive);
        mConfigList.put(config.type, String.format(Locale.US, config.config, config.intensive));
        mCamera.queueEvent(this::applyFilter);
        // The filter menu opens with the seek bars hidden but with the original-compare button of
        // the row that fits.
        setStatesMenuSeekBar(true, false);
    }

    @Override
    public void onGalleryLoaded(List<GalleryModel> models) {
        // The thumbnail loads the first entry of GalleryUtils.allPhotoList, centre-cropped with 12
        // px rounded corners; the result is ignored once the activity is destroyed.
        if (models.size() > 0) {
            if (isDestroyed()) {
                return;
            }
            Glide.with(this)
                    .load(GalleryUtils.allPhotoList.get(0).realmGet$path())
                    .transform(new CenterCrop(), new RoundedCorners(12))
                    .into(ivThumbnail);
        }
        if (mDialogGallery != null && mDialogGallery.isAdded()) {
            mDialogGallery.onGalleryLoaded(models);
        }
    }

    @Override
    public void defaultClick(FilterConfig config) {
        // effect
        effectConfigCurrent = null;
        // Clears only the slot of the given type, so the filter and the other effects stay in the
        // chain.
        mConfigList.put(config.type, "");
        mCamera.queueEvent(this::applyFilter);
        seekbarEffect1.setVisibility(View.GONE);
        seekbarEffect2.setVisibility(View.GONE);
        mPositionCurrentEffect = 0;
    }

    @Override
    public void gradientClick(FilterConfig config, int position) {
        // Each effect click makes the effect both the last effect and the config the seek bars
        // edit. An empty config string hides the seek bars, because there is no value to adjust.
        filterConfigCurrent = config;
        effectConfigCurrent = config;
        mPositionCurrentEffect = position;
        seekbarEffect1.setProgress(config.intensive);
        seekbarEffect2.setProgress(config.intensive);
        mConfigList.put(config.type, String.format(Locale.US, config.config, config.intensive));
        mCamera.queueEvent(this::applyFilter);
        setStatesMenuSeekBar(true, true);
        if (config.config.equals("")) {
            setStatesMenuSeekBar(true, false);
        } else {
            setStatesMenuSeekBar(true, true);
        }
    }

    @Override
    public void dustClick(FilterConfig config, int position) {
        filterConfigCurrent = config;
        effectConfigCurrent = config;
        mPositionCurrentEffect = position;
        seekbarEffect1.setProgress(config.intensive);
        seekbarEffect2.setProgress(config.intensive);
        mConfigList.put(config.type, String.format(Locale.US, config.config, config.intensive));
        mCamera.queueEvent(this::applyFilter);
        if (config.config.equals("")) {
            setStatesMenuSeekBar(true, false);
        } else {
            setStatesMenuSeekBar(true, true);
        }
    }

    @Override
    public void lightClick(FilterConfig config, int position) {
        filterConfigCurrent = config;
        effectConfigCurrent = config;
        mPositionCurrentEffect = position;
        seekbarEffect1.setProgress(config.intensive);
        seekbarEffect2.setProgress(config.intensive);
        mConfigList.put(config.type, String.format(Locale.US, config.config, config.intensive));
        mCamera.queueEvent(this::applyFilter);
        // Light effects also hide the seek bars when changeValue is false.
        if (config.config.equals("") || !config.changeValue) {
            setStatesMenuSeekBar(true, false);
        } else {
            setStatesMenuSeekBar(true, true);
        }
    }

    @Override
    public void maskClick(FilterConfig config, int position) {
        filterConfigCurrent = config;
        effectConfigCurrent = config;
        mPositionCurrentEffect = position;
        seekbarEffect1.setProgress(config.intensive);
        seekbarEffect2.setProgress(config.intensive);
        mConfigList.put(config.type, String.format(Locale.US, config.config, config.intensive));
        mCamera.queueEvent(this::applyFilter);
        if (config.config.equals("")) {
            setStatesMenuSeekBar(true, false);
        } else {
            setStatesMenuSeekBar(true, true);
        }
    }

    @Override
    public void originalEffectClick() {
        clickResetEffect();
    }

    @Override
    public void glitchClick(FilterConfig config, int position) {
        filterConfigCurrent = config;
        effectConfigCurrent = config;
        mPositionCurrentEffect = position;
        seekbarEffect1.setProgress(config.intensive);
        seekbarEffect2.setProgress(config.intensive);
        // Glitch intensity goes into its config as a fraction: 50 becomes 0.5.
        mConfigList.put(config.type, String.format(Locale.US, config.config,
                config.intensive / 100f));
        mCamera.queueEvent(this::applyFilter);
        if (config.config.equals("") || !config.changeValue) {
            setStatesMenuSeekBar(true, false);
        } else {
            setStatesMenuSeekBar(true, true);
        }
    }

    private void clickResetEffect() {
        // Clears the five effect slots but keeps FILTER, and hides every seek bar and button in
        // both rows.
        effectConfigCurrent = null;
        mConfigList.put(FilterConfig.DUST, "");
        mConfigList.put(FilterConfig.LIGHT, "");
        mConfigList.put(FilterConfig.GRADIENT, "");
        mConfigList.put(FilterConfig.MASK, "");
        mConfigList.put(FilterConfig.GLITCH, "");
        seekbarEffect1.setVisibility(View.GONE);
        seekbarEffect2.setVisibility(View.GONE);

        findViewById(R.id.iv_original_parent_1).setVisibility(View.GONE);
        findViewById(R.id.iv_reset_1).setVisibility(View.GONE);
        findViewById(R.id.iv_reset_2).setVisibility(View.GONE);
        findViewById(R.id.iv_original_parent_2).setVisibility(View.GONE);
        mCamera.queueEvent(this::applyFilter);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seek_bar_brightness:
                // Only user drags are handled here, because setBrightness and zoom set the same
                // bars themselves and would otherwise trigger again.
                if (fromUser) {
                    mBrightness = progress;
                    setBrightness();
                }
                break;
            case R.id.seek_bar_zoom:
                if (fromUser) {
                    mZoomValue = progress;
                    zoom(progress);
                }
                break;
            case R.id.seekbar_effect_1:
            case R.id.seekbar_effect_2:
                // Effect bars are handled for programmatic changes too, so a click that moves the
                // bars to a new value formats and applies that slot again.
                if (filterConfigCurrent == null || mConfigList == null) {
                    return;
                }
                filterConfigCurrent.intensive = progress;
                if (filterConfigCurrent.type == FilterConfig.GLITCH) {
                    // Glitch never drops below 5, so a drag to 3 is stored as 5 and written as
                    // 0.05.
                    if (progress < 5) {
                        filterConfigCurrent.intensive = 5;
                    }
                    mConfigList.put(filterConfigCurrent.type, String.format(Locale.US, filterConfigCurrent.config,
                            filterConfigCurrent.intensive / 100f));
                } else {
                    mConfigList.put(filterConfigCurrent.type, String.format(Locale.US, filterConfigCurrent.config, filterConfigCurrent.intensive));
                }
                mCamera.queueEvent(this::applyFilter);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Whichever bar is touched, it is the brightness bar's drawable that changes; its old
        // bounds are copied so the new drawable keeps the same size.
        Rect bounds = seekBarBrightness.getProgressDrawable().getBounds();
        seekBarBrightness.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress_video));
        seekBarBrightness.getProgressDrawable().setBounds(bounds);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Rect bounds = seekBarBrightness.getProgressDrawable().getBounds();
        seekBarBrightness.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress_video_2));
        seekBarBrightness.getProgressDrawable().setBounds(bounds);
    }

    /**
     * rangeNew and rangeOld are the two-finger distances of the last two move events. isCheckZoom
     * marks a gesture that had two fingers, so lifting is not taken as a tap or swipe. xPoint is
     * where a one-finger touch started.
     */
    private float rangeNew = 0;
    private float rangeOld = 0;
    private boolean isCheckZoom = false;
    private float xPoint = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.gl_surface_view:
                // While a countdown is running, touches on the preview do nothing.
                if (mTimeCountDown > 0) {
                    // count down timer - do nothing when user touch surface view
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (event.getPointerCount() <= 1) {
                            xPoint = event.getX();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() >= 2) {
                            isCheckZoom = true;
                        }

                        float x1 = 0, y1 = 0, x2 = 0, y2 = 0;
                        for (int i = 0; i < event.getPointerCount(); i++) {
                            if (i == 0) {
                                x1 = event.getX(i);
                                y1 = event.getY(i);
                            }
                            if (i == 1) {
                                x2 = event.getX(i);
                                y2 = event.getY(i);
                            }
                        }
                        // Each two-finger move with a distance change over 1 px moves zoom one
                        // step. A distance going from 200 to 205 adds one step; the first move
                        // compares with 0 and always adds one.
                        if (event.getPointerCount() == 2) {
                            rangeOld = rangeNew;
                            rangeNew = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
                        }
                        if (rangeNew > rangeOld && event.getPointerCount() == 2) {
                            if ((rangeNew - rangeOld) > 1) {
                                mZoomValue++;
                                if (mZoomValue > mZoomValueMax) {
                                    mZoomValue = mZoomValueMax;
                                }
                            }
                        } else if (rangeNew < rangeOld && event.getPointerCount() == 2) {
                            if ((rangeOld - rangeNew) > 1) {
                                mZoomValue--;
                                if (mZoomValue < 0) {
                                    mZoomValue = 0;
                                }
                            }
                        }
                        if (event.getPointerCount() == 2) {
                            zoom(mZoomValue);
                            if (seekBarZoom.getVisibility() == View.GONE) {
                                seekBarZoom.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (event.getPointerCount() <= 1 && !isCheckZoom) {
                            // A horizontal move over 100 px counts as a swipe: down at 500 and up
                            // at 650 moves to the previous filter, and a move of -100 or less
                            // moves to the next. Both wrap at the ends of the list.
                            if (event.getX() - xPoint > 100) {
                                mPositionCurrentFilter--;
                                if (mPositionCurrentFilter < 0) {
                                    mPositionCurrentFilter = FiltersList.getInstance().getFilterConfigs().size() - 1;
                                }
                                // The filter changes only after a config has been set; its name
                                // shows for 500 ms.
                                if (filterConfigCurrent != null) {
                                    filterVideoChange();
                                    tvNameFilter.setVisibility(View.VISIBLE);
                                    tvNameFilter.setText(filterConfigCurrent.nameFilter);
                                    tvNameFilter.postDelayed(() -> tvNameFilter.setVisibility(View.GONE), 500);
                                }
                                return false;
                            } else if (event.getX() - xPoint < -100) {
                                mPositionCurrentFilter++;
                                if (mPositionCurrentFilter >= FiltersList.getInstance().getFilterConfigs().size()) {
                                    mPositionCurrentFilter = 0;
                                }
                                if (filterConfigCurrent != null) {
                                    filterVideoChange();
                                    tvNameFilter.setVisibility(View.VISIBLE);
                                    tvNameFilter.setText(filterConfigCurrent.nameFilter);
                                    tvNameFilter.postDelayed(() -> tvNameFilter.setVisibility(View.GONE), 500);
                                }
                                return false;
                            }
                        }
                        rangeNew = 0;
                        rangeOld = 0;
                        if (event.getPointerCount() <= 1 && !isCheckZoom) {
                            // Normalises the tap for focusAtPoint: on a 1080 x 1440 preview, a tap
                            // at (540, 720) gives (0.5, 0.5). The indicator is centred on the tap.
                            float x = event.getX() / mCamera.getWidth();
                            float y = event.getY() / mCamera.getHeight();
                            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ivBrightness.getLayoutParams();
                            layoutParams.topMargin = (int) event.getY() - (ivBrightness.getHeight() / 2);
                            layoutParams.leftMargin = (int) event.getX() - (ivBrightness.getWidth() / 2);
                            ivBrightness.setLayoutParams(layoutParams);
                            ivBrightness.setVisibility(View.VISIBLE);
                            mCamera.focusAtPoint(x, y, (success, camera) -> {
                                // If focus fails, continuous video focus mode is set instead.
                                if (!success) {
                                    mCamera.cameraInstance()
                                            .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                                }
                            });
                            AnimationSet animationSet = AnimationUtil.brightnessAnimationOffSet();
                            ivBrightness.startAnimation(animationSet);
                            // Exposure is sent again and its hide timer restarts, so the indicator
                            // stays visible together with the focus animation.
                            setBrightness();
                            SoundManager.getInstance().play(getApplicationContext(), SoundManager.SOUND_FOCUS_ID);
                        }
                        isCheckZoom = false;
                        break;
                }
                break;
            case R.id.iv_original_parent_1:
            case R.id.iv_original_parent_2:
                // Pressing saves every slot and blanks the filter or the effects, depending on
                // which menu opened last; releasing restores them, giving a before and after view.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    filter = mConfigList.get(FilterConfig.FILTER);
                    gradient = mConfigList.get(FilterConfig.GRADIENT);
                    dust = mConfigList.get(FilterConfig.DUST);
                    light = mConfigList.get(FilterConfig.LIGHT);
                    mask = mConfigList.get(FilterConfig.MASK);
                    glitch = mConfigList.get(FilterConfig.GLITCH);
                    if (isFilter) {
                        mConfigList.put(FilterConfig.FILTER, "");
                    } else {
                        mConfigList.put(FilterConfig.DUST, "");
                        mConfigList.put(FilterConfig.LIGHT, "");
                        mConfigList.put(FilterConfig.GRADIENT, "");
                        mConfigList.put(FilterConfig.MASK, "");
                        mConfigList.put(FilterConfig.GLITCH, "");
                    }
                    mCamera.queueEvent(this::applyFilter);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isFilter) {
                        mConfigList.put(FilterConfig.FILTER, filter);
                    } else {
                        mConfigList.put(FilterConfig.DUST, dust);
                        mConfigList.put(FilterConfig.LIGHT, light);
                        mConfigList.put(FilterConfig.GRADIENT, gradient);
                        mConfigList.put(FilterConfig.MASK, mask);
                        mConfigList.put(FilterConfig.GLITCH, glitch);
                    }
                    mCamera.queueEvent(this::applyFilter);
                }
                break;
            default:
                break;
        }
        // false lets the view keep its normal handling, so a tap on the preview also reaches
        // onClick.
        return false;
    }

    /**
     * Slot values saved when the compare button is pressed, then restored when it is released.
     */
    private String filter = "";
    private String gradient = "";
    private String dust = "";
    private String light = "";
    private String mask = "";
    private String glitch = "";

    private void filterVideoChange() {
        if (mConfigList == null) {
            return;
        }
        // Takes the config at mPositionCurrentFilter from FiltersList, so swipes step through that
        // list.
        filterConfigCurrent = FiltersList.getInstance().getFilterConfigs().get(mPositionCurrentFilter);
        seekbarEffect1.setProgress(filterConfigCurrent.intensive);
        seekbarEffect2.setProgress(filterConfigCurrent.intensive);
        mConfigList.put(filterConfigCurrent.type, String.format(Locale.US, filterConfigCurrent.config, filterConfigCurrent.intensive));
        mCamera.queueEvent(this::applyFilter);
    }

    @Override
    public void changeGrid() {
        // Applies the grid value saved by the settings screen.
        boolean isGrid = PrefUtils.getBoolean(this, KeyConst.KEY_GRID, false);
        ivGrid.setAlpha(isGrid ? 1.0f : 0.5f);
        tvGrid.setAlpha(isGrid ? 1.0f : 0.5f);
        findViewById(R.id.grid_overlay).setVisibility(isGrid ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void changeFlash() {
        setStatesFlash();
    }

    @Override
    public void changeVideoResolution() {

    }

    @Override
    public void changeShootingSound() {
        boolean isShootingSound = PrefUtils.getBoolean(getApplicationContext(),
                KeyConst.KEY_SETTING_SHOOTING_SOUND);
        CameraInstance.getInstance().getCameraDevice().enableShutterSound(false);
    }

    @Override
    public void changeVideoTime() {
        // Only the ring's maximum changes here; a running recording reads the new limit in
        // mRecordRunnable on its next tick.
        int videoMinutes = PrefUtils.getInt(getApplicationContext(),
                KeyConst.KEY_SETTING_VIDEO_TIME, Statistic.VIDEO_TIME_5);
        mProgressDuration.setMax(videoMinutes * 60);
    }

    @Override
    public void changeOptCAM() {
        int optionCAM = PrefUtils.getInt(this, KeyConst.KEY_SETTING_OPTION_CAM, Statistic.CAM_DEFAULT);
        // Choosing the second camera mode switches to CameraActivity2 on Lollipop and later. The
        // camera is stopped and flash reset first, then this screen finishes so only one screen
        // uses the camera.
        if (optionCAM == Statistic.CAM_2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CameraInstance.getInstance().stopCamera();
                PrefUtils.putInt(this, KeyConst.KEY_FLASH, Statistic.TYPE_FLASH_OFF);
                startActivity(new Intent(this, CameraActivity2.class));
                finish();
            }
        }
    }

    @Override
    public void changeVolumeKeys() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int volumeKeys = PrefUtils.getInt(getApplicationContext(), KeyConst.KEY_SETTING_VOLUME_KEYS);
        // During recording keys keep their default behaviour, so the volume keys change the
        // volume.
        if (mCamera.isRecording()) {
            return super.onKeyDown(keyCode, event);
        }
        findViewById(R.id.menu_setting_camera).setVisibility(View.GONE);
        switch (volumeKeys) {
            case Statistic.TYPE_VOLUME_TAKE_A_SHOT:
                // volume keys capture
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                        || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    // In capture mode both volume keys close an open filter or effect menu and
                    // capture with the same timer rules as the shutter button; the key is
                    // consumed.
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_menu_filter);
                    if (fragment instanceof MenuEffectFragment || fragment instanceof MenuFilterFragment) {
                        getSupportFragmentManager().popBackStack();
                    }
                    int timeCountDown = PrefUtils.getInt(this, KeyConst.KEY_TIMER, Statistic.TYPE_TIMER_OFF);
                    if (timeCountDown == Statistic.TYPE_TIMER_OFF) {
                        if (!isSelectCamera) recordVideo();
                        else
                            takePicture();
                    } else {
                        // count down before capture
                        mTimeCountDown = timeCountDown;
                        if (mHandlerCountDown != null && mCountDownRunnable != null) {
                            mHandlerCountDown.removeCallbacks(mCountDownRunnable);
                        }
                        mHandlerCountDown.postDelayed(mCountDownRunnable, 1);
                    }
                    return true;
                }
                break;
            case Statistic.TYPE_VOLUME_ZOOM:
                // volume keys zoom
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    mZoomValue++;
                    if (mZoomValue > mZoomValueMax) {
                        mZoomValue = mZoomValueMax;
                    }
                    zoom(mZoomValue);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    mZoomValue--;
                    if (mZoomValue < 0) {
                        mZoomValue = 0;
                    }
                    zoom(mZoomValue);
                    return true;
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startPreviewCam() {
        // Nothing happens without a camera device.
        if (CameraInstance.getInstance().getCameraDevice() != null) {
            CameraInstance.getInstance().getCameraDevice().startPreview();

            // Torch mode is switched off and then on again so the light comes back after the
            // preview restarts.
            if (PrefUtils.getInt(this, KeyConst.KEY_FLASH, Statistic.TYPE_FLASH_OFF) == Statistic.TYPE_FLASH_ON) {
                mCamera.setFlashLightMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setFlashLightMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
        }
    }

    @Override
    public void createOver() {
        // The camera creation callback, also re-run 400 ms after each resume restart; nothing
        // happens without a camera device.
        if (CameraInstance.getInstance().getCameraDevice() == null) {
            return;
        }
        Camera.Parameters params = CameraInstance.getInstance().getCameraDevice().getParameters();

        // The range is read only once; later calls keep the user's brightness position.
        if (mMaxBrightness == -1 || mMinBrightness == -1) {
            mMinBrightness = params.getMinExposureCompensation();
            mMaxBrightness = params.getMaxExposureCompensation();
            mZoomValueMax = params.getMaxZoom();
            seekBarBrightness.setMax(Math.abs(mMaxBrightness) + Math.abs(mMinBrightness));
            mBrightness = params.getExposureCompensation() + ((Math.abs(mMaxBrightness) + Math.abs(mMinBrightness)) / 2);
        }
        // init brightness after create over
        setBrightness();
        boolean isShootingSound = PrefUtils.getBoolean(getApplicationContext(),
                KeyConst.KEY_SETTING_SHOOTING_SOUND);
        // The device shutter sound is turned off on every call. The capture sound comes from
        // SoundManager.SOUND_SHOT_ID, played in takePicture.
        CameraInstance.getInstance().getCameraDevice().enableShutterSound(false);

        // init config
        initConfigs();

        // init status flash
        setStatesFlash();

        // set max value
        seekBarZoom.setMax(mZoomValueMax);
        // Keeps a stored zoom within a possibly smaller maximum, such as after switching to a
        // camera with fewer zoom steps.
        if (mZoomValue > mZoomValueMax) {
            mZoomValue = mZoomValueMax;
        }
        zoom(mZoomValue);
        // Posted to the main thread because it updates seek bars; the one-shot flag makes repeat
        // calls return at once.
        runOnUiThread(this::initConfigDefault);
    }


    @Override
    public void onSaveSuccess(String pathImage, Uri uri) {
        // The save can finish after the activity is gone, so nothing is touched then.
        if (isDestroyed()) {
            return;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Restarts the preview that takePicture stopped before the save began.
        startPreviewCam();
        Toast.makeText(this, this.getResources().getString(R.string.save_image_success), Toast.LENGTH_SHORT).show();
        setStatesViewCapturing(false);
        loadGallery();
        updateStudioMain();
        runOnUiThread(() -> {
            new Handler().postDelayed(() -> {
                GalleryAnimation.performAnimation(CameraActivity.this, viewCamera, ivThumbnail, pathImage);
            }, 100);
        });
        Bundle bundle = new Bundle();
        bundle.putString("position", mPositionCurrentFilter + "");
        FirebaseHelper.logEvent("take_picture_filter", bundle);
        Bundle bundle2 = new Bundle();
        bundle2.putString("position", mPositionCurrentEffect + "");
        FirebaseHelper.logEvent("take_picture_effect", bundle2);
        FirebaseHelper.logEvent("camera_save_pic_success");
    }

    @Override
    public void onSaveFail() {
        if (isDestroyed()) {
            return;
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // The failure path also restarts the preview and brings the controls back.
        startPreviewCam();
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_image_failed), Toast.LENGTH_SHORT).show();
        setStatesViewCapturing(false);
        FirebaseHelper.logEvent("camera_save_pic_fail");
    }

    /**
     * Applies the current mConfigList chain to the preview.
     */
    public class ApplyFilterAsyn extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the thread that called execute, here the GL thread through
            // queueEvent, so the dialog is shown through runOnUiThread.
            runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.show();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Joins every slot and trims the ends. FILTER "A", DUST "B" and four empty slots give
            // "A B". Empty slots in the middle keep extra spaces: "A", "" and "C" give "A  C".
            String code = "";
            for (Map.Entry<Integer, String> entry : mConfigList.entrySet()) {
                code += entry.getValue() + " ";
            }
            mCamera.setFilterWithConfig(code.trim());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, so the dialog is dismissed directly.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    public Bitmap rotateLeft(Bitmap in) {
        Matrix mat = new Matrix();

        // Turns -90 degrees around the centre; createBitmap fits the result, so a 1080 x 1440
        // input comes out 1440 x 1080.
        mat.postRotate(-90, in.getWidth() / 2, in.getHeight() / 2);
        return Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), mat, true);
    }

    public Bitmap rotateRight(Bitmap in) {
        Matrix mat = new Matrix();

        // Same as rotateLeft but turns 90 degrees; the width and height are swapped in the same
        // way.
        mat.postRotate(90, in.getWidth() / 2, in.getHeight() / 2);
        return Bitmap.createBitmap(in, 0, 0, in.getWidth(), in.getHeight(), mat, true);
    }
}
