/*
 * Carries the ids of purchased products; the list stays null until someone assigns it.
 */
package de.seltatec.android.core.events;

import java.util.List;

public class StorePurchasesUpdatedEvent {
    public List<String> getPurchasedProductIds() {
        return purchasedProductIds;
    }

    public List<String> purchasedProductIds;
}
