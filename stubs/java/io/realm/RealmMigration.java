// Stand-in for Realm Java's io.realm.RealmMigration (see Realm and DynamicRealm).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
