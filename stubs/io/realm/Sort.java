// Stands in for Realm's io.realm.Sort (part of the small working replacement of io.realm).
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
