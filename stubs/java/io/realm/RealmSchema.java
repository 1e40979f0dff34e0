// Stand-in for Realm Java's io.realm.RealmSchema (see DynamicRealm).
package io.realm;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Realm, which stores schemas in its file, this stub keeps them only in a map by class
 * name.
 */
public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    public RealmObjectSchema create(String className) {
        RealmObjectSchema objectSchema = new RealmObjectSchema();
        classes.put(className, objectSchema);
        return objectSchema;
    }

    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}
