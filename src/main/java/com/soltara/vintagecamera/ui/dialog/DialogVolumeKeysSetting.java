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
 * (2), stored under KEY_SETTING_VOLUME_KEYS.
 */
public class DialogVolumeKeysSetting extends BaseDialogFragment implements View.OnClickListener {
    private ImageView checkboxTakeAShot, checkboxZoom, checkboxAdjustVolume;
    private OnDialogVolumeKeyListener onDialogVolumeKeyListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_take_a_shot).setOnClickListener(this);
        findViewById(R.id.btn_zoom).setOnClickListener(this);
        findViewById(R.id.btn_adjust_volume).setOnClickListener(this);
    }

    @Override
    protected void init() {
        // With nothing stored the value is 0, so take a shot is shown checked.
        int value = PrefUtils.getInt(requireContext(), KeyConst.KEY_SETTING_VOLUME_KEYS, Statistic.TYPE_VOLUME_TAKE_A_SHOT);
        checkboxTakeAShot.setImageResource(value == Statistic.TYPE_VOLUME_TAKE_A_SHOT ? R.drawable.ic_check_box : R.drawable.ic_un_check_box);
        checkboxZoom.setImageResource(value == Statistic.TYPE_VOLUME_ZOOM ? R.drawable.ic_check_box : R.drawable.ic_un_check_box);
        checkboxAdjustVolume.setImageResource(value == Statistic.TYPE_VOLUME_ADJUST_VOLUME ? R.drawable.ic_check_box : R.drawable.ic_un_check_box);
    }

    /**
     * Each choice is stored before the listener is told, so it reads the new value; cancel closes
     * without storing or telling.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_take_a_shot) {
            choose(Statistic.TYPE_VOLUME_TAKE_A_SHOT);
        } else if (id == R.id.btn_zoom) {
            choose(Statistic.TYPE_VOLUME_ZOOM);
        } else if (id == R.id.btn_adjust_volume) {
            choose(Statistic.TYPE_VOLUME_ADJUST_VOLUME);
        } else if (id == R.id.btn_cancel) {
            dismiss();
        }
    }

    private void choose(int value) {
        PrefUtils.putInt(requireContext(), KeyConst.KEY_SETTING_VOLUME_KEYS, value);
        if (onDialogVolumeKeyListener != null) onDialogVolumeKeyListener.changeVolumeKey();
        dismiss();
    }

    public interface OnDialogVolumeKeyListener {
        void changeVolumeKey();
    }

    public void setOnDialogVolumeKeyListener(OnDialogVolumeKeyListener onDialogVolumeKeyListener) {
        this.onDialogVolumeKeyListener = onDialogVolumeKeyListener;
    }
}
