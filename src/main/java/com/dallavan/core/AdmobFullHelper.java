package com.dallavan.core;

/**
 * Holds the listener of the full-screen ad that AdmobFull loads.
 */
public class AdmobFullHelper {

    /**
     * Told when the full-screen ad has loaded, failed to load, or been closed.
     */
    public interface AdFullListener {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdClosed();
    }
}
