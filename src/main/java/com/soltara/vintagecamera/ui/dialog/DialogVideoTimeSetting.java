/*
 * Shows three recording time rows, saves the tapped one as an int preference, tells an optional
 * host listener and closes. addControl finds the three icons, addEvent wires the three time rows
 * and cancel, and init paints the icons from the stored value, so addControl must run before init.
 * Each time branch in onClick writes its Statistic constant, repaints from storage, calls
 * changeTime if a listener is set, then dismisses. The preference holds whatever the constant is,
 * so readers must compare against the same Statistic constants.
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
 * Recording time choice. Unlike the index-based dialogs, the value stored under
 * "com.soltara.KEY_SETTING_VIDEO_TIME" is the number itself: 5, 15 or 30.
 */
public class DialogVideoTimeSetting extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Null until setOnDialogVideoTimeListener is called, and not restored when the fragment is
     * recreated.
     */
    private OnDialogVideoTimeSettingListener onDialogVideoTimeSettingListener;
    private ImageView checkbox15, checkbox5, checkbox30;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_video_time_setting, container, false);
    }

    @Override
    protected void addControl() {
        // The order of these lookups does not matter; each one fills a separate field.
        checkbox30 = findViewById(R.id.checkbox_30);
        checkbox15 = findViewById(R.id.checkbox_15);
        checkbox5 = findViewById(R.id.checkbox_5);
    }

    @Override
    protected void addEvent() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_5).setOnClickListener(this);
        findViewById(R.id.btn_15).setOnClickListener(this);
        findViewById(R.id.btn_30).setOnClickListener(this);
    }

    @Override
    protected void init() {
        setStatesCheckBox();
    }

    private void setStatesCheckBox() {
        // A missing value reads as Statistic.VIDEO_TIME_5, so the five row is checked on first
        // use.
        int videoTime = PrefUtils.getInt(requireContext(), KeyConst.KEY_SETTING_VIDEO_TIME, Statistic.VIDEO_TIME_5);
        // Each known value checks one icon and unchecks the rest. Any other stored number matches
        // no case and leaves the icons unchanged.
        switch (videoTime) {
            case Statistic.VIDEO_TIME_5: {
                checkbox5.setImageResource(R.drawable.ic_check_box);
                checkbox15.setImageResource(R.drawable.ic_un_check_box);
                checkbox30.setImageResource(R.drawable.ic_un_check_box);
                break;
            }
            case Statistic.VIDEO_TIME_15: {
                checkbox5.setImageResource(R.drawable.ic_un_check_box);
                checkbox15.setImageResource(R.drawable.ic_check_box);
                checkbox30.setImageResource(R.drawable.ic_un_check_box);
                break;
            }
            case Statistic.VIDEO_TIME_30: {
                checkbox5.setImageResource(R.drawable.ic_un_check_box);
                checkbox15.setImageResource(R.drawable.ic_un_check_box);
                checkbox30.setImageResource(R.drawable.ic_check_box);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_5: {
                // Writing first matters because setStatesCheckBox and the host both read the
                // choice back from preferences.
                PrefUtils.putInt(requireContext(), KeyConst.KEY_SETTING_VIDEO_TIME, Statistic.VIDEO_TIME_5);
                setStatesCheckBox();
                // Without a listener the new time is still saved; only the notification is
                // skipped.
                if (onDialogVideoTimeSettingListener != null) {
                    onDialogVideoTimeSettingListener.changeTime();
                }
                dismiss();
                break;
            }
            case R.id.btn_15: {
                PrefUtils.putInt(requireContext(), KeyConst.KEY_SETTING_VIDEO_TIME, Statistic.VIDEO_TIME_15);
                setStatesCheckBox();
                if (onDialogVideoTimeSettingListener != null) {
                    onDialogVideoTimeSettingListener.changeTime();
                }
                dismiss();
                break;
            }
            case R.id.btn_30: {
                PrefUtils.putInt(requireContext(), KeyConst.KEY_SETTING_VIDEO_TIME, Statistic.VIDEO_TIME_30);
                setStatesCheckBox();
                if (onDialogVideoTimeSettingListener != null) {
                    onDialogVideoTimeSettingListener.changeTime();
                }
                dismiss();
                break;
            }
            // Cancel dismisses without writing or notifying.
            case R.id.btn_cancel: {
                dismiss();
                break;
            }
        }
    }

    public interface OnDialogVideoTimeSettingListener {
        /**
         * Carries no value; the host reads KEY_SETTING_VIDEO_TIME to learn the new time.
         */
        void changeTime();
    }

    /**
     * The setter's name differs from the interface name, but it is the only way to attach a
     * listener. It replaces any earlier listener, and null detaches it.
     */
    public void setOnDialogVideoTimeListener(OnDialogVideoTimeSettingListener onDialogVideoTimeSettingListener) {
        this.onDialogVideoTimeSettingListener = onDialogVideoTimeSettingListener;
    }
}
