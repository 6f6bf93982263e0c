/*
 * Drives the photo editor activity end to end under Robolectric with native graphics. Before each
 * test a four-colour JPEG is written into the camera folder, and the editor is opened on it
 * through an intent; the tests then work its menus with clicks, touches and drags. AsyncTask work
 * is captured in a list instead of being run. A test can run that work alone with runBackground,
 * or interleave it with main-looper runs through settle, which click and touch call after every
 * input. Results are read from the GL preview's filter config, the shown bitmaps, the collage's
 * overlay items, the fragment containers and the studio table. The save test carries on into the
 * save screen and its share buttons.
 */
package com.soltara.vintagecamera.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.Host;
import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.realm_helper.RealmDAO;
import com.soltara.vintagecamera.ui.adapter.IconStickerAdapter;
import com.soltara.vintagecamera.ui.custom.view.text.BaseItem;
import com.soltara.vintagecamera.ui.custom.view.text.CollageView;
import com.soltara.vintagecamera.ui.custom.view.text.ItemBubbleTextView;
import com.soltara.vintagecamera.ui.fragment.MenuTextFragment;
import com.soltara.vintagecamera.ui.fragment.SelectFilterFragment;
import com.soltara.vintagecamera.ui.fragment.TextInputFragment;
import com.soltara.vintagecamera.util.FiltersList;
import com.soltara.vintagecamera.util.ResizeImageVintageCam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.wysaid.view.ImageGLSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The photo editor as the gallery and the preview open it (a photo file path), and the save
 * screen that follows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPhotoActivityTest {
    /**
     * The config expected after tapping the filter strip's entry at position 3; the undo test
     * derives the entry before it by swapping the name inside this string.
     */
    private static final String LOMO2 = "@adjust lut filter/lomo2.webp 0";
    /**
     * The config that the effect list's entry at position 24 produces on its own; longer expected
     * chains are built around it.
     */
    private static final String DUST1 = "#unpack @krblend sr dust/d1.jpg 100";
    /** The app's background work, held back until the frames after the step that queued it have run. */
    private final List<Runnable> background = new ArrayList<>();
    /**
     * Written in setUp under DCIM/Camera; the save test checks that its bytes are unchanged after
     * saving.
     */
    private File photo;
    /**
     * Kept so a test can recreate the activity; after each recreate the activity field must be
     * refreshed from get, or lookups would hit the destroyed instance.
     */
    private ActivityController<EditPhotoActivity> controller;
    private EditPhotoActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Every task submitted through the paused AsyncTask shadow is appended to the list instead
        // of run, so no background work happens until one of the drain loops takes it from the
        // front, in queue order.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // An 800x600 photo in quadrants red, green / blue, white, so turns and crops show in its corners.
        photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/photo.jpg");
        // mkdirs returns false when the folder already exists; that result is ignored because an
        // existing folder is fine.
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // i % 2 picks the column and i / 2 the row; for example i = 2 (blue) gives left 0, top
            // 300, right 400, bottom 600, the bottom-left quadrant.
            new Canvas(bitmap).drawRect(i % 2 * 400, i / 2 * 300, i % 2 * 400 + 400, i / 2 * 300 + 300, paint);
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // JPEG is lossy, so pixel checks go through assertColor's per-channel tolerance rather
            // than exact equality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** Opens the editor on the photo: from the gallery (fitted to the screen) or the studio (as is). */
    private void open(boolean studio) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPhotoActivity.class);
        intent.putExtra("com.soltara.KEY_PHOTO_EDIT_PATH", photo.getPath());
        // open(true) is used only by the save test; every other test opens in gallery mode.
        intent.putExtra("com.soltara.KEY_IS_EDIT_STUDIO", studio);
        // setup takes the activity through create, start, resume and visible; background loads
        // queued by those steps wait in the list until settle below.
        controller = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    /** Runs the held-back background work alone: the worker threads' part, before the main thread's. */
    private void runBackground() {
        // Unlike settle this never runs the main looper, so anything the finished tasks post stays
        // pending; tests use it to show that results reach the views only on the main thread.
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
    }

    /** Runs the main looper, then the held-back background work, until nothing is left. */
    private void settle() {
        Host.run(300);
        // A task may post to the main thread or queue further work, so the looper runs after every
        // single task, and the loop ends only once a looper run leaves nothing new queued.
        while (!background.isEmpty()) {
            background.remove(0).run();
            Host.run(300);
        }
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private Fragment fragment(int container) {
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    private View menuView(int id) {
        // requireView throws if the menu fragment has no view, and a null fragment fails earlier,
        // so a menu that did not open fails the test here.
        return fragment(R.id.container_menu).requireView().findViewById(id);
    }

    private void click(View view) {
        view.performClick();
        settle();
    }

    /** The list's row at that position, scrolled into view. */
    private static View item(View list, int position) {
        RecyclerView recyclerView = (RecyclerView) list;
        // The recycler binds only rows near the viewport, so a far position such as 112 in the
        // effect list would have no view holder without this scroll.
        recyclerView.scrollToPosition(position);
        // The short looper run lets the scroll's layout pass bind the row before it is looked up.
        Host.run(100);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private void clickItem(View list, int position) {
        click(item(list, position));
    }

    private void touch(View view, int action, float x, float y) {
        // Down time and meta state are 0; the event is recycled right after dispatch, so a view
        // must not keep it.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        settle();
    }

    /**
     * Each of the three events is followed by settle, so the view sees a single move of exactly
     * (dx, dy) between down and up.
     */
    private void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private void tapFilter(int position) {
        // A lone ACTION_UP at (1, 1) inside the thumbnail is the input used to pick a filter; no
        // ACTION_DOWN precedes it.
        touch(item(view(R.id.rv_filter), position).findViewById(R.id.iv_thumbnail), MotionEvent.ACTION_UP, 1, 1);
    }

    private String config() {
        // The preview's config is the whole chain of applied filter, effect and adjust commands;
        // an empty string is the unedited photo.
        return ((ImageGLSurfaceView) view(R.id.iv_preview)).getFilterConfig();
    }

    private Bitmap shown(int id) {
        // The casts fail if the view shows no drawable or one that is not a bitmap.
        return ((BitmapDrawable) ((ImageView) view(id)).getDrawable()).getBitmap();
    }

    private CollageView collage() {
        return (CollageView) view(R.id.collageview_photo);
    }

    private void typeText(String text) {
        View editor = fragment(R.id.container_edit).requireView();
        ((EditText) editor.findViewById(R.id.et_text)).setText(text);
        click(editor.findViewById(R.id.iv_done));
    }

    private static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Each channel may differ by at most 39 and alpha is not compared; for example, red
        // 0xffff0000 against 0xffe80a05 passes with differences of 23, 10 and 5.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    /** The corners, top-left, top-right, bottom-left, bottom-right, have the given colours. */
    private static void assertCorners(Bitmap bitmap, int... colors) {
        // Samples sit 2 px in from each edge, away from border pixels that resampling may blend;
        // for an 800x600 bitmap they are (2,2), (797,2), (2,597) and (797,597).
        int w = bitmap.getWidth() - 3, h = bitmap.getHeight() - 3;
        assertColor(colors[0], bitmap.getPixel(2, 2));
        assertColor(colors[1], bitmap.getPixel(w, 2));
        assertColor(colors[2], bitmap.getPixel(2, h));
        assertColor(colors[3], bitmap.getPixel(w, h));
    }

    @Test
    public void filterTapSetsTheConfigWithAnUndoStep() {
        open(false);
        // Opening from the gallery applies no filter and records no undo step.
        assertEquals("", config());
        assertFalse(view(R.id.iv_undo).isEnabled());
        tapFilter(3);
        assertEquals(LOMO2, config());
        assertTrue(view(R.id.iv_undo).isEnabled());
    }

    @Test
    public void filterStripIsFilledOnTheMainThread() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPhotoActivity.class);
        intent.putExtra("com.soltara.KEY_PHOTO_EDIT_PATH", photo.getPath());
        // The activity is built directly instead of through open, so nothing is settled before the
        // checks below.
        activity = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        RecyclerView filters = (RecyclerView) view(R.id.rv_filter);
        runBackground();
        // After only the worker part has run, the strip is still empty, which shows that its rows
        // are added by a main-thread step after the task.
        assertEquals(0, filters.getAdapter().getItemCount());
        settle();
        // Once settled, the strip holds one row per filter config.
        assertEquals(FiltersList.getInstance().getFilterConfigs().size(), filters.getAdapter().getItemCount());
    }

    /** How many of the process's open files, as Linux lists them, are the photo. */
    private long openHandles() throws Exception {
        // toRealPath resolves symlinks so the comparison can match the descriptor link targets,
        // which are resolved paths.
        Path file = photo.toPath().toRealPath();
        // Each entry of /proc/self/fd is a symbolic link to what that descriptor refers to; a link
        // that can't be read, such as one closed meanwhile, counts as no match.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(file);
                } catch (Exception e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void photoIsReadWithItsFilesClosedAfterward() throws Exception {
        // The host leaves the file of BitmapFactory.decodeFile open, which getBitmap calls once;
        // the two streams that getBitmap opens itself are its own to close.
        long before = openHandles();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), bounds);
        // The handles one bounds-only decode leaves behind on this host; if it leaves 1 and 3 were
        // open before, the final check allows up to 5.
        long host = openHandles() - before;
        // Asks for the photo fitted within 480 by 800; the 800x600 source comes back 480 wide.
        Bitmap bitmap = new ResizeImageVintageCam(RuntimeEnvironment.getApplication()).getBitmap(photo.getPath(), 480, 800);
        assertEquals(480, bitmap.getWidth());
        // At most: a collection may close the host's own leftovers meanwhile.
        assertTrue(openHandles() <= before + 2 * host);
    }

    @Test
    public void filterPickerKeepsTheTypeItSwitchedToWhenRecreated() {
        // The picker is used here without the editor, so the config lists are filled by hand
        // first.
        FiltersList.getInstance().init();
        // A plain FragmentActivity hosts the picker, so its own saved state is what gets tested
        // across recreate.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SelectFilterFragment.newInstance(0), "picker").commitNow();
        ((SelectFilterFragment) host.get().getSupportFragmentManager().findFragmentByTag("picker")).loadFilters(1);
        // Recreate replaces both the host and the fragment, so the picker is found again by its
        // tag.
        host.recreate();
        Fragment picker = host.get().getSupportFragmentManager().findFragmentByTag("picker");
        RecyclerView list = picker.requireView().findViewById(R.id.recycler_view);
        assertEquals(FiltersList.getInstance().getDustConfigs().size(), list.getAdapter().getItemCount());
    }

    @Test
    public void effectsArePickedTunedClearedResetSavedOrDropped() {
        open(false);
        click(view(R.id.iv_effect));
        View effects = menuView(R.id.rv_effect);
        // Gradient 1, dust 1, light 1, then bubble 1, which takes the light family's one slot.
        clickItem(effects, 0);
        clickItem(effects, 24);
        clickItem(effects, 54);
        clickItem(effects, 112);
        // The chain's order is not the click order: dust comes first and gradient, clicked first,
        // comes last at strength 40.
        assertEquals(DUST1 + " #unpack @krblend sr bubble/1.jpg 80 #unpack @krblend sr gradient/g1.png 40", config());
        View strength = view(R.id.seekbar_effect);
        // A tap a quarter of the way along the bar moves the thumb there; the new progress must
        // replace the 80 in the bubble command.
        touch(strength, MotionEvent.ACTION_DOWN, strength.getWidth() / 4f, 5);
        touch(strength, MotionEvent.ACTION_UP, strength.getWidth() / 4f, 5);
        int progress = ((SeekBar) strength).getProgress();
        assertNotEquals(80, progress);
        // The trailing space makes the number match whole, so progress 2 could not pass by
        // matching inside 25.
        assertTrue(config().contains("bubble/1.jpg " + progress + " "));
        // "Original" clears the type shown (gradient); reset all clears every effect.
        click(menuView(R.id.iv_original));
        // Bubble is now last in the chain, so its strength has no trailing space.
        assertEquals(DUST1 + " #unpack @krblend sr bubble/1.jpg " + progress, config());
        click(view(R.id.iv_reset_all));
        assertEquals("", config());
        clickItem(effects, 24);
        // Saving closes the menu and records an undo step.
        click(menuView(R.id.iv_save_effect));
        assertNull(fragment(R.id.container_menu));
        assertTrue(view(R.id.iv_undo).isEnabled());
        tapFilter(3);
        // A filter tapped after saving goes ahead of the saved effects in the chain.
        assertEquals(LOMO2 + " " + DUST1, config());
        // Closing drops what was picked since the last save.
        click(view(R.id.iv_effect));
        // Position 84 is an entry whose command uses mask/drank1.jpg; closing must drop it.
        clickItem(menuView(R.id.rv_effect), 84);
        assertTrue(config().contains("mask/drank1.jpg"));
        click(menuView(R.id.iv_close_effect));
        assertEquals(LOMO2 + " " + DUST1, config());
    }

    @Test
    public void effectListIsFilledOnTheMainThread() {
        open(false);
        // performClick without settle, so the menu's list exists while its fill work is still held
        // back.
        view(R.id.iv_effect).performClick();
        Host.run(300);
        RecyclerView effects = (RecyclerView) menuView(R.id.rv_effect);
        runBackground();
        assertEquals(0, effects.getAdapter().getItemCount());
        settle();
        // More than 100 rows; the effects test clicks position 112.
        assertTrue(effects.getAdapter().getItemCount() > 100);
    }

    @Test
    public void effectMenuRecreatedWithTheEditorStillPicksEffects() {
        open(false);
        click(view(R.id.iv_effect));
        // Recreate replaces the activity and its menu fragment; the field is refreshed so later
        // lookups reach the new instances.
        activity = controller.recreate().get();
        settle();
        // Picking still changes the preview, so the recreated menu is wired to the new editor.
        clickItem(menuView(R.id.rv_effect), 24);
        assertEquals(DUST1, config());
    }

    @Test
    public void adjustWheelPreviewsSavesClosesAndHidesWhileOriginalIsHeld() {
        open(false);
        click(view(R.id.iv_adjust));
        // Dragging the wheel 100 px to the left turns brightness up 10 steps of 0.02.
        drag(menuView(R.id.degree_seek_bar), 200, 5, -100, 0);
        // The label shows steps, not the value: 10 steps of 0.02 over a start of 0 give the
        // 0.200000 in the config.
        assertEquals("10", ((TextView) view(R.id.tv_value_adjust)).getText().toString());
        assertEquals("Brightness", ((TextView) view(R.id.tv_adjust_name)).getText().toString());
        // The adjust chain writes all six settings even when one changed; the others stay at their
        // starting values.
        String brighter = "@adjust brightness 0.200000 @adjust contrast 1.000000 @adjust saturation 1.000000 "
                + "@vignette 0.600000 0.7 @adjust sharpen 0.000000 1 @adjust whitebalance 0.000000 1";
        assertEquals(brighter, config());
        // Holding a finger on the original area shows the photo without the adjust chain, and
        // lifting it restores the chain.
        touch(view(R.id.iv_original_parent), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals("", config());
        touch(view(R.id.iv_original_parent), MotionEvent.ACTION_UP, 1, 1);
        assertEquals(brighter, config());
        // Saving keeps the previewed chain, closes the menu and records an undo step.
        click(menuView(R.id.iv_save_effect));
        assertNull(fragment(R.id.container_menu));
        assertEquals(brighter, config());
        assertTrue(view(R.id.iv_undo).isEnabled());
        click(view(R.id.iv_adjust));
        click(menuView(R.id.btn_contrast));
        // The same 100 px drag now turns contrast, leaving a different chain.
        drag(menuView(R.id.degree_seek_bar), 200, 5, -100, 0);
        assertEquals("Contrast", ((TextView) view(R.id.tv_adjust_name)).getText().toString());
        assertNotEquals(brighter, config());
        // Closing drops the unsaved contrast change and restores the saved chain.
        click(menuView(R.id.iv_close_effect));
        assertEquals(brighter, config());
    }

    @Test
    public void adjustWheelKeepsEachValueWithinItsRange() {
        open(false);
        click(view(R.id.iv_adjust));
        // Vignette starts at its most, 0.6: 100 px to the right take it 10 steps of 0.006 down.
        click(menuView(R.id.btn_vignette));
        // 0.6 minus 10 steps of 0.006 is 0.54.
        drag(menuView(R.id.degree_seek_bar), 200, 5, 100, 0);
        assertTrue(config(), config().contains("@vignette 0.540000 0.7"));
        // Contrast turned far to the right stops at its least, 0.1.
        click(menuView(R.id.btn_contrast));
        // A 1000 px drag would go far past the end of contrast's range, so the value is clamped at
        // its least.
        drag(menuView(R.id.degree_seek_bar), 200, 5, 1000, 0);
        assertTrue(config(), config().contains("@adjust contrast 0.100000 "));
    }

    @Test
    public void adjustMenuRecreatedWithTheEditorStillPreviewsTheWheel() {
        open(false);
        click(view(R.id.iv_adjust));
        activity = controller.recreate().get();
        settle();
        // The same drag as in the first adjust test, so brightness must reach the same 0.2.
        drag(menuView(R.id.degree_seek_bar), 200, 5, -100, 0);
        assertTrue(config(), config().startsWith("@adjust brightness 0.200000 "));
    }

    @Test
    public void rotateFlipAndCropMakeTheWorkingPhotoOverABlurredBackdrop() {
        open(false);
        click(view(R.id.iv_adjust));
        click(menuView(R.id.tv_edit));
        // The working bitmap is screen-fitted in gallery mode, so w and h are read here rather
        // than assumed to be 800 by 600.
        Bitmap start = shown(R.id.iv_rotate);
        int w = start.getWidth(), h = start.getHeight();
        assertCorners(start, Color.RED, Color.GREEN, Color.BLUE, Color.WHITE);
        // A clockwise quarter turn: width and height swap, and the old bottom-left (blue) becomes
        // the top-left.
        click(menuView(R.id.btn_rotates_90));
        Bitmap right = shown(R.id.iv_rotate);
        assertEquals(h, right.getWidth());
        assertEquals(w, right.getHeight());
        assertCorners(right, Color.BLUE, Color.RED, Color.WHITE, Color.GREEN);
        // The other button turns back the other way, restoring the starting corners.
        click(menuView(R.id.btn_rotates_90_));
        assertCorners(shown(R.id.iv_rotate), Color.RED, Color.GREEN, Color.BLUE, Color.WHITE);
        // flip1 mirrors left to right, swapping red with green and blue with white.
        click(menuView(R.id.btn_flip1));
        assertCorners(shown(R.id.iv_rotate), Color.GREEN, Color.RED, Color.WHITE, Color.BLUE);
        // flip2 mirrors top to bottom, so the corners now read white, blue, green, red.
        click(menuView(R.id.btn_flip2));
        assertCorners(shown(R.id.iv_rotate), Color.WHITE, Color.BLUE, Color.GREEN, Color.RED);
        // Rotations and flips are only previewed until saved, so no undo step exists yet.
        assertFalse(view(R.id.iv_undo).isEnabled());
        click(menuView(R.id.iv_save_effect));
        Bitmap turned = shown(R.id.iv_rotate);
        // The two turns cancel and the two flips together act as a half turn, so width stays w.
        assertEquals(w, turned.getWidth());
        assertCorners(turned, Color.WHITE, Color.BLUE, Color.GREEN, Color.RED);
        assertTrue(view(R.id.iv_undo).isEnabled());
        // The backdrop is a blurred copy: same corners, blended where the quadrants meet.
        Bitmap blur = shown(R.id.iv_bg_blur);
        assertCorners(blur, Color.WHITE, Color.BLUE, Color.GREEN, Color.RED);
        // The top middle sample lies where white meets blue; a red channel strictly between 40 and
        // 215 is neither pure white (255) nor pure blue (0), so the colours were mixed.
        int seam = blur.getPixel(blur.getWidth() / 2, 2);
        assertTrue(Integer.toHexString(seam), Color.red(seam) > 40 && Color.red(seam) < 215);
        // Cropping at 1:1 keeps the centred h x h square, its seam in the middle.
        click(view(R.id.iv_adjust));
        click(menuView(R.id.tv_edit));
        click(menuView(R.id.tv_cropping));
        clickItem(menuView(R.id.rv_ratio), 1);
        click(menuView(R.id.iv_save_effect));
        Bitmap square = shown(R.id.iv_rotate);
        assertEquals(h, square.getWidth());
        assertEquals(h, square.getHeight());
        assertCorners(square, Color.WHITE, Color.BLUE, Color.GREEN, Color.RED);
        // Eight pixels either side of the square's centre land on the two quadrants that meet
        // there.
        assertColor(Color.WHITE, square.getPixel(h / 2 - 8, 2));
        assertColor(Color.BLUE, square.getPixel(h / 2 + 8, 2));
        // The backdrop is rebuilt from the cropped photo, so its corners match the square's.
        assertCorners(shown(R.id.iv_bg_blur), Color.WHITE, Color.BLUE, Color.GREEN, Color.RED);
    }

    @Test
    public void textIsAddedStyledReEditedAndDeleted() {
        open(false);
        click(view(R.id.iv_text));
        typeText("Hello");
        // The later assertions on this same list expect it to reflect additions and removals
        // without a fresh call.
        List<BaseItem> items = collage().getListItem();
        assertEquals(1, items.size());
        ItemBubbleTextView text = (ItemBubbleTextView) items.get(0);
        assertEquals("Hello", text.getText());
        assertTrue(fragment(R.id.container_menu) instanceof MenuTextFragment);
        RecyclerView fonts = (RecyclerView) menuView(R.id.rv_font);
        // The font list's last entry is expected to be f13.ttf.
        clickItem(fonts, fonts.getAdapter().getItemCount() - 1);
        assertEquals("text/font/f13.ttf", text.getPathTextFont());
        click(item(menuView(R.id.rv_color), 2).findViewById(R.id.btn_color));
        // Swatch 2 must give the colour at index 2 of the color_picker array.
        assertEquals(activity.getResources().getIntArray(R.array.color_picker)[2], text.getTextColor());
        // The keyboard button and a second tap on the text both open it for editing.
        click(menuView(R.id.iv_keyboard));
        assertEquals("Hello", ((EditText) fragment(R.id.container_edit).requireView().findViewById(R.id.et_text)).getText().toString());
        typeText("Hi there");
        // Re-editing changes the existing item rather than adding a second one.
        assertEquals(1, items.size());
        assertEquals("Hi there", text.getText());
        // The text's centre and its top-left corner (0, 0) in the item bitmap's own coordinates;
        // mapPoints turns both in place into collage coordinates.
        float[] centre = {text.getBitmap().getWidth() / 2f, text.getBitmap().getHeight() / 2f, 0, 0};
        text.getMatrix().mapPoints(centre);
        touch(collage(), MotionEvent.ACTION_DOWN, centre[0], centre[1]);
        touch(collage(), MotionEvent.ACTION_UP, centre[0], centre[1]);
        Fragment editor = fragment(R.id.container_edit);
        assertTrue(editor instanceof TextInputFragment);
        assertEquals("Hi there", ((EditText) editor.requireView().findViewById(R.id.et_text)).getText().toString());
        click(editor.requireView().findViewById(R.id.iv_close));
        // The delete handle at the top-left corner removes it and closes its menu.
        touch(collage(), MotionEvent.ACTION_DOWN, centre[2], centre[3]);
        assertTrue(items.isEmpty());
        assertNull(fragment(R.id.container_menu));
    }

    @Test
    public void stickerCategoryShowsItsStickersAndTapsAddUpTo18() throws Exception {
        open(false);
        click(view(R.id.iv_sticker));
        clickItem(menuView(R.id.rv_sticker_parent), 1);
        View grid = menuView(R.id.rv_sticker_child);
        clickItem(grid, 1);
        // sameAs compares dimensions, config and every pixel with the asset decoded directly.
        Bitmap expected = BitmapFactory.decodeStream(activity.getAssets().open("sticker/sticker1/2.png"));
        assertTrue(collage().getListItem().get(0).getBitmap().sameAs(expected));
        // Eighteen more taps after the first make 19 attempts; the collage stops at 18 and the
        // refused tap shows the toast.
        for (int i = 0; i < 18; i++) {
            clickItem(grid, 0);
        }
        assertEquals(18, collage().getListItem().size());
        assertEquals("18 sticker max", ShadowToast.getTextOfLatestToast());
        click(menuView(R.id.iv_done));
        assertNull(fragment(R.id.container_menu));
    }

    @Test
    public void stickerGridKeepsItsCategoryUntilTheMainThreadTakesTheNext() throws Exception {
        open(false);
        click(view(R.id.iv_sticker));
        // performClick without settle, then only the worker part runs, so the new category's
        // stickers are loaded but not yet handed to the grid.
        item(menuView(R.id.rv_sticker_parent), 1).performClick();
        runBackground();
        // A row that the grid lays out now still belongs to the category it shows.
        RecyclerView grid = (RecyclerView) menuView(R.id.rv_sticker_child);
        IconStickerAdapter adapter = (IconStickerAdapter) grid.getAdapter();
        // Creates and binds row 0 by hand, as a layout pass would, while the grid still shows the
        // old category.
        IconStickerAdapter.ViewHolder row = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(row, 0);
        click(row.itemView);
        // The added sticker comes from sticker0, the category still shown, not from the one
        // loading.
        Bitmap expected = BitmapFactory.decodeStream(activity.getAssets().open("sticker/sticker0/1.png"));
        assertTrue(collage().getListItem().get(0).getBitmap().sameAs(expected));
    }

    @Test
    public void stickerPickerRecreatedWithTheEditorKeepsItsCategoriesAndAddsStickers() {
        open(false);
        click(view(R.id.iv_sticker));
        activity = controller.recreate().get();
        settle();
        // All 9 categories are back after recreate.
        assertEquals(9, ((RecyclerView) menuView(R.id.rv_sticker_parent)).getAdapter().getItemCount());
        clickItem(menuView(R.id.rv_sticker_child), 0);
        assertEquals(1, collage().getListItem().size());
    }

    @Test
    public void undoAndRedoWalkTheLastTenSteps() {
        open(false);
        // Eleven taps make eleven steps, one more than the history keeps.
        for (int i = 1; i <= 11; i++) {
            tapFilter(i);
        }
        String last = config();
        View undo = view(R.id.iv_undo), redo = view(R.id.iv_redo);
        assertFalse(redo.isEnabled());
        click(undo);
        assertNotEquals(last, config());
        assertTrue(redo.isEnabled());
        click(redo);
        assertEquals(last, config());
        assertFalse(redo.isEnabled());
        // Ten steps are kept: nine undos reach the second filter, not the unedited photo.
        for (int i = 0; i < 9; i++) {
            click(undo);
        }
        // Nine undos from position 11's config reach position 2's, the oldest step kept, derived
        // here from position 3's config by the name swap.
        assertEquals(LOMO2.replace("lomo2", "lomo1"), config());
        assertFalse(undo.isEnabled());
        // A new step drops the redo steps; undo comes back to where it was made.
        tapFilter(5);
        assertFalse(redo.isEnabled());
        click(undo);
        assertEquals(LOMO2.replace("lomo2", "lomo1"), config());
    }

    @Test
    public void saveWritesTheFinalImageAsANewStudioPhotoThenSharesIt() throws Exception {
        // Read before opening, to show later that saving writes a new file and leaves this one
        // untouched.
        byte[] original = Files.readAllBytes(photo.toPath());
        open(true);
        click(view(R.id.iv_sticker));
        clickItem(menuView(R.id.rv_sticker_child), 0);
        click(menuView(R.id.iv_done));
        // The sticker is dragged from the centre into the top-left quadrant, then a text is put in the middle.
        BaseItem sticker = collage().getListItem().get(0);
        float cx = collage().getWidth() / 2f, cy = collage().getHeight() / 2f;
        // Dragging by minus half the centre moves the sticker's centre to about a quarter of the
        // width and height.
        drag(collage(), cx, cy, -cx / 2, -cy / 2);
        click(view(R.id.iv_text));
        typeText("HHH");
        BaseItem text = collage().getListItem().get(1);
        click(view(R.id.iv_save));
        Intent next = Host.nextStarted(activity);
        assertEquals(SaveEditPicActivity.class.getName(), next.getComponent().getClassName());
        List<StudioModel> studio = RealmDAO.getDataTableStudio(activity);
        assertEquals(1, studio.size());
        // The new studio row's path is what the save screen receives.
        assertEquals(studio.get(0).getPath(), next.getStringExtra("com.soltara.KEY_PATH_PIC"));
        assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
        Bitmap saved = BitmapFactory.decodeFile(studio.get(0).getPath());
        // The saved image has the source's 800x600 size, not the view's.
        assertEquals(800, saved.getWidth());
        assertEquals(600, saved.getHeight());
        // Overlays land where they were on the screen, scaled from the view to the photo.
        float scale = 800f / collage().getWidth();
        float[] at = {sticker.getBitmap().getWidth() / 2f, sticker.getBitmap().getHeight() / 2f};
        sticker.getMatrix().mapPoints(at);
        // The sticker's centre pixel must appear in the saved photo at its mapped and scaled
        // position.
        assertColor(sticker.getBitmap().getPixel(sticker.getBitmap().getWidth() / 2, sticker.getBitmap().getHeight() / 2),
                saved.getPixel((int) (at[0] * scale), (int) (at[1] * scale)));
        // The far corners lie away from both overlays, so they keep the photo's colours.
        assertColor(Color.RED, saved.getPixel(20, 20));
        assertColor(Color.WHITE, saved.getPixel(780, 580));
        // A solid point of the text's left half, which lies over the red and blue quadrants, is white.
        Bitmap glyphs = text.getBitmap();
        float[] solid = null;
        // Looks in the left half of the glyph bitmap for a pixel whose four diagonal neighbours
        // are fully opaque, so the sample sits inside a stroke and not on an anti-aliased edge.
        for (int x = 1; solid == null && x < glyphs.getWidth() / 2; x++) {
            for (int y = 1; solid == null && y < glyphs.getHeight() - 1; y++) {
                if (Color.alpha(glyphs.getPixel(x - 1, y - 1)) == 255 && Color.alpha(glyphs.getPixel(x + 1, y + 1)) == 255
                        && Color.alpha(glyphs.getPixel(x - 1, y + 1)) == 255 && Color.alpha(glyphs.getPixel(x + 1, y - 1)) == 255) {
                    solid = new float[]{x, y};
                }
            }
        }
        text.getMatrix().mapPoints(solid);
        // x below 400 puts the sample over the red or blue quadrant, so white there can come only
        // from the text.
        assertTrue(solid[0] * scale < 400);
        assertColor(Color.WHITE, saved.getPixel((int) (solid[0] * scale), (int) (solid[1] * scale)));

        Activity save = Robolectric.buildActivity(SaveEditPicActivity.class, next).setup().get();
        ImageView shown = save.findViewById(R.id.iv_preview);
        // Glide decodes on its own threads.
        for (int i = 0; i < 250 && shown.getDrawable() == null; i++) {
            Thread.sleep(20);
            Host.run(20);
        }
        Bitmap picture = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertCorners(picture, Color.RED, Color.GREEN, Color.BLUE, Color.WHITE);
        // No app for this button is installed, so it only shows the need_install_app toast.
        click(save.findViewById(R.id.iv_fb));
        assertEquals(save.getString(R.string.need_install_app), ShadowToast.getTextOfLatestToast());
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Registering the package with the shadow package manager lets the other share button go
        // ahead.
        shadowOf(save.getPackageManager()).installPackage(instagram);
        click(save.findViewById(R.id.iv_instar));
        // The started intent carries the actual share intent as its EXTRA_INTENT extra.
        Intent share = Host.nextStarted(save).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", share.getPackage());
        // The shared stream is the URI that the editor passed to the save screen.
        assertEquals(Uri.parse(next.getStringExtra("com.soltara.KEY_URI_PIC")), share.getParcelableExtra(Intent.EXTRA_STREAM));
        click(save.findViewById(R.id.iv_save));
        assertTrue(save.isFinishing());
        // Hands the save screen's result back to the editor, which then finishes.
        shadowOf(activity).receiveResult(next, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeLeavingWithoutSaving() {
        open(false);
        // With a menu open, Back only closes the menu.
        click(view(R.id.iv_sticker));
        // onBackPressed is called directly and then settled, since it does not go through click.
        activity.onBackPressed();
        settle();
        assertNull(fragment(R.id.container_menu));
        // No exit dialog was shown while the menu was open.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ExitDialogClassPhoto"));
        click(view(R.id.iv_back));
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("ExitDialogClassPhoto");
        click(dialog.requireView().findViewById(R.id.btn_cancel));
        // Cancelling leaves the editor open.
        assertFalse(activity.isFinishing());
        click(view(R.id.iv_back));
        dialog = activity.getSupportFragmentManager().findFragmentByTag("ExitDialogClassPhoto");
        click(dialog.requireView().findViewById(R.id.btn_confirm));
        assertTrue(activity.isFinishing());
        // Confirming finishes without starting another screen and writes no studio row.
        assertNull(Host.nextStarted(activity));
        assertTrue(RealmDAO.getDataTableStudio(activity).isEmpty());
    }
}
