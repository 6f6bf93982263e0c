// Stands in for AdMob's com.google.android.gms.ads.LoadAdError (play-services-ads 19.x).
package com.google.android.gms.ads;

/**
 * Why an ad load failed: an AdRequest.ERROR_CODE_* code and a message.
 */
public class LoadAdError {
    public LoadAdError(int code, String message) {
    }
}
