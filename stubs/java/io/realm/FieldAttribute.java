// Stand-in for Realm Java's io.realm.FieldAttribute (see DynamicRealm).
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY,
    REQUIRED
}
