// Stands in for Spotlight's com.takusemba.spotlight.OnSpotlightListener (v2 API).
package com.takusemba.spotlight;

/**
 * Told when a Spotlight has been shown and when it has been removed.
 */
public interface OnSpotlightListener {
    void onStarted();

    void onEnded();
}
