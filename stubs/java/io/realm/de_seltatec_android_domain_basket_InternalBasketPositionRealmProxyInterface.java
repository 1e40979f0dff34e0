// Stand-in for the interface Realm's annotation processor generates for InternalBasketPosition (its realmGet$/realmSet$ accessors).
package io.realm;

import de.seltatec.android.domain.basket.Product;

public interface de_seltatec_android_domain_basket_InternalBasketPositionRealmProxyInterface {
    int realmGet$amount();
    Product realmGet$product();
    void realmSet$amount(int amount);
    void realmSet$product(Product product);
}
