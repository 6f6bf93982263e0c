/*
 * Runs FullViewActivity under Robolectric and reaches it the way a user does, through home and a
 * preview. setUp stores three studio items with PreviewActivityTest.save: a red photo (timeAdd 3),
 * a readable video (2) and a video whose player fails (1). Home lists them newest first, so they
 * sit at positions 0, 1 and 2. fullView opens the preview for a position and taps its full-view
 * button. Every MediaPlayer the shadow creates is collected in players, so a test can inspect the
 * last one the screen made.
 */
package com.soltara.vintagecamera.ui.activity;

import static com.soltara.vintagecamera.ui.activity.PreviewActivityTest.open;
import static com.soltara.vintagecamera.ui.activity.PreviewActivityTest.save;
import static com.soltara.vintagecamera.ui.activity.PreviewActivityTest.start;
import static com.soltara.vintagecamera.ui.activity.PreviewActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;
import com.soltara.vintagecamera.Host;
import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen viewer, opened from the preview of a studio item: a photo or a playing video,
 * turned to landscape and back, and closed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullViewActivityTest {
    private Application app;
    /**
     * Filled by the shadow's create listener in creation order; the last element is the player the
     * most recent screen opened.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
        Host.grantPermissions();
        // Marks the first-run spotlight as seen so that it cannot swallow the tile taps that
        // fullView relies on.
        PrefUtils.putBoolean(app, "com.soltara.KEY_SHOW_SPOTLIGHT", true);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Newest first: a red photo, a video, and a video no player can read.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/VintageCam");
        // save leaves an empty file, so the lines below overwrite it with real JPEG bytes for the
        // viewer to decode; timeAdd 3 makes this item newest, at position 0.
        File photo = new File(save(new File(folder, "photo_1.jpg"), false, 3).getPath());
        // A solid 64x48 red frame keeps the centre pixel strongly red even after lossy compression
        // at quality 90, which the red-channel threshold in the photo test depends on.
        Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // timeAdd 2 puts the video at position 1; MediaInfo(7000, 0) gives it a 7000 ms duration
        // and no preparation delay.
        File video = new File(save(new File(folder, "video_1.mp4"), true, 2).getPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(video)),
                new ShadowMediaPlayer.MediaInfo(7000, 0));
        File broken = new File(save(new File(folder, "video_2.mp4"), true, 1).getPath());
        // Registering an IOException for this source makes the shadow player fail when the screen
        // sets it as the data source; timeAdd 1 puts it at position 2.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(broken)), new IOException("unreadable"));
    }

    /** Opens the home tile's preview, then its full view. */
    private FullViewActivity fullView(int position) {
        PreviewActivity preview = open(position);
        tap(preview.findViewById(R.id.iv_fullview));
        // The intent the preview started is turned into a real FullViewActivity, so the test sees
        // exactly the extras the preview passed.
        return start(FullViewActivity.class, Host.nextStarted(preview));
    }

    @Test
    public void photo() throws Exception {
        FullViewActivity full = fullView(0);
        PhotoView picture = full.findViewById(R.id.iv_preview);
        assertEquals(View.GONE, full.findViewById(R.id.video_view).getVisibility());
        // Glide decodes on its own threads.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            Thread.sleep(20);
            Host.run(20);
        }
        Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertTrue(Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 200);
        // Two fingers spreading apart zoom the photo in.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // The pointer-down action carries pointer index 1 in its index bits, announcing the second
        // finger.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        Host.touch(picture, MotionEvent.ACTION_DOWN, 300, 200);
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
            MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
            // Worked trace of the gap between the fingers: i=0 gives 300 and 500 (200 px), i=3
            // gives 0 and 800 (800 px), four times the starting spread.
            a.x = 300 - 100 * i;
            b.x = 500 + 100 * i;
            a.y = b.y = 200;
            // Both pointers share y 200; the trailing arguments are meta state, button state, x
            // and y precision 1, device id, edge flags, source and flags.
            picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 2, fingers,
                    new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertTrue(picture.getScale() > 1.5f);

        // Each tap on iv_rotate flips the requested orientation; the third tap leaves the screen
        // in landscape for the Back check below.
        tap(full.findViewById(R.id.iv_rotate));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, full.getRequestedOrientation());
        tap(full.findViewById(R.id.iv_rotate));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, full.getRequestedOrientation());
        tap(full.findViewById(R.id.iv_rotate));
        // Back from landscape turns to portrait first; the next Back closes.
        full.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, full.getRequestedOrientation());
        assertFalse(full.isFinishing());
        full.onBackPressed();
        assertTrue(full.isFinishing());
    }

    @Test
    public void video() {
        // Position 1 is the readable video, so the video view shows and the newest player plays.
        FullViewActivity full = fullView(1);
        assertEquals(View.VISIBLE, full.findViewById(R.id.video_view).getVisibility());
        assertTrue(players.get(players.size() - 1).isPlaying());
        assertFalse(full.isFinishing());

        // Position 2 is the video whose data source throws, so the screen shows the no_supported
        // toast and finishes.
        FullViewActivity broken = fullView(2);
        assertEquals(app.getString(R.string.no_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(broken.isFinishing());
    }
}
