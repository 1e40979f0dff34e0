// Stand-in for the interface Realm's annotation processor generates for InternalBasket (its realmGet$/realmSet$ accessors).
package io.realm;

public interface de_seltatec_android_domain_basket_InternalBasketRealmProxyInterface {
    RealmList realmGet$positions();
    void realmSet$positions(RealmList positions);
}
