package com.soltara.vintagecamera.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.soltara.vintagecamera.R;

/**
 * The "saving" indicator shown while a photo or video is written. It cannot be cancelled; the
 * caller dismisses it when the save reports back.
 */
public class DialogLoading {

    public static ProgressDialog newInstance(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.text_saving));
        dialog.setCancelable(false);
        return dialog;
    }
}
