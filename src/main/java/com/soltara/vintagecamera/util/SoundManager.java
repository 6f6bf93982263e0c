/*
 * Keeps one shared SoundPool that loads and plays the camera's focus, shutter and recording
 * sounds. Callers run init() to build the pool, sound() with a tag to load that tag's clip, and
 * play() with the same tag; each load returns a SoundPool sound id kept per tag, which play()
 * hands to the pool. release() frees the pool and clears the shared instance, so the next
 * getInstance() returns a new object that needs init() again. On API 21 and up the pool plays one
 * stream at a time, on older levels up to five.
 */
package com.soltara.vintagecamera.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.soltara.vintagecamera.R;

public class SoundManager {
    /**
     * App-level tags chosen by callers; they are not SoundPool ids.
     */
    public static final int SOUND_FOCUS_ID = 123;
    public static final int SOUND_SHOT_ID = 124;
    public static final int SOUND_RECORDER_ID = 125;


    SoundPool soundPool = null;
    /**
     * -1 until sound() loads the matching clip.
     */
    int mSoundFocusId = -1;
    int mSoundShotId = -1;
    int mSoundRecordId = -1;
    // The stream that the last play started, which stop() stops. With one stream at most, it is
    // the only one that can still sound.
    int mStreamId = 0;
    private static SoundManager _instance;

    /**
     * Creates the instance on first call; release() sets it back to null.
     */
    public static SoundManager getInstance() {
        if (_instance == null) {
            _instance = new SoundManager();
        }

        return _instance;
    }


    public void init() {

        mSoundFocusId = -1;
        mSoundShotId = -1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attrs = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();

            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(attrs)
                    .build();
        } else {

            // Older constructor: at most five streams on the music stream, with source quality 0.
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
    }

    public void sound(Context mContext, int tag) {
        switch (tag) {
            case SOUND_FOCUS_ID:
                // SoundPool loads asynchronously, so a play() right after this may find the sample
                // not yet ready.
                mSoundFocusId = soundPool.load(mContext, R.raw.focus, 1);
                break;
            case SOUND_SHOT_ID:
                // The shooting-sound setting picks shot1 to shot4 for values 0 to 3; any other
                // value keeps shot1.
                int shot = PrefUtils.getInt(mContext, KeyConst.KEY_SETTING_RES_SHOOTING_SOUND, 0);
                int raw = R.raw.shot1;
                switch (shot) {
                    case 0:
                        raw = R.raw.shot1;
                        break;
                    case 1:
                        raw = R.raw.shot2;
                        break;
                    case 2:
                        raw = R.raw.shot3;
                        break;
                    case 3:
                        raw = R.raw.shot4;
                        break;
                }
                mSoundShotId = soundPool.load(mContext, raw, 1);
                break;
            case SOUND_RECORDER_ID:
                mSoundRecordId = soundPool.load(mContext, R.raw.recoder, 1);
                break;
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }
        _instance = null;
        mSoundFocusId = -1;
        mSoundShotId = -1;
        mSoundRecordId = -1;
    }

    public void stop() {
        if (soundPool != null) {
            // Stops only the stream from the most recent play().
            soundPool.stop(mStreamId);
        }
    }


    public void shutdown() {
        stop();
        release();
    }


    public void play(Context context, int tag) {
        // Plays nothing when the shooting-sound setting is off; the one-argument play() skips this
        // check.
        if (!PrefUtils.getBoolean(context, KeyConst.KEY_SETTING_SHOOTING_SOUND))
            return;

        switch (tag) {
            case SOUND_FOCUS_ID:
                // Left and right volume 0.5, priority 1, no loop, normal rate; the returned stream
                // id is 0 when playback fails.
                mStreamId = soundPool.play(mSoundFocusId, 0.5f, 0.5f, 1, 0, 1f);
                break;
            case SOUND_SHOT_ID:
                mStreamId = soundPool.play(mSoundShotId, 0.5f, 0.5f, 1, 0, 1f);
                break;
            case SOUND_RECORDER_ID:
                mStreamId = soundPool.play(mSoundRecordId, 0.5f, 0.5f, 1, 0, 1f);
                break;
        }
    }

    public void play( int tag) {

        switch (tag) {
            case SOUND_FOCUS_ID:
                mStreamId = soundPool.play(mSoundFocusId, 0.5f, 0.5f, 1, 0, 1f);
                break;
            case SOUND_SHOT_ID:
                mStreamId = soundPool.play(mSoundShotId, 0.5f, 0.5f, 1, 0, 1f);
                break;
            case SOUND_RECORDER_ID:
                mStreamId = soundPool.play(mSoundRecordId, 0.5f, 0.5f, 1, 0, 1f);
                break;
        }
    }

}
