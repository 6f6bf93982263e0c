package com.soltara.vintagecamera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Range;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.media.MediaStoreProvider;

/**
 * The host setup that the app needs under Robolectric, and no more: the media-store stand-in for
 * the "media" authority, a back and a front camera for both camera engines, and media for the player.
 */
public class Host {
    private static final List<Runnable> sBackgroundWork = new ArrayList<>();

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // On a phone the public folders (DCIM, Movies...) sit under the storage root; Robolectric
        // keeps them apart, which would part the app's folders from the media store's files.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        clearFileProviderRoots();
        // A phone plays any source: the host's media player gets a second of media for each source
        // that a test has not registered itself.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        CameraManager manager = (CameraManager) app.getSystemService(Application.CAMERA_SERVICE);
        addCamera(manager, "0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera(manager, "1", CameraCharacteristics.LENS_FACING_FRONT);
        for (int i = 0; i < 2; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = i == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(i, info);
            // What a phone's camera reports beyond Robolectric's defaults: 16:9 and 4:3 picture sizes, zoom.
            Camera camera = Camera.open(i);
            Camera.Parameters params = camera.getParameters();
            params.set("picture-size-values", "1280x720,800x600,640x480");
            params.set("zoom-supported", "true");
            params.set("max-zoom", "30");
            camera.setParameters(params);
            camera.release();
        }
        return app;
    }

    private static void addCamera(CameraManager manager, String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-6, 6));
        shadow.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        shadowOf(manager).addCamera(id, characteristics);
    }

    /**
     * FileProvider keeps each authority's roots in a static cache; every Robolectric test has its
     * own storage folders, so the roots that an earlier test of this JVM cached are dropped.
     */
    private static void clearFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Grants what MainActivity asks for, as the user would in the permission dialog. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper for the given time, so that posted and delayed work happens. */
    public static void run(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 50) {
            looper.idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Runs the main looper for the given time and draws the view's window every frame, as the
     * display does, so that what moves only while drawn (MotionLayout transitions) moves on.
     */
    public static void draw(View view, long millis) {
        View root = view.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < millis; t += 16) {
            looper.idleFor(Duration.ofMillis(16));
            root.draw(canvas);
            // MotionLayout times its transitions by the real clock, not the looper's.
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Holds the AsyncTasks' background work until {@link #idle} runs it, so that "while a load
     * runs" is a state a test can hold.
     */
    public static void holdBackgroundWork() {
        sBackgroundWork.clear();
        ShadowPausedAsyncTask.overrideExecutor(sBackgroundWork::add);
    }

    /** Runs the held background work and the main looper for the given time. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            while (!sBackgroundWork.isEmpty()) {
                sBackgroundWork.remove(0).run();
            }
            run(50);
        }
    }

    /**
     * Waits for the wall clock's next second: the app names saved files by it, and a test runs
     * faster than a user.
     */
    public static void nextSecond() throws InterruptedException {
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
    }

    /** One finger's touch event at (x, y). */
    public static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** The next activity that the given one started, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
