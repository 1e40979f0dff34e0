// Stand-in for Google Play Billing's Purchase (see BillingClient): nothing is bought on this device,
// so it never makes one.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private List<String> products;

    private Purchase() {
    }

    public List<String> getProducts() {
        return products;
    }
}
