// Stand-in for Realm Java's io.realm.RealmModel (see Realm): what the store keeps.
package io.realm;

public interface RealmModel {
}
