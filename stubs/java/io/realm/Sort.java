// Stand-in for Realm Java's io.realm.Sort (see Realm).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
