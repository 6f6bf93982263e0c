// Stand-in for org.wysaid.common.FrameBufferObject of android-gpuimage-plus (a GL framebuffer):
// binds nothing without a GL context.
package org.wysaid.common;

public class FrameBufferObject {

    public void bindTexture(int textureId) {
    }

    public void release() {
    }
}
