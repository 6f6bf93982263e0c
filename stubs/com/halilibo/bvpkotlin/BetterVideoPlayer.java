// Stands in for BetterVideoPlayer (com.halilibo.bvpkotlin): a small working replacement that plays
// through the platform MediaPlayer onto a TextureView, without on-screen controls. Under
// Robolectric the source must be known to ShadowMediaPlayer (addMediaInfo with
// DataSource.toDataSource(context, uri), or setMediaInfoProvider); an unknown one reaches onError.
package com.halilibo.bvpkotlin;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * A video view. setSource prepares the video on a later pass of the main thread and reports
 * onPreparing, then onPrepared; with autoplay on, playback then starts and onStarted follows.
 * Errors reach onError.
 */
public class BetterVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private Surface mSurface;
    private Uri mSource;
    private VideoCallback mCallback;
    private boolean mAutoPlay;
    private boolean mLoop;
    private boolean mPrepared;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Plays source from now on. Preparation is posted, so a callback and autoplay set right after
     * this call still apply.
     */
    public void setSource(Uri source) {
        this.mSource = source;
        this.mPrepared = false;
        mHandler.post(this::prepare);
    }

    private void prepare() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(mp -> {
                mPrepared = true;
                mp.setLooping(mLoop);
                if (mCallback != null) {
                    mCallback.onPrepared(this);
                }
                if (mAutoPlay) {
                    start();
                }
            });
            mPlayer.setOnCompletionListener(mp -> {
                if (mCallback != null) {
                    mCallback.onCompletion(this);
                }
            });
            mPlayer.setOnBufferingUpdateListener((mp, percent) -> {
                if (mCallback != null) {
                    mCallback.onBuffering(percent);
                }
            });
            mPlayer.setOnErrorListener((mp, what, extra) -> {
                reportError(new Exception("MediaPlayer error " + what + ", " + extra));
                return true;
            });
        } else {
            mPlayer.reset();
        }
        if (mCallback != null) {
            mCallback.onPreparing(this);
        }
        try {
            mPlayer.setDataSource(getContext(), mSource);
            if (mSurface != null) {
                mPlayer.setSurface(mSurface);
            }
            mPlayer.prepareAsync();
        } catch (Exception e) {
            reportError(e);
        }
    }

    private void reportError(Exception e) {
        mPrepared = false;
        if (mCallback != null) {
            mCallback.onError(this, e);
        }
    }

    public void setCallback(VideoCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Whether playback starts by itself once the source is prepared.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.mAutoPlay = autoPlay;
    }

    public void setLoop(boolean loop) {
        this.mLoop = loop;
        if (mPlayer != null) {
            mPlayer.setLooping(loop);
        }
    }

    public boolean isPrepared() {
        return mPlayer != null && mPrepared;
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * Starts or resumes a prepared video and reports onStarted.
     */
    public void start() {
        if (!isPrepared()) {
            return;
        }
        mPlayer.start();
        if (mCallback != null) {
            mCallback.onStarted(this);
        }
    }

    /**
     * Pauses a playing video and reports onPaused; otherwise does nothing.
     */
    public void pause() {
        if (!isPlaying()) {
            return;
        }
        mPlayer.pause();
        if (mCallback != null) {
            mCallback.onPaused(this);
        }
    }

    /**
     * Returns the player to its unprepared state; setSource prepares it again.
     */
    public void reset() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.reset();
        mPrepared = false;
    }

    /**
     * Frees the platform player; setSource makes a new one.
     */
    public void release() {
        if (mPlayer == null) {
            return;
        }
        mPlayer.release();
        mPlayer = null;
        mPrepared = false;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mPlayer != null) {
            mPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
