/*
 * Base bottom-sheet dialog fragment that applies a custom theme and removes the dialog title bar.
 * Once the view exists, it calls addControl, addEvent and init in that order. Subclasses look up
 * views through findViewById, and mContext keeps the context from the first attach.
 */
package com.soltara.vintagecamera.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soltara.vintagecamera.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class BaseDialogBottomSheet extends BottomSheetDialogFragment {

    protected Context mContext = null;

    public BaseDialogBottomSheet() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before onCreateDialog runs, for the theme to apply to the
        // dialog.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // addControl runs first so views are found before addEvent wires them and init fills them.
        addControl();
        addEvent();
        init();
    }

    /**
     * The title bar is turned off here, before the dialog gets its content view (the fragment
     * library sets that before onViewCreated).
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (mContext == null) {
            mContext = context;
        }
    }

    protected <T extends View> T findViewById(int id) {
        // requireView throws IllegalStateException before the view is created or after it is
        // destroyed.
        return requireView().findViewById(id);
    }

    protected abstract void addControl();

    protected abstract void addEvent();

    protected abstract void init();
}
