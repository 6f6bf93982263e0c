/*
 * Asks the user to confirm a delete. It deletes nothing itself; when confirm is clicked it calls
 * back through an optional listener, and either button closes the dialog.
 */
package com.soltara.vintagecamera.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.ui.base.BaseDialogFragment;

public class DialogDeleteFile extends BaseDialogFragment implements View.OnClickListener {
    private OnDialogDeleteListener onDialogDeleteListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_delete, container, false);
    }

    @Override
    protected void addEvent() {
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    protected void addControl() {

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
            // With no listener set, confirm only closes the dialog and nothing is deleted.
            if (onDialogDeleteListener != null) onDialogDeleteListener.clickConfirmDelete();
            dismiss();
        }
    }

    /**
     * The caller implements this to carry out the deletion once the user confirms.
     */
    public interface OnDialogDeleteListener {
        void clickConfirmDelete();
    }

    public void setOnDialogDeleteListener(OnDialogDeleteListener onDialogDeleteListener) {
        this.onDialogDeleteListener = onDialogDeleteListener;
    }
}
