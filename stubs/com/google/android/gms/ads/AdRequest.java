// Stands in for AdMob's com.google.android.gms.ads.AdRequest (play-services-ads 19.x): a request
// carries no targeting here.
package com.google.android.gms.ads;

/**
 * One ad request, made with AdRequest.Builder.
 */
public class AdRequest {
    /**
     * The code of a load that found no ad to serve, which is every load on this stand-in.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
