// Stands in for Realm's io.realm.RealmQuery (part of the small working replacement of io.realm):
// filters and sorts the stored objects of one class by their fields.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final List<E> objects = new ArrayList<>();

    RealmQuery(Class<E> clazz, List<RealmObject> stored) {
        for (RealmObject o : stored) {
            if (clazz.isInstance(o)) {
                objects.add(clazz.cast(o));
            }
        }
    }

    /**
     * Keeps the objects whose field equals value.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        objects.removeIf(o -> !Objects.equals(Realm.fields(o).get(fieldName), value));
        return this;
    }

    /**
     * A stable sort on the field, nulls first when ascending.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Comparator<E> order = Comparator.comparing(o -> (Comparable) Realm.fields(o).get(fieldName),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        objects.sort(sortOrder == Sort.ASCENDING ? order : order.reversed());
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(objects);
    }

    /**
     * Returns null when nothing matches.
     */
    public E findFirst() {
        return objects.isEmpty() ? null : objects.get(0);
    }
}
