package com.soltara.vintagecamera.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.ui.base.BaseDialogFragment;

/**
 * Asks whether to leave a photo without saving it. Confirm tells the listener, which closes its
 * screen; cancel only closes the dialog.
 */
public class ExitDialogClassPhoto extends BaseDialogFragment implements View.OnClickListener {
    private OnExitDialogListener onExitDialogListener;

    public static ExitDialogClassPhoto newInstance(OnExitDialogListener onExitDialogListener) {
        ExitDialogClassPhoto dialog = new ExitDialogClassPhoto();
        dialog.onExitDialogListener = onExitDialogListener;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_exit_class_photo, container, false);
    }

    @Override
    protected void addControl() {

    }

    @Override
    protected void addEvent() {
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    protected void init() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_confirm) {
            if (onExitDialogListener != null) onExitDialogListener.onClickExitDialog();
            dismiss();
        }
    }

    public interface OnExitDialogListener {
        void onClickExitDialog();
    }
}
