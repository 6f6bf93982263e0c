package com.soltara.vintagecamera.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltara.vintagecamera.Host;
import com.soltara.vintagecamera.R;
import com.soltara.vintagecamera.model.GalleryModel;
import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.realm_helper.RealmDAO;
import com.soltara.vintagecamera.ui.activity.MainActivity;
import com.soltara.vintagecamera.ui.dialog.DialogGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.wysaid.myUtils.ImageUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.media.MediaStoreProvider;

/**
 * The rules the jobs rest on: saving a photo into the studio, listing the phone's media, and telling
 * a writable folder from one on the SD card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilRulesTest {
    private Application app;
    private final List<String> reports = new ArrayList<>();

    /** A media store that refuses every new row, as a full or failing one does. */
    public static class RefusingMediaStore extends MediaStoreProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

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
        Host.run(100);
    }

    @Test
    public void saveTaskKeepsAJpegInTheStudioOrReportsTheMediaStoresRefusal() throws Exception {
        save();
        File file = new File(reports.get(0));
        assertEquals(new File(ImageUtil.getPath(app)), file.getParentFile());
        assertEquals(8, BitmapFactory.decodeFile(file.getPath()).getWidth());
        List<StudioModel> studio = RealmDAO.getDataTableStudio(app);
        assertEquals(1, studio.size());
        assertEquals(file.getPath(), studio.get(0).getPath());
        assertEquals(reports.get(1), studio.get(0).getUri());
        try (Cursor row = app.getContentResolver().query(Uri.parse(reports.get(1)),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            assertEquals(file.getPath(), row.getString(0));
        }

        reports.clear();
        Robolectric.setupContentProvider(RefusingMediaStore.class, MediaStore.AUTHORITY);
        save();
        assertEquals(Arrays.asList("fail"), reports);
        assertEquals(1, RealmDAO.getDataTableStudio(app).size());
    }

    private void addMedia(Uri table, String folder, String name, long dateModified) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(folder), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateModified);
        app.getContentResolver().insert(table, values);
    }

    @Test
    public void galleryListsPhotosAndVideosNewestFirstInAlbumsAfterAll() throws Exception {
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/VintageCam", "old.jpg", 100);
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/VintageCam", "new.jpg", 300);
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/Clips", "clip.mp4", 200);
        Host.grantPermissions();
        PrefUtils.putBoolean(app, "com.soltara.KEY_SHOW_SPOTLIGHT", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_add).performClick();
        Host.run(200);
        for (int i = 0; i < 100 && GalleryUtils.isLoading; i++) {
            Thread.sleep(20);
            Host.run(50);
        }
        List<String> media = new ArrayList<>();
        for (GalleryModel model : GalleryUtils.allPhotoList) {
            media.add(new File(model.realmGet$path()).getName() + (model.realmGet$isVideo() ? " video" : ""));
        }
        assertEquals(Arrays.asList("new.jpg", "clip.mp4 video", "old.jpg"), media);

        DialogGallery gallery = (DialogGallery) activity.getSupportFragmentManager()
                .findFragmentByTag(DialogGallery.class.getSimpleName());
        RecyclerView albums = gallery.getDialog().findViewById(R.id.rv_albums);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < albums.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = albums.getAdapter().createViewHolder(albums, 0);
            albums.getAdapter().bindViewHolder(holder, i);
            shown.add(text(holder.itemView, R.id.tv_name_thumbnail) + " " + text(holder.itemView, R.id.tv_albums_count));
        }
        assertEquals(Arrays.asList("All 3", "VintageCam 2", "Clips 1"), shown);
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void checkWriteFolderTellsAWritableFolderFromOneNeedingTheTreeGrant() throws Exception {
        File card = Files.createTempDirectory("sdcard").toFile();
        File cardFolder = new File(card, "DCIM");
        cardFolder.mkdirs();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("sd", card, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).build());
        assertEquals(1, FileUtils222.checkWriteFolder(app, new File(ImageUtil.getPath(app))));
        assertEquals(2, FileUtils222.checkWriteFolder(app, cardFolder));
    }
}
