// Stand-in for Realm Java's io.realm.internal.RealmObjectProxy (see io.realm.Realm): the interface of the
// generated proxy classes. The in-memory store makes no proxies, so no model instance implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
