/*
 * Checks where the launcher sends the user by opening it again and again and reading which
 * activity it starts. Between launches the test grants permissions, adds studio rows to the
 * database and writes the camera preferences. Each route() call builds a new splash screen, but
 * the rows, preferences and permissions set earlier in the same test stay in place, so each later
 * assertion builds on the earlier steps. setUp gives each test a fresh application from Host.
 */
package com.soltara.vintagecamera.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.soltara.vintagecamera.Host;
import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.realm_helper.RealmDAO;
import com.soltara.vintagecamera.util.PrefUtils;
import com.soltara.vintagecamera.util.firebase.RemoteConfigUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J1: the launcher plays its intro and routes by permissions, the studio's size and the camera settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Set again before each test by Host.setUp(), so no studio rows or preferences carry over
     * between tests.
     */
    private Application app;

    @Before
    public void setUp() {
        app = Host.setUp();
    }

    /** Opens the app from its launcher intent and returns the screen the splash starts. */
    private Class<?> route() throws Exception {
        // Builds the splash with the same intent the launcher sends, not a bare intent for the
        // class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Lets 5000 ms of queued work run, so the splash has started its next screen before that
        // start is read.
        Host.run(5000);
        // Turns the started component's name back into a Class, so the tests can compare it
        // against activity classes.
        return Class.forName(Host.nextStarted(splash).getComponent().getClassName());
    }

    /**
     * Each row gets its own name and path, and a time equal to its index. A count of 0 adds
     * nothing.
     */
    private void addStudioItems(int count) {
        for (int i = 0; i < count; i++) {
            StudioModel model = new StudioModel();
            model.setName("photo_" + i + ".jpg");
            model.setPath("/sdcard/DCIM/VintageCam/photo_" + i + ".jpg");
            model.setTimeAdd(i);
            RealmDAO.addStudio(model, app);
        }
    }

    @Test
    public void routesByPermissionsAndStudioSize() throws Exception {
        // With N as the remote threshold, this leaves the studio one row short of it. Without
        // permissions the splash still opens home.
        addStudioItems(RemoteConfigUtil.getCountItemStartStudio() - 1);
        assertEquals(MainActivity.class, route());
        Host.grantPermissions();
        // Once permissions are granted and no camera option is stored, the splash opens
        // CameraActivity2, the same screen that option 2 opens later.
        assertEquals(CameraActivity2.class, route());
        PrefUtils.putInt(app, "com.soltara.KEY_SETTING_OPTION_CAM", 1);
        assertEquals(CameraActivity.class, route());
        PrefUtils.putInt(app, "com.soltara.KEY_SETTING_OPTION_CAM", 2);
        assertEquals(CameraActivity2.class, route());
        // This brings the studio from N-1 rows to exactly N, and that alone sends the launch back
        // to home.
        addStudioItems(1);
        assertEquals(MainActivity.class, route());
    }

    @Test
    public void startInCameraSettingOpensTheCameraOverAFullStudio() throws Exception {
        addStudioItems(RemoteConfigUtil.getCountItemStartStudio());
        // The studio is already full and the start-in-camera flag is on, yet home opens until
        // permissions are granted.
        PrefUtils.putBoolean(app, "com.soltara.KEY_SETTING_START_APP", true);
        assertEquals(MainActivity.class, route());
        Host.grantPermissions();
        PrefUtils.putInt(app, "com.soltara.KEY_SETTING_OPTION_CAM", 1);
        assertEquals(CameraActivity.class, route());
    }
}
