// Stand-in for org.wysaid.nativePort.CGEFrameRenderer of android-gpuimage-plus (the native GPU
// renderer): registering the app grants nothing.
package org.wysaid.nativePort;

public class CGEFrameRenderer {

    /**
     * Registers the app by its signature; nothing is granted, so this answers false.
     */
    public static boolean registerApp(String sha1) {
        return false;
    }
}
