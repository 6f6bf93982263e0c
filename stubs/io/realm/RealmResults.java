// Stands in for Realm's io.realm.RealmResults (part of the small working replacement of io.realm):
// the objects a query found, in its order.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {
    RealmResults(Collection<E> objects) {
        super(objects);
    }
}
