/*
 * Drives MainActivity under Robolectric through an ActivityController kept in fields that start
 * fills and the rotation test refreshes. addItem seeds a file, a media-store row and a studio row
 * before start, so the grid loads them when the screen is created. Small helpers read grid cells,
 * tap views and then run the main loop, and pick sort entries by walking the popup window for its
 * ListView. allowPermissions answers the runtime permission request by calling
 * onRequestPermissionsResult directly. Tests then check started intents, dialogs, toasts,
 * preferences and the studio table.
 */
package com.soltara.vintagecamera.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.core.PreloadNativeAdsList;
import com.soltara.vintagecamera.Host;
import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.realm_helper.RealmDAO;
import com.soltara.vintagecamera.service.LoadAdsService;
import com.soltara.vintagecamera.ui.dialog.DialogDeleteFile;
import com.soltara.vintagecamera.ui.dialog.DialogGallery;
import com.soltara.vintagecamera.ui.dialog.DialogPermission;
import com.soltara.vintagecamera.ui.fragment.SettingFragment;
import com.soltara.vintagecamera.ui.fragment.StoreFragment;
import com.soltara.vintagecamera.util.ContentProviderUtils;
import com.soltara.vintagecamera.util.PrefUtils;
import com.soltara.vintagecamera.util.RatioHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.wysaid.myUtils.ImageUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home screen's jobs (J2-J5, J8, J9, J30-J32): the permission gate, the first-run spotlight, the
 * studio grid, select mode, share, delete, settings and store, Back at the root and the ad surfaces.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The preference that records the spotlight as seen; true means it will not show again.
     */
    private static final String KEY_SHOW_SPOTLIGHT = "com.soltara.KEY_SHOW_SPOTLIGHT";
    private Application app;
    /**
     * Kept so tests can recreate the activity or drive it through pause, stop, restart and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = Host.setUp();
    }

    /** Opens the home screen, with the spotlight already seen unless the test says otherwise. */
    private void start(boolean spotlightSeen) {
        // With false the key is left unwritten, which the spotlight test relies on to see the
        // first-run overlay.
        if (spotlightSeen) {
            PrefUtils.putBoolean(app, KEY_SHOW_SPOTLIGHT, true);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Host.run(500);
    }

    /** A saved photo or video: its file, its media row and its studio row, as a camera leaves them. */
    private File addItem(String name, long timeAdd, boolean video) throws Exception {
        File file = new File(ImageUtil.getPath(app), name);
        // Three bytes are enough because these tests only check that files exist, are shared or
        // are deleted, never that they decode.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        if (video) {
            // The media row gets timeAdd multiplied by 1000, while the studio row below keeps
            // timeAdd unchanged.
            ContentProviderUtils.addVideo(app, file.getPath(), "VintageCam", timeAdd * 1000);
        } else {
            ContentProviderUtils.addImage(app, file.getPath());
        }
        StudioModel model = new StudioModel();
        model.setName(name);
        model.setPath(file.getPath());
        model.setTimeAdd(timeAdd);
        model.setVideo(video);
        // The duration equals timeAdd so that each grid cell can be identified by its label: the
        // item with timeAdd 4 shows "00:04".
        model.setDuration(timeAdd);
        RealmDAO.addStudio(model, app);
        return file;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        Host.run(200);
    }

    private RecyclerView studio() {
        return activity.findViewById(R.id.rv_studio);
    }

    /** The thumbnail of the grid's cell at position, where the user taps. */
    private View cell(int position) {
        Host.run(100);
        // findViewHolderForAdapterPosition returns null for a cell that is not laid out, so this
        // throws for positions off screen.
        return studio().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_thumbnail);
    }

    /** The grid's cells as the durations they show, in order (the tests' videos last timeAdd seconds). */
    private List<String> durations() {
        Host.run(100);
        List<String> shown = new ArrayList<>();
        // Every position must have a bound holder, so this only works while all items fit on the
        // screen.
        for (int i = 0; i < studio().getAdapter().getItemCount(); i++) {
            View item = studio().findViewHolderForAdapterPosition(i).itemView;
            shown.add(((TextView) item.findViewById(R.id.tv_duration)).getText().toString());
        }
        return shown;
    }

    private String number() {
        return ((TextView) activity.findViewById(R.id.tv_number)).getText().toString();
    }

    private DialogFragment dialog(Class<? extends DialogFragment> type) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /** Taps "allow" in the permission dialog and answers the platform's request as the user does. */
    private void allowPermissions(boolean grant) {
        // Tapping allow makes the activity ask the platform, and the shadow records that request
        // for the lines below.
        dialog(DialogPermission.class).getDialog().findViewById(R.id.tv_allow).performClick();
        Host.run(100);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Consumes the platform's permission screen so that later nextStarted calls see only what
        // the activity starts after the answer.
        Host.nextStarted(activity); // the platform's permission screen
        // A new int array is all zeros and PERMISSION_GRANTED is 0, so a grant leaves it as is;
        // grantPermissions makes later permission checks agree with it.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            Host.grantPermissions();
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Host.run(200);
    }

    /** Picks the entry at index of the sort popup that iv_more opens. */
    private void sortBy(int index) {
        click(R.id.iv_more);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // The popup is the newest window added, so it is the last view the window manager holds;
        // findList searches it for the list.
        ListView list = findList(windows.get(windows.size() - 1));
        // Position and id are both index; no item view is passed.
        list.performItemClick(null, index, index);
        Host.run(200);
    }

    /**
     * Depth-first search that returns the first ListView under view, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private Uri stream(Intent chooser) {
        // A share goes out as a chooser whose EXTRA_INTENT holds the real send intent; this reads
        // that inner intent's EXTRA_STREAM.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void cameraOpensOnceThePermissionsRefusedForGoodAreGrantedInSettings() {
        start(true);
        click(R.id.iv_camera);
        allowPermissions(false);
        // Denying starts nothing and leaves an alert that points the user to settings.
        assertNull(Host.nextStarted(activity));
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button is the one that opens the app's details screen in system settings.
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.run(100);
        Intent toSettings = Host.nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, toSettings.getAction());
        Host.grantPermissions();
        // Coming back from settings is reported as cancelled, yet the activity starts the camera
        // because the permissions are now granted.
        shadowOf(activity).receiveResult(toSettings, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(CameraActivity2.class.getName(), Host.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void spotlightBlocksOtherTapsUntilAddEndsItThenTheGalleryOpensWhenGranted() {
        start(false);
        // While the spotlight shows, the settings and camera taps neither open a fragment nor ask
        // for permissions.
        click(R.id.iv_setting);
        click(R.id.iv_camera);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container_main));
        assertNull(dialog(DialogPermission.class));
        // The add button ends the spotlight, stores it as seen and goes on to the permission
        // dialog.
        click(R.id.btn_add);
        assertTrue(PrefUtils.getBoolean(app, KEY_SHOW_SPOTLIGHT, false));
        allowPermissions(true);
        assertTrue(dialog(DialogGallery.class).getDialog().isShowing());
        click(R.id.iv_setting);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_main) instanceof SettingFragment);
    }

    @Test
    public void permissionAskedForTheGalleryStillOpensTheGalleryAfterARotation() {
        start(true);
        click(R.id.btn_add);
        // Recreate stands in for a rotation; the old instance is destroyed, so the field must
        // point at the new one before answering.
        controller.recreate();
        activity = controller.get();
        Host.run(500);
        allowPermissions(true);
        assertTrue(dialog(DialogGallery.class).getDialog().isShowing());
        // The gallery opens as a dialog on the home screen, so no activity is started.
        assertNull(Host.nextStarted(activity));
    }

    /** A camera that another app holds: opening it fails as the platform's does. */
    @Implements(Camera.class)
    public static class ShadowBusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = ShadowBusyCamera.class)
    public void homeResumesWhileAnotherAppHoldsTheCamera() {
        Host.grantPermissions();
        // Not read yet, as when the permissions were granted after the splash.
        RatioHelper.getInstance().mRatioList = null;
        start(true);
        // A full stop and restart cycle; the test passes if the failing camera does not finish the
        // activity.
        controller.pause().stop().restart().resume();
        Host.run(200);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void studioGridFollowsTheSortPopupAndHidesThePlaceholdersAtFiveItems() throws Exception {
        Host.grantPermissions();
        // Names and timeAdd values are deliberately in different orders (c1, a2, d3, b4), so
        // sorting by name and sorting by time give different sequences.
        addItem("c.mp4", 1, true);
        addItem("a.mp4", 2, true);
        addItem("d.mp4", 3, true);
        addItem("b.mp4", 4, true);
        start(true);
        // Default order is newest first: timeAdd 4, 3, 2, 1.
        assertEquals(Arrays.asList("00:04", "00:03", "00:02", "00:01"), durations());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_default).getVisibility());
        // Entry 2 is stored as the sort preference and orders by name: a, b, c, d show 00:02,
        // 00:04, 00:01, 00:03.
        sortBy(2);
        assertEquals(2, PrefUtils.getInt(app, "com.soltara.KEY_SORT_BY"));
        assertEquals(Arrays.asList("00:02", "00:04", "00:01", "00:03"), durations());
        // Entry 0 orders oldest first.
        sortBy(0);
        assertEquals(Arrays.asList("00:01", "00:02", "00:03", "00:04"), durations());
        addItem("e.mp4", 5, true);
        // An item added while the screen is open appears after a pause and resume, still in the
        // chosen sort order.
        controller.pause().resume();
        assertEquals(Arrays.asList("00:01", "00:02", "00:03", "00:04", "00:05"), durations());
        // The placeholder grid shows with four items and becomes invisible at five.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rv_default).getVisibility());
    }

    @Test
    public void selectModeTogglesItemsKeepsThemInTheStoreAndBackLeavesIt() throws Exception {
        Host.grantPermissions();
        for (int i = 1; i <= 3; i++) {
            addItem("photo_" + i + ".jpg", i, false);
        }
        start(true);
        // A finger's long press selects the first item; its release is no click that unselects it.
        View first = cell(0);
        Host.touch(first, MotionEvent.ACTION_DOWN, 10, 10);
        // Waiting past the long-press timeout lets the long click fire before the finger is
        // lifted.
        Host.run(ViewConfiguration.getLongPressTimeout() + 100);
        Host.touch(first, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_select_item).getVisibility());
        assertEquals("1", number());
        View second = cell(1);
        Host.touch(second, MotionEvent.ACTION_DOWN, 10, 10);
        // In select mode a plain tap toggles an item, here adding a second one.
        Host.touch(second, MotionEvent.ACTION_UP, 10, 10);
        assertEquals("2", number());
        // With some items selected, iv_check clears them all (2 to 0); pressed again it selects
        // all three.
        click(R.id.iv_check);
        assertEquals("0", number());
        click(R.id.iv_check);
        assertEquals("3", number());
        for (StudioModel model : RealmDAO.getDataTableStudio(app)) {
            assertTrue(model.isSelected());
        }
        // Back first leaves select mode instead of finishing, and clears the selected flags stored
        // in the studio table.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.menu_select_item).getVisibility());
        assertFalse(activity.isFinishing());
        for (StudioModel model : RealmDAO.getDataTableStudio(app)) {
            assertFalse(model.isSelected());
        }
    }

    @Test
    public void shareSendsTheOneSelectedFileOrAllOfThemOrAsksForAChoice() throws Exception {
        Host.grantPermissions();
        File photo = addItem("photo.jpg", 1, false);
        File video = addItem("video.mp4", 2, true);
        start(true);
        // Under newest-first order, cell 1 is the photo (timeAdd 1); a long click selects it and
        // enters select mode.
        cell(1).performLongClick();
        click(R.id.iv_share);
        Intent one = Host.nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, ((Intent) one.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(photo.getName(), stream(one).getLastPathSegment());
        // Tapping the video selects it too, so both items are shared, in grid order: video first,
        // then photo.
        cell(0).performClick();
        click(R.id.iv_share);
        Intent all = ((Intent) Host.nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals(Intent.ACTION_SEND_MULTIPLE, all.getAction());
        List<Uri> uris = all.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(video.getName(), photo.getName()),
                Arrays.asList(uris.get(0).getLastPathSegment(), uris.get(1).getLastPathSegment()));
        // With every item selected, iv_check clears them, so the next share has nothing to send
        // and only shows the choose_file toast.
        click(R.id.iv_check);
        click(R.id.iv_share);
        assertNull(Host.nextStarted(activity));
        assertEquals(app.getString(R.string.choose_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheSelectedFilesWithTheirMediaAndStudioRows() throws Exception {
        Host.grantPermissions();
        File kept = addItem("kept.jpg", 1, false);
        File deleted = addItem("deleted.jpg", 2, false);
        start(true);
        // With nothing selected, delete only shows the toast and opens no dialog.
        click(R.id.iv_delete);
        assertNull(dialog(DialogDeleteFile.class));
        assertEquals(app.getString(R.string.choose_file), ShadowToast.getTextOfLatestToast());
        // Cell 0 is deleted.jpg, the newer item.
        cell(0).performLongClick();
        click(R.id.iv_delete);
        dialog(DialogDeleteFile.class).getDialog().findViewById(R.id.btn_confirm).performClick();
        Host.run(200);
        assertFalse(deleted.exists());
        assertTrue(kept.exists());
        // The media store keeps only the kept file's row.
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(kept.getPath(), rows.getString(0));
        }
        List<StudioModel> left = RealmDAO.getDataTableStudio(app);
        assertEquals(1, left.size());
        assertEquals(kept.getPath(), left.get(0).getPath());
        // The grid shrinks to one item and select mode ends after the delete.
        assertEquals(1, studio().getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.menu_select_item).getVisibility());
    }

    @Test
    public void settingsAndStoreOpenInTheMainContainerAndBackClosesThem() {
        start(true);
        click(R.id.iv_setting);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_main) instanceof SettingFragment);
        // Back pops the fragment from container_main, and the activity stays open.
        activity.onBackPressed();
        Host.run(200);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container_main));
        click(R.id.iv_store);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_main) instanceof StoreFragment);
        activity.onBackPressed();
        Host.run(200);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container_main));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAtTheRootFinishesAtOnceWithNoAdFilled() {
        start(true);
        // With no interstitial loaded, Back at the root finishes at once and shows no dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void adSurfacesRunWithNoAdFilled() throws Exception {
        Host.grantPermissions();
        addItem("photo.jpg", 1, false);
        start(true);
        click(R.id.iv_ads_home);
        // The home ad button starts nothing when no ad is filled, and the native ad container
        // stays empty.
        assertNull(Host.nextStarted(activity));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.container_ad_native)).getChildCount());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LoadAdsService.class.getName(), service.getComponent().getClassName());
        // The started service is run in the test through its controller: create, then handle the
        // intent it was started with.
        LoadAdsService loader = Robolectric.buildIntentService(LoadAdsService.class, service).create().handleIntent().get();
        assertNotNull(shadowOf(loader).getLastForegroundNotification());
        Host.run(200);
        // The loader first posts a foreground notification and, after the main loop runs, leaves
        // the foreground; with no ads filled, the preload list stays empty.
        assertTrue(shadowOf(loader).isForegroundStopped());
        assertTrue(PreloadNativeAdsList.getInstance().getAll().isEmpty());
    }
}
