package de.seltatec.android.domain.basket;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.r1_2;

public class InternalBasket extends RealmObject implements r1_2 {
  private RealmList<InternalBasketPosition> positions;

  public InternalBasket() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).a();
    }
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
