// Stand-in for Realm Java's io.realm.RealmObject (see Realm): the base of the model classes.
package io.realm;

public abstract class RealmObject implements RealmModel {

    public final void deleteFromRealm() {
        Realm.deleteObject(this);
    }

    public final boolean isValid() {
        return Realm.isValid(this);
    }

    public final boolean isManaged() {
        return Realm.isManaged(this);
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        Realm.addListener(this, listener);
    }

    public final void removeChangeListener(RealmChangeListener listener) {
        Realm.removeListeners(this, listener);
    }
}
