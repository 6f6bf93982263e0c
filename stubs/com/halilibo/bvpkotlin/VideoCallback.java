// Stands in for BetterVideoPlayer's com.halilibo.bvpkotlin.VideoCallback.
package com.halilibo.bvpkotlin;

/**
 * Told of each step of a BetterVideoPlayer's playback.
 */
public interface VideoCallback {
    void onStarted(BetterVideoPlayer player);

    void onPaused(BetterVideoPlayer player);

    void onPreparing(BetterVideoPlayer player);

    void onPrepared(BetterVideoPlayer player);

    void onBuffering(int percent);

    void onError(BetterVideoPlayer player, Exception e);

    void onCompletion(BetterVideoPlayer player);

    /**
     * This player has no on-screen controls, so it is never called here.
     */
    void onToggleControls(BetterVideoPlayer player, boolean isShowing);
}
