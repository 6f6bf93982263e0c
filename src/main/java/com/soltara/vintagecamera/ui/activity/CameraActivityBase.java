/*
 * Abstract base for camera activities. onCreate sets the subclass layout and starts Remote Config
 * and Firebase until RemoteConfigUtil reports success. It then registers the native renderer with
 * the app's SHA1 signature, keeps the screen on and finally calls initViews. Subclasses supply the
 * layout, the view setup and the menu teardown hooks. Three helpers add a fragment to a container
 * and to the back stack under its name, differing in their animations and commit mode.
 */
package com.soltara.vintagecamera.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.util.SystemUtils;
import com.soltara.vintagecamera.util.firebase.FirebaseHelper;
import com.soltara.vintagecamera.util.firebase.RemoteConfigUtil;

import java.util.HashMap;

import org.wysaid.nativePort.CGEFrameRenderer;

public abstract class CameraActivityBase extends AppCompatActivity {
    public final int TIME_SHOW_FOCUS = 1500;
    /**
     * Never assigned in this class, so it stays null until a subclass sets it.
     */
    public HashMap<Integer, Integer> mEffectPositionConfigs;
    public abstract void setStatesMenuSeekBar(boolean isAddSeekBar, boolean isShow);
    public abstract void menuFilterDestroy();
    public abstract void menuEffectDestroy();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initViews so that subclass lookups by view id find their views.
        setContentView(getLayoutResourceId());
        // This runs again on every onCreate until the success flag becomes true.
        if (!RemoteConfigUtil.IS_FIRE_BASE_REMOTE_SUCCESS) {
            RemoteConfigUtil.init(this);
            FirebaseHelper.init(this);
        }
        CGEFrameRenderer.registerApp(SystemUtils.getSHA1(this, "SHA1"));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
    }

    protected abstract void initViews();

    protected abstract int getLayoutResourceId();

    public void addFragment(Fragment fragment, int layoutID, String name) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The same slide pair serves for entering and for popping, so pressing back replays the
        // same slide.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.add(layoutID, fragment, name);
        transaction.addToBackStack(name);
        // commitAllowingStateLoss still commits after state has been saved, though the change can
        // be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    public void addFragment2(Fragment fragment, int layoutID, String name) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.menu_up, R.anim.menu_down, R.anim.menu_pop_enter, R.anim.menu_pop_exit);
        transaction.add(layoutID, fragment, name);
        transaction.addToBackStack(name);
        // Plain commit throws IllegalStateException if called after the activity has saved its
        // state.
        transaction.commit();
    }

    public void addFragmentNoAni(Fragment fragment, int layoutID, String name) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(layoutID, fragment, name);
        transaction.addToBackStack(name);
        transaction.commit();
    }
}
