package de.seltatec.android.model.basket;

public class BasketPosition {
    public enum BasketPositionUnitState {
        // Menge nicht geändert
        BasketPositionUnitStateUnchanged,
        // Menge geändert
        BasketPositionUnitStateChanged,
    }
}
