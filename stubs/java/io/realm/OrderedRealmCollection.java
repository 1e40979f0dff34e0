// Stand-in for Realm Java's io.realm.OrderedRealmCollection (see Realm): RealmResults and RealmList.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
    boolean isValid();

    boolean isManaged();
}
