// Stands in for AdMob's banner view com.google.android.gms.ads.AdView (play-services-ads 19.x): no
// ad ever fills, so the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner for one ad unit and size.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Asks for a banner. None fills, so nothing is shown.
     */
    public void loadAd(AdRequest request) {
    }
}
