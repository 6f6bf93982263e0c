// Stand-in for org.wysaid.common.Common of android-gpuimage-plus (GL texture helpers): hands out
// texture ids without a GL context.
package org.wysaid.common;

public class Common {
    private static int sNextTextureId = 1;

    public static synchronized int genSurfaceTextureID() {
        return sNextTextureId++;
    }

    public static synchronized int genBlankTextureID(int width, int height) {
        return sNextTextureId++;
    }

    public static void deleteTextureID(int textureId) {
    }
}
