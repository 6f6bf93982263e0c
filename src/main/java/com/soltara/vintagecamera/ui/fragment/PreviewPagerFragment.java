/*
 * Shows one saved studio item as a page of PreviewActivity, either as a zoomable still or as a
 * looping video with a volume toggle. init reads the model, a pager position and an auto-play flag
 * from the arguments. If the file is missing, the page shows only the tv_exits view. A video plays
 * at once only when the page is flagged and the activity's isFirst is set; every other case gets a
 * Glide bitmap. The mute setting lives in the activity's isVolume field and is shared by all
 * pages, and updateVolumeStates and the volume button apply it to this page's player, which is
 * paused on pause and stop and released on destroy.
 */
package com.soltara.vintagecamera.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.ui.activity.PreviewActivity;
import com.soltara.vintagecamera.ui.base.BaseFragment;
import com.soltara.vintagecamera.util.KeyConst;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.halilibo.bvpkotlin.BetterVideoPlayer;
import com.halilibo.bvpkotlin.VideoCallback;

import java.io.File;

public class PreviewPagerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the arguments in init; the playback methods below return early while it is null.
     */
    public StudioModel mStudioModel;
    private PhotoView ivPreview;
    private ImageView ivVolume;
    /**
     * Set from the model in init; it gates the player calls below, so a still-image page never
     * plays, pauses or releases videoView.
     */
    private boolean isVideo = false;
    private int mPositionViewPager = 0;
    private BetterVideoPlayer videoView;
    public PreviewPagerFragment() {
        // Required empty public constructor
    }
    public static PreviewPagerFragment newInstance() {
        PreviewPagerFragment fragment = new PreviewPagerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_pager, container, false);
    }

    @Override
    protected void init() {
        // The arguments must carry the model under KEY_PUT_STUDIO_MODEL, since getPath is called
        // on it right away.
        mStudioModel = getArguments().getParcelable(KeyConst.KEY_PUT_STUDIO_MODEL);
        mPositionViewPager = getArguments().getInt(KeyConst.KEY_PUT_POSITION_VIEW_PAGER);
        File file = new File(mStudioModel.getPath());
        // A missing file hides the still, the player and the volume icon and shows tv_exits; init
        // stops here, so isVideo stays false and no player is set up.
        if (!file.exists()) {
            videoView.setVisibility(View.INVISIBLE);
            ivPreview.setVisibility(View.INVISIBLE);
            ivVolume.setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_exits).setVisibility(View.VISIBLE);
            return;
        } else {
            findViewById(R.id.tv_exits).setVisibility(View.GONE);
        }

        if (mStudioModel != null) {
            isVideo = mStudioModel.isVideo();
        }
        boolean isCurrentPosition = getArguments().getBoolean(KeyConst.KEY_PUT_AUTO_PLAY);
        if (mStudioModel != null) {
            if (isVideo) {
                // Only the flagged page starts playing, and only while the activity's isFirst is
                // set; other video pages show a bitmap loaded from the same path instead.
                if (isCurrentPosition && ((PreviewActivity) requireActivity()).isFirst) {
                    videoView.setVisibility(View.VISIBLE);
                    initVideo();
                } else {
                    Glide.with(this).asBitmap().load(mStudioModel.getPath()).into(ivPreview);
                    ivPreview.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.INVISIBLE);
                }
            } else {
                // Still images hide both the player and the volume icon.
                ivPreview.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
                ivVolume.setVisibility(View.GONE);
                Glide.with(this).asBitmap().load(mStudioModel.getPath()).into(ivPreview);
            }
        }
    }

    /**
     * Makes the player visible even when it is not yet prepared, but changes the volume and icon
     * only once it is prepared. onPrepared calls this again, so a page whose player was not ready
     * picks up the shared setting then.
     */
    public void updateVolumeStates() {
        if (!isVideo) return;
        if (videoView.getVisibility() == View.GONE || videoView.getVisibility() == View.INVISIBLE) {
            videoView.setVisibility(View.VISIBLE);
        }
        if (!videoView.isPrepared()) return;
        if (((PreviewActivity) requireActivity()).isVolume) {
            videoView.setVolume(1.0f, 1.0f);
            ivVolume.setImageResource(R.drawable.ic_on_volume);
        } else {
            videoView.setVolume(0.0f, 0.0f);
            ivVolume.setImageResource(R.drawable.ic_off_volume);
        }
    }

    @Override
    protected void addControl() {
        ivPreview = findViewById(R.id.iv_preview);
        ivVolume = findViewById(R.id.iv_volume);
        videoView = findViewById(R.id.video_view);
    }

    public void playVideo() {
        if (mStudioModel != null) {
            if (!isVideo) return;
        } else return;
        if (!videoView.isPrepared()) return;
        videoView.start();
    }

    public void initVideo() {
        if (mStudioModel != null) {
            if (!isVideo) return;
        } else return;
        // The volume icon appears only together with the player; a still-image page keeps it
        // hidden.
        ivPreview.setVisibility(View.GONE);
        ivVolume.setVisibility(View.VISIBLE);
        videoView.setSource(Uri.fromFile(new File(mStudioModel.getPath())));
        // Playback starts on its own once the source is ready, and onStarted then switches on
        // looping.
        videoView.setAutoPlay(true);
        videoView.setCallback(new VideoCallback() {
            @Override
            public void onStarted(BetterVideoPlayer player) {
                videoView.setLoop(true);
            }

            @Override
            public void onPaused(BetterVideoPlayer player) {

            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {

            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {
                updateVolumeStates();
            }

            @Override
            public void onBuffering(int percent) {

            }

            @Override
            public void onError(BetterVideoPlayer player, Exception e) {

            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {

            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {

            }
        });
    }

    /**
     * Acts only on a prepared video that is currently playing; a still, an unprepared player or an
     * already paused one is left as it is.
     */
    public void pauseVideo() {
        if (mStudioModel != null) {
            if (!isVideo) return;
        } else return;
        if (!videoView.isPrepared()) return;
        if (videoView.isPlaying()) {
            videoView.reset();
            videoView.pause();
        }
    }

    @Override
    protected void addEvent() {
        findViewById(R.id.view_overlay_video).setOnClickListener(this);
        findViewById(R.id.iv_preview).setOnClickListener(this);
        findViewById(R.id.iv_volume).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_preview:
                ((PreviewActivity) requireActivity()).showFull();
                break;
            case R.id.iv_volume:
                ((PreviewActivity) requireActivity()).isVolume = !((PreviewActivity) requireActivity()).isVolume;
                if (((PreviewActivity) requireActivity()).isVolume) {
                    if (isVideo && videoView.isPrepared()) {
                        videoView.setVolume(1.0f, 1.0f);
                        ivVolume.setImageResource(R.drawable.ic_on_volume);
                    }
                } else {
                    if (isVideo && videoView.isPrepared()) {
                        videoView.setVolume(0.0f, 0.0f);
                        ivVolume.setImageResource(R.drawable.ic_off_volume);
                    }
                }
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Pauses the player for video items whether or not it has been prepared.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mStudioModel != null) {
            if (isVideo) {
                videoView.pause();
            }
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if (mStudioModel != null) {
            if (isVideo) {
                videoView.pause();
            }
        }
    }

    /**
     * Releases the player for video items once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mStudioModel != null) {
            if (isVideo) {
                videoView.release();
            }
        }
    }
}
