/*
 * Lets the user pick one of four shooting sounds and turn the sound on or off, keeping both
 * settings only in preferences. addControl finds four check icons and the switch image, addEvent
 * wires the four sound rows, the switch and cancel, and init paints both settings from storage, so
 * addControl has to run before init. Each tap writes its preference, repaints from it and calls
 * the matching listener method: changeShootingSound for a sound row, turnOnOffShootingSound for
 * the switch. The two settings are written separately, so choosing a sound does not change the on
 * or off state.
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
 * Holds two settings: which of four sounds is chosen (0 to 3 under
 * "com.soltara.KEY_SETTING_RES_SHOOTING_SOUND") and whether the sound plays at all (a boolean under
 * "com.soltara.KEY_SETTING_SHOOTING_SOUND"). Unlike the other setting dialogs, picking a sound or
 * flipping the switch keeps it open. Only cancel dismisses.
 */
public class DialogShootingSound extends BaseDialogFragment implements View.OnClickListener {
    private ImageView checkboxSound1, checkboxSound2, checkboxSound3, checkboxSound4, swSound;
    /**
     * Null until setonDialogShottingSoundListener is called. It is not kept across fragment
     * recreation, so the host has to set it again after that.
     */
    private OnDialogShottingSoundListener onDialogShottingSoundListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_shooting_sound, container, false);
    }

    @Override
    protected void addControl() {
        checkboxSound1 = findViewById(R.id.checkbox_sound_1);
        checkboxSound2 = findViewById(R.id.checkbox_sound_2);
        checkboxSound3 = findViewById(R.id.checkbox_sound_3);
        checkboxSound4 = findViewById(R.id.checkbox_sound_4);
        // The switch view is both the picture of the on or off state and, because addEvent
        // registers the same id, the control that flips it.
        swSound = findViewById(R.id.sw_sound);
    }

    @Override
    protected void addEvent() {
        findViewById(R.id.btn_sound_1).setOnClickListener(this);
        findViewById(R.id.btn_sound_2).setOnClickListener(this);
        findViewById(R.id.btn_sound_3).setOnClickListener(this);
        findViewById(R.id.btn_sound_4).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.sw_sound).setOnClickListener(this);
    }

    @Override
    protected void init() {
        setStatesCheckBox();
        setStatesShootingSound();
    }


    private void setStatesCheckBox() {
        // An unsaved choice reads as 0, which checks the first sound. A value outside 0 to 3
        // matches no case and leaves every icon unchanged.
        int idSoundSetting = PrefUtils.getInt(requireContext(), KeyConst.KEY_SETTING_RES_SHOOTING_SOUND, 0);
        switch (idSoundSetting) {
            case 0: {
                checkboxSound1.setImageResource(R.drawable.ic_check_box);
                checkboxSound2.setImageResource(R.drawable.ic_un_check_box);
                checkboxSound3.setImageResource(R.drawable.ic_un_check_box);
                checkboxSound4.setImageResource(R.drawable.ic_un_check_box);
                break;
            }
            case 1: {
                checkboxSound1.setImageResource(R.drawable.ic_un_check_box);
                checkboxSound2.setImageResource(R.drawable.ic_check_box);
                checkboxSound3.setImageResource(R.drawable.ic_un_check_box);
                checkboxSound4.setImageResource(R.drawable.ic_un_check_box);
                break;
            }
            case 2: {
                checkboxSound1.setImageResource(R.drawable.ic_un_check_box);
                checkboxSound2.setImageResource(R.drawable.ic_un_check_box);
                checkboxSound3.setImageResource(R.drawable.ic_check_box);
                checkboxSound4.setImageResource(R.drawable.ic_un_check_box);
                break;
            }
            case 3: {
                checkboxSound1.setImageResource(R.drawable.ic_un_check_box);
                checkboxSound2.setImageResource(R.drawable.ic_un_check_box);
                checkboxSound3.setImageResource(R.drawable.ic_un_check_box);
                checkboxSound4.setImageResource(R.drawable.ic_check_box);
                break;
            }
        }
    }

    /**
     * Draws switch_on when the stored flag is true and switch_off otherwise. What a missing value
     * reads as depends on PrefUtils.getBoolean's own default.
     */
    private void setStatesShootingSound() {
        if (PrefUtils.getBoolean(requireContext(), KeyConst.KEY_SETTING_SHOOTING_SOUND)) {
            swSound.setImageResource(R.drawable.switch_on);
        }else {
            swSound.setImageResource(R.drawable.switch_off);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sound_1: {
                // A sound pick does not dismiss, so the user can try other rows. The list repaints
                // at once from the value just written.
                PrefUtils.putInt(requireContext(), KeyConst.KEY_SETTING_RES_SHOOTING_SOUND, 0);
                setStatesCheckBox();
                if (onDialogShottingSoundListener != null) {
                    onDialogShottingSoundListener.changeShootingSound();
                }
                break;
            }
            case R.id.btn_sound_2: {
                PrefUtils.putInt(requireContext(), KeyConst.KEY_SETTING_RES_SHOOTING_SOUND, 1);
                setStatesCheckBox();
                if (onDialogShottingSoundListener != null) {
                    onDialogShottingSoundListener.changeShootingSound();
                }
                break;
            }
            case R.id.btn_sound_3: {
                PrefUtils.putInt(requireContext(), KeyConst.KEY_SETTING_RES_SHOOTING_SOUND, 2);
                setStatesCheckBox();
                if (onDialogShottingSoundListener != null) {
                    onDialogShottingSoundListener.changeShootingSound();
                }
                break;
            }
            case R.id.btn_sound_4: {
                PrefUtils.putInt(requireContext(), KeyConst.KEY_SETTING_RES_SHOOTING_SOUND, 3);
                setStatesCheckBox();
                if (onDialogShottingSoundListener != null) {
                    onDialogShottingSoundListener.changeShootingSound();
                }
                break;
            }
            case R.id.sw_sound: {
                // The toggle negates the stored value, not the image, so the picture follows the
                // preference. For example, stored true is written as false, and
                // setStatesShootingSound then draws switch_off.
                boolean isShootingSound = PrefUtils.getBoolean(requireContext(), KeyConst.KEY_SETTING_SHOOTING_SOUND);
                PrefUtils.putBoolean(requireContext(), KeyConst.KEY_SETTING_SHOOTING_SOUND, !isShootingSound);
                setStatesShootingSound();
                if (onDialogShottingSoundListener != null) {
                    // No argument is passed, so the host reads the new on or off state from the
                    // preference.
                    onDialogShottingSoundListener.turnOnOffShootingSound();
                }
                break;
            }
            // This is the only branch that closes the dialog.
            case R.id.btn_cancel: {
                dismiss();
                break;
            }
        }
    }

    /**
     * There are two callbacks because the dialog changes two separate settings. An implementer
     * must define both, even if it reacts to only one.
     */
    public interface OnDialogShottingSoundListener {
        void changeShootingSound();
        void turnOnOffShootingSound();
    }

    /**
     * Replaces any earlier listener; null stops the notifications.
     */
    public void setonDialogShottingSoundListener(OnDialogShottingSoundListener onDialogShottingSoundListener) {
        this.onDialogShottingSoundListener = onDialogShottingSoundListener;
    }
}
