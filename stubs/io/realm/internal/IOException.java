// Stands in for Realm's io.realm.internal.IOException (a plain stand-in): an unchecked exception.
package io.realm.internal;

public class IOException extends RuntimeException {
}
