/*
 * Checks SaveAysTask and FileUtils.checkWriteFolder under Robolectric with native graphics. Each
 * test starts from Host.setUp. save() runs the task on a red 8x8 bitmap and waits for its result,
 * and its callback writes into reports. A success adds the path, then the URI text, and a failure
 * adds "fail", so the tests read reports by position. The checks compare the saved file, the
 * studio rows from RealmDAO and the MediaStore row against those entries.
 */
package com.soltara.vintagecamera.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import com.soltara.vintagecamera.Host;
import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.realm_helper.RealmDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.wysaid.myUtils.ImageUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the jobs rest on: saving a photo into the studio, and telling a writable folder from one
 * on the SD card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilRulesTest {
    private Application app;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time. It holds
     * index 0 as the saved path and index 1 as the URI text, or the single entry "fail".
     */
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() {
        app = Host.setUp();
    }

    private void save() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        new SaveAysTask(app, bitmap, new SaveAysTask.OnSaveAysTaskSuccess() {
            @Override
            public void onSaveSuccess(String pathUrl, Uri uri) {
                reports.add(pathUrl);
                reports.add(String.valueOf(uri));
            }

            @Override
            public void onSaveFail() {
                reports.add("fail");
            }
        }).execute().get();
        // Called after get() returns and before any test reads reports or the studio table.
        Host.run(100);
    }

    @Test
    public void saveTaskKeepsAJpegInTheStudio() throws Exception {
        save();
        File file = new File(reports.get(0));
        assertEquals(new File(ImageUtil.getPath(app)), file.getParentFile());
        assertEquals(8, BitmapFactory.decodeFile(file.getPath()).getWidth());
        List<StudioModel> studio = RealmDAO.getDataTableStudio(app);
        assertEquals(1, studio.size());
        assertEquals(file.getPath(), studio.get(0).getPath());
        assertEquals(reports.get(1), studio.get(0).getUri());
        // The URI the task reported must resolve through the content resolver to a row whose DATA
        // column is the same file path.
        try (Cursor row = app.getContentResolver().query(Uri.parse(reports.get(1)),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            assertEquals(file.getPath(), row.getString(0));
        }
    }

    @Test
    public void saveTaskThatCannotWriteTheJpegReportsFailure() throws Exception {
        // A file stands where the app's folder goes, so the photo cannot be written there.
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/" + ImageUtil.getDefaultFolder());
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        save();
        // The failure path must report exactly once and record no path, URI or studio row.
        assertEquals(Arrays.asList("fail"), reports);
        assertEquals(0, RealmDAO.getDataTableStudio(app).size());
    }

    @Test
    public void checkWriteFolderTellsAWritableFolderFromOneNeedingTheTreeGrant() throws Exception {
        // This temporary directory is registered below as a mounted removable volume and serves as
        // the SD card.
        File card = Files.createTempDirectory("sdcard").toFile();
        File cardFolder = new File(card, "DCIM");
        cardFolder.mkdirs();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("sd", card, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).build());
        // The app's own photo folder gives 1, and a folder on the removable volume gives 2, the
        // case the test name ties to needing the tree grant.
        assertEquals(1, FileUtils.checkWriteFolder(app, new File(ImageUtil.getPath(app))));
        assertEquals(2, FileUtils.checkWriteFolder(app, cardFolder));
    }
}
