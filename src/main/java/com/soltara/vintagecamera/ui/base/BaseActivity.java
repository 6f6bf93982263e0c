/*
 * Base activity that sets its layout from getLayoutResourceId and then runs initViews, in that
 * order, so initViews can already look up views in the layout. Three helpers add a fragment into a
 * container and push it on the back stack under its tag. They differ only in their animations and
 * in how the transaction is committed.
 */
package com.soltara.vintagecamera.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.soltara.vintagecamera.R;

public abstract class BaseActivity extends AppCompatActivity {

    // Abstract methods, to be implemented by child classes
    protected abstract int getLayoutResourceId();

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());
        initViews();
    }

    public void addFragment(Fragment fragment, int idContainer, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The four animations are for entering, exiting, and their counterparts when the back
        // stack is popped.
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.add(idContainer, fragment, tag);
        transaction.addToBackStack(tag);
        // Unlike the other two helpers, this commit does not throw after the activity has saved
        // its state, but the change can be lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    public void addFragment2(Fragment fragment, int idContainer, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.menu_up, R.anim.menu_down,
                R.anim.menu_pop_enter, R.anim.menu_pop_exit);
        transaction.add(idContainer, fragment, tag);
        transaction.addToBackStack(tag);
        // commit throws IllegalStateException if it is called after the activity's state has been
        // saved.
        transaction.commit();
    }

    public void addFragmentNoAni(Fragment fragment, int idContainer, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(idContainer, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

}
