/*
 * Checks the settings screen against stored preferences. Each preference is seeded before home
 * opens. Then, for every row, the test checks the label shown, picks a choice in the row's dialog,
 * and checks both the stored value and the new label. The second test opens the screen from a
 * camera and checks that the changes reach the camera's grid overlay, flash mode, progress bar
 * length and recorder size at once. Both tests, like the close-button one, wait with Host.run
 * after each tap, so fragment transactions have committed before views are read.
 */
package com.soltara.vintagecamera.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.soltara.vintagecamera.Host;
import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.ui.activity.CameraActivity2;
import com.soltara.vintagecamera.ui.activity.MainActivity;
import com.soltara.vintagecamera.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.wysaid.camera.CameraHandler;
import org.wysaid.camera.CameraInstance2;
import org.wysaid.nativePort.CGEFrameRecorder;
import org.wysaid.view.CameraRecordGLSurfaceView2;

/**
 * The settings screen, opened from home (iv_setting) and from a camera (btn_setting, with the
 * camera as its listener).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * Prefix shared by every preference key used here.
     */
    private static final String K = "com.soltara.";
    private Application app;

    @Before
    public void setUp() {
        app = Host.setUp();
        Host.grantPermissions();
        // Set before any activity is built, so every screen sees a camera flash from its first
        // check.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The home spotlight was dismissed on an earlier launch.
        PrefUtils.putBoolean(app, K + "KEY_SHOW_SPOTLIGHT", true);
    }

    @Test
    public void eachOptionShowsItsStoredValueAndItsDialogStoresANewOne() {
        // Every seeded value differs from the choice picked later, so each change shows. For
        // example, flash 2 shows "Auto", and picking Always on stores 1.
        PrefUtils.putBoolean(app, K + "KEY_SETTING_DEFAULT_PHOTO", false);
        PrefUtils.putBoolean(app, K + "KEY_GRID", true);
        PrefUtils.putInt(app, K + "KEY_FLASH", 2);
        PrefUtils.putInt(app, K + "KEY_SETTING_RES_SHOOTING_SOUND", 2);
        PrefUtils.putInt(app, K + "KEY_SETTING_VOLUME_KEYS", 1);
        PrefUtils.putBoolean(app, K + "KEY_SETTING_START_APP", true);
        PrefUtils.putInt(app, K + "KEY_SETTING_VIDEO_TIME", 15);
        PrefUtils.putInt(app, K + "KEY_SETTING_VIDEO_RESOLUTION", 2);
        PrefUtils.putInt(app, K + "KEY_SETTING_OPTION_CAM", 2);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.iv_setting).performClick();
        Host.run(500);
        // The settings fragment is the one held in home's main container.
        View screen = home.getSupportFragmentManager().findFragmentById(R.id.container_main).requireView();
        assertEquals(R.drawable.switch_on, imageOf(screen, R.id.sw_grid));

        // row, choice in its dialog, preference key, label: stored value first, then the choice.
        Object[][] options = {
                {R.id.btn_default_camera, R.id.btn_photo, "KEY_SETTING_DEFAULT_PHOTO", true, R.id.tv_photo, "Video", "Photo"},
                {R.id.btn_flash, R.id.btn_always_on, "KEY_FLASH", 1, R.id.tv_flash_detail, "Auto", "Always on"},
                {R.id.btn_shooting_sound, R.id.btn_sound_4, "KEY_SETTING_RES_SHOOTING_SOUND", 3, R.id.tv_name_sound, "Vintage", "Digital"},
                {R.id.btn_volume_keys, R.id.btn_adjust_volume, "KEY_SETTING_VOLUME_KEYS", 2, R.id.tv_volume_detail, "Zoom", "Adjust volume"},
                {R.id.btn_start_app, R.id.btn_studio, "KEY_SETTING_START_APP", false, R.id.tv_start_app_detail, "Camera", "Studio"},
                {R.id.btn_video_time, R.id.btn_30, "KEY_SETTING_VIDEO_TIME", 30, R.id.tv_video_time_value, "15 minutes", "30 minutes"},
                {R.id.btn_video_resolution, R.id.btn_1080, "KEY_SETTING_VIDEO_RESOLUTION", 1, R.id.tv_video_resolution_value, "2 k", "1080 p"},
                {R.id.btn_opt_camera, R.id.btn_cam1, "KEY_SETTING_OPTION_CAM", 1, R.id.tv_opt_cam_value, "Camera 2", "Camera 1"},
        };
        // A one-slot array, so the listener lambda can hand out the shadow of the most recently
        // created MediaPlayer.
        ShadowMediaPlayer[] preview = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> preview[0] = shadow);
        // The resource Uri expected as the preview's data source after the fourth sound is picked,
        // which stores 3 and shows "Digital".
        Uri shot4 = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.shot4);
        for (Object[] o : options) {
            TextView label = screen.findViewById((int) o[4]);
            // The key name leads each failure message, so a failing row can be told apart.
            assertEquals(o[2] + " on open", o[5], label.getText().toString());
            DialogFragment dialog = choose(home, screen, (int) o[0], (int) o[1]);
            // Reads the raw stored object, so its type is checked as well: a Boolean choice must
            // be stored as a Boolean, and an int as an Integer.
            assertEquals(o[2] + " stored", o[3], PrefUtils.getPrefs(app).getAll().get(K + o[2]));
            assertEquals(o[2] + " after the change", o[6], label.getText().toString());
            // o[0] is a boxed Integer, so equals compares the id value.
            if (o[0].equals(R.id.btn_shooting_sound)) {
                // The picked sound's preview plays; the dialog stays up for the on/off switch.
                assertEquals(DataSource.toDataSource(app, shot4), preview[0].getDataSource());
                assertEquals(ShadowMediaPlayer.State.STARTED, preview[0].getState());
                dialog.requireView().findViewById(R.id.sw_sound).performClick();
                assertEquals(false, PrefUtils.getBoolean(app, K + "KEY_SETTING_SHOOTING_SOUND"));
                assertEquals(R.drawable.switch_off, imageOf(dialog.requireView(), R.id.sw_sound));
                // Cancel closes the sound dialog, which a choice does not, so the next row's
                // dialog is the one found.
                dialog.requireView().findViewById(R.id.btn_cancel).performClick();
                Host.run(300);
            }
        }
        screen.findViewById(R.id.btn_grid).performClick();
        // The default passed is true, so the check only passes if false was actually stored.
        assertEquals(false, PrefUtils.getBoolean(app, K + "KEY_GRID", true));
        assertEquals(R.drawable.switch_off, imageOf(screen, R.id.sw_grid));
    }

    @Test
    public void fromCameraEachChangeReachesTheCameraAtOnce() {
        // Stored before the camera is built, so the camera starts with this resolution, which
        // records at 1440 by 1920.
        PrefUtils.putInt(app, K + "KEY_SETTING_VIDEO_RESOLUTION", 2);
        CameraActivity2 camera = Robolectric.buildActivity(CameraActivity2.class).setup().get();
        Host.run(1000);
        CGEFrameRecorder recorder = ((CameraRecordGLSurfaceView2) camera.findViewById(R.id.gl_surface_view)).getRecorder();
        // The stored 2K resolution is the recording size from the start.
        camera.findViewById(R.id.tv_video).performClick();
        camera.findViewById(R.id.btn_camera).performClick();
        Host.run(300);
        assertEquals(1440, recorder.getSrcWidth());
        assertEquals(1920, recorder.getSrcHeight());
        camera.findViewById(R.id.progress_duration).performClick();
        Host.run(300);

        View screen = openFromCamera(camera);
        screen.findViewById(R.id.btn_grid).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.grid_overlay).getVisibility());
        choose(camera, screen, R.id.btn_flash, R.id.btn_auto);
        // Picking Auto reaches the CameraInstance2 singleton without reopening the camera.
        assertEquals(CameraHandler.FlashMode.AUTO, CameraInstance2.getInstance().getFlashMode());
        choose(camera, screen, R.id.btn_video_time, R.id.btn_15);
        // Picking 15 minutes sets the bar's maximum to 900, which is 15 × 60 seconds.
        assertEquals(15 * 60, ((ProgressBar) camera.findViewById(R.id.progress_duration)).getMax());
        choose(camera, screen, R.id.btn_video_resolution, R.id.btn_1080);
        // Closes the settings first, so the camera button can be tapped to record again.
        screen.findViewById(R.id.iv_x).performClick();
        camera.findViewById(R.id.btn_camera).performClick();
        Host.run(300);
        // The new 1080 p choice records at 1080 by 1440 once recording restarts.
        assertEquals(1080, recorder.getSrcWidth());
        assertEquals(1440, recorder.getSrcHeight());
    }

    @Test
    public void closeButtonClosesTheScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.iv_setting).performClick();
        Host.run(500);
        home.getSupportFragmentManager().findFragmentById(R.id.container_main).requireView().findViewById(R.id.iv_x).performClick();
        Host.run(500);
        // The close button removes the settings fragment from home's main container.
        assertEquals(null, home.getSupportFragmentManager().findFragmentById(R.id.container_main));
    }

    /** Opens the settings from the camera's settings menu; returns the screen's view. */
    private static View openFromCamera(CameraActivity2 camera) {
        // The camera reaches its settings through this menu, not a direct button.
        camera.findViewById(R.id.iv_more).performClick();
        camera.findViewById(R.id.btn_setting).performClick();
        Host.run(500);
        return camera.getSupportFragmentManager().findFragmentById(R.id.container_camera_edit).requireView();
    }

    /** Taps a settings row, then the choice in the dialog it opens; returns that dialog. */
    private static DialogFragment choose(FragmentActivity host, View screen, int row, int choice) {
        screen.findViewById(row).performClick();
        Host.run(300);
        DialogFragment dialog = null;
        // Keeps the last DialogFragment in the list. If the tap opened none, dialog stays null and
        // the next line fails with a NullPointerException.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                dialog = (DialogFragment) f;
            }
        }
        dialog.requireView().findViewById(choice).performClick();
        Host.run(300);
        return dialog;
    }

    private static int imageOf(View parent, int id) {
        // Compares drawables by the resource id they were created from, for example
        // R.drawable.switch_on.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
