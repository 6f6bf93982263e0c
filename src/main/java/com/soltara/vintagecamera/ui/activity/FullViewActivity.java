/*
 * Shows one StudioModel full screen; it is passed as a Parcelable intent extra. Images load into a
 * zoomable PhotoView through Glide, and videos play automatically in a BetterVideoPlayer. Playback
 * errors show a toast and close the screen. The rotate button toggles landscape and portrait, and
 * tapping the image or background acts like back. Back from landscape only returns to portrait;
 * from portrait it finishes with a transition and then asks AdmobFull to show an interstitial.
 */
package com.soltara.vintagecamera.ui.activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.dallavan.core.AdmobFull;
import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.ui.base.BaseActivity;
import com.soltara.vintagecamera.util.KeyConst;
import com.soltara.vintagecamera.util.firebase.RemoteConfigUtil;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.halilibo.bvpkotlin.BetterVideoPlayer;
import com.halilibo.bvpkotlin.VideoCallback;

import io.realm.internal.IOException;

import java.io.File;

public class FullViewActivity extends BaseActivity implements View.OnClickListener {
    private BetterVideoPlayer videoView;
    private PhotoView ivPreview;
    private StudioModel mStudioModel;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_full_view;
    }

    @Override
    protected void initViews() {
        addControl();
        addEvent();
        // With no extra, mStudioModel is null and the isVideo call below throws.
        mStudioModel = getIntent().getParcelableExtra(KeyConst.KEY_STUDIO_FULL_VIEW);
        if (!mStudioModel.isVideo()) {
            ivPreview.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            // asBitmap decodes a still bitmap, so an animated image shows a single frame.
            Glide.with(this).asBitmap().load(mStudioModel.getPath()).into(ivPreview);
        } else {
            // INVISIBLE keeps the image view's layout space while the player is shown.
            ivPreview.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
            File file = new File(mStudioModel.getPath());
            // For a missing file the player stays visible but has no source, and the activity
            // stays open.
            if (!file.exists()) {
                return;
            }
            // Posting defers setup until the player view has been attached and laid out.
            videoView.post(() -> {
                try {
                    videoView.setSource(Uri.fromFile(file));
                } catch (IOException e) {
                    Toast.makeText(this, R.string.no_supported, Toast.LENGTH_SHORT).show();
                    finish();
                }
                videoView.setCallback(new VideoCallback() {
                    @Override
                    public void onStarted(BetterVideoPlayer player) {

                    }

                    @Override
                    public void onPaused(BetterVideoPlayer player) {

                    }

                    @Override
                    public void onPreparing(BetterVideoPlayer player) {

                    }

                    @Override
                    public void onPrepared(BetterVideoPlayer player) {

                    }

                    @Override
                    public void onBuffering(int i) {

                    }

                    @Override
                    public void onError(BetterVideoPlayer player, Exception e) {
                        Toast.makeText(FullViewActivity.this, R.string.no_supported, Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onCompletion(BetterVideoPlayer player) {

                    }

                    @Override
                    public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {

                    }
                });
                videoView.setAutoPlay(true);
            });

        }
    }

    private void addControl() {
        ivPreview = findViewById(R.id.iv_preview);
        videoView = findViewById(R.id.video_view);
    }

    private void addEvent() {
        findViewById(R.id.iv_rotate).setOnClickListener(this);
        findViewById(R.id.iv_preview).setOnClickListener(this);
        findViewById(R.id.bg_view).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Pausing here stops playback when the screen leaves the foreground; videoView is null
        // only if initViews has not run.
        if (videoView != null) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_rotate:
                // Any orientation other than landscape, including the unspecified default,
                // switches to landscape.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    return;
                }
                break;
            case R.id.bg_view:
            case R.id.iv_preview:
                onBackPressed();
                break;


        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only rotates to portrait and keeps the screen open.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                supportFinishAfterTransition();
            } else {
                super.onBackPressed();
            }
            // The interstitial request comes after finishing has started, with the timing value
            // taken from remote config.
            AdmobFull.show(RemoteConfigUtil.getTimeToShowFullAd());
        }
    }
}
