// Stand-in for Realm Java's io.realm.RealmChangeListener (see Realm): called on its looper after a commit.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
