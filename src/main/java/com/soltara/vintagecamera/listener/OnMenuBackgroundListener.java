/*
 * Callback passing a chosen background color as an int.
 */
package com.soltara.vintagecamera.listener;

public interface OnMenuBackgroundListener {
    void onMenuColorBackgroundClickListener(int colorBackground);
}
