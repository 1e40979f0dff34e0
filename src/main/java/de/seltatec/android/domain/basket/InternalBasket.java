/*
 * A Realm-persisted basket holding a list of `InternalBasketPosition` entries. The public getter
 * and setter go through the `realmGet$`/`realmSet$` accessor pair instead of touching the field. A
 * Realm proxy subclass can override that pair to read and write the database, while a plain
 * instance just uses the field.
 */
package de.seltatec.android.domain.basket;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.de_seltatec_android_domain_basket_InternalBasketRealmProxyInterface;

public class InternalBasket extends RealmObject implements de_seltatec_android_domain_basket_InternalBasketRealmProxyInterface {
  private RealmList<InternalBasketPosition> positions;

  public InternalBasket() {
    // Runs before the setter below, so a proxy instance has its object context when its overridden
    // `realmSet$` accessor is called.
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    // A new basket starts with an empty list, so `getPositions` returns a list rather than null
    // until a caller replaces it.
    setPositions(new RealmList<InternalBasketPosition>());
  }

  public RealmList<InternalBasketPosition> getPositions() {
    return realmGet$positions();
  }

  public void setPositions(RealmList<InternalBasketPosition> positions) {
    realmSet$positions(positions);
  }

  @Override
  public RealmList realmGet$positions() {
    return positions;
  }

  @Override
  public void realmSet$positions(RealmList positions) {
    this.positions = positions;
  }
}
