/*
 * Preloads up to three AdMob native ads into the PreloadNativeAdsList singleton, but only when
 * that list is empty. On Android 8.0 and above, onCreate briefly makes the service foreground with
 * a low-importance notification and removes it 150 ms later. Each intent then runs loadNativeAds
 * on the IntentService worker thread. Failed loads are ignored, so the list stays empty and the
 * next intent tries again.
 */
package com.soltara.vintagecamera.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.dallavan.core.PreloadNativeAdsList;
import com.soltara.vintagecamera.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

public class LoadAdsService extends IntentService {
    /**
     * The same id names the channel and the notification builder, and the two must match for the
     * notification to post.
     */
    private String CHANNEL_ID = "Vintage_channel";
    private int NOTIFICATION_ID = 11112;

    public LoadAdsService() {
        super(LoadAdsService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Load", importance);
            notificationChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            //Set default notification
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText("");
            startForeground(NOTIFICATION_ID, builder.build());
            // The no-argument Handler binds to the looper of onCreate's thread, so
            // stopForeground(true) runs there after 150 ms and removes the notification.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                }
            }, 150);
        }

    }


    @Override
    protected void onHandleIntent(Intent intent) {
        loadNativeAds();
    }

    private void loadNativeAds() {
        // Skips the request while any preloaded ad is still held, so the list is refilled only
        // after consumers drain it.
        if (!PreloadNativeAdsList.getInstance().getAll().isEmpty()) {
            return;
        }
        // loadAds with a count of 3 asks for up to three ads, and the callback appends each one
        // that arrives to the shared list.
        new AdLoader.Builder(this, getString(R.string.admob_native_ad))
                .forUnifiedNativeAd(ad -> PreloadNativeAdsList.getInstance().add(ad))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                    }
                }).build()
                .loadAds(new AdRequest.Builder().build(), 3);
    }
}
