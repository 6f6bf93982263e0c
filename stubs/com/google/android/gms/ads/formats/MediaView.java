// Stands in for AdMob's com.google.android.gms.ads.formats.MediaView (play-services-ads 19.x): a
// plain FrameLayout, as no ad media loads here.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The view that shows a native ad's main image or video.
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * How an image asset would be scaled; there is no media to scale here.
     */
    public void setImageScaleType(ImageView.ScaleType scaleType) {
    }
}
