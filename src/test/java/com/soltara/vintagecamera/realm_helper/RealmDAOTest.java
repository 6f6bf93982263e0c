/*
 * Tests RealmDAO under Robolectric through the same calls the screens make. Each test adds
 * StudioModel rows with a helper that asserts addStudio succeeded, then reads the names back in
 * the order that the KEY_SORT_BY preference picks. To check what is persisted, a test copies the
 * saved STUDIO file into a fresh folder and points Realm at that copy. Realm is initialised with
 * the application before every test, so the helpers always have a Realm to use.
 */
package com.soltara.vintagecamera.realm_helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;

import com.soltara.vintagecamera.model.StudioModel;
import com.soltara.vintagecamera.util.PrefUtils;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The studio list as the screens use it: added, listed in the chosen order, changed and deleted through RealmDAO.
 */
@RunWith(RobolectricTestRunner.class)
public class RealmDAOTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Realm.init(app);
    }

    private StudioModel add(String name, String path, long timeAdd) {
        StudioModel model = new StudioModel();
        model.setName(name);
        model.setPath(path);
        model.setTimeAdd(timeAdd);
        // A failed add stops the test here, so every later assertion can count on the row being
        // stored.
        assertTrue(RealmDAO.addStudio(model, app));
        return model;
    }

    private List<String> names() {
        return RealmDAO.getDataTableStudio(app).stream().map(StudioModel::getName).collect(Collectors.toList());
    }

    /** As a new process would: the saved file is opened where no Realm of this process has been. */
    private void reopenFromFile() throws Exception {
        File dir = new File(app.getCacheDir(), "reopened");
        dir.mkdirs();
        Files.copy(new File(app.getFilesDir(), "STUDIO").toPath(), new File(dir, "STUDIO").toPath());
        // Realm.init takes its files folder from this context, so later RealmDAO calls read the
        // copied file.
        Realm.init(new ContextWrapper(app) {
            @Override
            public File getFilesDir() {
                return dir;
            }
        });
    }

    @Test
    public void sortKeyOrdersTheList() {
        add("c", "/c", 2);
        add("a", "/a", 3);
        add("b", "/b", 1);
        // The rows' timeAdd values are c=2, a=3 and b=1. Key 0 sorts by time, newest first (a, c,
        // b). Key 1 sorts by time, oldest first (b, c, a). Key 2 sorts by name A to Z, and key 3
        // by name Z to A. The unknown key 7 is expected to give the same order as key 1.
        int[] keys = {0, 1, 2, 3, 7};
        List<?>[] expected = {Arrays.asList("a", "c", "b"), Arrays.asList("b", "c", "a"),
                Arrays.asList("a", "b", "c"), Arrays.asList("c", "b", "a"), Arrays.asList("b", "c", "a")};
        for (int i = 0; i < keys.length; i++) {
            PrefUtils.putInt(app, "com.soltara.KEY_SORT_BY", keys[i]);
            assertEquals("KEY_SORT_BY " + keys[i], expected[i], names());
        }
    }

    @Test
    public void addedItemIsListedAgainAndAfterReopeningTheFile() throws Exception {
        add("photo", "/dcim/photo.jpg", 5);
        assertEquals(Arrays.asList("photo"), names());
        assertEquals("/dcim/photo.jpg", RealmDAO.getDataTableStudio(app).get(0).getPath());
        reopenFromFile();
        assertEquals(Arrays.asList("photo"), names());
    }

    @Test
    public void deleteByPathRemovesFirstMatchAndDeleteByModelRemovesIt() {
        add("first", "/same", 1);
        add("second", "/same", 2);
        add("other", "/other", 3);
        // Oldest first puts "first" before "second", so the delete by the shared path must remove
        // "first" alone.
        PrefUtils.putInt(app, "com.soltara.KEY_SORT_BY", 1);
        assertTrue(RealmDAO.deleteStudio("/same", app));
        assertEquals(Arrays.asList("second", "other"), names());
        assertFalse(RealmDAO.deleteStudio("/unknown", app));
        // In oldest-first order, index 1 is "other".
        assertTrue(RealmDAO.deleteStudio(RealmDAO.getDataTableStudio(app).get(1), app));
        assertEquals(Arrays.asList("second"), names());
    }

    @Test
    public void failedDeleteLeavesLaterWritesWorking() {
        add("photo", "/p", 1);
        StudioModel stored = RealmDAO.getDataTableStudio(app).get(0);
        assertTrue(RealmDAO.deleteStudio(stored, app));
        // Deleted already: the second delete fails, and the next add still goes in.
        assertFalse(RealmDAO.deleteStudio(stored, app));
        add("next", "/n", 2);
        assertEquals(Arrays.asList("next"), names());
    }

    @Test
    public void selectionChangedInTransactionIsSavedAsMainActivityDoes() throws Exception {
        add("photo", "/dcim/photo.jpg", 1);
        StudioModel stored = RealmDAO.getDataTableStudio(app).get(0);
        // The stored object is live, so its setter must run inside a transaction on the Realm that
        // RealmDAO hands out.
        RealmDAO.getRealmStudio(app).beginTransaction();
        stored.setSelected(true);
        RealmDAO.getRealmStudio(app).commitTransaction();
        assertTrue(RealmDAO.getDataTableStudio(app).get(0).isSelected());
        reopenFromFile();
        assertTrue(RealmDAO.getDataTableStudio(app).get(0).isSelected());
    }
}
