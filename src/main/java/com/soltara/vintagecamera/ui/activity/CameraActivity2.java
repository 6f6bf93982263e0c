package com.soltara.vintagecamera.ui.activity;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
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

import org.wysaid.camera.CameraHandler;
import org.wysaid.camera.CameraInstance2;
import org.wysaid.myUtils.ImageUtil;
import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.CameraGLSurfaceView2;
import org.wysaid.view.CameraRecordGLSurfaceView2;

/**
 * Implements the listener interfaces of the effect and filter menus, the settings screen, the
 * gallery loader, the save task and the video filter strip, so each of those components calls
 * straight back into this activity. Every click is routed through onClick and every touch through
 * onTouch.
 */
public class CameraActivity2 extends CameraActivityBase implements View.OnClickListener,
        MenuEffectFragment.MenuEffectListener,
        MenuFilterFragment.MenuFilterListener,
        OnGalleryListener,
        OnEffectListener,
        SeekBar.OnSeekBarChangeListener,
        View.OnTouchListener, SettingFragment.OnSettingListener,
        CameraGLSurfaceView2.OnCreateCallback,
        SaveAysTask.OnSaveAysTaskSuccess, FilterVideoCamAdapter.FilterCamListener {

    private ImageView ivEffect, ivFilter, ivFlipCamera, ivHome, ivThumbnail, switchAuto, ivFlash, ivTimer,
            ivGrid, ivRatio, ivMore, ivWideCameraOn, ivWideCameraOn2, ivWideCameraOff, ivWideCameraOff2,
            iconBrightness, ivBrightness, ivFilterVideo, ivAds;
    private TextView tvFilter, tvEffect, tvEdit, tvHome, tvVideo, tvPhoto, tvFlash, tvTimer, tvGrid,
            tvCountDown, tvNameFilter, tvDuration, tvDuration2;
    private CameraRecordGLSurfaceView2 mCamera;
    private View bgBtn, circleCamera, mDotDuration, mDotDuration2;
    private RelativeLayout mOverlayBottom, mOverlayTop;
    private AppCompatSeekBar seekBarZoom, seekbarEffect1, seekbarEffect2, seekBarBrightness;
    /**
     * filterConfigCurrent is the config whose intensive value the two effect seek bars edit.
     * effectConfigCurrent keeps the last chosen effect so that reopening the effect menu puts the
     * seek bars back on it; it is null when no effect is active.
     */
    private FilterConfig filterConfigCurrent, effectConfigCurrent;
    /**
     * Ordered map from FilterConfig type to its formatted config string, where an empty string
     * turns that stage off. It stays null until initConfigs runs from onCameraStarted.
     */
    private LinkedHashMap<Integer, String> mConfigList;
    /**
     * True in photo mode, false in video mode; the shutter, timer and volume key paths use it to
     * choose between takePicture and recordVideo.
     */
    private boolean isSelectCamera = true;
    /**
     * Position of the current effect in the effect menu, passed back to MenuEffectFragment when it
     * opens and logged with each capture.
     */
    private int mPositionCurrentEffect = 0;
    private MotionLayout motionMenuControl;
    private View viewCameraOverlay;
    private LinearLayout viewCamera;
    /**
     * Zoom factor kept between 1 and mZoomValueMax. The maximum is 0 until getMaxValueBrightness
     * reads it from CameraInstance2.
     */
    private float mZoomValue = 1f, mZoomValueMax = 0;
    /**
     * Brightness seek-bar position, from 0 to |max|+|min| of the exposure range, where the middle
     * of that span is the neutral exposure.
     */
    private int mBrightness = 0;
    private OrientationEventListener mOrientationEventListener;
    private boolean isFilter = false;
    private ConstraintLayout viewActivityCamera;

    /**
     * Both bounds stay at -1 until getMaxValueBrightness reads the camera's exposure compensation
     * range, and that check is what limits the read to a single time.
     */
    private int mMaxBrightness = -1;
    private int mMinBrightness = -1;
    /**
     * Seconds left on the self-timer; while it is above 0, onTouch also ignores touches on the
     * preview.
     */
    private int mTimeCountDown = 0;
    /**
     * Exposure offset last sent to CameraInstance2, kept so setBrightness skips a request when the
     * value has not changed.
     */
    private int mValueBrightness = 0;
    public int mPositionCurrentFilter = 0;
    private ProgressBar mProgressDuration;
    private static final int REQUEST_CODE_SAVE = 1231;
    /**
     * Angle the on-screen icons are currently turned to: 0, 90 or 270.
     */
    private int mRotationFlag = 0;
    /**
     * Device orientation handed to capture and recording: 0, 180, ROTATE_LEFT (270) or
     * ROTATE_RIGHT (90).
     */
    private int mOrientation = 0;
    private final int ROTATE_LEFT = 270;
    private final int ROTATE_RIGHT = 90;

    /**
     * Recording size preset used for the 1:1 and 3:4 ratios, 720 by 960, which is 3:4.
     * MAX_WIDTH_HEIGHT caps the preview and gives the full-screen recording size of 1440 by 1920.
     */
    private int HEIGHT_RESOLUTION = 960;
    private int WIDTH_RESOLUTION = 720;
    private int MAX_WIDTH_HEIGHT = 1920;
    /**
     * True while the default lens for the current facing is in use; the wide buttons flip it, and
     * setIconStatesUiWide picks its icons from it.
     */
    private boolean isWideOff = true;
    /**
     * Makes initConfigDefault apply the default filter only on the first camera start, not on
     * every later restart of the preview.
     */
    private boolean isInitConfigDefault = true;
    private List<FilterConfig> mFilterConfigList = new ArrayList<>();
    private FilterVideoCamAdapter mFilterVideoCamAdapter;
    private BRateApp bRateApp;
    /**
     * Set once loadAds has set up the full-screen ad in this activity; back and home handling then
     * destroy that ad instead of showing one on the way out.
     */
    private boolean isLoadAd = false;
    /**
     * Set when the ad button has been hidden for good, after a failed load or when the main screen
     * had no ad, so that later timers do not bring it back.
     */
    private boolean isGoneIvAd = false;
    /**
     * Time the ad button last showed a full-screen ad; onAdLoaded shows the button again only once
     * 20 seconds have passed since then.
     */
    private long lastTimeShowFullAd;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_camera_2;
    }

    /**
     * Runs once while the activity builds its views. It finds views and wires listeners, decides
     * the visibility of the ad and home buttons, loads sounds, and restores the auto-save, grid
     * and timer states from preferences. It then configures the camera surface, chooses photo or
     * video mode, and starts a gallery load if none is already running.
     */
    @Override
    protected void initViews() {
        addControl();
        addEvent();

        // When the app is set to open straight into the camera, a screen not started from
        // MainActivity loads its own ads and hides the home button. Otherwise the ad button
        // follows whether MainActivity has already loaded an ad.
        if (PrefUtils.getBoolean(this, KeyConst.KEY_SETTING_START_APP, false)) {
            if (!MainActivity.isMainActivity) {
                loadAds();
                ivHome.setVisibility(View.GONE);
                tvHome.setVisibility(View.GONE);
            } else if (MainActivity.isLoadAd) {
                ivAds.setVisibility(View.VISIBLE);
            } else {
                ivAds.setVisibility(View.GONE);
                isGoneIvAd = true;
            }
        } else {
            // Without that setting, the home button is hidden while the studio table holds fewer
            // items than the remote-config count, or whenever MainActivity is not running. Ads are
            // loaded here only when MainActivity is not running.
            List<StudioModel> dataTableStudio = RealmDAO.getDataTableStudio(this);
            if (dataTableStudio != null && dataTableStudio.size() < RemoteConfigUtil.getCountItemStartStudio()) {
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
            if (MainActivity.isLoadAd) {
                ivAds.setVisibility(View.VISIBLE);
            } else {
                isGoneIvAd = true;
                ivAds.setVisibility(View.GONE);
            }
        }

        // Created before any filter is applied, because ApplyFilterAsyn shows and dismisses it
        // around each change of the chain.
        mProgressDialog = DialogLoading.newInstance(this);
        // Lets the native filter library load the images named in its configs from the app's
        // assets, through mLoadImageCallback.
        CGENativeLibrary.setLoadImageCallback(mLoadImageCallback, null);
        initEffectConfig();
        // The three sound ids are loaded up front; SOUND_SHOT_ID is played on capture and
        // SOUND_FOCUS_ID on tap to focus.
        SoundManager.getInstance().init();
        SoundManager.getInstance().sound(getApplicationContext(), SoundManager.SOUND_SHOT_ID);
        SoundManager.getInstance().sound(getApplicationContext(), SoundManager.SOUND_FOCUS_ID);
        SoundManager.getInstance().sound(getApplicationContext(), SoundManager.SOUND_RECORDER_ID);

        int timeVideo = PrefUtils.getInt(getApplicationContext(), KeyConst.KEY_SETTING_VIDEO_TIME, Statistic.VIDEO_TIME_5);
        // The progress bar counts seconds, so its maximum is the stored limit times 60;
        // mRecordRunnable advances it once per second.
        mProgressDuration.setMax(timeVideo * 60);
        boolean isEnable = PrefUtils.getBoolean(this, KeyConst.KEY_AUTO_SAVE, false);
        switchAuto.setImageResource(isEnable ? R.drawable.switch_on : R.drawable.switch_off);

        boolean isGrid = PrefUtils.getBoolean(this, KeyConst.KEY_GRID, false);
        ivGrid.setAlpha(isGrid ? 1f : 0.5f);
        findViewById(R.id.grid_overlay).setVisibility(isGrid ? View.VISIBLE : View.GONE);
        tvGrid.setAlpha(isGrid ? 1f : 0.5f);
        setStatesTimer();

        // Must follow addControl, since it configures the surface found there and registers this
        // activity for onCameraStarted.
        initCamera();

        boolean isDefaultPhoto = PrefUtils.getBoolean(getApplicationContext(), KeyConst.KEY_SETTING_DEFAULT_PHOTO, true);
        if (!isDefaultPhoto) {
            selectVideo();
        } else {
            // Posted so the ratio layout reads screen and view sizes after the first layout pass.
            // Video mode always uses 3:4 through selectVideo instead.
            viewActivityCamera.post(() -> setStatesRatio());
        }
        // Feeds the video filter strip; initRvFilterVideo refills the list later if it is still
        // empty.
        mFilterConfigList.addAll(FiltersList.getInstance().getFilterConfigs());
        // GalleryUtils.isLoading keeps a second load from starting while one runs; results arrive
        // in onGalleryLoaded.
        if (!GalleryUtils.isLoading) {
            GalleryUtils.initGallery();
            GalleryUtils.loadGallery(this, this);
        }
    }

    /**
     * Looks up every view this screen keeps a reference to. It has to run before addEvent and
     * before any other code touches these fields.
     */
    private void addControl() {
        viewActivityCamera = findViewById(R.id.view_activity_camera);
        rvFilterVideo = findViewById(R.id.rv_filter_video);
        ivFilterVideo = findViewById(R.id.iv_filter_video);
        tvDuration = findViewById(R.id.tv_duration);
        tvDuration2 = findViewById(R.id.tv_duration2);
        motionMenuControl = findViewById(R.id.menu_camera_control);
        // Fixes the MotionLayout transition between the photo (start) and video (end) states,
        // which selectCamera and selectVideo animate to.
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
        viewCameraOverlay = findViewById(R.id.view_camera_overlay);
        mCamera = findViewById(R.id.gl_surface_view);
        seekBarZoom = findViewById(R.id.seek_bar_zoom);
        seekBarBrightness = findViewById(R.id.seek_bar_brightness);
        ivBrightness = findViewById(R.id.iv_brightness);
        iconBrightness = findViewById(R.id.icon_brightness);
        mOverlayTop = findViewById(R.id.overlay_camera_top);
        mOverlayBottom = findViewById(R.id.overlay_camera_bottom);
        mDotDuration = findViewById(R.id.dot_duration);
        mDotDuration2 = findViewById(R.id.dot_duration2);
        ivWideCameraOn2 = findViewById(R.id.iv_wide_camera_on_2);
        ivWideCameraOff2 = findViewById(R.id.iv_wide_camera_off_2);
        ivWideCameraOn = findViewById(R.id.iv_wide_camera_on);
        ivWideCameraOff = findViewById(R.id.iv_wide_camera_off);
    }

    /**
     * Routes clicks from every control to onClick, and touches on the preview and on the two
     * compare buttons to onTouch. The four seek bars share onProgressChanged, which tells them
     * apart by id.
     */
    private void addEvent() {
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
        // Touch rather than click, because the compare buttons act both on press and on release.
        findViewById(R.id.iv_original_parent_2).setOnTouchListener(this);
        findViewById(R.id.iv_original_parent_1).setOnTouchListener(this);
        findViewById(R.id.iv_reset_2).setOnClickListener(this);
        findViewById(R.id.iv_reset_1).setOnClickListener(this);
        findViewById(R.id.iv_ads).setOnClickListener(this);

        findViewById(R.id.iv_wide_camera_on).setOnClickListener(this);
        findViewById(R.id.iv_wide_camera_off).setOnClickListener(this);
        findViewById(R.id.iv_wide_camera_on_2).setOnClickListener(this);
        findViewById(R.id.iv_wide_camera_off_2).setOnClickListener(this);
        findViewById(R.id.iv_filter_video).setOnClickListener(this);
        findViewById(R.id.view_rv_filter_video).setOnClickListener(this);
        findViewById(R.id.menu_video_control).setOnClickListener(this);
        switchAuto.setOnClickListener(this);
        seekbarEffect1.setOnSeekBarChangeListener(this);
        seekbarEffect2.setOnSeekBarChangeListener(this);
        seekBarZoom.setOnSeekBarChangeListener(this);
        seekBarBrightness.setOnSeekBarChangeListener(this);
        mCamera.setOnTouchListener(this);
        mCamera.setOnClickListener(this);
    }


    /**
     * Builds the rating prompt. Its callback destroys the full-screen ad when this screen owns one
     * or the app starts in the camera, and then finishes the activity.
     */
    private void buildAppRate() {
        bRateApp = new BRateApp.Builder(this, getString(R.string.admob_native_ad), () -> {
            if (PrefUtils.getBoolean(this, KeyConst.KEY_SETTING_START_APP, false)) {
                AdmobFull.destroy();
            } else {
                if (isLoadAd) {
                    AdmobFull.destroy();
                }
            }
            finish();
        })
                .isPremium(false)
                .displayDoNotShowAgain(false)
                .useBottomSheetDialog(true)
                .setAlwaysRate(true)
                .build();
    }

    /**
     * The full-screen ad is shown only when the rating prompt actually appeared.
     */
    private void showAppRate() {
        if (bRateApp != null) {
            if (bRateApp.show()) {
                AdmobFull.show();
            }
        }
    }

    /**
     * Sets up the full-screen ad for this screen, builds the rating prompt used on back press, and
     * starts LoadAdsService.
     */
    private void loadAds() {
        isLoadAd = true;
        AdmobFull.init(this, getString(R.string.admob_full_id), new AdmobFullHelper.AdFullListener() {
            @Override
            public void onAdLoaded() {
                // Keeps at least 20 seconds between a shown ad and the return of the ad button;
                // while lastTimeShowFullAd is still 0, the button shows at once.
                if (System.currentTimeMillis() - lastTimeShowFullAd >= 20000) {
                    ivAds.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // A failed load hides the ad button for the rest of this screen's life.
                ivAds.setVisibility(View.GONE);
                isGoneIvAd = true;
            }

            @Override
            public void onAdClosed() {

            }
        });
        buildAppRate();
        startService(new Intent(this, LoadAdsService.class));
    }

    /**
     * Builds a fresh adapter for the video filter strip each time the strip opens, marked at
     * mPositionCurrentFilter, and scrolls so that this filter sits at the left edge.
     */
    private void initRvFilterVideo() {

        // Refills the list only when it is empty and FiltersList has configs, so an empty source
        // leaves the strip empty instead of failing.
        if (mFilterConfigList != null && mFilterConfigList.size() == 0 && FiltersList.getInstance().getFilterConfigs() != null && FiltersList.getInstance().getFilterConfigs().size() > 0) {
            mFilterConfigList.addAll(FiltersList.getInstance().getFilterConfigs());
        }
        mFilterVideoCamAdapter = new FilterVideoCamAdapter(this, mFilterConfigList, mPositionCurrentFilter);
        mFilterVideoCamAdapter.setFilterCamListener(this);
        mLLManagerFilter = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvFilterVideo.setLayoutManager(mLLManagerFilter);
        rvFilterVideo.setAdapter(mFilterVideoCamAdapter);
        mLLManagerFilter.scrollToPositionWithOffset(mPositionCurrentFilter, 0);
    }

    /**
     * Creates one entry for each key from 0 to 10, each set to -1. The map goes to
     * MenuEffectFragment whenever the effect menu opens.
     */
    private void initEffectConfig() {
        mEffectPositionConfigs = new HashMap<>();
        for (int i = 0; i <= 10; i++) {
            mEffectPositionConfigs.put(i, -1);
        }
    }

    private RecyclerView rvFilterVideo;
    private LinearLayoutManager mLLManagerFilter;

    /**
     * The camera starts with presetCameraForward(false), a 3:4 aspect, a 720x960 recording
     * size and the stored video resolution. The preview may reach 1920 on each side.
     */
    private void initCamera() {
        mCamera.presetCameraForward(false);
        mCamera.setMaxPreviewSize(MAX_WIDTH_HEIGHT, MAX_WIDTH_HEIGHT);
        mCamera.presetRecordingSize(WIDTH_RESOLUTION, HEIGHT_RESOLUTION);
        setVideoResolution();
        mCamera.setAspectRatio(3, 4);
        mCamera.setFitFullView(true);
        mCamera.setZOrderOnTop(true);
        mCamera.setZOrderMediaOverlay(true);
        // onCameraStarted, reached through this callback, is where the brightness, zoom and filter
        // state gets set up.
        mCamera.setOnCreateCallback(this);
        // Applies the max-brightness preference to the window; false leaves the choice to that
        // preference.
        setBrightnessForCamera(false);

        FirebaseHelper.logEvent("camera2_Start camera 2");
    }

    private void initConfigDefault() {
        // Only the first call does anything, so later camera restarts keep whatever filter the
        // user has picked.
        if (!isInitConfigDefault) {
            return;
        }
        // Default filter, placed at position 1 of the filter list; its config and intensity are
        // written to the FILTER stage just as a menu pick would write them.
        FilterConfig filterConfig = new FilterConfig(FilterConfig.FILTER, "@beautify face 1 480 640", "file:///android_asset/filter/beautify.jpg", "Be");
        mPositionCurrentFilter = 1;
        filterConfigCurrent = filterConfig;
        // Setting the seek bars also fires onProgressChanged, which writes the same stage and
        // queues a second apply, because filterConfigCurrent is already set.
        seekbarEffect1.setProgress(filterConfig.intensive);
        seekbarEffect2.setProgress(filterConfig.intensive);
        mConfigList.put(filterConfig.type, String.format(filterConfig.config, filterConfig.intensive));
        // queueEvent runs the lambda on the surface's GL thread, which only starts
        // ApplyFilterAsyn; the chain itself is built and set on a pool thread.
        mCamera.queueEvent(() -> applyFilter());
        isInitConfigDefault = false;
    }

    /**
     * Sets the camera zoom and restarts the 2.5-second timer that hides the zoom bar. When the
     * call does not come from the bar, the bar is moved to match.
     */
    public void zoom(float newZoom, boolean fromSeekBar) {
        // Without an open device there is nothing to zoom, and the seek bar is left as it is.
        if (CameraInstance2.getInstance().getCameraDevice() == null) {
            return;
        }
        // CameraInstance2 takes the reciprocal, so a zoom of 2 is passed as 0.5.
        CameraInstance2.getInstance().zoom(1.0f / newZoom);
        // The new zoom reaches the preview only once the repeating request is sent again.
        CameraInstance2.getInstance().setRepeatingRequest();
        if (mStatesZoomRunnable != null) {
            seekBarZoom.removeCallbacks(mStatesZoomRunnable);
            seekBarZoom.postDelayed(mStatesZoomRunnable, 2500);
        }
        // The bar already holds this value, and setting it again would echo back through
        // onProgressChanged.
        if (fromSeekBar) {
            return;
        }
        // Bar progress is zoom times 100 minus 100, so zoom 1 maps to 0 and zoom 2.5 maps to 150;
        // onProgressChanged applies the inverse.
        seekBarZoom.setProgress((int) (newZoom * 100) - 100);
    }

    /**
     * All three handlers are created along with the activity on the main thread, so their
     * runnables run there and may update views.
     */
    private Handler mHandlerRecord = new Handler();
    private Handler mHandlerCountDown = new Handler();
    private Handler mHandlerStatesBrightness = new Handler();

    /**
     * Record
     */
    private long mRecordTime;
    /**
     * Loading dialog that ApplyFilterAsyn shows while a new filter chain is being set.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Ticks once a second while recording. Each tick updates both duration labels and the progress
     * bar, then either schedules the next tick or ends the recording at the stored limit.
     */
    private Runnable mRecordRunnable = new Runnable() {
        @Override
        public void run() {
            mRecordTime++;
            // mRecordTime counts seconds, so 75 is shown as 01:15.
            tvDuration.setText(String.format(Locale.US, "%02d:%02d", (mRecordTime) / 60, (mRecordTime) % 60));
            tvDuration2.setText(String.format(Locale.US, "%02d:%02d", (mRecordTime) / 60, (mRecordTime) % 60));
            mProgressDuration.setProgress((int) (mRecordTime));
            // The limit is read again on every tick, so a change in settings during a recording
            // takes effect at the next tick.
            long timeRecordMax = PrefUtils.getInt(CameraActivity2.this.getApplicationContext(), KeyConst.KEY_SETTING_VIDEO_TIME, Statistic.VIDEO_TIME_5);
            // The tick that reaches the limit ends the recording. With a 5 minute limit the ticks
            // run up to 300, and tick 300 calls stopVideoRecord.
            if (mRecordTime < timeRecordMax * 60) {
                mHandlerRecord.postDelayed(this, 1000);
            } else {
                // Pins the time to the limit so the saved duration matches it exactly.
                mRecordTime = timeRecordMax * 60;
                stopVideoRecord(false);
                mHandlerRecord.removeCallbacks(this);
            }
        }
    };


    /**
     * State Zoom
     */
    private Runnable mStatesZoomRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the zoom bar; zoom reposts this runnable 2.5 seconds after each change.
            seekBarZoom.setVisibility(View.GONE);
        }
    };

    /**
     * State Brightness
     */
    private Runnable mStatesBrightnessRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the focus and brightness indicator; setBrightness reposts this runnable
            // TIME_SHOW_FOCUS after each use.
            ivBrightness.setVisibility(View.GONE);
        }
    };

    /**
     * Count down
     */
    private Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick shows the current count and reposts itself one second later. Starting from
            // 3, it shows 3, 2, 1 and 0, and the tick after 0 hides the label and captures, about
            // four seconds after the press.
            if (mTimeCountDown >= 0) {
                tvCountDown.setText("" + mTimeCountDown);
                AnimationSet animationSet = AnimationUtil.countDownAnimationOffSet(tvCountDown);
                tvCountDown.setVisibility(View.VISIBLE);
                tvCountDown.startAnimation(animationSet);
                mHandlerCountDown.postDelayed(mCountDownRunnable, 1000);
                mTimeCountDown--;
            } else {
                tvCountDown.setVisibility(View.GONE);
                mHandlerCountDown.removeCallbacks(mCountDownRunnable);
                // Photo or video is chosen when the timer fires, from the mode in force at that
                // moment.
                if (!isSelectCamera) {
                    recordVideo();
                } else {
                    takePicture();
                }
            }
        }
    };

    /**
     * Moves exposure to the brightness seek bar's position, measured from the centre of the range.
     * With isGone true it only restarts the timer that hides the indicator.
     */
    private void setBrightness(boolean isGone) {
        // There is nothing to adjust before the device is open.
        if (CameraInstance2.getInstance() == null || CameraInstance2.getInstance().getCameraDevice() == null) {
            return;
        }
        if (!isGone) {
            if (mBrightness != seekBarBrightness.getProgress()) {
                seekBarBrightness.setProgress(mBrightness);
            }
            // The bar runs from 0 to |max|+|min|, so its centre is subtracted. For a range of -2
            // to 2 the bar spans 0 to 4, and a position of 3 gives an offset of +1.
            int valueBrightness = mBrightness - (Math.abs(mMaxBrightness) + Math.abs(mMinBrightness)) / 2;
            if (mValueBrightness != valueBrightness) {
                mValueBrightness = valueBrightness;
                CameraInstance2.getInstance().increaseBrightness(mValueBrightness);
            }
        }
        if (mHandlerStatesBrightness != null) {
            mHandlerStatesBrightness.removeCallbacks(mStatesBrightnessRunnable);
            // Restarting the timer on each call keeps the indicator on screen while the user keeps
            // adjusting.
            mHandlerStatesBrightness.postDelayed(mStatesBrightnessRunnable, TIME_SHOW_FOCUS);
        }
    }


    /**
     * Creates the config map on first use with every stage empty. A LinkedHashMap keeps this
     * insertion order through later puts, so the chain is always joined as FILTER, DUST, LIGHT,
     * GRADIENT, MASK, GLITCH, whatever order the user picks stages in.
     */
    public void initConfigs() {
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


    /**
     * Apply shader effects
     */
    public class ApplyFilterAsyn extends AsyncTask<Void, Void, Void> {
        /**
         * Joins the current chain and sets it on the surface off the main thread, with the loading
         * dialog up while it runs.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The task is started from the GL thread through queueEvent, so onPreExecute runs
            // there and has to post the dialog to the main thread.
            runOnUiThread(() -> {
                if (mProgressDialog != null) {
                    mProgressDialog.show();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String config = "";
            // Each stage is followed by a space, so stages that are off add only spaces, and trim
            // drops the spaces at the two ends.
            for (Map.Entry entry : mConfigList.entrySet()) {
                config += entry.getValue() + " ";
            }
            mCamera.setFilterWithConfig(config.trim());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * THREAD_POOL_EXECUTOR lets these tasks run side by side, instead of one after another on
     * AsyncTask's default serial executor.
     */
    private void applyFilter() {
        new ApplyFilterAsyn().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called by the filter strip shown during recording. It updates the FILTER stage and reapplies
     * the chain exactly as a pick in the filter menu does.
     */
    @Override
    public void filterVideoClick(int position, FilterConfig filter) {
        mPositionCurrentFilter = position;
        filterConfigCurrent = filter;
        seekbarEffect1.setProgress(filterConfigCurrent.intensive);
        seekbarEffect2.setProgress(filterConfigCurrent.intensive);
        mConfigList.put(filterConfigCurrent.type, String.format(Locale.US, filterConfigCurrent.config, filterConfigCurrent.intensive));
        mCamera.queueEvent(() -> applyFilter());
    }

    /**
     * Switches to the other lens. isSwitchCamera makes onCameraStarted reset zoom to 1 for the new
     * device.
     */
    private void switchCamera() {
        mCamera.switchCamera();
        isSwitchCamera = true;
        // After the switch, when isCameraBackForward() is true, flash is forced off and stored as
        // off; otherwise the stored flash mode is applied again.
        if (mCamera.isCameraBackForward()) {
            ivFlash.setImageResource(R.drawable.ic_flash_off);
            tvFlash.setAlpha(0.5f);
            mCamera.setFlashLightMode(CameraHandler.FlashMode.OFF);
            PrefUtils.putInt(this, KeyConst.KEY_FLASH, Statistic.TYPE_FLASH_OFF);
        } else {
            setStatesFlash();
        }
        // Posted so it runs after the switch has been handed to the surface. In video mode it
        // restores the 3:4 layout and icons.
        mCamera.post(() -> {
            if (!isSelectCamera) {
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
    }

    private boolean isSwitchCamera = false;

    /**
     * Ends an active recording with isDestroy true, so SaveActivity is not opened while stopping,
     * and isStopVideoRecord lets onResume open it later. It also stops the preview and cancels any
     * running self-timer.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mCamera.isRecording()) {
            isStopVideoRecord = true;
            stopVideoRecord(true);
        }
        // onResume reads this flag to restart the preview and recentre brightness.
        isStop = true;
        if (CameraInstance2.getInstance() != null) {
            if (CameraInstance2.getInstance().getCameraDevice() != null) {
                CameraInstance2.getInstance().stopPreview();
            }
        }
        if (mHandlerCountDown != null) {
            mHandlerCountDown.removeCallbacks(mCountDownRunnable);
            mTimeCountDown = 0;
        }
    }

    private boolean isCheckAllPermissionGranted() {
        return PermissionHelper.isCheckAllPermissionGranted(getApplicationContext());
    }

    /**
     * Set while a captured photo is being processed or saved. onClick ignores every click until
     * onSaveSuccess, onSaveFail or the SaveActivity path clears it.
     */
    private boolean isSaving = false;

    /**
     * Finishes the activity if any permission was revoked while it was away. It then re-creates
     * the orientation listener, restarts the camera after onStop, and opens SaveActivity for a
     * recording that onStop ended.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isCheckAllPermissionGranted()) {
            finish();
            return;
        }
        // Reloads the filter lists when the glitch list is empty, so menus opened later have data
        // to show.
        if (FiltersList.getInstance().getGlitchConfigs() == null || FiltersList.getInstance().getGlitchConfigs().size() == 0) {
            FiltersList.getInstance().init();
        }

        // Maps the sensor angle to a capture orientation and turns the icons so they stay upright.
        // For example, 10 gives 0 with icons at 0, 270 gives ROTATE_LEFT with icons at 90, and 60
        // gives ROTATE_RIGHT with icons at 270. Any other angle, such as 150 or 320, gives 180 and
        // leaves the icons as they are.
        mOrientationEventListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                if ((orientation >= 0 && orientation <= 30) || orientation >= 330) {
                    if (mRotationFlag != 0) {
                        if (mRotationFlag == 90) {
                            rotationAnimation(mRotationFlag, 0);
                        } else {
                            // Animating from 270 up to 360, rather than down to 0, turns the icons
                            // a quarter turn instead of three quarters.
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
                        // Starts from 360 rather than 0, so the turn to 270 is a quarter turn the
                        // short way.
                        rotationAnimation(360, 270);
                        mRotationFlag = 270;
                    }
                    mOrientation = ROTATE_RIGHT;
                } else if (orientation < 0) {
                    // A negative angle is OrientationEventListener.ORIENTATION_UNKNOWN, which the
                    // listener reports when the device lies flat.
                    mOrientation = 0;
                } else {
                    mOrientation = 180;
                }
            }
        };
        // The listener is enabled here and disabled in onPause, so it runs only while the screen
        // is in front.
        mOrientationEventListener.enable();
        if (isStop) {
            // Recentres brightness to match the centred seek bar once the camera restarts.
            mBrightness = (Math.abs(mMaxBrightness) + Math.abs(mMinBrightness)) / 2;
            if (mCamera != null) {
                mCamera.onResume();
            }
            isStop = false;
        }
        // Set by onStop when it ended a recording. Without auto save, the user is now taken to
        // SaveActivity for the temp file, since the screen is back in front.
        if (isStopVideoRecord) {
            boolean isEnable = PrefUtils.getBoolean(getApplicationContext(), KeyConst.KEY_AUTO_SAVE, false);
            if (!isEnable) {
                Intent intent = new Intent(this, SaveActivity.class);
                intent.putExtra("key_type", Statistic.TYPE_SAVE_VIDEO);
                intent.putExtra("key_path_video", recordFilename);
                intent.putExtra("key_duration", mRecordTime);
                startActivityForResult(intent, REQUEST_CODE_SAVE);
            }
            isStopVideoRecord = false;
        }
    }

    /**
     * Over 300 ms, animates the rotation of every icon and label that must stay upright, from one
     * angle to the other.
     */
    private void rotationAnimation(int from, int to) {
        ValueAnimator rotationAnimator = ValueAnimator.ofInt(from, to);
        rotationAnimator.setDuration(300);
        rotationAnimator.addUpdateListener(valueAnimator -> {
            int value = (int) valueAnimator.getAnimatedValue();
            ivEffect.setRotation(value);
            ivFilter.setRotation(value);
            ivFlipCamera.setRotation(value);
            ivHome.setRotation(value);
            ivThumbnail.setRotation(value);
            ivMore.setRotation(value);
            ivRatio.setRotation(value);
            ivAds.setRotation(value);
            mProgressDuration.setRotation(value);
            tvDuration.setRotation(value);
            tvDuration2.setRotation(value);
            ivFilterVideo.setRotation(value);
            ivWideCameraOn.setRotation(value);
            ivWideCameraOn2.setRotation(value);
            ivWideCameraOff.setRotation(value);
            ivWideCameraOff2.setRotation(value);
            findViewById(R.id.view3).setRotation(value);
        });
        rotationAnimator.start();
    }

    private DialogGallery mDialogGallery = null;

    /**
     * Throws away the cached gallery and loads it again, with the result coming back in
     * onGalleryLoaded. It returns early once the activity is destroyed.
     */
    final void loadGallery() {
        if (isDestroyed()) {
            return;
        }
        GalleryUtils.releaseData();
        GalleryUtils.initGallery();
        GalleryUtils.loadGallery(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A save result from SaveActivity reloads the gallery and, when a path came back, flies
        // that file into the thumbnail after 300 ms.
        if (requestCode == REQUEST_CODE_SAVE && resultCode == RESULT_OK) {
            loadGallery();
            String filePath = data.getStringExtra(KeyConst.KEY_PATH_SAVE);
            if (filePath == null) {
                return;
            }
            new Handler().postDelayed(() -> GalleryAnimation.performAnimation(this, viewCamera, ivThumbnail, filePath), 300);
        }
        // Requests started from a fragment come back with extra bits above the lower 16, so only
        // the lower 16 bits are compared with REQUEST_CODE_SAVE_PHOTO_EDIT.
        if ((requestCode & 0xffff) == DialogGallery.REQUEST_CODE_SAVE_PHOTO_EDIT || requestCode == DialogGallery.REQUEST_CODE_DELETE_FILE) {
            updateStudioMain();
            loadGallery();
        }
    }

    /**
     * Stops orientation updates while the screen is not in front; onResume creates a new listener.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
    }

    /**
     * While recording, back first closes the filter strip if it is open, and otherwise stops the
     * recording. When idle with no fragments stacked, it shows the rating prompt for a screen not
     * opened from MainActivity, or else handles the full-screen ad and goes back.
     */
    @Override
    public void onBackPressed() {
        if (mCamera.isRecording()) {
            if (findViewById(R.id.view_rv_filter_video).getVisibility() == View.VISIBLE) {
                findViewById(R.id.view_rv_filter_video).setVisibility(View.GONE);
                findViewById(R.id.iv_filter_video).setVisibility(View.VISIBLE);
                setStatesMenuVideoRecord();
            } else {
                stopVideoRecord(false);
            }
        } else {
            // Fragments in the back stack are popped first by the default back handling.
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
                            // A full-screen ad is shown on leaving only when this screen did not
                            // load its own and the app does not start in the camera.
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

    /**
     * Stops the preview and destroys the shared camera instance after the base class has torn
     * down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (CameraInstance2.getInstance() != null) {
            CameraInstance2.getInstance().stopPreview();
            CameraInstance2.destroy();
        }
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }
        FirebaseHelper.logEvent("camera2_destroy");
    }

    /**
     * Static, so the two-second gap holds across every instance of this activity.
     */
    private static final long THRESHOLD_TIME = 2000;

    private static long mLastClickTime;

    /**
     * Check press multiple times
     *
     * @return true if the last capture was less than two seconds ago
     */
    public static boolean isMultiTakePicture() {
        // Returns true without updating mLastClickTime, so only accepted captures restart the
        // window. Presses at 0 s, 1.5 s and 2.1 s accept the first and the third.
        if ((SystemClock.elapsedRealtime() - mLastClickTime) < THRESHOLD_TIME) {
            return true;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return false;
    }

    /**
     * Sends an empty message to MainActivity's handler when that screen is alive, so it refreshes
     * its studio list.
     */
    final void updateStudioMain() {
        if (MainActivity.sHandlerUpdate != null) {
            Message message = new Message();
            MainActivity.sHandlerUpdate.sendMessage(message);
        }
    }

    /**
     * First step on a captured frame: crops it to the chosen ratio, then turns it a quarter turn,
     * left when isCameraBackForward() is true and right otherwise.
     */
    private Bitmap rotateBitmapEffect(Bitmap bitmap) {
        if (mCamera.isCameraBackForward()) {
            return rotateLeft(cropImage(bitmap));
        } else {
            return rotateRight(cropImage(bitmap));
        }
    }

    /**
     * Last step on a captured frame: rotates by the orientation recorded at the shutter press,
     * with quarter turns mirrored between the two facings. ROTATE_RIGHT turns right when
     * isCameraBackForward() is false and left when it is true, 180 is the same for both, and 0
     * leaves the bitmap as it is.
     */
    private Bitmap handlerBitmap2(Bitmap bitmap, int orientation) {
        if (!mCamera.isCameraBackForward()) {
            if (orientation == 180) {
                bitmap = rotate180(bitmap);
            } else if (orientation == 0) {
            } else if (orientation == ROTATE_RIGHT) {
                bitmap = rotateRight(bitmap);
            } else {
                bitmap = rotateLeft(bitmap);
            }
        } else {
            if (orientation == 180) {
                bitmap = rotate180(bitmap);
            } else if (orientation == 0) {
            } else if (orientation == ROTATE_RIGHT) {
                bitmap = rotateLeft(bitmap);
            } else {
                bitmap = rotateRight(bitmap);
            }
        }
        return bitmap;
    }

    private Bitmap handlerBitmap(Bitmap bitmap, int orientation) {
        if (!mCamera.isCameraBackForward()) {
            if (orientation == 180) {
                return rotateLeft(cropImage(bitmap));
            } else if (orientation == 0) {
                return rotateRight(cropImage(bitmap));
            } else if (orientation == ROTATE_RIGHT) {
                return rotate180(cropImage(bitmap));
            }
            return cropImage(bitmap);

        } else {
            if (orientation == 180) {
                return rotateRight(cropImage(bitmap));
            } else if (orientation == 0) {
                return rotateLeft(cropImage(bitmap));
            } else if (orientation == ROTATE_RIGHT) {
                return rotate180(cropImage(bitmap));
            }
            return cropImage(bitmap);
        }
    }

    /**
     * Chain string rebuilt on each capture and read by the capture callback.
     */
    String config = "";

    /**
     * Take photos
     */
    private void takePicture() {
        // Presses that come within two seconds of the last accepted capture are dropped.
        if (isMultiTakePicture()) {
            return;
        }
        // Before onCameraStarted there is no chain to capture with.
        if (mConfigList == null) {
            return;
        }
        // Taken now, so a rotation during processing does not change how this photo is turned.
        final int orientation = mOrientation;
        config = "";
        for (Map.Entry entry : mConfigList.entrySet()) {
            config += entry.getValue() + " ";
        }

        // Shows the capture overlay for 100 ms as a shutter flash.
        findViewById(R.id.view_capture).setVisibility(View.VISIBLE);
        findViewById(R.id.view_capture).postDelayed(() -> findViewById(R.id.view_capture).setVisibility(View.GONE), 100);
        SoundManager.getInstance().play(getApplicationContext(), SoundManager.SOUND_SHOT_ID);
        // CameraInstance2 hands the frame to this callback. isSaving then blocks clicks until the
        // photo is saved or passed to SaveActivity, and the heavy work runs on the pool.
        CameraInstance2.getInstance().takePicture(newBitmap -> {
            isSaving = true;
            new HandlerBitmap(newBitmap, config, 1f, orientation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }, config, 1f, false, orientation);
        final Bundle bundle = new Bundle();
        bundle.putString("position", mPositionCurrentFilter + "");
        FirebaseHelper.logEvent("take_picture_filter", bundle);

        final Bundle bundle2 = new Bundle();
        bundle2.putString("position", mPositionCurrentEffect + "");
        FirebaseHelper.logEvent("take_picture_effect", bundle2);
    }

    /**
     * Turns a raw captured frame into the final photo off the main thread: crop and base rotation,
     * then the filter chain burnt in by the native library, then rotation by device orientation.
     */
    public class HandlerBitmap extends AsyncTask<Void, Void, Void> {
        private Bitmap mBitmap;
        private String mConfig;
        private float mIntensive;
        private Bitmap newBitmap;
        private int mRotate;

        public HandlerBitmap(Bitmap bitmap, String config, float intensive, int rotate) {
            mBitmap = bitmap;
            mConfig = config;
            mIntensive = intensive;
            mRotate = rotate;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Cropping comes before the filters, so they run on the smaller final image.
            newBitmap = rotateBitmapEffect(mBitmap);
            // The native call writes the filtered pixels back into newBitmap itself; an intensity
            // of 1 uses each stage as configured.
            if (mConfig != null)
                CGENativeLibrary.filterImage_MultipleEffectsWriteBack(newBitmap, mConfig, mIntensive);


            // Rotation by device orientation comes last, after the filters.
            newBitmap = handlerBitmap2(newBitmap, mRotate);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, where handlerBitmapDone can start activities
            // and animations.
            handlerBitmapDone(newBitmap);
        }
    }

    /**
     * Flags for the auto-save path, both reset for each photo. onSaveSuccess adds the image to the
     * media store and reloads the gallery only when animationDone is already true.
     */
    boolean animationDone = false;
    boolean saveDone = false;
    private Uri saveUri = null;

    /**
     * With auto save on, the photo is saved in the background to the app's picture folder while a
     * copy flies into the thumbnail. Otherwise it is written to the cache and SaveActivity opens
     * so the user can decide. A null bitmap does nothing.
     */
    private void handlerBitmapDone(Bitmap bitmap) {
        animationDone = false;
        saveDone = false;
        if (bitmap != null) {
            DateFormat df = new DateFormat();
            // The name is built from the current time, as photo_yyyy-MM-dd_HH-mm-ss.jpg.
            String name = "photo_" + df.format("yyyy-MM-dd_HH-mm-ss", new Date()) + ".jpg";
            File file = new File(ImageUtil.getPath(this), name);
            String path = file.getAbsolutePath();
            boolean isEnable = PrefUtils.getBoolean(getApplicationContext(), KeyConst.KEY_AUTO_SAVE, false);
            if (isEnable) {
                // The animation gets its own mutable copy, separate from the bitmap handed to the
                // save task.
                Bitmap bitmapAni = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                runOnUiThread(() -> {
                    new Handler().postDelayed(() -> GalleryAnimation.performAnimation(this, viewCamera, ivThumbnail, bitmapAni, new CameraActivity2AnimationListener(this, path)), 100);
                });
                // This activity receives the result through onSaveSuccess or onSaveFail.
                SaveAysTask saveAysTask = new SaveAysTask(getApplicationContext(), bitmap, path, false, this);
                saveAysTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                String filePath = ImageUtil.saveBitmapInCache(this, bitmap);
                Intent intent = new Intent(this, SaveActivity.class);
                intent.putExtra("key_type", Statistic.TYPE_SAVE_PIC);
                intent.putExtra("key_path_video", "");
                intent.putExtra("key_duration", 0);
                intent.putExtra(KeyConst.KEY_PHOTO_PATH, filePath);
                startActivityForResult(intent, REQUEST_CODE_SAVE);
                // Clicks are allowed again at once, since SaveActivity now holds the photo.
                isSaving = false;
            }
        }
    }

    /**
     * Centre-crops the capture to the stored ratio, and 3:4 returns the bitmap untouched. It
     * expects a landscape frame: a 4000x3000 frame at 1:1 gives a 3000x3000 crop starting at x
     * 500. Any other ratio uses 16/9, giving a 4000x2250 crop starting at y 375.
     */
    private Bitmap cropImage(Bitmap bitmap) {

        int ratio = PrefUtils.getInt(this, KeyConst.KEY_RATIO, Statistic.RATIO_3_4);
        if (ratio == Statistic.RATIO_3_4) {
            return bitmap;
        }
        float ratioNew;
        if (ratio == Statistic.RATIO_1_1) {
            ratioNew = 1f / 1f;
        } else {
            ratioNew = 16f / 9f;
        }
        int croppedWidth = (int) (bitmap.getHeight() * ratioNew);
        int croppedHeight = bitmap.getHeight();
        if (ratioNew > 1f) {
            croppedWidth = bitmap.getWidth();
            croppedHeight = (int) (croppedWidth / ratioNew);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        int x = 0;
        int y = 0;
        if (ratioNew > 1) {
            y = bitmap.getHeight() - croppedHeight;
        } else {
            x = bitmap.getWidth() - croppedWidth;
        }
        if (croppedHeight > bitmap.getHeight()) {
            y = croppedHeight - bitmap.getHeight();
        }
        Matrix matrix = new Matrix();
        // x and y hold the total spare pixels, and halving them centres the crop.
        return Bitmap.createBitmap(bitmap, x / 2, y / 2, croppedWidth, croppedHeight, matrix, true);
    }

    /**
     * Moves the menu to the video state and always lays out 3:4, hiding the ratio button. The
     * stored ratio is kept for photo mode.
     */
    private void selectVideo() {
        motionMenuControl.transitionToEnd();
        findViewById(R.id.iv_ratio).setVisibility(View.INVISIBLE);
        isSelectCamera = false;
        ivRatio.setImageResource(R.drawable.ic_ratio_34);
        ivMore.setImageResource(R.drawable.ic_more_border);
        ivFlipCamera.setImageResource(R.drawable.ic_flip_camera_border);
        if (ScreenUtil.isDeviceTablet(this)) {
            setWidthHeightRatioTablet(Statistic.RATIO_3_4);
        } else {
            setWidthHeightRatio(Statistic.RATIO_3_4);
        }
    }

    /**
     * Returns to photo mode; setStatesRatio restores the layout of the stored ratio.
     */
    private void selectCamera() {
        findViewById(R.id.iv_filter_video).setVisibility(View.GONE);
        motionMenuControl.transitionToStart();
        findViewById(R.id.iv_ratio).setVisibility(View.VISIBLE);
        isSelectCamera = true;
        setStatesRatio();
    }

    private void setStatesViewCapturing(boolean show) {
        ivMore.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        ivRatio.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        ivFlipCamera.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        ivFlipCamera.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        findViewById(R.id.menu_camera_control).setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Swaps the photo controls for the recording controls and shows the button for the
     * in-recording filter strip.
     */
    private void setStatesMenuVideoRecord() {
        findViewById(R.id.menu_camera_control).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_ratio).setVisibility(View.INVISIBLE);
        findViewById(R.id.menu_video_control).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_flip_camera).setVisibility(View.INVISIBLE);
        // Posted so the heights are already measured. When the screen minus the control bar is
        // shorter than the preview, the second duration label is used: a 1920 screen with a 300
        // bar and an 1800 preview uses the second label.
        mCamera.post(() -> {
            int heightCam = mCamera.getHeight();
            int heightControlVideo = findViewById(R.id.menu_video_control).getHeight();
            if (ScreenUtil.getScreenHeight(this) - heightControlVideo < heightCam) {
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

    /**
     * Restores the photo controls after recording and hides every recording control, including the
     * filter strip.
     */
    private void setStatesMenuVideoStop() {
        findViewById(R.id.menu_video_control).setVisibility(View.INVISIBLE);
        mDotDuration2.setVisibility(View.INVISIBLE);
        mDotDuration.setVisibility(View.INVISIBLE);
        tvDuration2.setVisibility(View.INVISIBLE);
        tvDuration.setVisibility(View.INVISIBLE);
        findViewById(R.id.menu_camera_control).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_flip_camera).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_more).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_filter_video).setVisibility(View.GONE);
        findViewById(R.id.view_rv_filter_video).setVisibility(View.GONE);
    }

    /**
     * Temporary recording path, reused for each recording and also passed to SaveActivity.
     */
    private String recordFilename = "";
    private boolean isStop = false;
    /**
     * Blocks a second start while startRecording has not yet answered; its callback or
     * endRecording sets it back.
     */
    private boolean isValid = true;

    /**
     * Start recording
     */
    private void recordVideo() {
        // Starts a recording to the temp file and resets the duration display. The first tick is
        // scheduled only once the camera confirms the start.
        if (!isValid) {
            return;
        }
        isValid = false;
        setStatesMenuVideoRecord();
        setStatesUiWideCam(false);

        tvDuration.setText("00:00");
        tvDuration2.setText("00:00");
        mProgressDuration.setProgress(0);
        if (!mCamera.isRecording()) {
            recordFilename = ImageUtil.getPathTemp(this) + "/temp.mp4";
            final File videoFile = new File(recordFilename);
            // The same temp path is used every time, so any old file is removed first.
            if (videoFile.exists()) {
                videoFile.delete();
            }

            // The toast and the first tick are posted to the main thread from inside the callback.
            mCamera.startRecording(recordFilename, mOrientation, result -> {
                if (result) {
                    mRecordTime = 0;
                    runOnUiThread(() -> {
                        Toast.makeText(CameraActivity2.this, R.string.start_recording, Toast.LENGTH_SHORT).show();
                        mHandlerRecord.postDelayed(mRecordRunnable, 1000);
                    });
                }
                // Reset whether or not the start worked, so a failed start can be tried again.
                isValid = true;
            });
        }
    }

    private boolean isStopVideoRecord = false;

    /**
     * Stop Record Video
     */
    private void stopVideoRecord(boolean isDestroy) {
        // Stops the tick timer first so mRecordTime holds the final length, then ends the
        // recording; all later steps run in the end callback, on the main thread. isDestroy true
        // marks a call from onStop, which leaves SaveActivity to onResume.
        if (mCamera.isRecording()) {
            mHandlerRecord.removeCallbacks(mRecordRunnable);
            mCamera.endRecording(() -> {
                isValid = true;
                runOnUiThread(() -> {
                    showWideCam();
                    setStatesMenuVideoStop();
                    boolean isEnable = PrefUtils.getBoolean(this, KeyConst.KEY_AUTO_SAVE, false);
                    if (isEnable) {
                        File input = new File(recordFilename);
                        DateFormat df = new DateFormat();
                        File output = new File(ImageUtil.getPath(this), df.format("yyyy-MM-dd_HH-mm-ss", new Date()) + ".mp4");
                        boolean isMove;
                        Uri uri = null;
                        // Above API level Q, the file is copied to a new content URI made through
                        // the content resolver under the app's relative path, and the temp file is
                        // deleted after a good copy. Older levels rename the file into place.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            String relativePath = ImageUtil.getRelativePath(this);
                            uri = ImageUtil.createVideoUriFromContentResolver(getApplicationContext(), output, relativePath, "video/*");
                            isMove = ImageUtil.copyFile(getApplicationContext(), uri, input);
                            if (isMove) {
                                if (input.exists()) {
                                    input.delete();
                                }
                                ImageUtil.updateFileContent(this, output.getAbsolutePath(), uri);
                            }
                        } else {
                            isMove = ImageUtil.renameFile(getApplicationContext(), input, output);
                        }

                        if (isMove) {
                            Toast.makeText(CameraActivity2.this, R.string.save_image_success, Toast.LENGTH_SHORT).show();
                            StudioModel studioModel = new StudioModel();
                            studioModel.setName(output.getName());
                            studioModel.setPath(output.getPath());
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && uri != null) {
                                studioModel.setUri(uri.toString());
                            }
                            studioModel.setTimeAdd(System.currentTimeMillis());
                            studioModel.setDuration(mRecordTime);
                            studioModel.setVideo(true);

                            // mRecordTime counts seconds and the provider entry takes
                            // milliseconds, so 75 s becomes 75000.
                            ContentProviderUtils.addVideo(this, output.getPath(), Statistic.DES, mRecordTime * 1000);
                            RealmDAO.addStudio(studioModel, this);
                            updateStudioMain();
                            loadGallery();
                            // Delayed by 300 ms, and skipped if the activity has been destroyed by
                            // then.
                            new Handler().postDelayed(() -> {
                                if (!isDestroyed()) {
                                    GalleryAnimation.performAnimation(this, viewCamera, ivThumbnail, output.getPath());
                                }
                            }, 300);

                            final Bundle bundle = new Bundle();
                            bundle.putString("position", mPositionCurrentFilter + "");
                            FirebaseHelper.logEvent("video_record_filter", bundle);

                            final Bundle bundle2 = new Bundle();
                            bundle2.putString("position", mPositionCurrentEffect + "");
                            FirebaseHelper.logEvent("video_record_effect", bundle2);
                        } else {
                            Toast.makeText(CameraActivity2.this, R.string.save_image_failed, Toast.LENGTH_SHORT).show();
                            FirebaseHelper.logEvent("camera2_save_video_fail");
                        }
                    } else {
                        if (!isDestroy) {
                            Intent intent = new Intent(this, SaveActivity.class);
                            intent.putExtra("key_type", Statistic.TYPE_SAVE_VIDEO);
                            intent.putExtra("key_path_video", recordFilename);
                            intent.putExtra("key_duration", mRecordTime);
                            startActivityForResult(intent, REQUEST_CODE_SAVE);
                        }
                    }
                });
            });
            // Stops the blinking dots right away, before the end callback runs.
            mDotDuration.clearAnimation();
            mDotDuration2.clearAnimation();
        }
    }


    /**
     * click Flash
     */
    private void clickFlash() {
        // Cycles the stored flash mode off, on, auto, off. An unrecognised stored value is written
        // back unchanged.
        int flash = PrefUtils.getInt(this, KeyConst.KEY_FLASH, Statistic.TYPE_FLASH_OFF);
        switch (flash) {
            case Statistic.TYPE_FLASH_OFF:
                flash = Statistic.TYPE_FLASH_ON;
                break;
            case Statistic.TYPE_FLASH_ON:
                flash = Statistic.TYPE_FLASH_AUTO;
                break;
            case Statistic.TYPE_FLASH_AUTO:
                flash = Statistic.TYPE_FLASH_OFF;
                break;
        }
        PrefUtils.putInt(this, KeyConst.KEY_FLASH, flash);
        setStatesFlash();
    }

    /**
     * click Timer
     */
    private void clickTimer() {
        // Cycles TYPE_TIMER_OFF, _3, _7, _10 and back to off; the stored value is later used
        // directly as the countdown start.
        int timer = PrefUtils.getInt(this, KeyConst.KEY_TIMER, Statistic.TYPE_TIMER_OFF);
        switch (timer) {
            case Statistic.TYPE_TIMER_OFF:
                timer = Statistic.TYPE_TIMER_3;
                break;
            case Statistic.TYPE_TIMER_3:
                timer = Statistic.TYPE_TIMER_7;
                break;
            case Statistic.TYPE_TIMER_7:
                timer = Statistic.TYPE_TIMER_10;
                break;
            case Statistic.TYPE_TIMER_10:
                timer = Statistic.TYPE_TIMER_OFF;
                break;
        }
        PrefUtils.putInt(this, KeyConst.KEY_TIMER, timer);
        setStatesTimer();
    }


    /**
     * Set states timer view
     */
    private void setStatesTimer() {
        // Shows the stored timer on the icon; the label is dimmed only when the timer is off.
        int timer = PrefUtils.getInt(this, KeyConst.KEY_TIMER, Statistic.TYPE_TIMER_OFF);
        switch (timer) {
            case Statistic.TYPE_TIMER_OFF:
                ivTimer.setImageResource(R.drawable.ic_clock_off);
                tvTimer.setAlpha(0.5f);
                break;
            case Statistic.TYPE_TIMER_3:
                ivTimer.setImageResource(R.drawable.ic_timer_3);
                tvTimer.setAlpha(1f);
                break;
            case Statistic.TYPE_TIMER_7:
                ivTimer.setImageResource(R.drawable.ic_timer_7);
                tvTimer.setAlpha(1f);
                break;
            case Statistic.TYPE_TIMER_10:
                ivTimer.setImageResource(R.drawable.ic_timer_10);
                tvTimer.setAlpha(1f);
                break;
        }
    }


    /**
     * Applies the stored flash mode to both the icon and the camera. onCameraStarted also calls
     * this, and it posts its own view work to the main thread, so view updates here go through
     * runOnUiThread. Without a flash unit, only the icon is set to off.
     */
    private void setStatesFlash() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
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
                mCamera.setFlashLightMode(CameraHandler.FlashMode.OFF);
                break;
            case Statistic.TYPE_FLASH_ON:
                runOnUiThread(() -> {
                    ivFlash.setImageResource(R.drawable.ic_flash_on);
                    tvFlash.setAlpha(1f);
                    mCamera.setFlashLightMode(CameraHandler.FlashMode.ON);
                });
                break;
            case Statistic.TYPE_FLASH_AUTO:
                runOnUiThread(() -> {
                    ivFlash.setImageResource(R.drawable.ic_flash_auto);
                    tvFlash.setAlpha(1f);
                });
                mCamera.setFlashLightMode(CameraHandler.FlashMode.AUTO);
                break;
        }
        // When isCameraBackForward() is false, the brightness and zoom ranges are refreshed too.
        if (!mCamera.isCameraBackForward()) {
            getMaxValueBrightness();
        }
    }

    /**
     * Advances the stored ratio to the next entry in RatioHelper's list, wrapping back to the
     * first: with three ratios and the current one at index 2, it picks index 0. If the stored
     * ratio is not in the list, it picks index 1, or 0 for a one-item list.
     */
    private void clickRatio() {
        if (RatioHelper.getInstance().mRatioList == null) {
            return;
        }
        int position = 0;
        int ratio = PrefUtils.getInt(this, KeyConst.KEY_RATIO, Statistic.RATIO_3_4);
        for (int i = 0; i < RatioHelper.getInstance().mRatioList.size(); i++) {
            if (RatioHelper.getInstance().mRatioList.get(i).getTypeRatio() == ratio) {
                position = i;
            }
        }
        position++;
        // From here on, ratio holds a list index rather than a ratio.
        ratio = position < RatioHelper.getInstance().mRatioList.size() ? position : 0;
        PrefUtils.putInt(this, KeyConst.KEY_RATIO, RatioHelper.getInstance().mRatioList.get(ratio).getTypeRatio());
        setStatesRatio();
    }

    /**
     * Lays out the phone preview for a ratio. 1:1 and 3:4 use a box four thirds of the screen
     * width tall, and 1:1 also covers the top and bottom with overlay strips: a 1080 width gives
     * 1440, with two 180 strips leaving a 1080 square. Full uses the whole screen height and light
     * controls.
     */
    private void setWidthHeightRatio(int ratio) {
        int widthCamera = ScreenUtil.getScreenWidth(this);
        int heightCamera = 0;
        ConstraintLayout.LayoutParams parameters = (ConstraintLayout.LayoutParams) viewCameraOverlay.getLayoutParams();
        parameters.width = ViewGroup.LayoutParams.MATCH_PARENT;
        switch (ratio) {
            case Statistic.RATIO_1_1:
                //1:1
                heightCamera = (widthCamera * 4) / 3;
                updateColorMenuControl(true);
                animationResizeView((heightCamera - widthCamera) / 2);
                break;
            case Statistic.RATIO_3_4:
                //4:3
                heightCamera = (widthCamera * 4) / 3;
                updateColorMenuControl(true);
                animationResizeView(0);
                break;
            case Statistic.RATIO_9_16:
                //Full
                heightCamera = ScreenUtil.getScreenHeight(this);
                updateColorMenuControl(false);
                break;
            default:
                break;
        }
        // Animates over 400 ms. The listener applies the recording size, the aspect and the new
        // layout size when the animation starts, and refreshes the wide lens buttons when it ends.
        ResizeAnimation resizeAnimation = new ResizeAnimation(viewCameraOverlay, heightCamera, parameters.height);
        resizeAnimation.setDuration(400);
        int finalHeightCamera = heightCamera;
        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (ratio == Statistic.RATIO_1_1) {
                    //1:1
                    mCamera.presetRecordingSize(WIDTH_RESOLUTION, HEIGHT_RESOLUTION);
                    mCamera.setAspectRatio(3, 4);
                } else if (ratio == Statistic.RATIO_3_4) {
                    //4:3
                    mCamera.presetRecordingSize(WIDTH_RESOLUTION, HEIGHT_RESOLUTION);
                    mCamera.setAspectRatio(3, 4);
                } else {
                    //Full
                    mCamera.presetRecordingSize(MAX_WIDTH_HEIGHT * 3 / 4, MAX_WIDTH_HEIGHT);
                    // Full screen records at 1440x1920 and sets the preview aspect to the screen's
                    // own width and height.
                    mCamera.setAspectRatio(widthCamera, finalHeightCamera);
                }
                ConstraintLayout.LayoutParams parameters2 = (ConstraintLayout.LayoutParams) viewCamera.getLayoutParams();
                parameters2.width = ViewGroup.LayoutParams.MATCH_PARENT;
                parameters2.height = finalHeightCamera;
                viewCamera.requestLayout();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showWideCam();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        viewCamera.startAnimation(resizeAnimation);
    }

    /**
     * Sets the window to full brightness when isMax is true or the max-brightness preference is
     * on, which it is by default. Otherwise the system brightness applies.
     */
    public void setBrightnessForCamera(boolean isMax) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        final WindowManager.LayoutParams params = getWindow().getAttributes();
        if (isMax || sharedPreferences.getBoolean("preference_max_brightness", true)) {
            params.screenBrightness = 1f;
        } else {
            params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        runOnUiThread(() -> getWindow().setAttributes(params));
    }

    /**
     * Tablet version: the height is what remains of the screen after the two menus, and the width
     * follows from it. 1:1 and 3:4 use three quarters of that height, and full uses the screen
     * width: a 2000 tall screen with 400 of menus gives 1600 by 1200.
     */
    private void setWidthHeightRatioTablet(int ratio) {
        int widthCamera = 0;
        int heightCamera = 0;
        if (findViewById(R.id.menu_camera_control) != null && findViewById(R.id.menu_toolbar2) != null) {
            heightCamera = ScreenUtil.getScreenHeight(this) - findViewById(R.id.menu_camera_control).getHeight() - findViewById(R.id.menu_toolbar2).getHeight();
        }
        ConstraintLayout.LayoutParams parameters = (ConstraintLayout.LayoutParams) viewCameraOverlay.getLayoutParams();
        switch (ratio) {
            case Statistic.RATIO_1_1:
                //1:1
                widthCamera = heightCamera * 3 / 4;
                updateColorMenuControl(true);
                animationResizeView((heightCamera - widthCamera) / 2);
                break;
            case Statistic.RATIO_3_4:
                //4:3
                widthCamera = heightCamera * 3 / 4;
                updateColorMenuControl(true);
                animationResizeView(0);
                break;
            case Statistic.RATIO_9_16:
                //Full
                widthCamera = ScreenUtil.getScreenWidth(this);
                updateColorMenuControl(false);
                break;
            default:
                break;
        }
        parameters.width = widthCamera;
        final int finalWidth = widthCamera;
        ResizeAnimation resizeAnimation = new ResizeAnimation(viewCamera, heightCamera, parameters.height);
        resizeAnimation.setDuration(400);
        int finalHeightCamera = heightCamera;
        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (ratio == Statistic.RATIO_1_1) {
                    //1:1
                    mCamera.presetRecordingSize(WIDTH_RESOLUTION, HEIGHT_RESOLUTION);
                    mCamera.setAspectRatio(3, 4);
                } else if (ratio == Statistic.RATIO_3_4) {
                    //4:3
                    mCamera.presetRecordingSize(WIDTH_RESOLUTION, HEIGHT_RESOLUTION);
                    mCamera.setAspectRatio(3, 4);
                } else {
                    //Full
                    mCamera.presetRecordingSize(MAX_WIDTH_HEIGHT * 3 / 4, MAX_WIDTH_HEIGHT);
                    mCamera.setAspectRatio(finalWidth, finalHeightCamera);
                }
                ConstraintLayout.LayoutParams parameters2 = (ConstraintLayout.LayoutParams) viewCamera.getLayoutParams();
                parameters2.width = finalWidth;
                parameters2.height = finalHeightCamera;
                viewCamera.requestLayout();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showWideCam();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        viewCamera.startAnimation(resizeAnimation);
    }

    /**
     * Animates the top and bottom overlays of the preview to the same height over 400 ms; a value
     * of 0 also hides the top overlay at the end.
     */
    private void animationResizeView(int value) {
        mOverlayTop.clearAnimation();
        mOverlayBottom.clearAnimation();
        ConstraintLayout.LayoutParams parameters = (ConstraintLayout.LayoutParams) mOverlayTop.getLayoutParams();
        ResizeAnimation resizeAnimation = new ResizeAnimation(mOverlayTop, value, parameters.height);
        resizeAnimation.setDuration(400);
        resizeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (value == 0) {
                    mOverlayTop.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mOverlayTop.startAnimation(resizeAnimation);

        ConstraintLayout.LayoutParams parameters2 = (ConstraintLayout.LayoutParams) mOverlayBottom.getLayoutParams();
        ResizeAnimation resizeAnimation2 = new ResizeAnimation(mOverlayBottom, value, parameters2.height);
        resizeAnimation2.setDuration(400);
        mOverlayBottom.startAnimation(resizeAnimation2);
    }

    /**
     * Letterboxed ratios get dark labels and plain icons; full screen gets white labels with a 2
     * px shadow and bordered icons.
     */
    private void updateColorMenuControl(boolean isBlack) {
        int textColor;
        if (isBlack) {
            textColor = R.color.colorBlack;
            bgBtn.setBackgroundResource(R.drawable.bg_btn_grey);
            circleCamera.setBackgroundResource(R.drawable.circle_black);
            tvPhoto.setAlpha(0.2f);
            tvVideo.setAlpha(0.2f);
            ivEffect.setImageResource(R.drawable.ic_effect);
            ivHome.setImageResource(R.drawable.ic_home);
            ivFilter.setImageResource(R.drawable.ic_filter);

            // Title Alpha
            tvEdit.setShadowLayer(0, 0, 0, android.R.color.transparent);
            tvEffect.setShadowLayer(0, 0, 0, android.R.color.transparent);
            tvFilter.setShadowLayer(0, 0, 0, android.R.color.transparent);
            tvHome.setShadowLayer(0, 0, 0, android.R.color.transparent);
            tvVideo.setShadowLayer(0, 0, 0, android.R.color.transparent);
        } else {
            circleCamera.setBackgroundResource(R.drawable.ic_btn_cap);
            bgBtn.setBackgroundResource(R.drawable.bg_btn_black10);
            textColor = R.color.colorWhite;
            tvPhoto.setAlpha(1f);
            tvVideo.setAlpha(1f);
            ivEffect.setImageResource(R.drawable.ic_effect_border);
            ivHome.setImageResource(R.drawable.ic_home_border);
            ivFilter.setImageResource(R.drawable.ic_filter_border);

            //Shadow
            float radius = 2;
            tvEdit.setShadowLayer(radius, radius, radius, R.color.colorBlack);
            tvEffect.setShadowLayer(radius, radius, radius, R.color.colorBlack);
            tvFilter.setShadowLayer(radius, radius, radius, R.color.colorBlack);
            tvHome.setShadowLayer(radius, radius, radius, R.color.colorBlack);
            tvVideo.setShadowLayer(radius, radius, radius, R.color.colorBlack);
        }
        tvPhoto.setTextColor(ContextCompat.getColor(this, textColor));
        tvVideo.setTextColor(ContextCompat.getColor(this, textColor));
        tvEdit.setTextColor(ContextCompat.getColor(this, textColor));
        tvEffect.setTextColor(ContextCompat.getColor(this, textColor));
        tvFilter.setTextColor(ContextCompat.getColor(this, textColor));
        tvHome.setTextColor(ContextCompat.getColor(this, textColor));
        // Home stays hidden when the app starts in the camera, even after a restyle.
        if (PrefUtils.getBoolean(this, KeyConst.KEY_SETTING_START_APP, false)) {
            ivHome.setVisibility(View.GONE);
            tvHome.setVisibility(View.GONE);
        }
    }

    /**
     * Required by the surface's create callback; there is nothing to do here.
     */
    @Override
    public void createOver() {
    }


    /**
     * Maps the stored resolution setting to a 3:4 video size: 720x960, 1080x1440 or 1440x1920. Any
     * other value leaves the current preset untouched.
     */
    private void setVideoResolution() {
        int videoResolution = PrefUtils.getInt(this, KeyConst.KEY_SETTING_VIDEO_RESOLUTION, Statistic.VIDEO_RESOLUTION_720);

        switch (videoResolution) {
            case Statistic.VIDEO_RESOLUTION_720:
                mCamera.presetVideoSize(720, 960);

                break;
            case Statistic.VIDEO_RESOLUTION_1080:
                mCamera.presetVideoSize(1080, 1440);
                break;
            case Statistic.VIDEO_RESOLUTION_2K:
                mCamera.presetVideoSize(1440, 1920);
                break;
        }
    }

    /**
     * Sets the ratio icon and icon style from the stored ratio and lays out the preview for it on
     * a phone or a tablet. The top overlay is shown for 1:1 and hidden for full screen.
     */
    private void setStatesRatio() {
        int ratio = PrefUtils.getInt(this, KeyConst.KEY_RATIO, Statistic.RATIO_3_4);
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
                ivMore.setImageResource(R.drawable.ic_more_border);
                ivFlipCamera.setImageResource(R.drawable.ic_flip_camera_border);
                if (ScreenUtil.isDeviceTablet(this)) {
                    setWidthHeightRatioTablet(Statistic.RATIO_3_4);
                } else {
                    setWidthHeightRatio(Statistic.RATIO_3_4);
                }
                break;
            case Statistic.RATIO_9_16:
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

    /**
     * isAddSeekBar false hides every seek bar control. Otherwise the room below the preview is the
     * screen height minus the preview height, plus the bottom overlay for ratio 1 because that
     * strip covers the preview. If this is less than the bottom menu height, the second set of
     * controls is used. isShow false then hides the seek bars and reset buttons but keeps the
     * original button.
     */
    @Override
    public void setStatesMenuSeekBar(boolean isAddSeekBar, boolean isShow) {
        if (!isAddSeekBar) {
            seekbarEffect1.setVisibility(View.GONE);
            seekbarEffect2.setVisibility(View.GONE);
            findViewById(R.id.iv_reset_1).setVisibility(View.GONE);
            findViewById(R.id.iv_reset_2).setVisibility(View.GONE);
            findViewById(R.id.iv_original_parent_1).setVisibility(View.GONE);
            findViewById(R.id.iv_original_parent_2).setVisibility(View.GONE);
            return;
        }
        int heightCamera = mCamera.getHeight();
        int heightScreen = ScreenUtil.getScreenHeight(this);
        int heightMenuFilter = findViewById(R.id.container_menu_filter).getHeight();
        int heightOverlayTop = mOverlayTop.getHeight();
        int heightOverlayBottom = mOverlayBottom.getHeight();

        int ratio = PrefUtils.getInt(this, KeyConst.KEY_RATIO, Statistic.RATIO_3_4);
        int distanceMenuSeekbarToMenuFilter = 0;
        switch (ratio) {
            case Statistic.RATIO_1_1:
                //1:1
                distanceMenuSeekbarToMenuFilter = heightScreen - heightCamera + heightOverlayBottom;
                // For 1:1 the bottom strip covers part of the preview, so its height counts as
                // free room: a 1920 screen with a 1440 preview and a 180 strip leaves 660.
                break;
            case Statistic.RATIO_3_4:
                //4:3
                //Full
            case Statistic.RATIO_9_16:
                distanceMenuSeekbarToMenuFilter = heightScreen - heightCamera;
                break;
            default:
                break;
        }
        // There is too little room for the first set, so the second set of controls is used
        // instead.
        if (distanceMenuSeekbarToMenuFilter < heightMenuFilter) {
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
        if (!isShow) {
            seekbarEffect1.setVisibility(View.GONE);
            seekbarEffect2.setVisibility(View.GONE);
            findViewById(R.id.iv_reset_1).setVisibility(View.GONE);
            findViewById(R.id.iv_reset_2).setVisibility(View.GONE);
        }
    }

    /**
     * showWideCam fills these with lens ids of one facing, and the wide buttons cycle through
     * them.
     */
    private List<String> mBackCameraIds = new ArrayList<>();
    private List<String> mFrontCameraIds = new ArrayList<>();

    /**
     * With more than two cameras, shows the wide buttons unless recording, and collects lens ids
     * by facing: front-facing ids when isCameraBackForward() is true, back-facing ids when it is
     * false. With two cameras or fewer, the wide buttons stay hidden.
     */
    private void showWideCam() {
        if (CameraInstance2.getInstance() == null) {
            return;
        }
        if (CameraInstance2.getInstance().getNumberOfCameras() > 2) {
            if (mCamera.isCameraBackForward()) {
                // Only the list that is about to be rebuilt is cleared; the other keeps its ids.
                mFrontCameraIds.clear();
            } else {
                mBackCameraIds.clear();
            }
            if (!mCamera.isRecording()) {
                setStatesUiWideCam(true);
            }
            for (String id : CameraInstance2.getInstance().getIdCamList()) {
                CameraCharacteristics characteristics = null;
                try {
                    characteristics = ((CameraManager) getSystemService(CAMERA_SERVICE)).getCameraCharacteristics(id);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                if (mCamera.isCameraBackForward()) {
                    if (Integer.valueOf(CameraCharacteristics.LENS_FACING_FRONT).equals(characteristics.get(CameraCharacteristics.LENS_FACING))) {
                        mFrontCameraIds.add(id);
                        continue;
                    }
                } else {
                    if (Integer.valueOf(CameraCharacteristics.LENS_FACING_BACK).equals(characteristics.get(CameraCharacteristics.LENS_FACING))) {
                        mBackCameraIds.add(id);
                    }
                }
            }
        } else {
            setStatesUiWideCam(false);
        }
    }

    /**
     * Either hides all four wide buttons, or shows one pair, chosen by the same room test as
     * setStatesMenuSeekBar, and refreshes their icons.
     */
    private void setStatesUiWideCam(boolean show) {
        if (!show) {
            ivWideCameraOff2.setVisibility(View.GONE);
            ivWideCameraOn2.setVisibility(View.GONE);
            ivWideCameraOff.setVisibility(View.GONE);
            ivWideCameraOn.setVisibility(View.GONE);
            return;
        } else {
            int heightCamera = mCamera.getHeight();
            int heightMenuFilter = findViewById(R.id.container_menu_filter).getHeight();
            int heightScreen = ScreenUtil.getScreenHeight(this);
            int heightOverlayBottom = mOverlayBottom.getHeight();
            int ratio = PrefUtils.getInt(this, KeyConst.KEY_RATIO, Statistic.RATIO_3_4);
            int distanceMenuSeekbarToMenuFilter = 0;
            switch (ratio) {
                case Statistic.RATIO_1_1:
                    //1:1
                    distanceMenuSeekbarToMenuFilter = heightScreen - heightCamera + heightOverlayBottom;
                    break;
                case Statistic.RATIO_3_4:
                    //4:3
                    //Full
                case Statistic.RATIO_9_16:
                    distanceMenuSeekbarToMenuFilter = heightScreen - heightCamera;
                    break;
                default:
                    break;
            }
            if (distanceMenuSeekbarToMenuFilter < heightMenuFilter) {
                ivWideCameraOff2.setVisibility(View.VISIBLE);
                ivWideCameraOn2.setVisibility(View.VISIBLE);
                ivWideCameraOff.setVisibility(View.GONE);
                ivWideCameraOn.setVisibility(View.GONE);
            } else {
                ivWideCameraOff2.setVisibility(View.GONE);
                ivWideCameraOn2.setVisibility(View.GONE);
                ivWideCameraOff.setVisibility(View.VISIBLE);
                ivWideCameraOn.setVisibility(View.VISIBLE);
            }
            setIconStatesUiWide();
        }
    }

    /**
     * Picks selected and unselected icons from isWideOff, in the front or back style depending on
     * isCameraBackForward().
     */
    private void setIconStatesUiWide() {
        boolean isBackCam = mCamera.isCameraBackForward();
        if (isWideOff) {
            ivWideCameraOff.setImageResource(isBackCam ? R.drawable.ic_wide_front_off_sl : R.drawable.ic_wide_back_off_sl);
            ivWideCameraOn.setImageResource(isBackCam ? R.drawable.ic_wide_front_on_un : R.drawable.ic_wide_back_on_un);
            ivWideCameraOff2.setImageResource(isBackCam ? R.drawable.ic_wide_front_off_sl : R.drawable.ic_wide_back_off_sl);
            ivWideCameraOn2.setImageResource(isBackCam ? R.drawable.ic_wide_front_on_un : R.drawable.ic_wide_back_on_un);
        } else {
            ivWideCameraOff.setImageResource(isBackCam ? R.drawable.ic_wide_front_off_un : R.drawable.ic_wide_back_off_un);
            ivWideCameraOn.setImageResource(isBackCam ? R.drawable.ic_wide_front_on_sl : R.drawable.ic_wide_back_on_sl);
            ivWideCameraOff2.setImageResource(isBackCam ? R.drawable.ic_wide_front_off_un : R.drawable.ic_wide_back_off_un);
            ivWideCameraOn2.setImageResource(isBackCam ? R.drawable.ic_wide_front_on_sl : R.drawable.ic_wide_back_on_sl);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored while a photo is being processed.
        if (isSaving) {
            return;
        }
        // Any click cancels a running self-timer.
        if (mHandlerCountDown != null && mCountDownRunnable != null) {
            mHandlerCountDown.removeCallbacks(mCountDownRunnable);
            mTimeCountDown = 0;
        }
        // The settings menu closes on any click except those on its own buttons.
        if (v.getId() != R.id.iv_more && v.getId() != R.id.switch_auto && v.getId() != R.id.btn_flash && v.getId() != R.id.btn_timer && v.getId() != R.id.btn_grid) {
            findViewById(R.id.menu_setting_camera).setVisibility(View.GONE);
        }
        // Any open menu fragment is popped, except for the effect button and the reset buttons,
        // which act on the effect menu.
        if (v.getId() != R.id.iv_effect && v.getId() != R.id.iv_reset_1 && v.getId() != R.id.iv_reset_2) {
            getSupportFragmentManager().popBackStack();
        }
        switch (v.getId()) {
            case R.id.tv_video:
                selectVideo();
                FirebaseHelper.logEvent("camera2_video_click");
                break;

            case R.id.tv_photo:
                selectCamera();
                FirebaseHelper.logEvent("camera2_photo_click");
                break;

            case R.id.btn_camera:
                // The stored timer value becomes the countdown start, and the first tick is posted
                // at once.
                int timeCountDown = PrefUtils.getInt(this, KeyConst.KEY_TIMER, Statistic.TYPE_TIMER_OFF);
                if (timeCountDown == Statistic.TYPE_TIMER_OFF) {
                    if (!isSelectCamera) {
                        recordVideo();
                    } else {
                        takePicture();
                    }
                } else {
                    mTimeCountDown = timeCountDown;
                    if (mHandlerCountDown != null && mCountDownRunnable != null) {
                        mHandlerCountDown.removeCallbacks(mCountDownRunnable);
                    }
                    mHandlerCountDown.postDelayed(mCountDownRunnable, 1);
                }
                FirebaseHelper.logEvent("camera2_capture_click");
                break;
            case R.id.iv_more:
                if (findViewById(R.id.menu_setting_camera).getVisibility() != View.VISIBLE) {
                    findViewById(R.id.menu_setting_camera).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.menu_setting_camera).setVisibility(View.GONE);
                }
                break;
            case R.id.iv_effect:
                setStatesUiWideCam(false);
                isFilter = false;
                // Puts the seek bars back on the last chosen effect, so its intensity is what they
                // edit.
                if (effectConfigCurrent != null) {
                    seekbarEffect1.setProgress(effectConfigCurrent.intensive);
                    seekbarEffect2.setProgress(effectConfigCurrent.intensive);
                    filterConfigCurrent = effectConfigCurrent;
                }
                addFragment2(MenuEffectFragment.newInstance(this, this, mEffectPositionConfigs, mPositionCurrentEffect), R.id.container_menu_filter, MenuEffectFragment.class.getSimpleName());
                FirebaseHelper.logEvent("camera2_effect_click");
                break;
            case R.id.iv_filter:
                setStatesUiWideCam(false);
                isFilter = true;
                addFragment2(MenuFilterFragment.newInstance(this, mPositionCurrentFilter), R.id.container_menu_filter, MenuFilterFragment.class.getSimpleName());
                FirebaseHelper.logEvent("camera2_filter click");
                break;
            case R.id.iv_home:
                // Handles the full-screen ad only when no fragment is stacked, and then leaves.
                if (getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                    if (PrefUtils.getBoolean(this, KeyConst.KEY_SETTING_START_APP, false)) {
                        AdmobFull.destroy();
                    } else {
                        AdmobFull.show(RemoteConfigUtil.getTimeToShowFullAd());
                    }
                }
                finish();
                FirebaseHelper.logEvent("camera2_home_click");
                break;
            case R.id.iv_thumbnail:
                mDialogGallery = null;
                mDialogGallery = new DialogGallery();
                mDialogGallery.show(getSupportFragmentManager(), DialogGallery.class.getSimpleName());
                FirebaseHelper.logEvent("camera2_show_gallery_click");
                break;
            case R.id.btn_flash:
                clickFlash();
                FirebaseHelper.logEvent("camera2_flash_click");
                break;
            case R.id.btn_timer:
                clickTimer();
                FirebaseHelper.logEvent("camera2_timer_click");
                break;
            case R.id.btn_setting:
                SettingFragment settingFragment = SettingFragment.newInstance();
                settingFragment.setOnSettingListener(this);
                addFragment(settingFragment, R.id.container_camera_edit, SettingFragment.class.getSimpleName());
                // Opening settings also asks for a full-screen ad, using the remote-config time.
                AdmobFull.show(RemoteConfigUtil.getTimeToShowFullAd());
                break;
            case R.id.btn_grid:
                boolean isGrid = !PrefUtils.getBoolean(this, KeyConst.KEY_GRID, false);
                PrefUtils.putBoolean(this, KeyConst.KEY_GRID, isGrid);
                ivGrid.setAlpha(isGrid ? 1f : 0.5f);
                tvGrid.setAlpha(isGrid ? 1f : 0.5f);
                findViewById(R.id.grid_overlay).setVisibility(isGrid ? View.VISIBLE : View.INVISIBLE);
                FirebaseHelper.logEvent("camera2_grid_video_click");
                break;
            case R.id.iv_ratio:
                clickRatio();
                FirebaseHelper.logEvent("camera2_ratio_click");
                break;
            case R.id.iv_flip_camera:
                // A new lens starts on its default, so the wide state is reset.
                isWideOff = true;
                switchCamera();
                FirebaseHelper.logEvent("camera2_switch_camera_click");
                break;
            case R.id.switch_auto:
                boolean isEnable = !PrefUtils.getBoolean(this, KeyConst.KEY_AUTO_SAVE, false);
                PrefUtils.putBoolean(this, KeyConst.KEY_AUTO_SAVE, isEnable);
                switchAuto.setImageResource(isEnable ? R.drawable.switch_on : R.drawable.switch_off);
                FirebaseHelper.logEvent("camera2_swith_auto_save_click");
                break;
            case R.id.iv_reset_1:
            case R.id.iv_reset_2:
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_menu_filter);
                if (fragment instanceof MenuEffectFragment) {
                    ((MenuEffectFragment) fragment).resetEffect();
                    clickResetEffect();
                }
                break;

            case R.id.iv_wide_camera_on:
            case R.id.iv_wide_camera_on_2:
                // Runs when the wide state is off, or when it is on and the back list does not
                // hold exactly 2 ids. The back index skips 0: with three back ids it goes 0, 1, 2,
                // then back to 1. The front index wraps to 0: with two front ids it goes 0, 1, 0.
                if (isWideOff || mBackCameraIds.size() != 2) {
                    isWideOff = false;
                    if (!mCamera.isCameraBackForward()) {
                        if (mBackCameraIds.size() >= 2) {
                            indexCamBack++;
                            if (indexCamBack % mBackCameraIds.size() == 0) {
                                indexCamBack = 1;
                            } else {
                                indexCamBack = indexCamBack % mBackCameraIds.size();
                            }
                            mCamera.wideCameraId(mBackCameraIds.get(indexCamBack), true);
                        }
                    } else {
                        if (mFrontCameraIds.size() >= 2) {
                            indexCamFront++;
                            if (indexCamFront % mFrontCameraIds.size() == 0) {
                                indexCamFront = 0;
                            } else {
                                indexCamFront = indexCamFront % mFrontCameraIds.size();
                            }
                            mCamera.wideCameraId(mFrontCameraIds.get(indexCamFront), true);

                        }
                    }
                    setIconStatesUiWide();
                }
                break;
            case R.id.iv_wide_camera_off:
            case R.id.iv_wide_camera_off_2:
                // Returns to the lens at index 0 of the list for the current facing.
                if (!isWideOff) {
                    isWideOff = true;
                    if (!mCamera.isCameraBackForward()) {
                        if (mBackCameraIds.size() > 0) {
                            indexCamBack = 0;
                            mCamera.wideCameraId(mBackCameraIds.get(indexCamBack), false);
                        }
                    } else {
                        if (mFrontCameraIds.size() > 0) {
                            indexCamFront = 0;
                            mCamera.wideCameraId(mFrontCameraIds.get(indexCamFront), false);
                        }
                    }
                    setIconStatesUiWide();
                }
                break;
            // Closes the video filter strip; the ad button returns after 20 seconds unless it has
            // been hidden for good.
            case R.id.menu_video_control:
            case R.id.view_rv_filter_video:
                findViewById(R.id.view_rv_filter_video).setVisibility(View.GONE);
                findViewById(R.id.iv_filter_video).setVisibility(View.VISIBLE);
                setStatesMenuVideoRecord();
                if (!isGoneIvAd) {
                    ivAds.postDelayed(() -> ivAds.setVisibility(View.VISIBLE), 20000);
                }
                break;
            // Opens the video filter strip, hides the duration labels and the ad button, and
            // rebuilds the strip's adapter.
            case R.id.iv_filter_video:
                findViewById(R.id.view_rv_filter_video).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_filter_video).setVisibility(View.GONE);
                mDotDuration.clearAnimation();
                mDotDuration2.clearAnimation();
                mDotDuration2.setVisibility(View.INVISIBLE);
                tvDuration2.setVisibility(View.INVISIBLE);
                mDotDuration.setVisibility(View.INVISIBLE);
                tvDuration.setVisibility(View.INVISIBLE);
                initRvFilterVideo();
                ivAds.setVisibility(View.GONE);
                break;
            case R.id.progress_duration:
                // Tapping the progress bar stops the recording.
                stopVideoRecord(false);
                break;
            case R.id.iv_ads:
                // Shows the ad, hides the button and brings it back after 20 seconds; onAdLoaded
                // reads lastTimeShowFullAd to keep the same gap.
                AdmobFull.show();
                ivAds.setVisibility(View.GONE);
                ivAds.postDelayed(() -> ivAds.setVisibility(View.VISIBLE), 20000);
                lastTimeShowFullAd = System.currentTimeMillis();
                break;
        }
    }

    /**
     * Shutter from the effect menu, with the same timer and mode handling as the main shutter
     * button.
     */
    @Override
    public void captureEffect() {
        int timeCountDown = PrefUtils.getInt(this, KeyConst.KEY_TIMER, Statistic.TYPE_TIMER_OFF);
        if (timeCountDown == Statistic.TYPE_TIMER_OFF) {
            if (!isSelectCamera) {
                recordVideo();
            } else {
                takePicture();
            }
        } else {
            mTimeCountDown = timeCountDown;
            if (mHandlerCountDown != null && mCountDownRunnable != null) {
                mHandlerCountDown.removeCallbacks(mCountDownRunnable);
            }
            mHandlerCountDown.postDelayed(mCountDownRunnable, 1);
        }
    }

    /**
     * Shutter from the filter menu, handled the same way as captureEffect.
     */
    @Override
    public void captureFilter() {
        int timeCountDown = PrefUtils.getInt(this, KeyConst.KEY_TIMER, Statistic.TYPE_TIMER_OFF);
        if (timeCountDown == Statistic.TYPE_TIMER_OFF) {
            if (!isSelectCamera) {
                recordVideo();
            } else {
                takePicture();
            }
        } else {
            mTimeCountDown = timeCountDown;
            if (mHandlerCountDown != null && mCountDownRunnable != null) {
                mHandlerCountDown.removeCallbacks(mCountDownRunnable);
            }
            mHandlerCountDown.postDelayed(mCountDownRunnable, 1);
        }
    }

    /**
     * Stores the picked filter in the FILTER stage with its intensity and applies the chain. The
     * seek bar area is laid out, but the bars themselves stay hidden.
     */
    @Override
    public void itemFilterClick(int position, FilterConfig filterConfig) {
        mPositionCurrentFilter = position;
        filterConfigCurrent = filterConfig;
        seekbarEffect1.setProgress(filterConfigCurrent.intensive);
        seekbarEffect2.setProgress(filterConfigCurrent.intensive);
        mConfigList.put(filterConfigCurrent.type, String.format(Locale.US, filterConfigCurrent.config, filterConfigCurrent.intensive));
        mCamera.queueEvent(() -> applyFilter());
        setStatesMenuSeekBar(true, false);
    }

    private int indexCamFront = 0;
    private int indexCamBack = 0;

    /**
     * The thumbnail shows the first entry of GalleryUtils.allPhotoList, centre-cropped with 12 px
     * corners, and an open gallery dialog receives the new list too. An empty list leaves the
     * thumbnail as it is.
     */
    @Override
    public void onGalleryLoaded(List<GalleryModel> galleryModels) {
        if (galleryModels.size() > 0 && !isDestroyed()) {
            Glide.with(this)
                    .load(GalleryUtils.allPhotoList.get(0).realmGet$path())
                    .transform(new CenterCrop(), new RoundedCorners(12))
                    .into(ivThumbnail);
        }
        if (mDialogGallery != null && mDialogGallery.isAdded()) {
            mDialogGallery.onGalleryLoaded(galleryModels);
        }
    }

    /**
     * Empties only the stage of the given type and hides both seek bars; the other effect stages
     * are kept.
     */
    @Override
    public void defaultClick(FilterConfig config) {
        effectConfigCurrent = null;
        mConfigList.put(config.type, "");
        mCamera.queueEvent(() -> applyFilter());
        seekbarEffect1.setVisibility(View.GONE);
        seekbarEffect2.setVisibility(View.GONE);
        mPositionCurrentEffect = 0;
    }

    /**
     * Stores the picked effect in its stage and applies the chain; the seek bars show only when
     * the effect's config string has content.
     */
    @Override
    public void gradientClick(FilterConfig filterConfig, int position) {
        filterConfigCurrent = filterConfig;
        effectConfigCurrent = filterConfig;
        mPositionCurrentEffect = position;
        seekbarEffect1.setProgress(filterConfigCurrent.intensive);
        seekbarEffect2.setProgress(filterConfigCurrent.intensive);
        mConfigList.put(filterConfigCurrent.type, String.format(Locale.US, filterConfigCurrent.config, filterConfigCurrent.intensive));
        mCamera.queueEvent(() -> applyFilter());
        setStatesMenuSeekBar(true, true);
        if (filterConfigCurrent.config.equals("")) {
            setStatesMenuSeekBar(true, false);
        } else {
            setStatesMenuSeekBar(true, true);
        }
    }

    /**
     * Same flow as gradientClick, for the dust stage.
     */
    @Override
    public void dustClick(FilterConfig filterConfig, int position) {
        filterConfigCurrent = filterConfig;
        effectConfigCurrent = filterConfig;
        mPositionCurrentEffect = position;
        seekbarEffect1.setProgress(filterConfigCurrent.intensive);
        seekbarEffect2.setProgress(filterConfigCurrent.intensive);
        mConfigList.put(filterConfigCurrent.type, String.format(Locale.US, filterConfigCurrent.config, filterConfigCurrent.intensive));
        mCamera.queueEvent(() -> applyFilter());
        if (filterConfigCurrent.config.equals("")) {
            setStatesMenuSeekBar(true, false);
        } else {
            setStatesMenuSeekBar(true, true);
        }
    }

    /**
     * Same flow as gradientClick, for the light stage.
     */
    @Override
    public void lightClick(FilterConfig filterConfig, int position) {
        filterConfigCurrent = filterConfig;
        effectConfigCurrent = filterConfig;
        mPositionCurrentEffect = position;
        seekbarEffect1.setProgress(filterConfigCurrent.intensive);
        seekbarEffect2.setProgress(filterConfigCurrent.intensive);
        mConfigList.put(filterConfigCurrent.type, String.format(Locale.US, filterConfigCurrent.config, filterConfigCurrent.intensive));
        mCamera.queueEvent(() -> applyFilter());
        if (filterConfigCurrent.config.equals("")) {
            setStatesMenuSeekBar(true, false);
        } else {
            setStatesMenuSeekBar(true, true);
        }
    }

    /**
     * Same flow as gradientClick, for the mask stage.
     */
    @Override
    public void maskClick(FilterConfig filterConfig, int position) {
        filterConfigCurrent = filterConfig;
        effectConfigCurrent = filterConfig;
        mPositionCurrentEffect = position;
        seekbarEffect1.setProgress(filterConfigCurrent.intensive);
        seekbarEffect2.setProgress(filterConfigCurrent.intensive);
        mConfigList.put(filterConfigCurrent.type, String.format(Locale.US, filterConfigCurrent.config, filterConfigCurrent.intensive));
        mCamera.queueEvent(() -> applyFilter());
        if (filterConfigCurrent.config.equals("")) {
            setStatesMenuSeekBar(true, false);
        } else {
            setStatesMenuSeekBar(true, true);
        }
    }

    /**
     * Clears every effect stage, just as the reset buttons do.
     */
    @Override
    public void originalEffectClick() {
        clickResetEffect();
    }

    /**
     * Glitch configs take a fractional intensity, so the value is divided by 100: 50 gives 0.5.
     * The seek bars show only for a config with content that also has changeValue set.
     */
    @Override
    public void glitchClick(FilterConfig filterConfig, int position) {
        filterConfigCurrent = filterConfig;
        effectConfigCurrent = filterConfig;
        mPositionCurrentEffect = position;
        seekbarEffect1.setProgress(filterConfigCurrent.intensive);
        seekbarEffect2.setProgress(filterConfigCurrent.intensive);
        mConfigList.put(filterConfigCurrent.type, String.format(Locale.US, filterConfigCurrent.config, filterConfigCurrent.intensive / 100f));

        mCamera.queueEvent(() -> applyFilter());
        if (!filterConfigCurrent.config.equals("") && filterConfigCurrent.changeValue) {
            setStatesMenuSeekBar(true, true);
        } else {
            setStatesMenuSeekBar(true, false);
        }
    }

    /**
     * Empties every effect stage but keeps the FILTER stage, hides the seek bar controls and
     * applies the chain.
     */
    private void clickResetEffect() {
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
        mCamera.queueEvent(() -> applyFilter());
    }

    /**
     * Zoom and brightness react only to the user's own drags. The effect bars also react to
     * setProgress from code, so picks that move them write the stage and queue an apply a second
     * time whenever the value changes.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seek_bar_zoom:
                if (fromUser) {
                    // Inverse of the mapping in zoom: progress 150 gives a zoom of 2.5.
                    mZoomValue = (progress + 100) * 1f / 100;
                    zoom(mZoomValue, true);
                }
                break;
            case R.id.seekbar_effect_1:
            case R.id.seekbar_effect_2:
                // The new intensity is stored on the config object itself and then formatted into
                // its stage.
                if (filterConfigCurrent != null && mConfigList != null) {
                    filterConfigCurrent.intensive = progress;
                    // Glitch effects take a fractional intensity with a lower bound
                    if (filterConfigCurrent.type == FilterConfig.GLITCH) {
                        // Glitch intensity has a floor of 5, which formats as 0.05.
                        if (progress < 5) {
                            filterConfigCurrent.intensive = 5;
                        }
                        mConfigList.put(filterConfigCurrent.type, String.format(Locale.US, filterConfigCurrent.config, filterConfigCurrent.intensive / 100f));
                    } else {
                        mConfigList.put(filterConfigCurrent.type, String.format(Locale.US, filterConfigCurrent.config, filterConfigCurrent.intensive));
                    }
                    mCamera.queueEvent(() -> applyFilter());
                }
                break;
            case R.id.seek_bar_brightness:
                if (fromUser) {
                    mBrightness = progress;
                    setBrightness(false);
                }
                break;
        }
    }

    /**
     * Swaps the brightness bar's look while it is dragged; copying the old bounds keeps the new
     * drawable at the same size and position.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Rect bounds = seekBarBrightness.getProgressDrawable().getBounds();
        seekBarBrightness.setProgressDrawable(this.getResources().getDrawable((R.drawable.custom_progress_video)));
        seekBarBrightness.getProgressDrawable().setBounds(bounds);
    }

    /**
     * Restores the idle look, again keeping the same bounds.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Rect bounds = seekBarBrightness.getProgressDrawable().getBounds();
        seekBarBrightness.setProgressDrawable(this.getResources().getDrawable((R.drawable.custom_progress_video_2)));
        seekBarBrightness.getProgressDrawable().setBounds(bounds);
    }

    /**
     * Pinch state: the finger distance from the previous move and the current one, whether this
     * gesture has pinched, and the x where a one-finger touch went down.
     */
    private float rangeNew = 0, rangeOld = 0;
    private boolean isCheckZoom = false;
    private float xPoint = 0;

    /**
     * On the preview, a pinch zooms, a horizontal swipe of more than 100 px changes the filter,
     * and a tap focuses at that point and shows the brightness indicator. On the compare buttons,
     * the preview shows without the filter or effects for as long as the button is held.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        findViewById(R.id.menu_setting_camera).setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.gl_surface_view:
                // Touches on the preview are ignored during a countdown.
                if (mTimeCountDown > 0) {
                    return false;
                }
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.container_menu_filter);
                if (f instanceof MenuEffectFragment || f instanceof MenuFilterFragment) {
                    getSupportFragmentManager().popBackStack();
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (event.getPointerCount() <= 1) {
                            xPoint = event.getX();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Once two fingers have moved, the release counts as the end of a pinch,
                        // not as a swipe or a tap.
                        if (event.getPointerCount() >= 2) {
                            isCheckZoom = true;
                        }
                        float xpos1 = 0;
                        float xpos2 = 0;
                        float ypos1 = 0;
                        float ypos2 = 0;
                        for (int i = 0; i < event.getPointerCount(); i++) {
                            if (i == 0) {
                                xpos1 = event.getX(i);
                                ypos1 = event.getY(i);
                            }
                            if (i == 1) {
                                xpos2 = event.getX(i);
                                ypos2 = event.getY(i);
                            }
                        }
                        if (event.getPointerCount() == 2) {
                            rangeOld = rangeNew;

                            // Distance between the first two pointers, kept as rangeNew, with the
                            // previous distance in rangeOld.
                            rangeNew = ((float) Math.sqrt((xpos2 - xpos1) * (xpos2 - xpos1) + (ypos2 - ypos1) * (ypos2 - ypos1)));
                        }
                        if (rangeNew > rangeOld && event.getPointerCount() == 2) {
                            // Each move that spreads the fingers by more than 1 px adds 0.1 to the
                            // zoom, capped at the maximum; pinching in takes 0.1 off, down to 1.
                            if (rangeNew - rangeOld > 1) {
                                mZoomValue += 0.1;
                                if (mZoomValue > mZoomValueMax) {
                                    mZoomValue = mZoomValueMax;
                                }
                            }
                        } else if (rangeNew < rangeOld && event.getPointerCount() == 2) {
                            if (rangeOld - rangeNew > 1) {
                                mZoomValue -= 0.1;
                                if (mZoomValue < 1) {
                                    mZoomValue = 1;
                                }
                            }
                        }
                        if (event.getPointerCount() == 2) {
                            // zoom also moves the bar, which shows while pinching and is hidden by
                            // its timer afterwards.
                            zoom(mZoomValue, false);
                            if (seekBarZoom.getVisibility() == View.GONE) {
                                seekBarZoom.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (event.getPointerCount() <= 1 && isCheckZoom == false) {
                            // A swipe right by more than 100 px steps to the previous filter,
                            // wrapping from 0 to the last; a swipe left steps to the next one and
                            // wraps back to 0.
                            if (event.getX() - xPoint > 100) {
                                mPositionCurrentFilter--;
                                if (mPositionCurrentFilter < 0) {
                                    mPositionCurrentFilter = FiltersList.getInstance().getFilterConfigs().size() - 1;
                                }
                                filterVideoChange();
                                tvNameFilter.setVisibility(View.VISIBLE);
                                tvNameFilter.setText(filterConfigCurrent.nameFilter);
                                tvNameFilter.postDelayed(() -> tvNameFilter.setVisibility(View.GONE), 500);
                                // Leaves the switch, so a swipe neither focuses nor resets the
                                // pinch distances.
                                break;
                            } else if (event.getX() - xPoint < -100) {
                                mPositionCurrentFilter++;
                                if (mPositionCurrentFilter >= FiltersList.getInstance().getFilterConfigs().size()) {
                                    mPositionCurrentFilter = 0;
                                }
                                filterVideoChange();
                                tvNameFilter.setVisibility(View.VISIBLE);
                                tvNameFilter.setText(filterConfigCurrent.nameFilter);
                                tvNameFilter.postDelayed(() -> tvNameFilter.setVisibility(View.GONE), 500);
                                break;
                            }
                        }
                        rangeOld = 0;
                        rangeNew = 0;


                        if (event.getPointerCount() <= 1 && isCheckZoom == false) {
                            ConstraintLayout.LayoutParams parameters = (ConstraintLayout.LayoutParams) ivBrightness.getLayoutParams();

                            int heightIcon = ivBrightness.getHeight();
                            int widthIcon = ivBrightness.getWidth();
                            // Before the indicator's first layout its size is 0, so a fixed size
                            // is used to centre it.
                            if (heightIcon == 0 || widthIcon == 0) {
                                widthIcon = (int) getResources().getDimension(R.dimen._45sdp);
                                heightIcon = (int) getResources().getDimension(R.dimen._45sdp);
                            }

                            // Centres the indicator on the touch point.
                            parameters.topMargin = ((int) event.getY()) - heightIcon / 2;
                            parameters.leftMargin = ((int) event.getX()) - widthIcon / 2;
                            ivBrightness.setLayoutParams(parameters);

                            ivBrightness.setVisibility(View.VISIBLE);
                            AnimationSet animationSet = AnimationUtil.brightnessAnimationOffSet();
                            ivBrightness.startAnimation(animationSet);
                            // Only restarts the hide timer, since a tap leaves exposure unchanged.
                            setBrightness(true);
                            mCamera.focusAtPoint(event.getX(), event.getY());
                            SoundManager.getInstance().play(this, SoundManager.SOUND_FOCUS_ID);
                        }
                        isCheckZoom = false;
                        break;
                    default:
                        break;
                }
                break;

            case R.id.iv_original_parent_1:
            case R.id.iv_original_parent_2:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Remembers every stage before blanking, so that release can put back exactly
                    // what was there.
                    filter = mConfigList.get(FilterConfig.FILTER);
                    gradient = mConfigList.get(FilterConfig.GRADIENT);
                    dust = mConfigList.get(FilterConfig.DUST);
                    light = mConfigList.get(FilterConfig.LIGHT);
                    mask = mConfigList.get(FilterConfig.MASK);
                    glitch = mConfigList.get(FilterConfig.GLITCH);

                    // isFilter, set by the last filter or effect button, decides what is blanked:
                    // the FILTER stage alone, or every effect stage.
                    if (isFilter) {
                        mConfigList.put(FilterConfig.FILTER, "");
                    } else {
                        mConfigList.put(FilterConfig.DUST, "");
                        mConfigList.put(FilterConfig.LIGHT, "");
                        mConfigList.put(FilterConfig.GRADIENT, "");
                        mConfigList.put(FilterConfig.MASK, "");
                        mConfigList.put(FilterConfig.GLITCH, "");
                    }
                    mCamera.queueEvent(() -> applyFilter());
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
                    mCamera.queueEvent(() -> applyFilter());
                }
                break;
        }


        // Returning false leaves the event to the view's own handling, so the click listeners
        // still run.
        return false;
    }

    /**
     * Applies the filter at mPositionCurrentFilter in FiltersList to its stage, as a menu pick
     * does, but without laying out the seek bars.
     */
    private void filterVideoChange() {
        filterConfigCurrent = FiltersList.getInstance().getFilterConfigs().get(mPositionCurrentFilter);
        seekbarEffect1.setProgress(filterConfigCurrent.intensive);
        seekbarEffect2.setProgress(filterConfigCurrent.intensive);
        mConfigList.put(filterConfigCurrent.type, String.format(Locale.US, filterConfigCurrent.config, filterConfigCurrent.intensive));
        mCamera.queueEvent(() -> applyFilter());
    }

    /**
     * Stages saved when a compare button is pressed and written back when it is released.
     */
    private String filter = "";
    private String gradient = "";
    private String dust = "";
    private String light = "";
    private String mask = "";
    private String glitch = "";

    /**
     * Brings the grid icon, label and overlay in line with the preference after the settings
     * screen changed it.
     */
    @Override
    public void changeGrid() {
        boolean isGrid = PrefUtils.getBoolean(this, KeyConst.KEY_GRID, false);
        ivGrid.setAlpha(isGrid ? 1f : 0.5f);
        tvGrid.setAlpha(isGrid ? 1f : 0.5f);
        findViewById(R.id.grid_overlay).setVisibility(isGrid ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Reapplies the stored flash mode after the settings screen changed it.
     */
    @Override
    public void changeFlash() {
        setStatesFlash();
    }

    @Override
    public void changeShootingSound() {
        PrefUtils.getBoolean(getApplicationContext(), KeyConst.KEY_SETTING_SHOOTING_SOUND);
    }

    /**
     * Presets the new video size after the settings screen changed the resolution.
     */
    @Override
    public void changeVideoResolution() {
        setVideoResolution();
    }

    /**
     * Picks up a new recording limit for the progress bar; mRecordRunnable reads the limit itself
     * on every tick.
     */
    @Override
    public void changeVideoTime() {
        int timeVideo = PrefUtils.getInt(getApplicationContext(), KeyConst.KEY_SETTING_VIDEO_TIME, Statistic.VIDEO_TIME_5);
        mProgressDuration.setMax(timeVideo * 60);
    }

    /**
     * Choosing the other camera option releases this screen's camera, resets flash to off, and
     * opens CameraActivity in place of this one.
     */
    @Override
    public void changeOptCAM() {
        int opt = PrefUtils.getInt(this, KeyConst.KEY_SETTING_OPTION_CAM, Statistic.CAM_DEFAULT);
        if (opt == Statistic.CAM_1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (CameraInstance2.getInstance() != null) {
                CameraInstance2.getInstance().stopPreview();
                CameraInstance2.destroy();
            }
            PrefUtils.putInt(this, KeyConst.KEY_FLASH, Statistic.TYPE_FLASH_OFF);
            startActivity(new Intent(this, CameraActivity.class));
            finish();
        }
    }

    @Override
    public void changeVolumeKeys() {
    }

    /**
     * While recording, keys get the default handling. Otherwise, depending on the stored setting,
     * the volume keys either act as a shutter, with the same timer and mode handling as the
     * shutter button, or zoom in steps of 0.1 between 1 and the maximum.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int volumeKeys = PrefUtils.getInt(getApplicationContext(), KeyConst.KEY_SETTING_VOLUME_KEYS);
        if (mCamera.isRecording()) {
            return super.onKeyDown(keyCode, event);
        }
        findViewById(R.id.menu_setting_camera).setVisibility(View.GONE);
        switch (volumeKeys) {
            case Statistic.TYPE_VOLUME_TAKE_A_SHOT:
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_menu_filter);
                    if (fragment instanceof MenuEffectFragment || fragment instanceof MenuFilterFragment) {
                        getSupportFragmentManager().popBackStack();
                    }

                    int timeCountDown = PrefUtils.getInt(this, KeyConst.KEY_TIMER, Statistic.TYPE_TIMER_OFF);
                    if (timeCountDown == Statistic.TYPE_TIMER_OFF) {
                        if (!isSelectCamera) {
                            recordVideo();
                        } else {
                            takePicture();
                        }
                    } else {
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
                //Zoom
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    mZoomValue += 0.1;
                    if (mZoomValue > mZoomValueMax) {
                        mZoomValue = mZoomValueMax;
                    }
                    zoom(mZoomValue, false);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    mZoomValue -= 0.1;
                    if (mZoomValue < 1) {
                        mZoomValue = 1;
                    }
                    zoom(mZoomValue, false);
                    return true;
                }
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startPreviewCam() {
        if (mCamera == null) {
            return;
        }
        mCamera.onResume();
        int flashState = PrefUtils.getInt(this, KeyConst.KEY_FLASH, Statistic.TYPE_FLASH_OFF);
        if (flashState == Statistic.TYPE_FLASH_ON) {
            mCamera.setFlashLightMode(CameraHandler.FlashMode.TORCH);
        }
    }

    /**
     * When the filter menu closes, the wide lens buttons come back if the device has them.
     */
    @Override
    public void menuFilterDestroy() {
        showWideCam();
    }

    /**
     * When the effect menu closes, the wide lens buttons come back if the device has them.
     */
    @Override
    public void menuEffectDestroy() {
        showWideCam();
    }

    /**
     * Called once the camera device is open, after every start or switch, and its order matters.
     * Flash and the brightness range come first, since getMaxValueBrightness also sets
     * mZoomValueMax, which sizes the zoom bar. initConfigs must run before initConfigDefault
     * writes the first filter.
     */
    @Override
    public void onCameraStarted() {
        if (CameraInstance2.getInstance() == null) {
            return;
        }
        if (CameraInstance2.getInstance().getCameraDevice() == null) {
            return;
        }

        // View work that depends on the open menu is posted to the main thread; while the effect
        // menu is open, the wide buttons stay hidden.
        runOnUiThread(() -> {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.container_menu_filter);
            if (f instanceof MenuEffectFragment) {
                setStatesUiWideCam(false);
            } else {
                showWideCam();
            }
        });

        // A newly switched device starts at zoom 1.
        if (isSwitchCamera) {
            mZoomValue = 1f;
            isSwitchCamera = false;
        }
        setStatesFlash();
        getMaxValueBrightness();
        setBrightness(false);
        initConfigs();
        // Zoom bar range from the maximum zoom: a maximum of 8 gives 700, so the bar spans zoom 1
        // to 8.
        int progress = (int) (mZoomValueMax * 100) - 100;
        seekBarZoom.setMax(progress);
        zoom(mZoomValue, false);

        //Init Event Camera
        runOnUiThread(() -> initConfigDefault());
    }

    /**
     * Set max brightness
     */
    private void getMaxValueBrightness() {
        // Reads the exposure compensation range once and mirrors its upper bound: an upper bound
        // of 12 gives -12 to 12, a bar of 24 and a centre of 12. Every call then recentres
        // brightness to an offset of 0 and re-reads the maximum zoom.
        if (mMaxBrightness == -1 || mMinBrightness == -1) {
            CameraCharacteristics characteristics = null;
            try {
                characteristics = ((CameraManager) getSystemService(CAMERA_SERVICE)).
                        getCameraCharacteristics(CameraInstance2.getInstance().getCameraDevice().getId());
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
            int maxRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE).getUpper();
            mMinBrightness = -maxRange;
            mMaxBrightness = maxRange;
            seekBarBrightness.setMax(Math.abs(mMaxBrightness) + Math.abs(mMinBrightness));
        }
        mBrightness = (Math.abs(mMaxBrightness) + Math.abs(mMinBrightness)) / 2;
        seekBarBrightness.setProgress(mBrightness);
        mValueBrightness = mBrightness - (Math.abs(mMaxBrightness) + Math.abs(mMinBrightness)) / 2;
        // CameraInstance2 keeps its own copy of the offset.
        CameraInstance2.getInstance().mValueBrightness = mValueBrightness;
        mZoomValueMax = CameraInstance2.getInstance().getMaximumZoomLevel();
    }

    /**
     * Ends the auto-save flow. It clears isSaving and, unless the activity is stopped or
     * destroyed, restarts the preview and the flash mode and shows a success toast. The media
     * store entry and the gallery reload happen here only when animationDone is already true.
     */
    @Override
    public void onSaveSuccess(String path, Uri uri) {
        saveDone = true;
        if (animationDone) {
            // The image is added to the provider here only at API level Q and below.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                ContentProviderUtils.addImage(this, path);
            }
        }
        isSaving = false;
        if (!isDestroyed() && !isStop) {

            if (CameraInstance2.getInstance() != null) {
                // The preview is restarted after a capture.
                CameraInstance2.getInstance().start();
            }

            int flashState = PrefUtils.getInt(this, KeyConst.KEY_FLASH, Statistic.TYPE_FLASH_OFF);
            if (flashState == Statistic.TYPE_FLASH_ON) {
                // Setting OFF and then the stored mode makes the camera apply that mode again.
                mCamera.setFlashLightMode(CameraHandler.FlashMode.OFF);
                mCamera.setFlashLightMode(CameraHandler.FlashMode.ON);
                if (CameraInstance2.getInstance() != null) {
                    CameraInstance2.getInstance().increaseBrightness();
                }
            } else if (flashState == Statistic.TYPE_FLASH_AUTO) {
                mCamera.setFlashLightMode(CameraHandler.FlashMode.OFF);
                mCamera.setFlashLightMode(CameraHandler.FlashMode.AUTO);
                if (CameraInstance2.getInstance() != null) {
                    CameraInstance2.getInstance().increaseBrightness();
                }
            }
            Toast.makeText(this, getResources().getString(R.string.save_image_success), Toast.LENGTH_SHORT).show();
            if (animationDone) {

                loadGallery();
                updateStudioMain();
            }
            FirebaseHelper.logEvent("camera2_ save_pic_success");
        }
    }

    /**
     * Same recovery as onSaveSuccess, but without touching the gallery, and with a failure toast.
     */
    @Override
    public void onSaveFail() {
        isSaving = false;
        if (!isDestroyed() && !isStop) {
            int flashState = PrefUtils.getInt(this, KeyConst.KEY_FLASH, Statistic.TYPE_FLASH_OFF);
            if (flashState == Statistic.TYPE_FLASH_ON) {
                mCamera.setFlashLightMode(CameraHandler.FlashMode.OFF);
                mCamera.setFlashLightMode(CameraHandler.FlashMode.ON);
                if (CameraInstance2.getInstance() != null) {
                    CameraInstance2.getInstance().increaseBrightness();
                }
            } else if (flashState == Statistic.TYPE_FLASH_AUTO) {
                mCamera.setFlashLightMode(CameraHandler.FlashMode.OFF);
                mCamera.setFlashLightMode(CameraHandler.FlashMode.AUTO);
                if (CameraInstance2.getInstance() != null) {
                    CameraInstance2.getInstance().increaseBrightness();
                }
            }
            if (CameraInstance2.getInstance() != null) {
                CameraInstance2.getInstance().start();
            }
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_image_failed), Toast.LENGTH_SHORT).show();
            FirebaseHelper.logEvent("camera2_save_pic_fail");
        }
    }

    /**
     * Load image from AssertManager
     */
    public CGENativeLibrary.LoadImageCallback mLoadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        @Override
        public Bitmap loadImage(String name, Object o) {
            // Opens the named file from the app's assets and decodes it; a file that cannot be
            // opened returns null to the native library.
            AssetManager am = getAssets();
            InputStream is = null;
            try {
                is = am.open(name);
            } catch (IOException e) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch (IOException e) {
                // The bitmap is already decoded.
            }
            return bitmap;
        }

        @Override
        public void loadImageOK(Bitmap bmp, Object o) {
            // No bitmap cache here, so release the bitmap once it has been loaded.
            bmp.recycle();
        }
    };

    /**
     * Turns a bitmap a quarter turn counterclockwise into a new bitmap with width and height
     * swapped, leaving the source bitmap as it is.
     */
    public Bitmap rotateLeft(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(-90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * Clockwise quarter turn into a new bitmap, built the same way.
     */
    public Bitmap rotateRight(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /**
     * Half turn into a new bitmap of the same size.
     */
    public Bitmap rotate180(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(180, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

}
