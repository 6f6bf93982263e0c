/*
 * Shows an exit confirmation dialog with an embedded native ad, then runs the caller's yes
 * callback. The private constructor starts loading the ad unless a stored preference suppresses
 * the dialog. show() displays either a bottom sheet or an alert dialog, but only once an ad has
 * arrived; otherwise it calls the callback at once. The loaded ad is shared between the load
 * callbacks and show(), and it is destroyed when the user confirms. Instances are created only
 * through the nested Builder.
 */
package com.dallavan.core;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class DialogExitApp {
    /**
     * Layout for the alert variant only; the bottom sheet always inflates its own fixed layout.
     */
    private final int layoutDialogExit;
    private final AppCompatActivity mActivity;
    private final OnYesListener mListener;
    private final boolean displayDoNotShowAgain;
    private final boolean useBottomDialog;
    private final String mAdNativeId;
    /**
     * Null until the loader delivers an ad and again after destroyNativeAd(); show() uses this to
     * decide whether any dialog appears.
     */
    private UnifiedNativeAd mUnifiedNativeAd;
    private AdLoader mAdLoader;

    /**
     * Marks that the single retry has been spent; cleared when an ad arrives.
     */
    private boolean isReload = false;

    private DialogExitApp(AppCompatActivity activity, String adNativeId, int idDialogExit, OnYesListener listener, boolean displayDoNotShowAgain, boolean useBottomDialog) {
        this.mActivity = activity;
        this.mAdNativeId = adNativeId;
        // Zero falls back to the default layout, which is also the Builder's default, so it
        // arrives here only when a caller passes 0 explicitly.
        if (idDialogExit == 0) {
            layoutDialogExit = R.layout.lib_core_dialog_exit_app;
        } else {
            this.layoutDialogExit = idDialogExit;
        }
        this.mListener = listener;
        this.displayDoNotShowAgain = displayDoNotShowAgain;
        // When the user has opted out, no ad is requested, so mUnifiedNativeAd stays null and
        // show() goes straight to the listener.
        if (!isNeverShow()) loadNativeAds();

        this.useBottomDialog = useBottomDialog;

    }

    private boolean isNeverShow() {
        // Default false keeps the dialog enabled until the checkbox in show() writes true under
        // this key.
        return PreferenceHelper.getPreferences(mActivity)
                .getBoolean("never_show_exit_dialog", false);
    }

    /**
     * Returns true when a dialog was shown; returns false after calling the listener directly. For
     * example, calling show() before the ad callback fires returns false and exits immediately.
     */
    public boolean show() {
        if (!isNeverShow() && mUnifiedNativeAd != null) {
            if (useBottomDialog) {
                // The bottom sheet ignores layoutDialogExit and displayDoNotShowAgain and offers
                // only an exit button.
                View view = mActivity.getLayoutInflater().inflate(R.layout.lib_core_dialog_exit_app_bottom, null);
                BottomSheetDialog dialog = new BottomSheetDialog(mActivity);
                dialog.setContentView(view);
                UnifiedNativeAdView unifiedNativeAdView = view.findViewById(R.id.ad_view);
                populateNativeAdView(mUnifiedNativeAd, unifiedNativeAdView);
                view.findViewById(R.id.btn_exit_app).setOnClickListener(v -> {
                    // Clearing the ad means a later show() on this instance finds null and calls
                    // the listener without a dialog.
                    destroyNativeAd();
                    dialog.dismiss();
                    mListener.onYesClick();
                });
                dialog.show();

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                View view = View.inflate(mActivity, layoutDialogExit, null);
                builder.setView(view);
                // Back and outside touches cannot close this dialog, so only its buttons can.
                builder.setCancelable(false);

                UnifiedNativeAdView unifiedNativeAdView = view.findViewById(R.id.ad_view);
                populateNativeAdView(mUnifiedNativeAd, unifiedNativeAdView);
                AlertDialog dialog = builder.create();
                // Dismissing with No keeps the ad, so the same instance can show the dialog again.
                view.findViewById(R.id.btn_no).setOnClickListener(v -> dialog.dismiss());
                view.findViewById(R.id.btn_yes).setOnClickListener(v -> {
                    destroyNativeAd();
                    dialog.dismiss();
                    mListener.onYesClick();
                });
                if (displayDoNotShowAgain) {
                    CheckBox neverShowCheckBoxDialog = view.findViewById(R.id.cb_never_show);
                    // The preference is written on every toggle, not on Yes, so ticking the box
                    // and then pressing No still suppresses future dialogs; unticking writes false
                    // again.
                    neverShowCheckBoxDialog.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceHelper.getPreferences(mActivity).edit().putBoolean("never_show_exit_dialog", isChecked).apply());
                } else {
                    // cb_never_show is dereferenced in both branches, so a custom layout must
                    // contain it.
                    view.findViewById(R.id.cb_never_show).setVisibility(View.GONE);
                }
                dialog.show();
            }

            return true;
        } else {
            mListener.onYesClick();
            return false;
        }

    }

    /**
     * Builds one loader whose callbacks handle both the first request and the retry; video ads
     * start muted.
     */
    private void loadNativeAds() {
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        mAdLoader = new AdLoader.Builder(mActivity, mAdNativeId)
                .forUnifiedNativeAd(unifiedNativeAd -> {
                    // An ad is stored only when the loader reports that it is no longer loading.
                    if (!mAdLoader.isLoading()) {
                        isReload = false;
                        mUnifiedNativeAd = unifiedNativeAd;
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        // Retry only once after a failed load
                        if (!mAdLoader.isLoading()) {
                            if (!isReload) {
                                isReload = true;
                                loadAd();
                            }
                        }
                    }
                })
                .withNativeAdOptions(adOptions).build();
        loadAd();
    }

    /**
     * Each call sends a fresh default request through the same loader and callbacks.
     */
    private void loadAd() {
        mAdLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Binds assets by fixed ids, so the layout needs ad_media, ad_headline, ad_call_to_action,
     * ad_icon, ad_stars and ad_advertiser with view types matching the casts below.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd,
                                      UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // A star rating takes precedence over the advertiser. With neither, the rating view is
        // GONE while the advertiser view is INVISIBLE and still takes up space.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.INVISIBLE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        // Registers the ad with its view only after every asset view has been filled.
        adView.setNativeAd(nativeAd);

    }

    /**
     * A second call does nothing because the field is already null.
     */
    private void destroyNativeAd() {
        if (mUnifiedNativeAd != null) {
            mUnifiedNativeAd.destroy();
            mUnifiedNativeAd = null;
        }
    }

    /**
     * Defaults show the do-not-show-again box, use the default layout and the alert dialog; the ad
     * id and listener stay null unless set. The setters are package-private.
     */
    public static class Builder {

        private final AppCompatActivity mActivity;
        private String mAdNativeId;
        private OnYesListener mListener;
        private boolean displayDoNotShowAgain = true;
        private int layoutDialogExit = R.layout.lib_core_dialog_exit_app;
        private boolean useBottomDialog;


        public Builder(AppCompatActivity activity) {
            this.mActivity = activity;
        }

        Builder setAdNativeId(String adNativeId) {
            this.mAdNativeId = adNativeId;
            return this;
        }

        Builder setOnYesListener(OnYesListener listener) {
            this.mListener = listener;
            return this;
        }

        Builder displayDoNotShowAgain(boolean isNeedDisplay) {
            this.displayDoNotShowAgain = isNeedDisplay;
            return this;
        }

        Builder setLayoutDialogExit(int idLayout) {
            this.layoutDialogExit = idLayout;
            return this;
        }

        Builder useBottomSheetDialog(boolean isUseBottomDialog) {
            this.useBottomDialog = isUseBottomDialog;
            return this;
        }

        public DialogExitApp build() {
            return new DialogExitApp(mActivity, mAdNativeId, layoutDialogExit, mListener, displayDoNotShowAgain, useBottomDialog);
        }
    }

    /**
     * Called when the user confirms exit, or immediately when show() displays no dialog.
     */
    public interface OnYesListener {
        void onYesClick();
    }
}
