package com.dallavan.core;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The leave-the-app dialog with a native ad, built on DialogExitApp. Premium users get no dialog and
 * no ad: show() then runs the yes-callback at once.
 */
public class BRateApp {
    private final DialogExitApp mDialogExitApp;
    private final DialogExitApp.OnYesListener mListener;

    private BRateApp(DialogExitApp dialogExitApp, DialogExitApp.OnYesListener listener) {
        this.mDialogExitApp = dialogExitApp;
        this.mListener = listener;
    }

    /**
     * Returns true when a dialog was shown. Otherwise the yes-callback has already run and this
     * returns false.
     */
    public boolean show() {
        if (mDialogExitApp == null) {
            mListener.onYesClick();
            return false;
        }
        return mDialogExitApp.show();
    }

    public static class Builder {
        private final DialogExitApp.Builder mBuilder;
        private final DialogExitApp.OnYesListener mListener;
        private boolean isPremium;

        /**
         * The listener runs when the user confirms leaving, or at once when no dialog is shown.
         */
        public Builder(AppCompatActivity activity, String adNativeId, DialogExitApp.OnYesListener listener) {
            this.mListener = listener;
            this.mBuilder = new DialogExitApp.Builder(activity).setAdNativeId(adNativeId).setOnYesListener(listener);
        }

        public Builder isPremium(boolean isPremium) {
            this.isPremium = isPremium;
            return this;
        }

        public Builder displayDoNotShowAgain(boolean isNeedDisplay) {
            mBuilder.displayDoNotShowAgain(isNeedDisplay);
            return this;
        }

        public Builder useBottomSheetDialog(boolean isUseBottomDialog) {
            mBuilder.useBottomSheetDialog(isUseBottomDialog);
            return this;
        }

        /**
         * The dialog has no rating step, so there is no "rated already" state to skip it: it is
         * offered on every exit either way.
         */
        public Builder setAlwaysRate(boolean isAlwaysRate) {
            return this;
        }

        /**
         * For non-premium users this builds the DialogExitApp, which starts loading its native ad.
         */
        public BRateApp build() {
            return new BRateApp(isPremium ? null : mBuilder.build(), mListener);
        }
    }
}
