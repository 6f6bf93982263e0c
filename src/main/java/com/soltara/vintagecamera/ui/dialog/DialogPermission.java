/*
 * Shows a prompt asking the user to allow permissions for a camera or gallery action, and reports
 * which action through DialogPermissionListener. newInstance fixes the action type, and init reads
 * it back from the arguments. The allow button passes that type to the listener and dismisses; the
 * close icon only dismisses.
 */
package com.soltara.vintagecamera.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.ui.base.BaseDialogFragment;

public class DialogPermission extends BaseDialogFragment implements View.OnClickListener{
    /**
     * Action types handed back through allowPermission. CLICK_CAMERA is also the default when no
     * type is supplied.
     */
    public static int CLICK_CAMERA = 1;
    public static int CLICK_GALLERY = 2;
    private int mClickType = CLICK_CAMERA;
    private DialogPermissionListener mDialogPermissionListener;

    public static DialogPermission newInstance(int clickType){
        DialogPermission dialogPermission = new DialogPermission();
        Bundle args = new Bundle();
        // Kept in the arguments too, so that a dialog the system restores reports the same action.
        args.putInt("click_type", clickType);
        dialogPermission.setArguments(args);
        dialogPermission.mClickType = clickType;
        return dialogPermission;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_permission, container, false);
    }

    @Override
    protected void addControl() {

    }

    @Override
    protected void addEvent() {
        findViewById(R.id.tv_allow).setOnClickListener(this);
        findViewById(R.id.iv_x).setOnClickListener(this);

    }

    @Override
    protected void init() {
        // The argument overrides the field; the field serves only as the fallback when the key is
        // absent.
        if (getArguments() != null) mClickType = getArguments().getInt("click_type", mClickType);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A dialog the system restores has lost its listener; its activity is the one that set it.
        if (mDialogPermissionListener == null && context instanceof DialogPermissionListener) {
            mDialogPermissionListener = (DialogPermissionListener) context;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_allow:

                // With no listener, allow only dismisses.
                if (mDialogPermissionListener != null) mDialogPermissionListener.allowPermission(mClickType);
                dismiss();
                break;
            case R.id.iv_x:
                dismiss();
                break;
        }
    }
    /**
     * A listener set here before attach is kept, since onAttach fills the field only when it is
     * null.
     */
    public void setListener(DialogPermissionListener dialogPermissionListener){
        mDialogPermissionListener = dialogPermissionListener;
    }


    public interface DialogPermissionListener{
        void allowPermission(int type);
    }

}
