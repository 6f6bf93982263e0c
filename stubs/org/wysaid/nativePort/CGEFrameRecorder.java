// Stand-in for org.wysaid.nativePort.CGEFrameRecorder of android-gpuimage-plus (the native GPU frame
// renderer of the camera preview): draws nothing, and keeps the last filter config
// and the source size.
package org.wysaid.nativePort;

public class CGEFrameRecorder {
    private String mFilterConfig = "";
    private int mSrcWidth, mSrcHeight;

    public boolean init(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        return true;
    }

    public void setSrcFlipScale(float x, float y) {
    }

    public void setRenderFlipScale(float x, float y) {
    }

    public void setSrcRotation(float rad) {
    }

    /**
     * Keeps the size of the frames fed in (the video size while recording).
     */
    public void srcResize(int width, int height) {
        mSrcWidth = width;
        mSrcHeight = height;
    }

    public int getSrcWidth() {
        return mSrcWidth;
    }

    public int getSrcHeight() {
        return mSrcHeight;
    }

    /**
     * Keeps the filter chain applied to the preview (the name's typo is the library's).
     */
    public void setFilterWidthConfig(String config) {
        mFilterConfig = config;
    }

    public void setFilterIntensity(float intensity) {
    }

    public String getFilterConfig() {
        return mFilterConfig;
    }

    public void update(int textureId, float[] matrix) {
    }

    public void runProc() {
    }

    public void render(int x, int y, int width, int height) {
    }

    public void drawCache() {
    }

    public void release() {
    }
}
