// Stands in for RxPermissions' com.tbruyelle.rxpermissions3.Permission.
package com.tbruyelle.rxpermissions3;

/**
 * The platform's answer to a permission request.
 */
public class Permission {
    /**
     * True when every asked permission is granted.
     */
    public final boolean granted;
    /**
     * True when a denied permission would still show the system dialog again with a rationale,
     * i.e. the user did not choose "don't ask again".
     */
    public final boolean shouldShowRequestPermissionRationale;

    Permission(boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
