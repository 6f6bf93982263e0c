package com.soltara.vintagecamera;

import android.app.Application;
import android.content.Intent;

import com.soltara.vintagecamera.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its host does: resolves the launcher intent through the package manager,
 * creates that activity, lets the splash run, and prints the screen it routes to.
 * Run with: mvn -q -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = Host.setUp();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher: " + launch.getComponent().getClassName());
        Class<? extends SplashActivity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(SplashActivity.class);
        ActivityController<? extends SplashActivity> splash = Robolectric.buildActivity(launcher, launch).setup();
        Host.run(5000);
        Intent next = Host.nextStarted(splash.get());
        System.out.println("Routed to: " + (next == null ? "nothing" : next.getComponent().getClassName()));
        if (next != null) {
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup();
            Host.run(1000);
            System.out.println("Started: " + next.getComponent().getShortClassName());
        }
    }
}
