/*
 * Shows the camera settings stored through PrefUtils as labels and lets the user change them.
 * addControl binds the views that init then fills, so addControl must run before init, and
 * addEvent routes the buttons to onClick. The grid button toggles its preference in place. Every
 * other option button opens a dialog that registers this fragment as its listener. When a setting
 * changes, the dialog calls back here, and the callback re-reads the stored value to refresh its
 * label and usually forwards the change to the optional OnSettingListener host.
 */
package com.soltara.vintagecamera.ui.fragment;

import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.core.AdmobAdaptiveBanner;
import com.dallavan.core.AdmobFull;
import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.ui.base.BaseFragment;
import com.soltara.vintagecamera.ui.dialog.DialogDefaultCamera;
import com.soltara.vintagecamera.ui.dialog.DialogFlashSetting;
import com.soltara.vintagecamera.ui.dialog.DialogSelectCam;
import com.soltara.vintagecamera.ui.dialog.DialogShootingSound;
import com.soltara.vintagecamera.ui.dialog.DialogStartApp;
import com.soltara.vintagecamera.ui.dialog.DialogVideoResolution;
import com.soltara.vintagecamera.ui.dialog.DialogVideoTimeSetting;
import com.soltara.vintagecamera.ui.dialog.DialogVolumeKeysSetting;
import com.soltara.vintagecamera.util.KeyConst;
import com.soltara.vintagecamera.util.PrefUtils;
import com.soltara.vintagecamera.util.SoundManager;
import com.soltara.vintagecamera.util.Statistic;
import com.soltara.vintagecamera.util.firebase.FirebaseHelper;
import com.soltara.vintagecamera.util.firebase.RemoteConfigUtil;

import java.io.IOException;

import org.wysaid.myUtils.ImageUtil;

