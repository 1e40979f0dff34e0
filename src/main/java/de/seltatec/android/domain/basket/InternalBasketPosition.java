package de.seltatec.android.domain.basket;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.de_seltatec_android_domain_basket_InternalBasketPositionRealmProxyInterface;

/**
 * One basket line, pairing a `Product` with a quantity and persisted by Realm. Both values are
 * read and written through the `realmGet$`/`realmSet$` accessors, which a Realm proxy subclass can
 * override. The fields are package-private, so code in the same package can bypass those
 * accessors.
 */
public class InternalBasketPosition extends RealmObject implements de_seltatec_android_domain_basket_InternalBasketPositionRealmProxyInterface {
  Product product;
  int amount;

  public InternalBasketPosition() {
    // The context is injected before `realmSet$amount` runs below, so a proxy has it when its
    // overridden setter executes.
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    // New positions count one unit, so adding a product without calling `setAmount` means a
    // quantity of 1.
    realmSet$amount(1);
  }

  public Product getProduct() {
    return realmGet$product();
  }

  public void setProduct(Product product) {
    realmSet$product(product);
  }

  public int getAmount() {
    return realmGet$amount();
  }

  /**
   * Stores the given int as is; zero and negative values are not rejected here.
   */
  public void setAmount(int amount) {
    realmSet$amount(amount);
  }

  @Override
  public int realmGet$amount() {
    return amount;
  }

  @Override
  public Product realmGet$product() {
    return product;
  }

  @Override
  public void realmSet$amount(int amount) {
    this.amount = amount;
  }

  @Override
  public void realmSet$product(Product product) {
    this.product = product;
  }
}
