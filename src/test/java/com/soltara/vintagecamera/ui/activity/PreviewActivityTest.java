/*
 * Tests PreviewActivity under Robolectric, and provides the static helpers that
 * FullViewActivityTest imports. save writes an empty file, inserts its media-store row and stores
 * a matching studio row. open starts home, taps a grid tile and builds the preview from the intent
 * home started, returning null when none started. setUp stores a photo (timeAdd 2, position 0) and
 * a video (timeAdd 1, position 1), and gives the video's source a 7-second media info. Tests move
 * between pages with synthetic swipes and reach each page through the fragment tag that
 * FragmentPagerAdapter gives it.
 */
package com.soltara.vintagecamera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soltara.vintagecamera.Host;
import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.GalleryModel;
import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.realm_helper.RealmDAO;
import com.soltara.vintagecamera.ui.dialog.DialogDeleteFile;
import com.soltara.vintagecamera.util.GalleryUtils;
import com.soltara.vintagecamera.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The preview pager of studio items, opened from a home tile: paging, playback, details, open
 * with, edit, full view, share and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private Application app;
    /**
     * Every MediaPlayer the shadow creates, in creation order; the last one belongs to the page
     * most recently shown.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /** Studio items newest first: a photo, then a video. */
    private StudioModel photo, video;

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
        Host.grantPermissions();
        // Marks the spotlight as seen so the tile taps in open reach the grid.
        PrefUtils.putBoolean(app, "com.soltara.KEY_SHOW_SPOTLIGHT", true);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/VintageCam");
        photo = save(new File(folder, "photo_1.jpg"), false, 2);
        video = save(new File(folder, "video_1.mp4"), true, 1);
        // A 7000 ms duration with no preparation delay; the detail test expects it to show as
        // 00:07.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(video.getPath()))),
                new ShadowMediaPlayer.MediaInfo(7000, 0));
    }

    /** Keeps a file in the studio as the camera does: the file, its media row and its studio row. */
    static StudioModel save(File file, boolean isVideo, long timeAdd) throws Exception {
        // Static and instance-free, so other test classes can call it; it takes the application
        // from RuntimeEnvironment.
        Application app = RuntimeEnvironment.getApplication();
        // The parent folder must exist before FileOutputStream can create the file.
        file.getParentFile().mkdirs();
        // Creates a zero-length file; the tests here only need it to exist, and
        // FullViewActivityTest fills it where decoding matters.
        new FileOutputStream(file).close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        // The content URI returned by the insert is stored on the model; the share and delete
        // tests compare against it.
        Uri uri = app.getContentResolver().insert(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        StudioModel model = new StudioModel();
        model.setName(file.getName());
        model.setPath(file.getPath());
        model.setUri(uri.toString());
        model.setVideo(isVideo);
        // Seven matches the 7000 ms media info given to the video in setUp.
        model.setDuration(isVideo ? 7 : 0);
        model.setTimeAdd(timeAdd);
        RealmDAO.addStudio(model, app);
        return model;
    }

    /** Starts home, taps its tile and opens the preview that starts; null when none starts. */
    static PreviewActivity open(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets home load its grid before the tile is looked up; the cell at position must be laid
        // out by then.
        Host.run(500);
        RecyclerView studio = main.findViewById(R.id.rv_studio);
        tap(studio.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_thumbnail));
        Intent next = Host.nextStarted(main);
        // A null return means the tap started nothing, which missingFile checks for a deleted
        // file.
        return next == null ? null : start(PreviewActivity.class, next);
    }

    /** Creates the activity that an intent starts, as the system does, and lets it settle. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.run(500);
        return activity;
    }

    static void tap(View view) {
        view.performClick();
        Host.run(300);
    }

    /** The page's view of the pager at that position. */
    private View page(PreviewActivity preview, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>";
        // requireView throws if that page has no view yet.
        return preview.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).requireView();
    }

    /** Drags a finger across the pager by dx (positive: to the page before) and lets it settle. */
    private void swipe(ViewPager pager, int dx) {
        long time = SystemClock.uptimeMillis();
        // Worked trace: dx 280 starts at x 20 and moves through about 113 and 207 to 300, dragging
        // right toward the earlier page; dx -280 starts at 300 and ends at 20.
        int x = dx > 0 ? 20 : 300;
        for (int i = 0; i <= 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 100 ms apart from one down time; this obtain takes action, x, y and meta
            // state.
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 100, action, x + dx * i / 3f, 200, 0));
        }
        Host.draw(pager, 1000);
    }

    private List<String> studioPaths() {
        return RealmDAO.getDataTableStudio(app).stream().map(StudioModel::getPath).collect(Collectors.toList());
    }

    private String dialogMessage() {
        // Reads the standard message view of the newest dialog; it throws when no dialog has been
        // shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void previewStudioItem() {
        PreviewActivity preview = open(1);
        ViewPager pager = preview.findViewById(R.id.view_pager);
        // The pager opens on the tapped position, here the video.
        assertEquals(1, pager.getCurrentItem());
        // The video plays muted and loops; iv_volume turns the sound on.
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // The video starts muted, with volume 0, and iv_volume on its page raises it to 1.
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
        tap(page(preview, 1).findViewById(R.id.iv_volume));
        assertTrue(preview.isVolume);
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);

        tap(preview.findViewById(R.id.iv_detail));
        String detail = dialogMessage();
        // The detail text is the assertion message, so a failure shows what the dialog said.
        assertTrue(detail, detail.contains("video_1.mp4") && detail.contains(video.getPath()) && detail.contains("00:07"));
        ShadowDialog.getLatestDialog().dismiss();

        tap(preview.findViewById(R.id.iv_open_with));
        Intent view = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW + " video/*", view.getAction() + " " + view.getType());
        assertTrue(view.getData().getPath().endsWith("video_1.mp4"));

        // A positive drag goes back to page 0, the photo, which pauses the video's player and
        // shows the edit button.
        swipe(pager, 280);
        assertEquals(0, pager.getCurrentItem());
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.btn_edit).getVisibility());
        tap(preview.findViewById(R.id.btn_edit));
        Intent edit = Host.nextStarted(preview);
        assertEquals(EditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the photo's file path as a string extra.
        assertEquals(photo.getPath(), edit.getStringExtra("com.soltara.KEY_PHOTO_EDIT_PATH"));

        tap(preview.findViewById(R.id.iv_fullview));
        Intent full = Host.nextStarted(preview);
        assertEquals(FullViewActivity.class.getName(), full.getComponent().getClassName());
        // The full view receives the whole studio model as a parcelable extra.
        assertEquals(photo.getPath(), ((StudioModel) full.getParcelableExtra("com.soltara.KEY_PATH_FULL_VIEW")).getPath());
    }

    @Test
    public void missingFile() {
        // Removing the video file before the tap makes home start nothing and show pic_not_exists.
        new File(video.getPath()).delete();
        assertNull(open(1));
        assertEquals(app.getString(R.string.pic_not_exists), ShadowToast.getTextOfLatestToast());

        // Gone while the preview is open: the page says so and no action opens it.
        PreviewActivity preview = open(0);
        // A negative drag moves forward to page 1, whose file is now gone.
        swipe(preview.findViewById(R.id.view_pager), -280);
        assertEquals(View.VISIBLE, page(preview, 1).findViewById(R.id.tv_exits).getVisibility());
        tap(preview.findViewById(R.id.iv_fullview));
        assertEquals(app.getString(R.string.file_not_exits), ShadowToast.getTextOfLatestToast());
        assertNull(Host.nextStarted(preview));
    }

    @Test
    public void stoppedBeforeThePagerIsBuilt() {
        // The extra is the position to open, 1, given before the pager exists.
        Intent intent = new Intent(app, PreviewActivity.class).putExtra("com.soltara.PUT_PHOTO_MODEL", 1);
        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        // The activity goes through a full pause, stop and restart cycle before its work runs, and
        // it must still land on position 1.
        preview.pause().stop().restart().start().resume();
        Host.run(500);
        assertEquals(1, ((ViewPager) preview.get().findViewById(R.id.view_pager)).getCurrentItem());
    }

    /** Opened from the gallery sheet, with the sheet's items still being converted. */
    private ActivityController<PreviewActivity> openFromGallery() {
        GalleryModel item = new GalleryModel();
        // Gives the sheet one item that points at the stored photo.
        item.realmSet$path(photo.getPath());
        GalleryUtils.galleryDialogList = new ArrayList<>(List.of(item));
        // Held so that the conversion of the sheet's items has not finished when the first share
        // tap arrives.
        Host.holdBackgroundWork();
        return Robolectric.buildActivity(PreviewActivity.class, new Intent(app, PreviewActivity.class)
                .putExtra("com.soltara.PUT_IS_GALLERY_PREVIEW", true)).setup();
    }

    @Test
    public void galleryItemActionsWaitForTheItems() {
        PreviewActivity preview = openFromGallery().get();
        // Share does nothing while the items are not ready, and starts a chooser once the held
        // work has run.
        tap(preview.findViewById(R.id.iv_share));
        assertNull(Host.nextStarted(preview));
        Host.idle(500);
        tap(preview.findViewById(R.id.iv_share));
        assertNotNull(Host.nextStarted(preview));
    }

    @Test
    public void galleryPreviewClosedBeforeItsItemsAreReady() {
        // Destroyed while the conversion is held; the test passes as long as running that work
        // afterwards throws nothing.
        openFromGallery().pause().stop().destroy();
        // The conversion still runs to its end, without the list the screen dropped.
        Host.idle(500);
    }

    @Test
    public void share() {
        PreviewActivity preview = open(0);
        tap(preview.findViewById(R.id.iv_share));
        Intent send = Host.nextStarted(preview).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The shared stream is the media-store URI that save stored for the photo.
        assertEquals(Uri.parse(photo.getUri()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void delete() {
        PreviewActivity preview = open(0);
        tap(preview.findViewById(R.id.iv_delete));
        // The preview asks the platform through an IntentSender request with code 1234; the test
        // answers through the same code.
        assertEquals(1234, shadowOf(preview).getLastIntentSenderRequest().requestCode);
        // The user declines: everything stays.
        shadowOf(preview).callOnActivityResult(1234, Activity.RESULT_CANCELED, null);
        assertFalse(preview.isFinishing());
        assertTrue(studioPaths().contains(photo.getPath()));

        // The user allows: the media store deletes the file, the screen drops the studio row.
        tap(preview.findViewById(R.id.iv_delete));
        app.getContentResolver().delete(Uri.parse(photo.getUri()), null, null);
        shadowOf(preview).callOnActivityResult(1234, Activity.RESULT_OK, null);
        // After a successful delete, the screen finishes with RESULT_OK and removes only the
        // photo's studio row; the video's row stays.
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertFalse(studioPaths().contains(photo.getPath()));
        assertTrue(studioPaths().contains(video.getPath()));
    }

    /**
     * Up to API 29 iv_delete asks in DialogDeleteFile instead, and the screen deletes the file
     * itself; a file on the SD card needs the card granted first. Only API 35 runs here, so the
     * dialog is shown on the preview as that branch shows it.
     */
    @Test
    public void deleteConfirmedInDialog() throws Exception {
        // A removable, mounted volume rooted in the cache folder, so a file under it counts as
        // lying on an SD card.
        File card = new File(app.getCacheDir(), "card");
        StorageManager storage = app.getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", card, "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        // timeAdd 3 makes the card photo newest, so open(0) shows it first.
        StudioModel onCard = save(new File(card, "DCIM/photo_0.jpg"), false, 3);
        PreviewActivity preview = open(0);
        confirmDelete(preview);
        // For a card file, confirming only shows the guide_sd_card message, and the file and the
        // screen both stay.
        assertTrue(dialogMessage(), dialogMessage().contains(app.getString(R.string.guide_sd_card)));
        assertTrue(new File(onCard.getPath()).exists());
        assertFalse(preview.isFinishing());

        // Page 1 is now the photo on internal storage (timeAdd 2), which the confirmed dialog
        // deletes along with its studio row and media row.
        swipe(preview.findViewById(R.id.view_pager), -280);
        confirmDelete(preview);
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertFalse(new File(photo.getPath()).exists());
        assertFalse(studioPaths().contains(photo.getPath()));
        try (Cursor row = app.getContentResolver().query(Uri.parse(photo.getUri()), null, null, null, null)) {
            assertEquals(0, row.getCount());
        }
    }

    private void confirmDelete(PreviewActivity preview) {
        // The preview is the dialog's listener, so btn_confirm calls straight back into the
        // preview's delete handling.
        DialogDeleteFile dialog = new DialogDeleteFile();
        dialog.setOnDialogDeleteListener(preview);
        // The tag is the class's simple name, the same tag the other tests use to look dialogs up.
        dialog.show(preview.getSupportFragmentManager(), DialogDeleteFile.class.getSimpleName());
        Host.run(300);
        tap(dialog.requireView().findViewById(R.id.btn_confirm));
    }
}
