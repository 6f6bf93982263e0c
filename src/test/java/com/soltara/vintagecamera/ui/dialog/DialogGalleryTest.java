/*
 * Drives the gallery sheet over a fake media store. setUp inserts four media rows, each backed by
 * written bytes. Every AsyncTask's background work is captured in pending instead of running, so
 * each test decides when a load ends by calling load(). Results are read from GalleryUtils' static
 * lists (galleryDialogList, allPhotoList, photoMap) and from the sheet's views. The sheet itself
 * is found through the fragment manager, by the class's simple name. These statics outlive a
 * single test, so setUp resets the loading flag and the load counter before anything is opened.
 * The tests cover opening from home and from the camera, album choice, search, sort, overlapping
 * loads and what a tapped tile starts.
 */
package com.soltara.vintagecamera.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soltara.vintagecamera.Host;
import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.GalleryModel;
import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.realm_helper.RealmDAO;
import com.soltara.vintagecamera.ui.activity.CameraActivity2;
import com.soltara.vintagecamera.ui.activity.EditPhotoActivity;
import com.soltara.vintagecamera.ui.activity.MainActivity;
import com.soltara.vintagecamera.ui.activity.PreviewActivity;
import com.soltara.vintagecamera.util.GalleryUtils;
import com.soltara.vintagecamera.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's gallery sheet, opened from home (btn_add) and from a camera's thumbnail: browsing,
 * albums, search, sort, and what a tapped item opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogGalleryTest {
    private Application app;
    /** Background work of AsyncTasks, held until the test lets it run. */
    private final List<Runnable> pending = new ArrayList<>();
    /**
     * Absolute paths of the four inserted files. Tests compare them against the model paths the
     * gallery reports.
     */
    private String clip, hill, shot, beach;
    /**
     * Maps each file path to the content Uri the resolver returned, so the share check can compare
     * Uris.
     */
    private final Map<String, Uri> uris = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
        Host.grantPermissions();
        PrefUtils.putBoolean(app, "com.soltara.KEY_SHOW_SPOTLIGHT", true);
        // As in a new process: no load left running by an earlier test of this JVM.
        GalleryUtils.isLoading = false;
        // The counter is a private static, so it is reset through reflection rather than a setter.
        ReflectionHelpers.setStaticField(GalleryUtils.class, "sLoads", 0);
        // From here on, every AsyncTask hands its background Runnable to pending rather than
        // running it. Results only appear after load() runs them.
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        // Newest first: the video, then Trips' newer photo, then Camera's photo, then Trips' older one.
        clip = insert(true, "DCIM/Camera/", "clip.mp4", 400);
        hill = insert(false, "Pictures/Trips/", "hill.jpg", 350);
        shot = insert(false, "DCIM/Camera/", "shot.jpg", 300);
        beach = insert(false, "Pictures/Trips/", "beach.jpg", 100);
    }

    /** Adds a media row with its file, as an app saving to the phone does. */
    private String insert(boolean video, String folder, String name, long date) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, date);
        // 125000 ms is 2 min 5 s, which the clip's tile shows as "02:05". Only the video tile
        // shows a duration in these tests.
        values.put(MediaStore.MediaColumns.DURATION, 125000L);
        // The flag picks the Video or the Images table. This is how clip ends up as a video among
        // three photos.
        Uri uri = app.getContentResolver().insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Writes 16 bytes, so a file with content exists behind the row.
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            out.write(new byte[16]);
        }
        // Builds the path the gallery is expected to report, for example the external storage
        // directory plus "Pictures/Trips/" plus "hill.jpg".
        String path = new File(Environment.getExternalStorageDirectory(), folder + name).getAbsolutePath();
        uris.put(path, uri);
        return path;
    }

    /** Lets the held background work finish and its results arrive. */
    private void load() {
        // Runs the tasks in the order they were queued. Any task queued while one runs is appended
        // and still picked up by this loop. Host.run then delivers the results on the main thread.
        while (!pending.isEmpty()) {
            pending.remove(0).run();
        }
        Host.run(500);
    }

    private MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(500);
        return main;
    }

    /** Taps the view and lets the screen settle. */
    private void tap(View view) {
        view.performClick();
        Host.draw(view, 500);
    }

    private DialogGallery gallery(AppCompatActivity activity) {
        // Returns null once the sheet is dismissed or closed. openFromHome and openFromCamera
        // assert on that null.
        return (DialogGallery) activity.getSupportFragmentManager().findFragmentByTag(DialogGallery.class.getSimpleName());
    }

    private View item(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // helper is only used on positions on screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (GalleryModel model : GalleryUtils.galleryDialogList) {
            paths.add(model.realmGet$path());
        }
        return paths;
    }

    /** Titles and counts of the album grid, as "title count". */
    private List<String> albums(RecyclerView list) {
        List<String> albums = new ArrayList<>();
        // Reads every row the adapter reports, so all album rows must be bound; each entry looks
        // like "Trips 2".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View view = item(list, i);
            albums.add(((TextView) view.findViewById(R.id.tv_name_thumbnail)).getText() + " "
                    + ((TextView) view.findViewById(R.id.tv_albums_count)).getText());
        }
        return albums;
    }

    @Test
    public void browseFromHome() {
        MainActivity main = home();
        tap(main.findViewById(R.id.btn_add));
        View sheet = gallery(main).requireView();
        // Still visible at this point, because the load's work is held in pending until load()
        // runs it.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.shimmer_loading).getVisibility());
        load();
        assertEquals(View.GONE, sheet.findViewById(R.id.shimmer_loading).getVisibility());
        RecyclerView grid = sheet.findViewById(R.id.rv_gallery);
        // The camera tile first, then the media newest first.
        assertEquals(Arrays.asList("", clip, hill, shot, beach), paths());
        assertEquals(View.VISIBLE, item(grid, 0).findViewById(R.id.iv_camera).getVisibility());
        // Position 1 is clip, the only video. Its 125000 ms duration shows as minutes and seconds.
        assertEquals("02:05", ((TextView) item(grid, 1).findViewById(R.id.tv_duration)).getText().toString());

        tap(sheet.findViewById(R.id.tv_albums));
        RecyclerView albums = sheet.findViewById(R.id.rv_albums);
        assertEquals(View.VISIBLE, albums.getVisibility());
        // "All" counts all four items. Each folder becomes one album, with Trips listed before
        // Camera in the default order.
        assertEquals(Arrays.asList("All 4", "Trips 2", "Camera 2"), albums(albums));
        // Picking Trips narrows the list to its two photos, newest first. The album name becomes
        // the header label, and the camera tile is gone, since position 0 now holds hill.
        tap(item(albums, 1));
        assertEquals(Arrays.asList(hill, beach), paths());
        assertEquals("Trips", ((TextView) sheet.findViewById(R.id.tv_albums)).getText().toString());
        assertEquals(View.GONE, item(grid, 0).findViewById(R.id.iv_camera).getVisibility());
    }

    @Test
    public void searchAndSortAlbums() {
        MainActivity main = home();
        tap(main.findViewById(R.id.btn_add));
        load();
        View sheet = gallery(main).requireView();
        tap(sheet.findViewById(R.id.tv_albums));

        tap(sheet.findViewById(R.id.iv_search));
        ((EditText) sheet.findViewById(R.id.edt_search)).setText("tri");
        Host.run(500);
        RecyclerView found = sheet.findViewById(R.id.rv_album_search);
        assertEquals(1, found.getAdapter().getItemCount());
        tap(item(found, 0));
        // Picking a search result closes the search view and selects that album, as in
        // browseFromHome.
        assertEquals(View.GONE, sheet.findViewById(R.id.view_search).getVisibility());
        assertEquals(Arrays.asList(hill, beach), paths());

        tap(sheet.findViewById(R.id.tv_albums));
        tap(sheet.findViewById(R.id.iv_sort));
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Menu order: oldest first, newest first, A to Z, Z to A.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        Host.run(500);
        assertEquals(2, PrefUtils.getInt(app, "com.soltara.KEY_ALBUM_SORT_BY"));
        assertEquals(Arrays.asList("All 4", "Camera 2", "Trips 2"), albums(sheet.findViewById(R.id.rv_albums)));
    }

    @Test
    public void reopenedWhileTheFirstLoadRuns() {
        MainActivity main = home();
        tap(main.findViewById(R.id.btn_add));
        // The first sheet is dismissed while its load is still held in pending, so two loads are
        // queued when load() runs.
        gallery(main).dismiss();
        tap(main.findViewById(R.id.btn_add));
        load();
        assertEquals(View.GONE, gallery(main).requireView().findViewById(R.id.shimmer_loading).getVisibility());
        // Both queued loads have finished, yet the list holds each item once and the second
        // sheet's shimmer is hidden.
        assertEquals(Arrays.asList("", clip, hill, shot, beach), paths());
    }

    @Test
    public void sortPickedBeforeTheAlbumsAreBuilt() {
        MainActivity main = home();
        tap(main.findViewById(R.id.btn_add));
        load();
        gallery(main).dismiss();
        tap(main.findViewById(R.id.btn_add));
        // The earlier load's photos let the albums open while this sheet's own load runs.
        View sheet = gallery(main).requireView();
        tap(sheet.findViewById(R.id.tv_albums));
        tap(sheet.findViewById(R.id.iv_sort));
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // This picks A to Z while the albums still come from the earlier load. The assertion fixes
        // the order shown once this sheet's own load has finished.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        load();
        assertEquals(Arrays.asList("All 4", "Trips 2", "Camera 2"), albums(sheet.findViewById(R.id.rv_albums)));
    }

    @Test
    public void overlappingLoadsListEachItemOnce() {
        MainActivity main = home();
        // Two loads start back to back, before either background task runs.
        GalleryUtils.loadGallery(main, null);
        GalleryUtils.loadGallery(main, null);
        load();
        // Four inserted items, and two of them in Trips: each is counted once despite the two
        // loads.
        assertEquals(4, GalleryUtils.allPhotoList.size());
        assertEquals(2, GalleryUtils.photoMap.get("Trips").size());
    }

    @Test
    public void homeClosedWhileTheSecondOfTwoLoadsRuns() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        GalleryUtils.loadGallery(home.get(), null);
        GalleryUtils.loadGallery(home.get(), null);
        // Runs only the first load's background work, then 100 ms for its result, so the second
        // load is still pending when home is destroyed.
        pending.remove(0).run();
        Host.run(100);
        // Home releases the gallery only once no load runs.
        home.pause().stop().destroy();
        // The second load finishes after home is gone and still fills the list with all four
        // items.
        load();
        assertEquals(4, GalleryUtils.allPhotoList.size());
    }

    @Test
    public void openFromHome() {
        StudioModel studio = new StudioModel();
        // shot is also a studio item. Its tile, position 3, is the only one expected to open the
        // editor in studio mode.
        studio.setPath(shot);
        RealmDAO.addStudio(studio, app);
        MainActivity main = home();
        // Tiles: the camera, clip, hill, shot (also in the studio), beach.
        Intent[] opened = new Intent[5];
        for (int position = 0; position < 5; position++) {
            tap(main.findViewById(R.id.btn_add));
            load();
            tap(item(gallery(main).requireView().findViewById(R.id.rv_gallery), position));
            opened[position] = Host.nextStarted(main);
            // Only a video leaves the sheet open, under the player.
            assertEquals(position == 1, gallery(main) != null);
            // Closes the sheet the video left open, so the next pass opens a new one from btn_add.
            if (position == 1) {
                gallery(main).dismiss();
            }
        }
        assertEquals(CameraActivity2.class.getName(), opened[0].getComponent().getClassName());
        // The video opens with a StudioModel extra flagged as a video and pointing at clip's path.
        StudioModel video = opened[1].getParcelableExtra("com.soltara.KEY_PATH_FULL_VIEW");
        assertTrue(video.isVideo() && clip.equals(video.getPath()));
        for (int i = 2; i < 5; i++) {
            assertEquals(EditPhotoActivity.class.getName(), opened[i].getComponent().getClassName());
            // galleryDialogList keeps the tile order, so the path at index i is the file of tile
            // i.
            assertEquals(paths().get(i), opened[i].getStringExtra("com.soltara.KEY_PHOTO_EDIT_PATH"));
            assertEquals(i == 3, opened[i].getBooleanExtra("com.soltara.KEY_IS_EDIT_STUDIO", false));
        }
    }

    @Test
    public void openFromCamera() {
        CameraActivity2 camera = Robolectric.buildActivity(CameraActivity2.class).setup().get();
        Host.run(1000);
        // Opened while the camera's own load still runs: the camera hands its result on.
        tap(camera.findViewById(R.id.iv_thumbnail));
        load();
        // Opened from the camera, the list has no camera tile and starts directly with the newest
        // media.
        assertEquals(Arrays.asList(clip, hill, shot, beach), paths());
        assertEquals(View.GONE, gallery(camera).requireView().findViewById(R.id.shimmer_loading).getVisibility());

        // Position 1 here is hill, since the camera sheet has no camera tile.
        tap(item(gallery(camera).requireView().findViewById(R.id.rv_gallery), 1));
        assertNull(gallery(camera));
        ShadowActivity.IntentForResult next = shadowOf(camera).getNextStartedActivityForResult();
        // The preview is started for a result with the sheet's delete request code. Its extras
        // carry the tapped position and the gallery-preview flag.
        assertEquals(DialogGallery.REQUEST_CODE_DELETE_FILE, next.requestCode);
        assertEquals(PreviewActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.intent.getIntExtra("com.soltara.PUT_PHOTO_MODEL", -1));
        assertTrue(next.intent.getBooleanExtra("com.soltara.PUT_IS_GALLERY_PREVIEW", false));

        // The preview pages through the gallery, at the tapped item, with its media Uri to share.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, next.intent).setup().get();
        load();
        ViewPager pager = preview.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        tap(preview.findViewById(R.id.iv_share));
        // The share button starts a chooser. The send intent inside it carries hill's content Uri,
        // the one recorded by insert().
        Intent send = Host.nextStarted(preview).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(uris.get(hill), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
