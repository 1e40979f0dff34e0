// Stand-in for Realm Java's io.realm.DynamicRealm, the untyped view a migration works on (see Realm): class
// schemas by name, each holding its objects as field-value rows. The in-memory store never migrates
// (see RealmConfiguration), so only a migration run by hand comes here.
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema();

    public RealmSchema getSchema() {
        return schema;
    }

    public void delete(String className) {
        // No write-transaction check here, unlike Realm.
        schema.get(className).rows.clear();
    }
}
