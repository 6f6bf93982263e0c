// Stands in for Realm's io.realm.RealmObject (part of the small working replacement of io.realm).
package io.realm;

import java.util.List;

/**
 * A stored object knows the list of its Realm's objects; the object itself is the managed one.
 */
public abstract class RealmObject {
    List<RealmObject> store;

    /**
     * Removes this object from its Realm. Throws IllegalStateException if it is not stored.
     */
    public void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("This object is not stored in a Realm");
        }
        store.removeIf(o -> o == this);
        store = null;
    }
}
