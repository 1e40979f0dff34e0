// Stand-in for Realm Java's io.realm.DynamicRealmObject (see DynamicRealm): one row, its values by field name.
package io.realm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {

    final Map<String, Object> values = new HashMap<>();

    /**
     * An unset or unknown field gives 0 here; Realm Java throws for an unknown field name.
     */
    public int getInt(String fieldName) {
        Object value = values.get(fieldName);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public void setInt(String fieldName, int value) {
        values.put(fieldName, value);
    }

    public void setBoolean(String fieldName, boolean value) {
        values.put(fieldName, value);
    }

    public void setString(String fieldName, String value) {
        values.put(fieldName, value);
    }

    public void setDate(String fieldName, Date value) {
        values.put(fieldName, value);
    }

    public void setObject(String fieldName, DynamicRealmObject value) {
        values.put(fieldName, value);
    }

    public void setList(String fieldName, RealmList<DynamicRealmObject> list) {
        values.put(fieldName, list);
    }
}
