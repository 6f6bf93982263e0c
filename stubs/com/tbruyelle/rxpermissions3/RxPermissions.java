// Stands in for RxPermissions (com.tbruyelle.rxpermissions3): a small working replacement that asks
// the platform through the activity's ActivityResultRegistry (ActivityCompat.requestPermissions when
// something is missing) and emits the answer as one combined Permission.
package com.tbruyelle.rxpermissions3;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.rxjava3.core.Observable;

/**
 * Runtime permission requests as an Observable, for one activity.
 */
public class RxPermissions {
    private static final AtomicInteger sNextKey = new AtomicInteger();
    private final FragmentActivity mActivity;

    public RxPermissions(FragmentActivity activity) {
        this.mActivity = activity;
    }

    /**
     * On subscribe, asks for the permissions (when all are granted already, no dialog is shown)
     * and emits one Permission for the answer, on the main thread, then completes.
     */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return Observable.create(emitter -> {
            AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
            launcher.set(mActivity.getActivityResultRegistry().register(
                    "rx_permissions_" + sNextKey.getAndIncrement(),
                    new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                        launcher.get().unregister();
                        emitter.onNext(combine(permissions, result));
                        emitter.onComplete();
                    }));
            launcher.get().launch(permissions);
        });
    }

    /**
     * Granted only if every permission is; a rationale is due if any denied one needs it. A
     * permission missing from the answer (the request was cancelled) counts as denied.
     */
    private Permission combine(String[] permissions, Map<String, Boolean> result) {
        boolean granted = true;
        boolean rationale = false;
        for (String permission : permissions) {
            if (!Boolean.TRUE.equals(result.get(permission))) {
                granted = false;
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
            }
        }
        return new Permission(granted, rationale);
    }
}
