// Stands in for Realm's io.realm.internal.RealmObjectProxy (a plain stand-in): the interface Realm's
// generated proxies implement. Nothing implements it here; the models only test for it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
