// Stands in for Realm's io.realm.Realm (a small working replacement of its native database): the objects
// of each configuration are shared by all its instances and saved to the configuration's file on commit.
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Realm {
    static Context context;
    /** The stored objects of each open file, by its path. */
    private static final Map<String, List<RealmObject>> STORES = new HashMap<>();
    /** The files whose write transaction is open on the current thread, by path. */
    private static final ThreadLocal<Set<String>> WRITING = ThreadLocal.withInitial(HashSet::new);

    private final File file;
    final List<RealmObject> objects;

    private Realm(File file, List<RealmObject> objects) {
        this.file = file;
        this.objects = objects;
    }

    /**
     * Keeps the context; its files directory is where configurations put their file by default.
     */
    public static void init(Context context) {
        Realm.context = context;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    /**
     * Every instance of one file shares its objects; they are read from the file the first time it is
     * opened in this process.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        String path = configuration.file.getAbsolutePath();
        List<RealmObject> objects = STORES.get(path);
        if (objects == null) {
            objects = load(configuration.file);
            STORES.put(path, objects);
        }
        return new Realm(configuration.file, objects);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, objects);
    }

    /**
     * Changes go straight to the shared objects; commitTransaction saves them. As in Realm, a thread
     * has one write transaction per file: beginning a second one throws IllegalStateException.
     */
    public void beginTransaction() {
        if (!WRITING.get().add(file.getAbsolutePath())) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + file);
        }
    }

    public boolean isInTransaction() {
        return WRITING.get().contains(file.getAbsolutePath());
    }

    /**
     * Ends the write transaction and drops its changes: the objects are read back from the file.
     */
    public void cancelTransaction() {
        WRITING.get().remove(file.getAbsolutePath());
        objects.clear();
        for (RealmObject o : load(file)) {
            o.store = objects;
            objects.add(o);
        }
    }

    /**
     * Writes every stored object to the file and ends the write transaction.
     */
    public void commitTransaction() {
        WRITING.get().remove(file.getAbsolutePath());
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeInt(objects.size());
            for (RealmObject o : objects) {
                out.writeUTF(o.getClass().getName());
                out.writeObject(fields(o));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores a copy of the object; the object itself stays unmanaged.
     */
    public void insert(RealmObject object) {
        RealmObject copy = create(object.getClass().getName(), fields(object));
        copy.store = objects;
        objects.add(copy);
    }

    /** The object's own field values by field name. */
    static HashMap<String, Object> fields(Object object) {
        HashMap<String, Object> values = new HashMap<>();
        try {
            for (Field f : object.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    values.put(f.getName(), f.get(object));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** A new object of the class with these field values. */
    private static RealmObject create(String className, Map<String, Object> values) {
        try {
            Class<?> clazz = Class.forName(className, true, Realm.class.getClassLoader());
            RealmObject object = (RealmObject) clazz.getDeclaredConstructor().newInstance();
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                Field f = clazz.getDeclaredField(entry.getKey());
                f.setAccessible(true);
                f.set(object, entry.getValue());
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The objects saved in the file, none if it does not exist. */
    @SuppressWarnings("unchecked")
    private static List<RealmObject> load(File file) {
        List<RealmObject> objects = new ArrayList<>();
        if (!file.exists()) {
            return objects;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            for (int i = in.readInt(); i > 0; i--) {
                RealmObject object = create(in.readUTF(), (Map<String, Object>) in.readObject());
                object.store = objects;
                objects.add(object);
            }
            return objects;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
