package com.soltara.vintagecamera;

import android.app.Application;

import com.soltara.vintagecamera.util.AppOpenManager;

import io.realm.Realm;

/**
 * The app's process-wide setup: the Realm store and the app-open ad manager, both ready before the
 * splash screen runs.
 */
public class MyApplication extends Application {
    public static AppOpenManager appOpenManager;
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Realm.init(this);
        appOpenManager = new AppOpenManager(this);
    }

    /**
     * The running application, for code that has no Context of its own (AssetsHelper).
     */
    public static MyApplication getInstance() {
        return instance;
    }
}
