/*
 * Base fragment that caches its attached context and, once its view exists, calls addControl,
 * addEvent and init in that order.
 */
package com.soltara.vintagecamera.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    public BaseFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addControl();
        addEvent();
        init();
    }

    @Override
    public Context getContext() {
        // Returns the context cached at onAttach when one is set, and otherwise whatever
        // Fragment.getContext returns.
        return mContext != null ? mContext : super.getContext();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Unlike in the dialog bases, each attach replaces the cached context.
        mContext = context;
    }

    public <T extends View> T findViewById(int id) {
        return requireView().findViewById(id);
    }

    protected abstract void addControl();

    protected abstract void addEvent();

    protected abstract void init();

}
