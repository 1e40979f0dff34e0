// Stand-in for the interface Realm's annotation processor generates for InternalBasketPosition (its realmGet$/realmSet$ accessors).
package io.realm;

public interface de_seltatec_android_domain_basket_InternalBasketPositionRealmProxyInterface {
    int realmGet$amount();
    de.seltatec.android.domain.basket.Product realmGet$product();
    void realmSet$amount(int amount);
    void realmSet$product(de.seltatec.android.domain.basket.Product product);
}
