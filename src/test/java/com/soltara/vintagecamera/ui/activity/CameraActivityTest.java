/*
 * Drives the first-engine camera screen, built on android.hardware.Camera through CameraInstance,
 * under Robolectric. setUp stores engine setting 1 so the splash routes to CameraActivity, keeps
 * that intent, and leaves opening to each test through open. Checks read the Parameters of the
 * device CameraInstance holds, ShadowCamera's last opened id, preferences, the studio table, the
 * intents the screen starts and the counting handler on MainActivity.sHandlerUpdate. Since setUp
 * does not open the screen, a test can fill MediaStore first or skip the first idle.
 */
package com.soltara.vintagecamera.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.Host;
import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.FilterConfig;
import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.realm_helper.RealmDAO;
import com.soltara.vintagecamera.ui.dialog.DialogGallery;
import com.soltara.vintagecamera.util.FiltersList;
import com.soltara.vintagecamera.util.GalleryUtils;
import com.soltara.vintagecamera.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.wysaid.camera.CameraInstance;
import org.wysaid.myUtils.ImageUtil;
import org.wysaid.view.CameraRecordGLSurfaceView;

import java.io.File;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The camera jobs on the first engine (android.hardware.Camera), started as the app opens it: the
 * splash routes to CameraActivity when the engine setting is 1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {
    private Application app;
    private Intent cameraIntent;
    private CameraActivity activity;
    /**
     * Counts messages on the handler set in setUp; the photo test expects one per auto-saved
     * photo.
     */
    private int homeUpdates;

    @Before
    public void setUp() {
        app = Host.setUp();
        Host.grantPermissions();
        // The phone has a camera flash.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Host.holdBackgroundWork();
        // The last capture time is static: set it long before this test's clock, as in a new process.
        ReflectionHelpers.setStaticField(CameraActivity.class, "mLastClickTime", -10000L);
        // Stored before the splash runs, because the splash reads it to choose the camera screen.
        PrefUtils.putInt(app, "com.soltara.KEY_SETTING_OPTION_CAM", 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idles in 100 ms steps until the splash starts a screen or the looper clock passes 20 s,
        // so a splash that never routes fails below instead of hanging.
        while (shadowOf(splash).peekNextStartedActivity() == null && SystemClock.uptimeMillis() < 20000) {
            Host.idle(100);
        }
        cameraIntent = Host.nextStarted(splash);
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        // The callback pre-increments, so every message is counted and reported as handled.
        MainActivity.sHandlerUpdate = new Handler(Looper.getMainLooper(), message -> ++homeUpdates > 0);
    }

    @After
    public void tearDown() {
        MainActivity.sHandlerUpdate = null;
        MainActivity.isMainActivity = false;
    }

    /** Opens the camera screen the splash routed to; idles first unless told not to. */
    private void open(boolean idle) {
        // With idle false, work the screen queues while starting, such as the gallery load, is
        // still pending when the test goes on.
        activity = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        if (idle) {
            Host.idle(1000);
        }
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran.
        assertTrue(activity.findViewById(id).performClick());
    }

    private String config() {
        return ((CameraRecordGLSurfaceView) activity.findViewById(R.id.gl_surface_view)).getRecorder().getFilterConfig();
    }

    private Camera.Parameters params() {
        // The flash, zoom, exposure and focus checks read these Parameters from the Camera that
        // CameraInstance holds.
        return CameraInstance.getInstance().getCameraDevice().getParameters();
    }

    private List<StudioModel> studio() {
        return RealmDAO.getDataTableStudio(app);
    }

    /** Job 1: shutter, volume key and timer, each cropped to the ratio cycled in, saved to the studio. */
    @Test
    public void photoAutoSavedCroppedToRatioIntoStudio() throws Exception {
        PrefUtils.putBoolean(app, "com.soltara.KEY_AUTO_SAVE", true);
        open(true);
        click(R.id.btn_camera);
        // Lets the first capture and its save finish before the ratio changes.
        Host.idle(2500);
        click(R.id.iv_ratio);
        assertEquals(9, PrefUtils.getInt(app, "com.soltara.KEY_RATIO"));
        Host.idle(1000);
        Host.nextSecond();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Host.idle(2500);
        Host.nextSecond();
        click(R.id.iv_ratio);
        assertEquals(1, PrefUtils.getInt(app, "com.soltara.KEY_RATIO"));
        click(R.id.btn_timer);
        click(R.id.btn_camera);
        Host.idle(100);
        // At 100 ms the countdown is visible and only two rows exist; the 5 s idle lets the timed
        // photo be saved.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_count_down).getVisibility());
        assertEquals(2, studio().size());
        Host.idle(5000);
        Set<String> sizes = new HashSet<>();
        for (StudioModel row : studio()) {
            assertEquals(ImageUtil.getPath(app), new File(row.getPath()).getParent());
            // Decodes full pixels, so each file must be a readable image, not just a valid header.
            Bitmap jpeg = BitmapFactory.decodeFile(row.getPath());
            sizes.add(jpeg.getWidth() + "x" + jpeg.getHeight());
        }
        // Three distinct sizes, 3:4, 9:16 and 1:1, one per ratio in force; as a set, the check
        // ties no size to a capture.
        assertEquals(Set.of("600x800", "720x1280", "600x600"), sizes);
        assertEquals(3, GalleryUtils.allPhotoList.size());
        assertEquals(3, homeUpdates);
    }

    /** Jobs 2 and 3 with auto-save off: the photo and the clip go to SaveActivity. */
    @Test
    public void captureWithAutoSaveOffOpensSaveActivity() {
        open(true);
        click(R.id.btn_camera);
        Host.idle(500);
        Intent photo = Host.nextStarted(activity);
        assertEquals(SaveActivity.class.getName(), photo.getComponent().getClassName());
        // key_type is 0 for a photo and 1 for a clip.
        assertEquals(0, photo.getIntExtra("key_type", -1));
        assertTrue(new File(photo.getStringExtra("key_photo_path")).length() > 0);
        click(R.id.tv_video);
        click(R.id.btn_camera);
        Host.idle(2100);
        click(R.id.progress_duration);
        Host.idle(500);
        Intent video = Host.nextStarted(activity);
        assertEquals(1, video.getIntExtra("key_type", -1));
        assertTrue(new File(video.getStringExtra("key_path_video")).length() > 0);
        // key_duration holds whole seconds: 2 for a recording of about 2.1 s.
        assertEquals(2, video.getLongExtra("key_duration", 0));
        // Neither capture wrote the studio, because auto-save is off.
        assertEquals(0, studio().size());
    }

    /** Job 3: recordings stopped by the button, Back and the time limit land in the studio with durations. */
    @Test
    public void videoAutoSavedIntoStudioStoppedByButtonBackAndLimit() throws Exception {
        PrefUtils.putBoolean(app, "com.soltara.KEY_AUTO_SAVE", true);
        PrefUtils.putInt(app, "com.soltara.KEY_SETTING_VIDEO_TIME", 1);
        open(true);
        click(R.id.tv_video);
        click(R.id.btn_camera);
        Host.idle(3100);
        click(R.id.progress_duration);
        Host.idle(1000);
        click(R.id.btn_camera);
        Host.idle(2100);
        Host.nextSecond();
        // Back stops the second recording but does not close the screen.
        activity.onBackPressed();
        Host.idle(1000);
        assertFalse(activity.isFinishing());
        Host.nextSecond();
        // The timer is set before the third recording, which still stops within the 70 s idle with
        // a duration of 60.
        click(R.id.btn_timer);
        click(R.id.btn_camera);
        Host.idle(70000);
        Set<Long> durations = new HashSet<>();
        for (StudioModel row : studio()) {
            assertTrue(row.isVideo());
            assertEquals(ImageUtil.getPath(app), new File(row.getPath()).getParent());
            assertTrue(new File(row.getPath()).length() > 0);
            durations.add(row.getDuration());
        }
        assertEquals(Set.of(3L, 2L, 60L), durations);
        // After the saves, no temp.mp4 is left in the studio folder.
        assertFalse(new File(ImageUtil.getPath(app), "temp.mp4").exists());
    }

    /** Job 4: strip, strength, original, swipe, effect and reset set the joined config on the camera view. */
    @Test
    public void liveFilterAndEffectsSetTheJoinedConfig() {
        open(true);
        assertEquals("@beautify face 1 480 640", config());
        click(R.id.iv_filter);
        Host.idle(500);
        RecyclerView filters = activity.findViewById(R.id.rv_filter);
        FilterConfig lomo = FiltersList.getInstance().getFilterConfigs().get(2);
        // The pick is an ACTION_UP on the item's thumbnail; the config is that entry's format
        // filled with its own intensity.
        Host.touch(filters.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_thumbnail), MotionEvent.ACTION_UP, 10, 200);
        Host.idle(200);
        assertEquals(String.format(Locale.US, lomo.config, lomo.intensive), config());
        ((SeekBar) activity.findViewById(R.id.seekbar_effect_1)).setProgress(40);
        Host.idle(200);
        assertEquals(String.format(Locale.US, lomo.config, 40), config());
        View original = activity.findViewById(R.id.iv_original_parent_1);
        Host.touch(original, MotionEvent.ACTION_DOWN, 10, 200);
        Host.idle(200);
        // Holding iv_original_parent_1 empties the config, and lifting restores the strength-40
        // config.
        assertEquals("", config());
        Host.touch(original, MotionEvent.ACTION_UP, 10, 200);
        Host.idle(200);
        assertEquals(String.format(Locale.US, lomo.config, 40), config());
        View preview = activity.findViewById(R.id.gl_surface_view);
        // A leftward swipe from x 500 to 300 moves to entry 3 at its own intensity.
        Host.touch(preview, MotionEvent.ACTION_DOWN, 500, 200);
        Host.touch(preview, MotionEvent.ACTION_UP, 300, 200);
        Host.idle(500);
        FilterConfig next = FiltersList.getInstance().getFilterConfigs().get(3);
        String filter = String.format(Locale.US, next.config, next.intensive);
        assertEquals(filter, config());
        click(R.id.iv_effect);
        Host.idle(500);
        RecyclerView effects = activity.findViewById(R.id.rv_effect);
        assertTrue(effects.findViewHolderForAdapterPosition(0).itemView.performClick());
        Host.idle(200);
        FilterConfig glitch = FiltersList.getInstance().getGlitchConfigs().get(0);
        // The effect follows the filter after five spaces, with its intensity over 100 passed as a
        // float.
        assertEquals(filter + "     " + String.format(Locale.US, glitch.config, glitch.intensive / 100f), config());
        // Reset 1 drops the effect and leaves the filter config.
        click(R.id.iv_reset_1);
        Host.idle(200);
        assertEquals(filter, config());
    }

    /** Job 5: grid, flash, timer, auto-save, switch camera, zoom (bar, volume key, pinch), focus, exposure. */
    @Test
    public void framingAndQuickToggles() {
        open(true);
        click(R.id.btn_grid);
        assertTrue(PrefUtils.getBoolean(app, "com.soltara.KEY_GRID", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grid_overlay).getVisibility());
        String[] flash = {"torch", "auto", "off"};
        for (int i = 0; i < 3; i++) {
            click(R.id.btn_flash);
            // (i + 1) % 3 gives KEY_FLASH values 1, 2 and 0 for i = 0, 1, 2, and the Parameters
            // flash mode is torch, auto and off at those steps.
            assertEquals((i + 1) % 3, PrefUtils.getInt(app, "com.soltara.KEY_FLASH"));
            assertEquals(flash[i], params().getFlashMode());
        }
        for (int timer : new int[]{3, 7, 10, 0}) {
            click(R.id.btn_timer);
            assertEquals(timer, PrefUtils.getInt(app, "com.soltara.KEY_TIMER"));
        }
        click(R.id.switch_auto);
        assertTrue(PrefUtils.getBoolean(app, "com.soltara.KEY_AUTO_SAVE", false));
        // Host's camera 0 faces back, 1 front: the screen starts on the back one and a switch gives the front.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        click(R.id.iv_flip_camera);
        // The flip reopens the camera, and 1.5 s lets it open before the id check.
        Host.idle(1500);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        SeekBar zoomBar = activity.findViewById(R.id.seek_bar_zoom);
        // The activity itself is the bar's listener, so the test calls its onProgressChanged with
        // fromUser true; progress 10 becomes Parameters zoom 10.
        activity.onProgressChanged(zoomBar, 10, true);
        assertEquals(10, params().getZoom());
        PrefUtils.putInt(app, "com.soltara.KEY_SETTING_VOLUME_KEYS", 1);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // With KEY_SETTING_VOLUME_KEYS at 1, volume-up raises the zoom by one step, from 10 to 11.
        assertEquals(11, params().getZoom());
        View preview = activity.findViewById(R.id.gl_surface_view);
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        // Three two-finger moves at spreads 100, 200 and 300, with event time 0, take the zoom
        // from 11 to 14.
        for (int spread = 100; spread <= 300; spread += 100) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
            MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
            b.x = spread;
            preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, pointers,
                    new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertEquals(14, params().getZoom());
        // The lone ACTION_UP ends the pinch before a single tap at x 100, and the tap must request
        // autofocus on the device.
        Host.touch(preview, MotionEvent.ACTION_UP, 0, 200);
        Host.touch(preview, MotionEvent.ACTION_DOWN, 100, 200);
        Host.touch(preview, MotionEvent.ACTION_UP, 100, 200);
        assertTrue(shadowOf(CameraInstance.getInstance().getCameraDevice()).hasRequestedAutoFocus());
        // Progress 9 is 3 above the centre 6, giving exposure compensation 3.
        activity.onProgressChanged(activity.findViewById(R.id.seek_bar_brightness), 9, true);
        assertEquals(3, params().getExposureCompensation());
    }

    /** Job 6: home, Back at the root (through BRateApp) and the engine setting each close the screen. */
    @Test
    public void leavingByHomeBackAndEngineSwitch() {
        // With isMainActivity set, the home button closes the screen.
        MainActivity.isMainActivity = true;
        open(true);
        click(R.id.iv_home);
        assertTrue(activity.isFinishing());
        MainActivity.isMainActivity = false;
        open(true);
        // Without it, home is hidden and Back finishes the screen.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_home).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        open(true);
        click(R.id.btn_setting);
        Host.idle(500);
        click(R.id.btn_opt_camera);
        Host.idle(500);
        DialogFragment select = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogDefaultCamera");
        // Picking the second engine starts CameraActivity2 and finishes this screen.
        assertTrue(select.requireView().findViewById(R.id.btn_cam_2).performClick());
        Host.idle(500);
        assertEquals(CameraActivity2.class.getName(), Host.nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The gallery opened while the camera's own load runs gets that load's items. */
    @Test
    public void galleryOpenedWhileTheCameraLoadsShowsTheMediaStoreItems() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "shot.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Adds a JPEG row to MediaStore and writes a 4x4 JPEG from CameraInstance.plainJpeg into
        // it, so exactly one image is there to list.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(CameraInstance.plainJpeg(4, 4));
        }
        // Opening without idling keeps the camera's gallery load running, as isLoading confirms.
        open(false);
        assertTrue(GalleryUtils.isLoading);
        // The gallery is opened while that load runs; after it finishes, the dialog's list shows
        // exactly the one inserted item.
        click(R.id.iv_thumbnail);
        Host.idle(1000);
        DialogGallery gallery = (DialogGallery) activity.getSupportFragmentManager()
                .findFragmentByTag(DialogGallery.class.getSimpleName());
        assertEquals(1, ((RecyclerView) gallery.requireView().findViewById(R.id.rv_gallery)).getAdapter().getItemCount());
    }
}
