/*
 * For each of three aspect ratios (1:1, 3:4 and 9:16), picks one camera size no larger than 2000
 * in either dimension and collects the matches in mRatioList on a lazily created shared instance.
 * The camera sizes are sorted before matching, which decides which size wins. When isRaw is set
 * the largest qualifying size is taken; otherwise the smallest is taken.
 */
package com.soltara.vintagecamera.util;

import android.app.Activity;
import android.hardware.Camera;

import com.soltara.vintagecamera.model.RatioPic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RatioHelper {

    /**
     * Sorts largest first by width, then by height; isRaw uses this order, so the biggest
     * qualifying size is matched first.
     */
    private static Comparator<Camera.Size> comparatorBigger = (o1, o2) -> {
        int k = o2.width - o1.width;
        if (k == 0) {
            k = o2.height - o1.height;
        }
        return k;
    };

    /**
     * Sorts smallest first by width, then by height; used when isRaw is false.
     */
    private static Comparator<Camera.Size> comparatorSmaller = new Comparator<Camera.Size>() {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            int k = lhs.width - rhs.width;
            if (k == 0) {
                k = lhs.height - rhs.height;
            }
            return k;
        }
    };

    public List<RatioPic> mRatioList;

    public static RatioHelper mRatioHelper;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static RatioHelper getInstance() {
        if (mRatioHelper == null) {
            mRatioHelper = new RatioHelper();
        }
        return mRatioHelper;
    }


    /**
     * Sorts the caller's list in place. Rebuilds mRatioList on each call, and a ratio with no
     * matching size is left out, so the list can hold fewer than three entries.
     */
    public void initListRatioSupported(Activity activity, List<Camera.Size> cameraSizes, boolean isRaw) {
        mRatioList = new ArrayList<>();
        if (isRaw) {
            Collections.sort(cameraSizes, comparatorBigger);
        } else {
            Collections.sort(cameraSizes, comparatorSmaller);
        }

        List<RatioPic> ratioPics = new ArrayList<>();
        ratioPics.add(new RatioPic(Statistic.RATIO_1_1,1,1, null));
        ratioPics.add(new RatioPic(Statistic.RATIO_3_4,3,4, null));
        ratioPics.add(new RatioPic(Statistic.RATIO_9_16,9,16, null));
        for (RatioPic ratio : ratioPics) {
            // Compares width:height of the request with height/width of the camera size. For
            // example 3:4 gives 0.75, which matches 1440x1080 (1080/1440 = 0.75); 9:16 gives
            // 0.5625, which matches 1920x1080. Equality is exact float equality.
            float ratioRequest = (float) ratio.getRatioW() / ratio.getRatioH();
            for (Camera.Size camSize : cameraSizes) {
                float ratioCamera = (float) camSize.height / camSize.width;
                if (ratio.getTypeRatio() == Statistic.RATIO_1_1) {
                    // The 1:1 ratio is cropped from a 3:4 camera size
                    if (ratioCamera == 0.75f && camSize.width <= 2000 && camSize.height <= 2000) {
                        ratio.setCameraSize(camSize);
                        mRatioList.add(ratio);
                        // The break keeps only the first qualifying size in sort order for each
                        // ratio.
                        break;
                    }
                } else if (ratioCamera == ratioRequest && camSize.width <= 2000 && camSize.height <= 2000) {
                    ratio.setCameraSize(camSize);
                    mRatioList.add(ratio);
                    break;
                }
            }

        }
    }




}
