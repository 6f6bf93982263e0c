/*
 * Callbacks for effect choices: one for the unfiltered image, one default taking a FilterConfig,
 * and five categories taking a FilterConfig plus an int position.
 */
package com.soltara.vintagecamera.listener;

import com.soltara.vintagecamera.model.FilterConfig;

public interface OnEffectListener {
    void originalEffectClick();

    void maskClick(FilterConfig filterConfig, int position);

    void defaultClick(FilterConfig filterConfig);

    void dustClick(FilterConfig filterConfig, int position);

    void glitchClick(FilterConfig filterConfig, int position);

    void lightClick(FilterConfig filterConfig, int position);

    void gradientClick(FilterConfig filterConfig, int position);
}
