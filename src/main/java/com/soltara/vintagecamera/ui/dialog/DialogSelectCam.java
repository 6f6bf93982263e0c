/*
 * Shows three camera choices as rows of check icons, saves the tapped choice as an int preference,
 * and tells an optional host listener before closing. addControl finds the three icon views,
 * addEvent wires the four buttons to onClick, and init paints the icons from the stored value.
 * setStatesCheckBox uses the icon fields, so addControl has to run before init. Every choice takes
 * the same path through onClick: write the preference, repaint, call changeOptCAM if a listener is
 * set, then dismiss. The preference is the only state the dialog depends on; it keeps no selection
 * field of its own.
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
import com.soltara.vintagecamera.util.Statistic;

/**
 * Lets the user pick one of three camera options, stored as 0, 1 or 2 under
 * "com.soltara.KEY_SETTING_OPTION_CAM", and tells the host through the listener.
 */
public class DialogSelectCam extends BaseDialogFragment implements View.OnClickListener {
    private ImageView checkboxDefault, checkboxCam1, checkboxCam2;
    /**
     * Set only through setonDialogSelectCamListener and null until then. As a plain field it is
     * not saved with the fragment's instance state, so a recreated dialog has no listener until
     * the host sets one again.
     */
    private OnDialogSelectCamListener onDialogSelectCamListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_select_cam, container, false);
    }

    @Override
    protected void addControl() {
        checkboxDefault = findViewById(R.id.checkbox_default);
        checkboxCam1 = findViewById(R.id.checkbox_cam1);
        checkboxCam2 = findViewById(R.id.checkbox_cam2);
    }

    @Override
    protected void addEvent() {
        findViewById(R.id.btn_default).setOnClickListener(this);
        findViewById(R.id.btn_cam1).setOnClickListener(this);
        findViewById(R.id.btn_cam_2).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    protected void init() {
        setStatesCheckBox();
    }

    private void setStatesCheckBox() {
        // A missing value reads as Statistic.CAM_DEFAULT, so the default row is checked on first
        // use.
        int optionCAM = PrefUtils.getInt(requireContext(), KeyConst.KEY_SETTING_OPTION_CAM, Statistic.CAM_DEFAULT);
        // Each known value checks exactly one icon and unchecks the other two. A stored value that
        // matches none of the cases changes no icon, so the icons keep whatever the layout or an
        // earlier call drew.
        switch (optionCAM) {
            case Statistic.CAM_DEFAULT: {
                checkboxDefault.setImageResource(R.drawable.ic_check_box);
                checkboxCam1.setImageResource(R.drawable.ic_un_check_box);
                checkboxCam2.setImageResource(R.drawable.ic_un_check_box);
                break;
            }
            case Statistic.CAM_1: {
                checkboxDefault.setImageResource(R.drawable.ic_un_check_box);
                checkboxCam1.setImageResource(R.drawable.ic_check_box);
                checkboxCam2.setImageResource(R.drawable.ic_un_check_box);
                break;
            }
            case Statistic.CAM_2: {
                checkboxDefault.setImageResource(R.drawable.ic_un_check_box);
                checkboxCam1.setImageResource(R.drawable.ic_un_check_box);
                checkboxCam2.setImageResource(R.drawable.ic_check_box);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_default: {
                // The repaint and the listener come after this write because setStatesCheckBox
                // reads the choice back from preferences rather than from the tapped button.
                PrefUtils.putInt(requireContext(), KeyConst.KEY_SETTING_OPTION_CAM, Statistic.CAM_DEFAULT);
                setStatesCheckBox();
                // With no listener the choice is still saved; only the notification is skipped.
                if (onDialogSelectCamListener != null) {
                    onDialogSelectCamListener.changeOptCAM();
                }
                dismiss();
                break;
            }
            case R.id.btn_cam1: {
                PrefUtils.putInt(requireContext(), KeyConst.KEY_SETTING_OPTION_CAM, Statistic.CAM_1);
                setStatesCheckBox();
                if (onDialogSelectCamListener != null) {
                    onDialogSelectCamListener.changeOptCAM();
                }
                dismiss();
                break;
            }
            case R.id.btn_cam_2: {
                PrefUtils.putInt(requireContext(), KeyConst.KEY_SETTING_OPTION_CAM, Statistic.CAM_2);
                setStatesCheckBox();
                if (onDialogSelectCamListener != null) {
                    onDialogSelectCamListener.changeOptCAM();
                }
                dismiss();
                break;
            }
            // Cancel closes without writing the preference or calling the listener.
            case R.id.btn_cancel:{
                dismiss();
                break;
            }
        }
    }

    /**
     * The callback carries no value, so an implementer reads the new choice from the preference.
     */
    public interface OnDialogSelectCamListener {
        void changeOptCAM();
    }

    /**
     * Replaces any earlier listener; passing null turns notifications off.
     */
    public void setonDialogSelectCamListener(OnDialogSelectCamListener onDialogSelectCamListener) {
        this.onDialogSelectCamListener = onDialogSelectCamListener;
    }
}
