// Stand-in for Realm Java's io.realm.RealmList (see Realm): a list field of a model. The list of a stored
// object is managed: an object added to it is copied into the store.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {

    boolean managed;

    @Override
    public boolean add(E object) {
        return super.add(managed ? Realm.manage(object) : object);
    }

    @Override
    public void add(int index, E object) {
        super.add(index, managed ? Realm.manage(object) : object);
    }

    @Override
    public E set(int index, E object) {
        return super.set(index, managed ? Realm.manage(object) : object);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(null, this);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isManaged() {
        return managed;
    }
}
