/*
 * Shows three video resolution rows, saves the tapped one as an int preference, tells an optional
 * host listener and closes. addControl finds the three icons, addEvent wires the three rows and
 * cancel, and init paints the icons from storage, so addControl must run first. In onClick, each
 * resolution branch writes the matching Statistic constant, repaints from the stored value, calls
 * changeVideoResolutionSetting if a listener is set, then dismisses. The Statistic constants are
 * the contract: a reader of this preference must compare against the same constants.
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
 * The resolution choice is stored as an index under "com.soltara.KEY_SETTING_VIDEO_RESOLUTION": 0
 * for the 720 row, 1 for 1080 and 2 for 2k. Anything that reads this preference must use the same
 * index mapping.
 */
public class DialogVideoResolution extends BaseDialogFragment implements View.OnClickListener {
    private ImageView checkbox_720,checkbox_1080, checkbox_2k;
    /**
     * Null until setOnDialogVideoResolutionListener is called. A plain field, so it is not kept
     * across fragment recreation.
     */
    private OnDialogVideoResolutionListener onDialogVideoResolutionListener;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_res_video, container, false);
    }

    @Override
    protected void addControl() {
        checkbox_720 = findViewById(R.id.checkbox_720);
        checkbox_1080 = findViewById(R.id.checkbox_1080);
        checkbox_2k = findViewById(R.id.checkbox_2k);
    }

    @Override
    protected void addEvent() {
        findViewById(R.id.btn_720).setOnClickListener(this);
        findViewById(R.id.btn_1080).setOnClickListener(this);
        findViewById(R.id.btn_2k).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    protected void init() {
        setStatesCheckBox();
    }


    private void setStatesCheckBox() {
        // A missing value reads as Statistic.VIDEO_RESOLUTION_720, so that row is checked until
        // the user picks another.
        int videoResolution = PrefUtils.getInt(requireContext(), KeyConst.KEY_SETTING_VIDEO_RESOLUTION, Statistic.VIDEO_RESOLUTION_720);
        // Each known constant checks exactly one icon. A stored value that matches no case leaves
        // all three icons as they were drawn before.
        switch (videoResolution) {
            case Statistic.VIDEO_RESOLUTION_720: {
                checkbox_720.setImageResource(R.drawable.ic_check_box);
                checkbox_1080.setImageResource(R.drawable.ic_un_check_box);
                checkbox_2k.setImageResource(R.drawable.ic_un_check_box);
                break;
            }
            case Statistic.VIDEO_RESOLUTION_1080: {
                checkbox_720.setImageResource(R.drawable.ic_un_check_box);
                checkbox_1080.setImageResource(R.drawable.ic_check_box);
                checkbox_2k.setImageResource(R.drawable.ic_un_check_box);
                break;
            }
            case Statistic.VIDEO_RESOLUTION_2K: {
                checkbox_720.setImageResource(R.drawable.ic_un_check_box);
                checkbox_1080.setImageResource(R.drawable.ic_un_check_box);
                checkbox_2k.setImageResource(R.drawable.ic_check_box);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_720: {
                // The repaint and the callback follow the write because setStatesCheckBox takes
                // its state from preferences, not from the button that was tapped.
                PrefUtils.putInt(requireContext(), KeyConst.KEY_SETTING_VIDEO_RESOLUTION, Statistic.VIDEO_RESOLUTION_720);
                setStatesCheckBox();
                // A missing listener only skips the notification; the new resolution is already
                // saved.
                if (onDialogVideoResolutionListener != null) {
                    onDialogVideoResolutionListener.changeVideoResolutionSetting();
                }
                dismiss();
                break;
            }
            case R.id.btn_1080: {
                PrefUtils.putInt(requireContext(), KeyConst.KEY_SETTING_VIDEO_RESOLUTION, Statistic.VIDEO_RESOLUTION_1080);
                setStatesCheckBox();
                if (onDialogVideoResolutionListener != null) {
                    onDialogVideoResolutionListener.changeVideoResolutionSetting();
                }
                dismiss();
                break;
            }
            case R.id.btn_2k: {
                PrefUtils.putInt(requireContext(), KeyConst.KEY_SETTING_VIDEO_RESOLUTION, Statistic.VIDEO_RESOLUTION_2K);
                setStatesCheckBox();
                if (onDialogVideoResolutionListener != null) {
                    onDialogVideoResolutionListener.changeVideoResolutionSetting();
                }
                dismiss();
                break;
            }
            // Cancel closes with the preference and the listener untouched.
            case R.id.btn_cancel:{
                dismiss();
                break;
            }
        }
    }

    /**
     * No argument is passed, so an implementer has to read KEY_SETTING_VIDEO_RESOLUTION to learn
     * the new choice.
     */
    public interface OnDialogVideoResolutionListener {
        void changeVideoResolutionSetting();
    }

    /**
     * Replaces any listener set before; null turns notifications off.
     */
    public void setOnDialogVideoResolutionListener(OnDialogVideoResolutionListener onDialogVideoResolutionListener) {
        this.onDialogVideoResolutionListener = onDialogVideoResolutionListener;
    }


}
