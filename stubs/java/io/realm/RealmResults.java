// Stand-in for Realm Java's io.realm.RealmResults (see Realm): the live result of a query. It is evaluated
// again once the store has changed; an iterator walks a snapshot, so objects may change or go while it runs.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final RealmQuery<E> query;
    private List<E> objects;
    private long version = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    private List<E> objects() {
        synchronized (Realm.LOCK) {
            if (version != Realm.version) {
                objects = query.evaluate();
                version = Realm.version;
            }
            return objects;
        }
    }

    @Override
    public E get(int location) {
        return objects().get(location);
    }

    @Override
    public int size() {
        return objects().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(objects()).iterator();
    }

    public boolean deleteAllFromRealm() {
        List<E> found = new ArrayList<>(objects());
        for (E object : found) {
            Realm.deleteObject((RealmModel) object);
        }
        return !found.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.addListener(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.removeListeners(this, listener);
    }

    public void removeAllChangeListeners() {
        Realm.removeListeners(this, null);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isManaged() {
        return true;
    }
}
