/*
 * Opens an app by package id if it is installed, and otherwise sends the user to the given store
 * URL. Each path falls back to the store's market details page when the preferred intent cannot be
 * used.
 */
package com.soltara.vintagecamera.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class MoreAppUtils {

    public static void openStore(Context context, String url, String packageId){
        Uri uri = Uri.parse(url);
        if (isPackageInstalled(packageId, context.getPackageManager())) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageId);
            // Installed apps without a launcher entry return no launch intent, so their market
            // details page is opened instead.
            if (launchIntent == null){
                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
            }
            context.startActivity(launchIntent);
        }else {
            Intent goToMyCraftsoftMarket = new Intent(Intent.ACTION_VIEW, uri);
            // The store page opens as its own task and document, and leaves no history entry
            // behind.
            int flag = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
            goToMyCraftsoftMarket.addFlags(flag);
            try {
                context.startActivity(goToMyCraftsoftMarket);
            } catch (ActivityNotFoundException e) {
                // This fallback is not wrapped in a try, so if nothing handles the market URI
                // either, the ActivityNotFoundException propagates to the caller.
                Intent intent2 = new Intent( Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageId));
                context.startActivity(intent2);
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which is turned into
     * false.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
