/*
 * Shows the stored volume-key mode as one checked image among three and lets the user pick
 * another. init relies on addControl having bound the three ImageViews, and addEvent wires the
 * four buttons to onClick. A pick writes the mode through PrefUtils, redraws the boxes, tells the
 * optional listener and closes the dialog. The listener gets no argument and must read the
 * preference itself.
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

/**
 * Chooses what the volume keys do on the camera: take a shot (0), zoom (1) or adjust the volume
 * (2), stored under "com.soltara.KEY_SETTING_VOLUME_KEYS".
 */
public class DialogVolumeKeysSetting extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Image checkboxes from the layout, bound in addControl. setStatesCheckBox swaps their
     * drawables between checked and unchecked, so it must not run before they are bound.
     */
    private ImageView checkboxTakeAShot, checkboxZoom, checkboxAdjustVolume;
    /**
     * Optional. When it is null a choice is still stored and the dialog still closes, but nothing
     * is told.
     */
    private OnDialogVolumeKeyListener onDialogVolumeKeyListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // addControl and addEvent look up their ids in the view returned here.
        return inflater.inflate(R.layout.dialog_fragment_volume_keys_setting, container, false);
    }

    @Override
    protected void addControl() {
        checkboxTakeAShot = findViewById(R.id.checkbox_take_a_shot);
        checkboxZoom = findViewById(R.id.checkbox_zoom);
        checkboxAdjustVolume = findViewById(R.id.checkbox_adjust_volume);
    }

    @Override
    protected void addEvent() {
        // The four buttons share one handler, and onClick tells them apart by id. The checkbox
        // images themselves get no listener.
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_take_a_shot).setOnClickListener(this);
        findViewById(R.id.btn_zoom).setOnClickListener(this);
        findViewById(R.id.btn_adjust_volume).setOnClickListener(this);
    }

    @Override
    protected void init() {
        setStatesCheckBox();
    }

    /**
     * With nothing stored the value is 0, so take a shot is shown checked. A stored value outside
     * 0 to 2 matches no case and leaves the three boxes unchecked, as the layout draws them.
     */
    private void setStatesCheckBox() {
        int volumeKeys = PrefUtils.getInt(requireContext(), KeyConst.KEY_SETTING_VOLUME_KEYS, Statistic.TYPE_VOLUME_TAKE_A_SHOT);
        // Each case sets all three drawables, so whatever the boxes showed before is overwritten.
        // For example, a stored zoom value ends in the second case with only the zoom box checked.
        switch (volumeKeys) {
            case Statistic.TYPE_VOLUME_TAKE_A_SHOT: {
                checkboxTakeAShot.setImageResource(R.drawable.ic_check_box);
                checkboxZoom.setImageResource(R.drawable.ic_un_check_box);
                checkboxAdjustVolume.setImageResource(R.drawable.ic_un_check_box);
                break;
            }
            case Statistic.TYPE_VOLUME_ZOOM: {
                checkboxTakeAShot.setImageResource(R.drawable.ic_un_check_box);
                checkboxZoom.setImageResource(R.drawable.ic_check_box);
                checkboxAdjustVolume.setImageResource(R.drawable.ic_un_check_box);
                break;
            }
            case Statistic.TYPE_VOLUME_ADJUST_VOLUME: {
                checkboxTakeAShot.setImageResource(R.drawable.ic_un_check_box);
                checkboxZoom.setImageResource(R.drawable.ic_un_check_box);
                checkboxAdjustVolume.setImageResource(R.drawable.ic_check_box);
                break;
            }
        }
    }

    /**
     * Each choice is stored before the listener is told, so it reads the new value; cancel closes
     * without storing or telling.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_a_shot: {
                PrefUtils.putInt(requireContext(), KeyConst.KEY_SETTING_VOLUME_KEYS, Statistic.TYPE_VOLUME_TAKE_A_SHOT);
                // Redraws from the value just written, using the same read as on opening.
                setStatesCheckBox();
                if (onDialogVolumeKeyListener != null) {
                    onDialogVolumeKeyListener.changeVolumeKey();
                }
                // Dismissed last, after the listener has returned.
                dismiss();
                break;
            }
            case R.id.btn_zoom: {
                PrefUtils.putInt(requireContext(), KeyConst.KEY_SETTING_VOLUME_KEYS, Statistic.TYPE_VOLUME_ZOOM);
                setStatesCheckBox();
                if (onDialogVolumeKeyListener != null) {
                    onDialogVolumeKeyListener.changeVolumeKey();
                }
                dismiss();
                break;
            }
            case R.id.btn_adjust_volume: {
                PrefUtils.putInt(requireContext(), KeyConst.KEY_SETTING_VOLUME_KEYS, Statistic.TYPE_VOLUME_ADJUST_VOLUME);
                setStatesCheckBox();
                if (onDialogVolumeKeyListener != null) {
                    onDialogVolumeKeyListener.changeVolumeKey();
                }
                dismiss();
                break;
            }
            case R.id.btn_cancel: {
                dismiss();
                break;
            }
        }
    }

    /**
     * Carries no value. The listener reads KEY_SETTING_VOLUME_KEYS itself to learn the chosen
     * mode.
     */
    public interface OnDialogVolumeKeyListener {
        void changeVolumeKey();
    }

    public void setOnDialogVolumeKeyListener(OnDialogVolumeKeyListener onDialogVolumeKeyListener) {
        // Replaces any earlier listener; passing null stops the notifications.
        this.onDialogVolumeKeyListener = onDialogVolumeKeyListener;
    }
}
