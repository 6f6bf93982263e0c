/*
 * Lets the user pick a flash mode of on, off or auto, and stores it as an int preference using the
 * Statistic flash-type constants. addControl looks up the three checkbox images and init paints
 * them from the stored value, so those lookups must exist before init runs. Each mode button
 * writes its constant, repaints the checkboxes, tells an optional listener and dismisses the
 * dialog, while cancel only dismisses. The callback carries no value, so a listener has to read
 * the preference back to learn the new mode.
 */
package com.soltara.vintagecamera.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.ui.base.BaseDialogFragment;
import com.soltara.vintagecamera.util.KeyConst;
import com.soltara.vintagecamera.util.PrefUtils;
import com.soltara.vintagecamera.util.Statistic;

public class DialogFlashSetting extends BaseDialogFragment implements View.OnClickListener {
    /**
     * There is one image per mode, and for any recognised stored value exactly one of them gets
     * the checked drawable.
     */
    private ImageView checkboxAlwaysOn, checkboxAlwaysOff, checkboxAlwaysAuto;
    private OnDialogFlashSettingListener onDialogFlashSettingListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_flash_setting, container, false);
    }

    @Override
    protected void addControl() {
        checkboxAlwaysOn = findViewById(R.id.checkbox_always_on);
        checkboxAlwaysOff = findViewById(R.id.checkbox_always_off);
        checkboxAlwaysAuto = findViewById(R.id.checkbox_always_auto);
    }

    @Override
    protected void addEvent() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_always_on).setOnClickListener(this);
        findViewById(R.id.btn_always_off).setOnClickListener(this);
        findViewById(R.id.btn_auto).setOnClickListener(this);
    }


    @Override
    protected void init() {
        setStatesCheckBox();
    }

    // Flash mode stored in preferences: 0 = off, 1 = on, 2 = auto
    private void setStatesCheckBox() {
        // If nothing is stored, the value falls back to TYPE_FLASH_OFF, so off shows as checked.
        int value = PrefUtils.getInt(requireContext(), KeyConst.KEY_FLASH, Statistic.TYPE_FLASH_OFF);
        // There is no default branch, so a stored value that matches none of the three constants
        // leaves all three images unchanged.
        switch (value) {
            case Statistic.TYPE_FLASH_ON:
                checkboxAlwaysOn.setImageResource(R.drawable.ic_check_box);
                checkboxAlwaysOff.setImageResource(R.drawable.ic_un_check_box);
                checkboxAlwaysAuto.setImageResource(R.drawable.ic_un_check_box);
                break;
            case Statistic.TYPE_FLASH_OFF:
                checkboxAlwaysOn.setImageResource(R.drawable.ic_un_check_box);
                checkboxAlwaysOff.setImageResource(R.drawable.ic_check_box);
                checkboxAlwaysAuto.setImageResource(R.drawable.ic_un_check_box);
                break;
            case Statistic.TYPE_FLASH_AUTO:
                checkboxAlwaysOn.setImageResource(R.drawable.ic_un_check_box);
                checkboxAlwaysOff.setImageResource(R.drawable.ic_un_check_box);
                checkboxAlwaysAuto.setImageResource(R.drawable.ic_check_box);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_always_on) {
            // The mode is saved before changeFlash is called, so a listener that reads KEY_FLASH
            // back sees the new mode rather than the old one.
            PrefUtils.putInt(requireContext(), KeyConst.KEY_FLASH, Statistic.TYPE_FLASH_ON);
            setStatesCheckBox();
            if (onDialogFlashSettingListener != null)
                onDialogFlashSettingListener.changeFlash();
            dismiss();
        } else if (id == R.id.btn_always_off) {
            PrefUtils.putInt(requireContext(), KeyConst.KEY_FLASH, Statistic.TYPE_FLASH_OFF);
            setStatesCheckBox();
            if (onDialogFlashSettingListener != null)
                onDialogFlashSettingListener.changeFlash();
            dismiss();
        } else if (id == R.id.btn_auto) {
            PrefUtils.putInt(requireContext(), KeyConst.KEY_FLASH, Statistic.TYPE_FLASH_AUTO);
            setStatesCheckBox();
            if (onDialogFlashSettingListener != null)
                onDialogFlashSettingListener.changeFlash();
            dismiss();
        }
    }

    /**
     * Called after the chosen mode has been saved and before the dialog is dismissed.
     */
    public interface OnDialogFlashSettingListener {
        void changeFlash();
    }

    public void setOnDialogFlashSettingListener(OnDialogFlashSettingListener onDialogFlashSettingListener) {
        this.onDialogFlashSettingListener = onDialogFlashSettingListener;
    }
}
