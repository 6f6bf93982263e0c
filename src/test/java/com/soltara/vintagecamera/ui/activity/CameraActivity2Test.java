/*
 * Drives the app's camera2 screen and its review screen end to end under Robolectric, reaching
 * CameraActivity2 the way a launch does. setUp runs the splash until it starts a screen, checks
 * that the intent targets CameraActivity2, and opens that intent. Each test then clicks, touches
 * or sends keys to real views and idles the main looper through Host so timers, captures and saves
 * can finish. It then checks what lands in preferences, the studio table, the CameraInstance2
 * singleton, the recorder's filter config string or the intents the screen starts. A counting
 * handler on MainActivity.sHandlerUpdate records how many update messages reach home.
 */
package com.soltara.vintagecamera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.Host;
import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.FilterConfig;
import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.realm_helper.RealmDAO;
import com.soltara.vintagecamera.ui.fragment.MenuEffectFragment;
import com.soltara.vintagecamera.util.FiltersList;
import com.soltara.vintagecamera.util.GalleryAnimation;
import com.soltara.vintagecamera.util.GalleryUtils;
import com.soltara.vintagecamera.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.wysaid.camera.CameraHandler.FlashMode;
import org.wysaid.camera.CameraInstance2;
import org.wysaid.myUtils.ImageUtil;
import org.wysaid.view.CameraRecordGLSurfaceView2;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The camera jobs on the camera2 engine and the review screen after a capture, started as the app
 * opens them: the splash routes to CameraActivity2 with the default engine setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivity2Test {
    private Application app;
    private Intent cameraIntent;
    /**
     * Kept so a test can recreate the activity; after controller.recreate() the activity field
     * must be read again from it.
     */
    private ActivityController<CameraActivity2> controller;
    private CameraActivity2 activity;
    /**
     * Counts messages delivered to the handler set on MainActivity.sHandlerUpdate; the photo and
     * video tests expect one per auto-saved capture, so three saves give 3.
     */
    private int homeUpdates;

    @Before
    public void setUp() {
        app = Host.setUp();
        Host.grantPermissions();
        // Declares a camera flash feature on the package manager before any screen starts, for the
        // flash checks in framingAndQuickToggles.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Host.holdBackgroundWork();
        // The last capture time is static and would outlive the previous test's clock.
        ReflectionHelpers.setStaticField(CameraActivity2.class, "mLastClickTime", -2000L);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idles in 100 ms steps until the splash starts its next screen, stopping once the looper
        // clock passes 20 s so a splash that never routes fails below instead of looping forever.
        while (shadowOf(splash).peekNextStartedActivity() == null && SystemClock.uptimeMillis() < 20000) {
            Host.idle(100);
        }
        cameraIntent = Host.nextStarted(splash);
        assertEquals(CameraActivity2.class.getName(), cameraIntent.getComponent().getClassName());
        // The callback pre-increments homeUpdates, which is then always positive, so every message
        // is counted and reported as handled.
        MainActivity.sHandlerUpdate = new Handler(Looper.getMainLooper(), message -> ++homeUpdates > 0);
        open();
    }

    @After
    public void tearDown() {
        // The handler, the isMainActivity flag and the CameraInstance2 singleton are static and
        // outlive the activity; clearing them keeps one test's camera and home link from reaching
        // the next.
        MainActivity.sHandlerUpdate = null;
        MainActivity.isMainActivity = false;
        CameraInstance2.destroy();
    }

    /** Opens the camera screen the splash routed to and lets the camera start. */
    private void open() {
        // setup() takes the activity through create, start and resume, and the 1000 ms idle lets
        // queued camera work run before a test touches the screen.
        controller = Robolectric.buildActivity(CameraActivity2.class, cameraIntent).setup();
        activity = controller.get();
        Host.idle(1000);
    }

    private static void click(Activity screen, int id) {
        // performClick returns true only when a click listener ran, so a view left without one
        // fails here.
        assertTrue(screen.findViewById(id).performClick());
    }

    private void click(int id) {
        click(activity, id);
    }

    /** A two-finger move with the fingers the given distance apart. */
    private static void pinch(View view, float distance) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] points = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // Pointer 0 keeps id 0 at (0, 0) and pointer 1 gets id 1 at x = distance, so the spread
        // between the fingers equals distance.
        ids[1].id = 1;
        points[1].x = distance;
        // A bare ACTION_MOVE with two pointers and no DOWN before it; x and y precision are 1, and
        // device, edge flags, source and flags are 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 2, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Moves the bar as the user's finger does. */
    private void drag(int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        // Calls the listener directly with fromUser true, because SeekBar.setProgress reports
        // fromUser false and code that reacts only to the user would ignore it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private void volumeUp() {
        // Goes straight to onKeyDown without dispatch, and no matching key-up is sent.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    }

    private String config() {
        return ((CameraRecordGLSurfaceView2) activity.findViewById(R.id.gl_surface_view)).getRecorder().getFilterConfig();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<StudioModel> studio() {
        return RealmDAO.getDataTableStudio(app);
    }

    /** The studio file's size, after checking that it lies in the studio folder. */
    private String saved(StudioModel row) {
        assertEquals(ImageUtil.getPath(app), new File(row.getPath()).getParent());
        return size(row.getPath());
    }

    private static String size(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile read only the header and fill outWidth and outHeight
        // without allocating pixels; on a decode error both are -1, giving "-1x-1".
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth + "x" + options.outHeight;
    }

    /**
     * Three photos with auto-save on, each taken a different way: the shutter at the starting
     * ratio, the volume key after one ratio step, and the timer after a second step. All three
     * files lie in the studio folder, and each save reaches the gallery list and the home handler.
     */
    @Test
    public void photoAutoSavedCroppedToRatioIntoStudio() throws Exception {
        PrefUtils.putBoolean(app, "com.soltara.KEY_AUTO_SAVE", true);
        click(R.id.btn_camera);
        // A second press within two seconds takes no photo.
        click(R.id.btn_camera);
        // Waits past the two-second repeat guard before the next capture.
        Host.idle(2500);
        Host.nextSecond();
        click(R.id.iv_ratio);
        assertEquals(9, PrefUtils.getInt(app, "com.soltara.KEY_RATIO"));
        Host.idle(1000);
        volumeUp();
        Host.idle(2500);
        Host.nextSecond();
        click(R.id.iv_ratio);
        assertEquals(1, PrefUtils.getInt(app, "com.soltara.KEY_RATIO"));
        click(R.id.btn_timer);
        click(R.id.btn_camera);
        Host.idle(100);
        // At 100 ms the countdown reads "3" and only the first two photos are in the studio; the 5
        // s idle then lets the timer run down and the third save finish.
        assertEquals("3", text(R.id.tv_count_down));
        assertEquals(2, studio().size());
        Host.idle(5000);
        Set<String> sizes = new HashSet<>();
        for (StudioModel row : studio()) {
            sizes.add(saved(row));
        }
        // Three rows give three distinct sizes, 3:4, 9:16 and 1:1, one per ratio in force. Being a
        // set, the check does not tie a size to a particular capture.
        assertEquals(Set.of("1440x1920", "1080x1920", "1440x1440"), sizes);
        assertEquals(3, GalleryUtils.allPhotoList.size());
        assertEquals(3, homeUpdates);
    }

    /**
     * With auto-save off, a capture opens SaveActivity instead of writing the studio. A photo is
     * shared, saved and its result handed back to the camera; a first clip is dropped through the
     * exit dialog, which deletes its file; a second clip is saved with its duration.
     */
    @Test
    public void captureWithAutoSaveOffIsReviewedThenSavedSharedOrDropped() {
        click(R.id.btn_camera);
        Host.idle(500);
        Intent photo = Host.nextStarted(activity);
        assertEquals(SaveActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("1440x1920", size(photo.getStringExtra("key_photo_path")));
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, photo).setup().get();
        click(save, R.id.iv_share);
        // The started intent is a chooser, so the share intent itself is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        click(save, R.id.progress_save);
        Host.idle(500);
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        Intent result = shadowOf(save).getResultIntent();
        // The result carries the studio path under KEY_PATH_SAVE, and that row's file is the same
        // 1440x1920 image.
        assertEquals(result.getStringExtra("com.soltara.KEY_PATH_SAVE"), studio().get(0).getPath());
        assertEquals("1440x1920", saved(studio().get(0)));
        // Robolectric hands the result back as onActivityResult would for the intent the camera
        // started; after it, the gallery list holds the one photo.
        shadowOf(activity).receiveResult(photo, Activity.RESULT_OK, result);
        Host.idle(1000);
        assertEquals(1, GalleryUtils.allPhotoList.size());

        click(R.id.tv_video);
        click(R.id.btn_camera);
        // Records a little over two seconds; progress_duration then stops the recording and opens
        // the review.
        Host.idle(2100);
        click(R.id.progress_duration);
        Host.idle(500);
        Intent video = Host.nextStarted(activity);
        assertEquals(1, video.getIntExtra("key_type", -1));
        File clip = new File(video.getStringExtra("key_path_video"));
        assertTrue(clip.length() > 0);
        ActivityController<SaveActivity> review = Robolectric.buildActivity(SaveActivity.class, video).setup();
        // Back alone does not close the review; it opens the exit dialog, and the screen finishes
        // only on the dialog's confirm.
        review.get().onBackPressed();
        Host.idle(500);
        assertFalse(review.get().isFinishing());
        DialogFragment ask = (DialogFragment) review.get().getSupportFragmentManager().findFragmentByTag("ExitDialogClassPhoto");
        assertTrue(ask.requireView().findViewById(R.id.btn_confirm).performClick());
        assertTrue(review.get().isFinishing());
        // Destroying the confirmed review removes the unsaved clip, and the studio still holds
        // only the photo.
        review.pause().stop().destroy();
        assertFalse(clip.exists());
        assertEquals(1, studio().size());

        click(R.id.btn_camera);
        Host.idle(2100);
        click(R.id.progress_duration);
        Host.idle(500);
        save = Robolectric.buildActivity(SaveActivity.class, Host.nextStarted(activity)).setup().get();
        click(save, R.id.progress_save);
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        // Row 0 is now the clip, ahead of the earlier photo, and its stored duration is 2 for the
        // recording of about 2.1 s.
        StudioModel row = studio().get(0);
        assertTrue(row.isVideo() && new File(row.getPath()).length() > 0);
        assertEquals(2, row.getDuration());
        assertEquals(ImageUtil.getPath(app), new File(row.getPath()).getParent());
    }

    @Test
    public void failedVideoSaveStillLetsTheUserLeave() {
        // Points the review at a clip file that does not exist, so the save fails; undo afterwards
        // must still open the exit dialog.
        Intent video = new Intent(app, SaveActivity.class).putExtra("key_type", 1)
                .putExtra("key_path_video", new File(app.getCacheDir(), "gone.mp4").getPath());
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, video).setup().get();
        click(save, R.id.progress_save);
        assertEquals(app.getString(R.string.save_image_failed), ShadowToast.getTextOfLatestToast());
        click(save, R.id.iv_undo);
        Host.idle(500);
        assertNotNull(save.getSupportFragmentManager().findFragmentByTag("ExitDialogClassPhoto"));
    }

    /** The copy that flies to the thumbnail after a save starts over the preview. */
    @Test
    public void flyingCopyStartsOverThePreview() {
        ViewGroup root = activity.findViewById(R.id.view_activity_camera);
        View preview = activity.findViewById(R.id.view_camera);
        // The preview sits below the top, so a copy left at y 0 would fail the equality checks
        // below.
        assertTrue(preview.getY() > 0);
        // The flight is started once from a path and once from a bitmap with a listener; each time
        // the root's newest child, the copy, must take the preview's exact y.
        GalleryAnimation.performAnimation(activity, preview, activity.findViewById(R.id.iv_thumbnail), "/none.jpg");
        assertEquals(preview.getY(), root.getChildAt(root.getChildCount() - 1).getY(), 0);
        GalleryAnimation.performAnimation(activity, preview, activity.findViewById(R.id.iv_thumbnail),
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), new CameraActivity2AnimationListener(activity, null));
        assertEquals(preview.getY(), root.getChildAt(root.getChildCount() - 1).getY(), 0);
    }

    /** A frame drawn as the flight ends, before its copy is removed, still draws the photo. */
    @Test
    public void flyingPhotoIsDrawnUntilItsCopyIsRemoved() {
        ViewGroup root = activity.findViewById(R.id.view_activity_camera);
        int children = root.getChildCount();
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The listener draws the whole root from onAnimationEnd, while the copy is still attached.
        // Drawing a recycled bitmap throws, so this fails if the photo is recycled before its copy
        // is removed.
        GalleryAnimation.performAnimation(activity, activity.findViewById(R.id.view_camera), activity.findViewById(R.id.iv_thumbnail),
                photo, new CameraActivity2AnimationListener(activity, null) {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        root.draw(screen);
                    }
                });
        Host.draw(root, 1000);
        // After 1 s of frames the root is back to its starting child count and the photo has been
        // recycled.
        assertEquals(children, root.getChildCount());
        assertTrue(photo.isRecycled());
    }

    /**
     * Three clips with auto-save on and KEY_SETTING_VIDEO_TIME 1: the first is stopped by the
     * button after 3.1 s and shows "00:03", the second by Back after 2.1 s without closing the
     * screen, and the third runs for 70 s and stops by itself. Their stored durations are 3, 2 and
     * 60.
     */
    @Test
    public void videoRecordedIntoStudioStoppedByButtonBackAndLimit() throws Exception {
        PrefUtils.putBoolean(app, "com.soltara.KEY_AUTO_SAVE", true);
        PrefUtils.putInt(app, "com.soltara.KEY_SETTING_VIDEO_TIME", 1);
        click(R.id.tv_video);
        click(R.id.btn_camera);
        Host.idle(3100);
        assertEquals("00:03", text(R.id.tv_duration));
        click(R.id.progress_duration);
        Host.idle(1000);
        Host.nextSecond();
        click(R.id.btn_camera);
        Host.idle(2100);
        activity.onBackPressed();
        Host.idle(1000);
        Host.nextSecond();
        assertFalse(activity.isFinishing());
        click(R.id.btn_camera);
        Host.idle(70000);
        Set<Long> durations = new HashSet<>();
        for (StudioModel row : studio()) {
            assertTrue(row.isVideo() && new File(row.getPath()).length() > 0);
            assertEquals(ImageUtil.getPath(app), new File(row.getPath()).getParent());
            durations.add(row.getDuration());
        }
        assertEquals(Set.of(3L, 2L, 60L), durations);
        // Each of the three saved clips posts one home update.
        assertEquals(3, homeUpdates);
    }

    @Test
    public void liveFilterAndEffectsSetTheJoinedConfig() {
        // Before any pick, the recorder holds the beautify config.
        assertEquals("@beautify face 1 480 640", config());
        click(R.id.iv_filter);
        Host.idle(500);
        RecyclerView filters = activity.findViewById(R.id.rv_filter);
        FilterConfig picked = FiltersList.getInstance().getFilterConfigs().get(2);
        // A strip item is picked by an ACTION_UP on its thumbnail, not by a click; the config is
        // then that entry's format string filled with its own intensity.
        Host.touch(filters.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_thumbnail), MotionEvent.ACTION_UP, 10, 200);
        Host.idle(200);
        assertEquals(String.format(Locale.US, picked.config, picked.intensive), config());
        ((SeekBar) activity.findViewById(R.id.seekbar_effect_1)).setProgress(40);
        Host.idle(200);
        // Strength 40 refills the same format with 40; setProgress reports fromUser false, so the
        // update does not depend on the user flag.
        assertEquals(String.format(Locale.US, picked.config, 40), config());
        View original = activity.findViewById(R.id.iv_original_parent_1);
        // Holding iv_original_parent_1 empties the config, and lifting brings back the strength-40
        // config.
        Host.touch(original, MotionEvent.ACTION_DOWN, 10, 200);
        Host.idle(200);
        assertEquals("", config());
        Host.touch(original, MotionEvent.ACTION_UP, 10, 200);
        Host.idle(200);
        assertEquals(String.format(Locale.US, picked.config, 40), config());
        // A swipe to the left picks the next filter.
        View preview = activity.findViewById(R.id.gl_surface_view);
        Host.touch(preview, MotionEvent.ACTION_DOWN, 500, 200);
        Host.touch(preview, MotionEvent.ACTION_UP, 300, 200);
        Host.idle(500);
        // The swipe lands on entry 3 at its own intensity, so the 40 chosen for entry 2 is not
        // carried over.
        FilterConfig next = FiltersList.getInstance().getFilterConfigs().get(3);
        String filter = String.format(Locale.US, next.config, next.intensive);
        assertEquals(filter, config());

        click(R.id.iv_effect);
        Host.idle(500);
        RecyclerView effects = activity.findViewById(R.id.rv_effect);
        assertTrue(effects.findViewHolderForAdapterPosition(0).itemView.performClick());
        Host.idle(200);
        FilterConfig glitch = FiltersList.getInstance().getGlitchConfigs().get(0);
        // An effect is appended to the filter after five spaces, with its intensity divided by 100
        // as a float: an intensity of 50 is passed as 0.5.
        assertEquals(filter + "     " + String.format(Locale.US, glitch.config, glitch.intensive / 100f), config());
        // Reset 1 clears the effects and leaves the effect menu open.
        click(R.id.iv_reset_1);
        Host.idle(500);
        assertEquals(filter, config());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_menu_filter) instanceof MenuEffectFragment);
    }

    /**
     * Opens the effect menu across recreate(): the activity is read again from the controller, the
     * restored menu shows its first effect, a title tap is taken, and a smooth scroll runs for 1
     * s; these last steps pass when nothing throws.
     */
    @Test
    public void effectMenuRestoredAfterARotationListsTheEffectsAndTakesTitleTapsAndScrolls() {
        click(R.id.iv_effect);
        Host.idle(500);
        controller.recreate();
        activity = controller.get();
        Host.idle(1000);
        RecyclerView effects = activity.findViewById(R.id.rv_effect);
        assertTrue(effects.findViewHolderForAdapterPosition(0).itemView.isShown());
        RecyclerView titles = activity.findViewById(R.id.rv_title);
        assertTrue(titles.findViewHolderForAdapterPosition(2).itemView.performClick());
        effects.smoothScrollToPosition(3);
        Host.idle(1000);
    }

    @Test
    public void effectMenuClosedBeforeItsEffectsLoad() {
        click(R.id.iv_effect);
        // The close comes 500 ms after the open, before the effects have loaded; once both finish,
        // the menu container must be empty.
        Host.run(500);
        Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.container_menu_filter);
        assertTrue(menu.requireView().findViewById(R.id.iv_close).performClick());
        // The menu's exit animation ends, and then the load does.
        Host.run(1000);
        Host.idle(500);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container_menu_filter));
    }

    @Test
    public void framingAndQuickToggles() {
        CameraInstance2 camera = CameraInstance2.getInstance();
        click(R.id.btn_grid);
        assertTrue(PrefUtils.getBoolean(app, "com.soltara.KEY_GRID", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grid_overlay).getVisibility());
        // Three clicks step through ON, AUTO and OFF on the camera singleton, ending at OFF.
        for (FlashMode mode : new FlashMode[]{FlashMode.ON, FlashMode.AUTO, FlashMode.OFF}) {
            click(R.id.btn_flash);
            Host.idle(100);
            assertEquals(mode, camera.getFlashMode());
        }
        // The timer cycles 3, 7 and 10 seconds, then back to 0.
        for (int timer : new int[]{3, 7, 10, 0}) {
            click(R.id.btn_timer);
            assertEquals(timer, PrefUtils.getInt(app, "com.soltara.KEY_TIMER"));
        }
        click(R.id.switch_auto);
        assertTrue(PrefUtils.getBoolean(app, "com.soltara.KEY_AUTO_SAVE", false));

        // The camera takes the inverse of the zoom factor.
        drag(R.id.seek_bar_zoom, 100);
        // Progress 100 gives zoom factor 2, stored as 1/2. With KEY_SETTING_VOLUME_KEYS at 1,
        // volume-up adds 0.1, making 2.1.
        assertEquals(1 / 2f, camera.getZoom(), 0.001f);
        PrefUtils.putInt(app, "com.soltara.KEY_SETTING_VOLUME_KEYS", 1);
        volumeUp();
        assertEquals(1 / 2.1f, camera.getZoom(), 0.001f);
        View preview = activity.findViewById(R.id.gl_surface_view);
        // Widening the spread from 100 to 200 takes the factor from 2.1 to 2.3.
        pinch(preview, 100);
        pinch(preview, 200);
        assertEquals(1 / 2.3f, camera.getZoom(), 0.001f);
        // The lone ACTION_UP ends the pinch before a single tap at x 100, and the focus point is
        // that x over the view width, in the range 0 to 1.
        Host.touch(preview, MotionEvent.ACTION_UP, 0, 200);
        Host.touch(preview, MotionEvent.ACTION_DOWN, 100, 200);
        Host.touch(preview, MotionEvent.ACTION_UP, 100, 200);
        assertEquals(100f / preview.getWidth(), camera.getFocusPoint().x, 0.001f);
        // The exposure bar runs over the compensation range -6..6 with 0 at its centre.
        drag(R.id.seek_bar_brightness, 9);
        // Progress 9 is 3 above the centre 6, so the compensation is 3.
        assertEquals(3, camera.getBrightness());

        click(R.id.iv_flip_camera);
        Host.idle(500);
        // After the flip, the camera2 device in use has id "1".
        assertEquals("1", camera.getCameraDevice().getId());
    }

    @Test
    public void leavingTheCamera() {
        // As the root, home is hidden and Back leaves through the rate sheet (no ad fills it).
        assertEquals(View.GONE, activity.findViewById(R.id.iv_home).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // With isMainActivity set, home is shown and its click finishes the screen.
        MainActivity.isMainActivity = true;
        open();
        click(R.id.iv_home);
        assertTrue(activity.isFinishing());

        open();
        click(R.id.btn_setting);
        Host.idle(500);
        click(R.id.btn_opt_camera);
        Host.idle(500);
        DialogFragment engines = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogDefaultCamera");
        // Picking the first engine in DialogDefaultCamera starts CameraActivity and finishes this
        // screen.
        assertTrue(engines.requireView().findViewById(R.id.btn_cam1).performClick());
        assertEquals(CameraActivity.class.getName(), Host.nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
