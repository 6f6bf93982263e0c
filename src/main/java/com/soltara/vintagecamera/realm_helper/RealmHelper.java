/*
 * Builds a Realm configuration for a named database and opens instances from it. Both the
 * configuration and the last opened instance are kept in static fields shared by every caller.
 * realmConfiguration must run before getDBRealm, or getDBRealm returns whatever instance was
 * stored last, which is null at first.
 */
package com.soltara.vintagecamera.realm_helper;

import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;

import org.wysaid.myUtils.FileUtil;

public class RealmHelper {

    private static Realm realm;
    private static RealmConfiguration realmConfiguration;

    public static void realmConfiguration(String name, Context context) {
        // This directory is created on every call but is passed to Realm only on Android 10 and
        // below.
        String path = FileUtil.getPathDB(context) + "/DB_VintageCam";
        ContextCompat.getExternalFilesDirs(context, null);
        File file = new File(path);
        file.mkdirs();
        // Above Android 10 the configuration has no directory, so Realm uses its default location
        // and schema version 2; both branches delete the database instead of migrating it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .name(name)
                    .schemaVersion(2)
                    .deleteRealmIfMigrationNeeded()
                    .build();
            // Also becomes the process-wide default for Realm.getDefaultInstance.
            Realm.setDefaultConfiguration(config);
            realmConfiguration = config;
        }
        else{
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .name(name)
                    .directory(file)
                    .deleteRealmIfMigrationNeeded()
                    .build();
            Realm.setDefaultConfiguration(config);
            realmConfiguration = config;
        }
    }
    public static Realm getDBRealm() {
        if (realmConfiguration != null) {
            // Each call opens a new instance and overwrites the static field; earlier instances
            // are not closed here.
            realm = Realm.getInstance(realmConfiguration);
        }
        return realm;
    }


}
