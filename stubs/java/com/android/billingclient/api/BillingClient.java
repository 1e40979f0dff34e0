// Stand-in for Google Play Billing (com.android.billingclient; the served 4.0.0 has no ProductDetails):
// a device without the Play store. The connection answers BILLING_UNAVAILABLE, so nothing is sold and nothing
// is bought: every query answers the same, with no products and no purchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClient {

    public @interface ProductType {
        String INAPP = "inapp";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    private static final BillingResult UNAVAILABLE = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
            "Billing service unavailable on device.");

    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public boolean isReady() {
        return false;
    }

    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> listener.onBillingSetupFinished(UNAVAILABLE));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        handler.post(() -> listener.onProductDetailsResponse(UNAVAILABLE, Collections.emptyList()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        handler.post(() -> listener.onQueryPurchasesResponse(UNAVAILABLE, Collections.emptyList()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return UNAVAILABLE;
    }
}
