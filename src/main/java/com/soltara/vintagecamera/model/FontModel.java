/*
 * Pairs a font preview string with a font path; the getmX and setmX accessors read and write the
 * public fontPreview and fontPath fields directly, so both routes see the same values.
 */
package com.soltara.vintagecamera.model;

public class FontModel {
    public String fontPreview;
    public String fontPath;

    public FontModel() {

    }

    public FontModel(String fontPreview, String fontPath) {
        this.fontPreview = fontPreview;
        this.fontPath = fontPath;
    }

    public String getmFontPreview() {
        return fontPreview;
    }

    public void setmFontPreview(String mFontPreview) {
        this.fontPreview = mFontPreview;
    }

    public String getmFontPath() {
        return fontPath;
    }

    public void setmFontPath(String mFontPath) {
        this.fontPath = mFontPath;
    }
}
