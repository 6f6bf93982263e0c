/*
 * Plays a two-stage splash animation, prepares shared data, and then routes to a camera screen or
 * to the main screen. When all permissions are already granted, it first reads the back camera's
 * supported picture sizes into RatioHelper. The routing runs once, guarded by isStart. It is
 * started either by the end of the second animation, when no app-open ad is showing, or by the
 * app-open ad listener after a 300 ms delay. onDestroy clears that listener.
 */
package com.soltara.vintagecamera.ui.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;

import androidx.constraintlayout.motion.widget.MotionLayout;

import com.soltara.vintagecamera.MyApplication;
import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.realm_helper.RealmDAO;
import com.soltara.vintagecamera.ui.base.BaseActivity;
import com.soltara.vintagecamera.util.AppOpenManager;
import com.soltara.vintagecamera.util.FiltersList;
import com.soltara.vintagecamera.util.KeyConst;
import com.soltara.vintagecamera.util.PermissionHelper;
import com.soltara.vintagecamera.util.PrefUtils;
import com.soltara.vintagecamera.util.RatioHelper;
import com.soltara.vintagecamera.util.Statistic;
import com.soltara.vintagecamera.util.firebase.FirebaseHelper;
import com.soltara.vintagecamera.util.firebase.RemoteConfigUtil;

import java.util.List;

public class SplashActivity extends BaseActivity {
    private MotionLayout motionLayout;
    /**
     * Set only when every permission was already granted at startup. Routing uses it to decide
     * whether the start-in-camera setting may apply.
     */
    private boolean isCheckPermission = false;
    /**
     * Shared by the animation end and the ad listener, so whichever fires first routes and the
     * other does nothing.
     */
    private boolean isStart = false;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        addControl();
        addEvent();
        if (isCheckAllPermissionGranted()) {
            isCheckPermission = true;
            getSupportedPictureSizes();
        }
        // The filter list is built here on every launch, whatever the permission state.
        FiltersList.getInstance().init();
        motionLayout.setTransition(R.id.startVisible, R.id.endVisible);
        motionLayout.setTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int i, int i1) {

            }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int i, int i1, float v) {

            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int i) {
                // The end of the first transition chains the second, text transition; only the end
                // of that one can route.
                if (i == R.id.endVisible) {
                    motionLayout.setTransition(R.id.startVisibleText, R.id.endVisibleText);
                    motionLayout.transitionToEnd();
                } else if (i == R.id.endVisibleText) {
                    // While an app-open ad is on screen this path waits, and the ad listener
                    // starts the routing instead.
                    if (!AppOpenManager.isShowingAd && !isStart) {
                        isStart = true;
                        splashContinue();
                    }
                }
            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) {

            }
        });
        // Posting defers the first transition until the layout has been through a pass.
        motionLayout.post(() -> motionLayout.transitionToEnd());
        MyApplication.appOpenManager.setOnAppOpenAdListener(() -> {
            if (!isStart) {
                isStart = true;
                // The handler uses the current thread's looper; the 300 ms delay comes after the
                // ad event.
                new Handler().postDelayed(() -> splashContinue(), 300);
            }
        });
        FirebaseHelper.logEvent("start_splash_Open_App");
    }


    private boolean isCheckAllPermissionGranted() {
        return PermissionHelper.isCheckAllPermissionGranted(getApplicationContext());
    }

    private void addEvent() {

    }

    private void splashContinue() {
        // finish only schedules the close, so the activities started below still launch from this
        // context.
        finish();
        boolean isStartCamera = PrefUtils.getBoolean(getApplicationContext(), KeyConst.KEY_SETTING_START_APP, false);
        // The start-in-camera setting counts only when permissions were granted at splash start.
        // Otherwise, with permissions now granted, the main screen opens once the studio holds at
        // least the remote-config count, for example 2 items against a count of 3 opens the
        // camera. Without permissions the main screen opens.
        if (isStartCamera && isCheckPermission) {
            startCameraPreview();
        } else {
            if (isCheckAllPermissionGranted()) {
                List<StudioModel> listData = RealmDAO.getDataTableStudio(this);
                // A null list also falls through to the camera.
                if (listData != null && listData.size() >= RemoteConfigUtil.getCountItemStartStudio()) {
                    startActivity(new Intent(this, MainActivity.class));
                } else {
                    startCameraPreview();
                }
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
        }
    }

    private void startCameraPreview() {
        // CAM_DEFAULT picks CameraActivity2 on Lollipop and later, otherwise CameraActivity. CAM_2
        // forces CameraActivity2 and CAM_1 forces CameraActivity. Any other value starts nothing.
        int option = PrefUtils.getInt(this, KeyConst.KEY_SETTING_OPTION_CAM, Statistic.CAM_DEFAULT);
        switch (option) {
            case Statistic.CAM_DEFAULT:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(new Intent(this, CameraActivity2.class));
                } else {
                    startActivity(new Intent(this, CameraActivity.class));
                }
                break;
            case Statistic.CAM_2:
                startActivity(new Intent(this, CameraActivity2.class));
                break;
            case Statistic.CAM_1:
                startActivity(new Intent(this, CameraActivity.class));
                break;
        }
    }

    private void addControl() {
        motionLayout = findViewById(R.id.motion_layout_splash);
    }

    private void getSupportedPictureSizes() {
        Camera camera = null;
        try {
            // Camera.open returns null when there is no back-facing camera; the resulting
            // exception is caught and the sizes are simply not loaded.
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            RatioHelper.getInstance().initListRatioSupported(this, sizes, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releasing in finally frees the camera on both success and failure, so the camera
            // screen opened later can open it again.
            if (camera != null) camera.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops the application-wide manager from holding this activity or
        // routing again after it is gone.
        MyApplication.appOpenManager.setOnAppOpenAdListener(null);
    }
}