/**
 * Implements one listener interface per settings dialog so each dialog it opens reports back here.
 * Two callbacks, for default camera and start app, only refresh their label. The rest forward to
 * mOnSettingListener.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, DialogVolumeKeysSetting.OnDialogVolumeKeyListener,
        DialogFlashSetting.OnDialogFlashSettingListener, DialogVideoTimeSetting.OnDialogVideoTimeSettingListener, DialogDefaultCamera.OnDialogDefaultCameraListener, DialogStartApp.OnDialogStartAppListener, DialogVideoResolution.OnDialogVideoResolutionListener, DialogSelectCam.OnDialogSelectCamListener, DialogShootingSound.OnDialogShottingSoundListener {
    /**
     * An ImageView drawn as a switch: setStatesGrid swaps its drawable between switch_on and
     * switch_off to mirror the stored grid flag.
     */
    private ImageView swGrid;
    private TextView tvPathSaveDetail;
    private TextView tvPhoto;
    private TextView tvVideoTimeValue;
    private TextView tvFlashDetail;
    private TextView tvStartAppDetail;
    private TextView tvVolumeDetail;
    private TextView tvVideoResolutionValue;
    private TextView tvOptCamValue;
    private TextView tvNameSound;
    /**
     * Optional host hook. Every use is null-checked, so without a listener the labels still update
     * but the host hears nothing.
     */
    private OnSettingListener mOnSettingListener;

    /**
     * The Bundle is empty and nothing in this class reads arguments back; it only gives the
     * fragment a non-null arguments object.
     */
    public static SettingFragment newInstance() {

        Bundle args = new Bundle();

        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    protected void init() {
        // When getPath returns null the save-path label keeps whatever text the layout gave it.
        if (ImageUtil.getPath(requireContext()) != null) {
            tvPathSaveDetail.setText(ImageUtil.getPath(requireContext()));
        }
        // The label is the stored minute count, a space, then the localized minute string; a
        // stored 10 shows as 10 followed by that string. changeTime builds the same text, so the
        // two must change together.
        tvVideoTimeValue.setText(PrefUtils.getInt(requireContext(), KeyConst.KEY_SETTING_VIDEO_TIME, Statistic.VIDEO_TIME_5) + " " + requireContext().getString(R.string.minute));
        setTvFlash();
        setTvDefaultCamera();
        setTvStartApp();
        setTvVolumeKey();
        setStatesGrid();
        setTvVideoResolution();
        setTvOptCam();
        setNameSound();
        // Runs on every init, so each time the view is built a new banner load is requested into
        // container_ad_banner.
        AdmobAdaptiveBanner.init(requireActivity(), findViewById(R.id.container_ad_banner))
                .setAdUnitId(getString(R.string.admob_banner_ad))
                .loadAd();
    }

    @Override
    protected void addControl() {
        // Every label field read by init and the setTv helpers is assigned here; calling those
        // helpers before this would dereference null fields.
        swGrid = findViewById(R.id.sw_grid);
        tvPathSaveDetail = findViewById(R.id.tv_path_save_detail);
        tvPhoto = findViewById(R.id.tv_photo);
        tvVideoTimeValue = findViewById(R.id.tv_video_time_value);
        tvFlashDetail = findViewById(R.id.tv_flash_detail);
        tvStartAppDetail = findViewById(R.id.tv_start_app_detail);
        tvVolumeDetail = findViewById(R.id.tv_volume_detail);
        tvVideoResolutionValue = findViewById(R.id.tv_video_resolution_value);
        tvOptCamValue = findViewById(R.id.tv_opt_cam_value);
        tvNameSound = findViewById(R.id.tv_name_sound);
    }

    @Override
    protected void addEvent() {
        findViewById(R.id.iv_x).setOnClickListener(this);
        findViewById(R.id.btn_default_camera).setOnClickListener(this);
        findViewById(R.id.btn_grid).setOnClickListener(this);
        findViewById(R.id.btn_flash).setOnClickListener(this);
        findViewById(R.id.btn_shooting_sound).setOnClickListener(this);
        findViewById(R.id.btn_volume_keys).setOnClickListener(this);
        findViewById(R.id.btn_start_app).setOnClickListener(this);
        findViewById(R.id.btn_video_time).setOnClickListener(this);
        findViewById(R.id.btn_video_resolution).setOnClickListener(this);
        findViewById(R.id.btn_opt_camera).setOnClickListener(this);

    }

    /**
     * Without flash hardware the label reads always off whatever is stored. With flash, a stored
     * value matching none of the three cases leaves the label unchanged.
     */
    private void setTvFlash() {
        if (!requireContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            tvFlashDetail.setText(getString(R.string.always_off));
        } else {
            int option = PrefUtils.getInt(requireContext(), KeyConst.KEY_FLASH);

            switch (option) {
                case Statistic.TYPE_FLASH_OFF:
                    tvFlashDetail.setText(getString(R.string.always_off));
                    break;
                case Statistic.TYPE_FLASH_ON:
                    tvFlashDetail.setText(getString(R.string.always_on));
                    break;
                case Statistic.TYPE_FLASH_AUTO:
                    tvFlashDetail.setText(getString(R.string.auto));
                    break;
            }
        }
    }

    /**
     * Maps the stored index 0 to 3, default 0, to fixed English names in the same order as the raw
     * resources shot1 to shot4 used in changeShootingSound. Any other index leaves the label as it
     * was.
     */
    private void setNameSound() {
        int key = PrefUtils.getInt(requireContext(), KeyConst.KEY_SETTING_RES_SHOOTING_SOUND, 0);
        switch (key) {
            case 0:
                tvNameSound.setText(("Classic"));
                break;
            case 1:
                tvNameSound.setText(("Shutter"));
                break;
            case 2:
                tvNameSound.setText(("Vintage"));
                break;
            case 3:
                tvNameSound.setText(("Digital"));
                break;
        }

    }

    /**
     * Unset preference falls back to take a shot; unknown values leave the label unchanged.
     */
    private void setTvVolumeKey() {
        int option = PrefUtils.getInt(requireContext(), KeyConst.KEY_SETTING_VOLUME_KEYS, Statistic.TYPE_VOLUME_TAKE_A_SHOT);
        switch (option) {
            case Statistic.TYPE_VOLUME_TAKE_A_SHOT:
                tvVolumeDetail.setText(getString(R.string.take_a_shot));
                break;
            case Statistic.TYPE_VOLUME_ZOOM:
                tvVolumeDetail.setText(getString(R.string.zoom));
                break;
            case Statistic.TYPE_VOLUME_ADJUST_VOLUME:
                tvVolumeDetail.setText(getString(R.string.adjust_the_volume));
                break;

        }
    }

    private void setTvDefaultCamera() {
        // The default of true means a fresh install shows the photo label.
        if (PrefUtils.getBoolean(requireContext(), KeyConst.KEY_SETTING_DEFAULT_PHOTO, true)) {
            tvPhoto.setText(getString(R.string.photo));
        } else {
            tvPhoto.setText(getString(R.string.video));
        }
    }

    private void setTvStartApp() {
        // The default of false means an unset preference shows the studio label.
        if (PrefUtils.getBoolean(requireContext(), KeyConst.KEY_SETTING_START_APP, false)) {
            tvStartAppDetail.setText(getString(R.string.camera));
        } else {
            tvStartAppDetail.setText(getString(R.string.studio));
        }
    }

    private void setTvVideoResolution() {
        // Unset defaults to 720; an unrecognized value leaves the label unchanged.
        int option = PrefUtils.getInt(requireContext(), KeyConst.KEY_SETTING_VIDEO_RESOLUTION, Statistic.VIDEO_RESOLUTION_720);
        switch (option) {
            case Statistic.VIDEO_RESOLUTION_720:
                tvVideoResolutionValue.setText(("720 p"));
                break;
            case Statistic.VIDEO_RESOLUTION_1080:
                tvVideoResolutionValue.setText(("1080 p"));
                break;
            case Statistic.VIDEO_RESOLUTION_2K:
                tvVideoResolutionValue.setText(("2 k"));
                break;
        }
    }

    private void setTvOptCam() {
        // Unset defaults to CAM_DEFAULT, shown with the localized default string; the numbered
        // cameras use fixed English text.
        int option = PrefUtils.getInt(requireContext(), KeyConst.KEY_SETTING_OPTION_CAM, Statistic.CAM_DEFAULT);
        switch (option) {
            case Statistic.CAM_DEFAULT:
                tvOptCamValue.setText((getString(R.string.default_opt)));
                break;
            case Statistic.CAM_1:
                tvOptCamValue.setText(("Camera 1"));
                break;
            case Statistic.CAM_2:
                tvOptCamValue.setText(("Camera 2"));
                break;

        }
    }

    private void setStatesGrid() {
        // The default of false draws the switch off when the grid was never toggled.
        if (PrefUtils.getBoolean(requireContext(), KeyConst.KEY_GRID, false)) {
            swGrid.setImageResource(R.drawable.switch_on);
        } else {
            swGrid.setImageResource(R.drawable.switch_off);

        }
    }

    @Override
    public void onClick(View v) {
        // Every button except close first hands the remote-config timing to AdmobFull.show, before
        // its own action runs.
        if (v.getId() != R.id.iv_x) {
            AdmobFull.show(RemoteConfigUtil.getTimeToShowFullAd());
        }
        switch (v.getId()) {
            case R.id.iv_x:
                // Close only pops the activity's back stack; no preference is written here.
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_grid:
                // Toggles without a dialog: reads the flag, stores its negation, redraws the
                // switch and tells the host. A stored false becomes true and the switch shows
                // switch_on.
                boolean isGrid = PrefUtils.getBoolean(requireContext(), KeyConst.KEY_GRID, false);
                PrefUtils.putBoolean(requireContext(), KeyConst.KEY_GRID, !isGrid);
                setStatesGrid();
                if (mOnSettingListener != null)
                    mOnSettingListener.changeGrid();
                FirebaseHelper.logEvent("setting_grid_click");
                break;
            case R.id.btn_volume_keys:
                // Each dialog case follows one pattern: create, register this fragment as its
                // listener, show on the activity's fragment manager. The result arrives later
                // through the matching callback below, not here.
                DialogVolumeKeysSetting dialogVolumeKeysSetting = new DialogVolumeKeysSetting();
                dialogVolumeKeysSetting.setOnDialogVolumeKeyListener(this);
                dialogVolumeKeysSetting.show(requireActivity().getSupportFragmentManager(), DialogVolumeKeysSetting.class.getSimpleName());
                break;
            case R.id.btn_flash:
                DialogFlashSetting flashSetting = new DialogFlashSetting();
                flashSetting.setOnDialogFlashSettingListener(this);
                flashSetting.show(requireActivity().getSupportFragmentManager(), DialogFlashSetting.class.getSimpleName());
                break;
            case R.id.btn_shooting_sound:
                DialogShootingSound dialogShootingSound = new DialogShootingSound();
                dialogShootingSound.setonDialogShottingSoundListener(this);
                dialogShootingSound.show(requireActivity().getSupportFragmentManager(), DialogVolumeKeysSetting.class.getSimpleName());
                FirebaseHelper.logEvent("setting_sound_shooting_click");
                break;
            case R.id.btn_video_time:
                DialogVideoTimeSetting dialogVideoTimeSetting = new DialogVideoTimeSetting();
                dialogVideoTimeSetting.setOnDialogVideoTimeListener(this);
                dialogVideoTimeSetting.show(requireActivity().getSupportFragmentManager(), DialogVideoTimeSetting.class.getSimpleName());
                FirebaseHelper.logEvent("setting_video_time_click");
                break;
            case R.id.btn_default_camera:
                DialogDefaultCamera dialogDefaultCamera = new DialogDefaultCamera();
                dialogDefaultCamera.setOnDialogDefaultCameraListener(this);
                dialogDefaultCamera.show(requireActivity().getSupportFragmentManager(), DialogDefaultCamera.class.getSimpleName());
                FirebaseHelper.logEvent("setting_default_camera_click");
                break;
            case R.id.btn_start_app:
                DialogStartApp dialogStartApp = new DialogStartApp();
                dialogStartApp.setOnDialogStartAppListener(this);
                dialogStartApp.show(requireActivity().getSupportFragmentManager(), DialogStartApp.class.getSimpleName());
                break;
            case R.id.btn_video_resolution:
                DialogVideoResolution dialogVideoResolution = new DialogVideoResolution();
                dialogVideoResolution.setOnDialogVideoResolutionListener(this);
                dialogVideoResolution.show(requireActivity().getSupportFragmentManager(), DialogDefaultCamera.class.getSimpleName());
                FirebaseHelper.logEvent("setting_dialog_video_resolution_click");
                break;
            case R.id.btn_opt_camera:
                DialogSelectCam dialogSelectCam = new DialogSelectCam();
                dialogSelectCam.setonDialogSelectCamListener(this);
                dialogSelectCam.show(requireActivity().getSupportFragmentManager(), DialogDefaultCamera.class.getSimpleName());
                break;

        }
    }

    /**
     * Not kept in arguments, so a fragment the system rebuilds starts with no listener until this
     * is called again.
     */
    public void setOnSettingListener(OnSettingListener onSettingListener) {
        mOnSettingListener = onSettingListener;
    }

    @Override
    public void changeVolumeKey() {
        if (mOnSettingListener != null) {
            mOnSettingListener.changeVolumeKeys();
        }
        setTvVolumeKey();
    }

    @Override
    public void changeFlash() {
        if (mOnSettingListener != null) {
            mOnSettingListener.changeFlash();
        }
        setTvFlash();
    }

    @Override
    public void changeTime() {
        // Same text as in init; the refreshed label is set before the host is told.
        tvVideoTimeValue.setText(PrefUtils.getInt(requireContext(), KeyConst.KEY_SETTING_VIDEO_TIME, Statistic.VIDEO_TIME_5) + " " + requireContext().getString(R.string.minute));

        if (mOnSettingListener != null) {
            mOnSettingListener.changeVideoTime();
        }
    }

    @Override
    public void changeDefaultSetting() {
        // Only the label is refreshed; OnSettingListener has no method for this setting.
        setTvDefaultCamera();
    }

    @Override
    public void startAppChange() {
        // Only the label is refreshed; the host is not notified.
        setTvStartApp();
    }

    @Override
    public void changeVideoResolutionSetting() {
        // Label first, then the host.
        setTvVideoResolution();
        if (mOnSettingListener != null) {
            mOnSettingListener.changeVideoResolution();
        }

    }

    @Override
    public void changeOptCAM() {
        // Label first, then the host.
        setTvOptCam();
        if (mOnSettingListener != null) {
            mOnSettingListener.changeOptCAM();
        }

    }

    @Override
    public void changeShootingSound() {
        // Refreshes the sound name, then re-initializes SoundManager and calls sound for the shot,
        // focus and recorder ids. Next it previews the selected shutter sound through a new
        // MediaPlayer and tells the host.
        setNameSound();
        SoundManager.getInstance().init();
        SoundManager.getInstance().sound(requireContext(), SoundManager.SOUND_SHOT_ID);
        SoundManager.getInstance().sound(requireContext(), SoundManager.SOUND_FOCUS_ID);
        SoundManager.getInstance().sound(requireContext(), SoundManager.SOUND_RECORDER_ID);

        // A new player is created on each call, so choosing sounds repeatedly creates one player
        // per choice.
        MediaPlayer player = new MediaPlayer();
        player.reset();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Uri uri;
        // Unlike setNameSound, which leaves its label alone for unknown indexes, an out-of-range
        // key here falls back to shot1.
        int key = PrefUtils.getInt(requireContext(), KeyConst.KEY_SETTING_RES_SHOOTING_SOUND, 0);
        switch (key) {
            case 0:
                // Builds an android.resource URI from the package name and the raw resource id,
                // which setDataSource resolves to the bundled sound.
                uri = Uri.parse("android.resource://" + requireContext().getPackageName() + "/" + R.raw.shot1);
                break;
            case 1:
                uri = Uri.parse("android.resource://" + requireContext().getPackageName() + "/" + R.raw.shot2);
                break;
            case 2:
                uri = Uri.parse("android.resource://" + requireContext().getPackageName() + "/" + R.raw.shot3);
                break;
            case 3:
                uri = Uri.parse("android.resource://" + requireContext().getPackageName() + "/" + R.raw.shot4);
                break;
            default:
                uri = Uri.parse("android.resource://" + requireContext().getPackageName() + "/" + R.raw.shot1);
                break;
        }
        // An IOException is logged and the player released; the listener is still told about the
        // change.
        try {
            player.setDataSource(requireContext(), uri);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
        }

        player.setOnPreparedListener(mp -> player.start());
        // The preview plays once; its player is then released.
        player.setOnCompletionListener(mp -> player.release());
        // The host is notified after the preview is set up, whether or not preparing the player
        // succeeded.
        if (mOnSettingListener != null) {
            mOnSettingListener.changeShootingSound();
        }

    }

    @Override
    public void turnOnOffShootingSound() {
        // The on/off toggle reuses the host's changeShootingSound hook; no label is refreshed
        // because the sound name itself is unchanged.
        if (mOnSettingListener != null) {
            mOnSettingListener.changeShootingSound();
        }

    }

    /**
     * Host-side hooks for the settings that affect the camera screen. Default camera and start app
     * have none here.
     */
    public interface OnSettingListener {
        void changeVolumeKeys();

        void changeFlash();

        void changeGrid();

        void changeVideoTime();

        void changeVideoResolution();

        void changeOptCAM();

        void changeShootingSound();
    }

}
