/*
 * Lets the user choose whether photo or video is the default camera mode, and keeps the choice as
 * a boolean preference where true means photo. addControl looks up the two checkbox images and
 * init paints them from the stored value, so those lookups must run before init. Clicking photo or
 * video writes the preference, repaints the checkboxes, notifies an optional listener and closes
 * the dialog, while cancel only closes it.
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

public class DialogDefaultCamera extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Both images mirror the saved choice, and setStatesCheckBox gives exactly one of them the
     * checked drawable.
     */
    private ImageView checkboxPhoto, checkboxVideo;
    /**
     * Optional; when it is null the choice is still saved but no one is told.
     */
    private OnDialogDefaultCameraListener onDialogDefaultCameraListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_default_camera, container, false);
    }

    @Override
    protected void addEvent() {
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_video).setOnClickListener(this);
        findViewById(R.id.btn_photo).setOnClickListener(this);
    }

    @Override
    protected void addControl() {
        checkboxPhoto = findViewById(R.id.checkbox_photo);
        checkboxVideo = findViewById(R.id.checkbox_video);
    }

    @Override
    protected void init() {
        setStatesCheckBox();
    }

    private void setStatesCheckBox() {
        // If the key has never been written, the default true applies, so photo shows as checked.
        boolean isPhotoFirst = PrefUtils.getBoolean(requireContext(), KeyConst.KEY_SETTING_DEFAULT_PHOTO, true);
        if (isPhotoFirst) {
            checkboxPhoto.setImageResource(R.drawable.ic_check_box);
            checkboxVideo.setImageResource(R.drawable.ic_un_check_box);

        } else {
            checkboxPhoto.setImageResource(R.drawable.ic_un_check_box);
            checkboxVideo.setImageResource(R.drawable.ic_check_box);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_photo) {
            // The preference is written before the listener runs, so a listener that reads it back
            // through PrefUtils sees the new value.
            PrefUtils.putBoolean(requireContext(), KeyConst.KEY_SETTING_DEFAULT_PHOTO, true);
            setStatesCheckBox();
            if (onDialogDefaultCameraListener != null)
                onDialogDefaultCameraListener.changeDefaultSetting();
            dismiss();
        } else if (id == R.id.btn_video) {
            PrefUtils.putBoolean(requireContext(), KeyConst.KEY_SETTING_DEFAULT_PHOTO, false);
            setStatesCheckBox();
            if (onDialogDefaultCameraListener != null)
                onDialogDefaultCameraListener.changeDefaultSetting();
            dismiss();
        }
    }

    public interface OnDialogDefaultCameraListener {
        void changeDefaultSetting();
    }

    public void setOnDialogDefaultCameraListener(OnDialogDefaultCameraListener onDialogDefaultCameraListener) {
        this.onDialogDefaultCameraListener = onDialogDefaultCameraListener;
    }
}
