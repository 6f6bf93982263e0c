package com.soltara.vintagecamera.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltara.vintagecamera.R;

/**
 * Asks whether to leave a photo without saving it. It works as DialogDeleteFile does, with its own
 * text: confirm tells the listener, which closes its screen; cancel only closes the dialog.
 */
public class ExitDialogClassPhoto extends DialogDeleteFile {

    public static ExitDialogClassPhoto newInstance(OnExitDialogListener onExitDialogListener) {
        ExitDialogClassPhoto dialog = new ExitDialogClassPhoto();
        dialog.setOnDialogDeleteListener(onExitDialogListener::onClickExitDialog);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_exit_class_photo, container, false);
    }

    public interface OnExitDialogListener {
        void onClickExitDialog();
    }
}
