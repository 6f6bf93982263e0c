/*
 * Offers two start screens and stores the pick as one boolean, then tells an optional host
 * listener and closes. addControl finds the camera and studio icons, addEvent wires camera, studio
 * and cancel to onClick, and init paints the icons from the preference, so the icons must be found
 * before init runs. The preference is the only state shared between painting and clicking.
 */
package com.soltara.vintagecamera.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.ui.base.BaseDialogFragment;
import com.soltara.vintagecamera.util.KeyConst;
import com.soltara.vintagecamera.util.PrefUtils;

/**
 * Chooses what the app opens to, stored as a boolean under "com.soltara.KEY_SETTING_START_APP":
 * true for the camera row, false for the studio row.
 */
public class DialogStartApp extends BaseDialogFragment implements View.OnClickListener {

    private ImageView checkboxCamera, checkboxStudio;
    /**
     * Null until setOnDialogStartAppListener is called. It is not restored when the fragment is
     * recreated.
     */
    private OnDialogStartAppListener mOnDialogStartAppListener;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_start_app, container, false);
    }

    @Override
    protected void addControl() {
        checkboxCamera = findViewById(R.id.checkbox_camera);
        checkboxStudio = findViewById(R.id.checkbox_studio);
    }

    @Override
    protected void addEvent() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_studio).setOnClickListener(this);
    }

    @Override
    protected void init() {
        setStatesCheckBox();
    }

    private void setStatesCheckBox() {
        // A missing value reads as false, so a fresh install shows studio as checked. Because the
        // value is a boolean, exactly one of the two icons ends up checked on every call.
        boolean isStartCamera = PrefUtils.getBoolean(requireContext(), KeyConst.KEY_SETTING_START_APP, false);
        if (isStartCamera) {
            checkboxCamera.setImageResource(R.drawable.ic_check_box);
            checkboxStudio.setImageResource(R.drawable.ic_un_check_box);
        } else {
            checkboxCamera.setImageResource(R.drawable.ic_un_check_box);
            checkboxStudio.setImageResource(R.drawable.ic_check_box);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_camera: {
                // The write comes before the repaint and the callback, because both read the
                // choice back from preferences.
                PrefUtils.putBoolean(requireContext(), KeyConst.KEY_SETTING_START_APP, true);
                setStatesCheckBox();
                // Without a listener the choice is still stored; only the notification is skipped.
                if (mOnDialogStartAppListener != null) {
                    mOnDialogStartAppListener.startAppChange();
                }
                dismiss();
                break;
            }
            case R.id.btn_studio: {
                PrefUtils.putBoolean(requireContext(), KeyConst.KEY_SETTING_START_APP, false);
                setStatesCheckBox();
                if (mOnDialogStartAppListener != null) {
                    mOnDialogStartAppListener.startAppChange();
                }
                dismiss();
                break;
            }
            // Cancel leaves the preference untouched and does not call the listener.
            case R.id.btn_cancel:{
                dismiss();
                break;
            }
        }
    }

    /**
     * The callback carries no value, so the host reads KEY_SETTING_START_APP itself.
     */
    public interface OnDialogStartAppListener {
        void startAppChange();
    }

    public void setOnDialogStartAppListener(OnDialogStartAppListener mOnDialogStartAppListener) {
        this.mOnDialogStartAppListener = mOnDialogStartAppListener;
    }
}
