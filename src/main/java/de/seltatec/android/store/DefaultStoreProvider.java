/*
 * Sells single issues through the Play Billing client and checks subscriptions against the content
 * server. initialize connects the client and, once the connection succeeds, restores past
 * purchases. purchase fetches the product details, posts INITIATED and launches the billing flow.
 * The billing result then comes back through onPurchasesUpdated as SUCCESS or ERROR events on the
 * EventBus. checkAccess asks the server on a background thread and marks the book paid in Realm
 * when any validation grants access, then runs the callback.
 */
package de.seltatec.android.store;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import de.greenrobot.event.EventBus;
import de.seltatec.android.common.retrofit.RetrofitBuilder;
import de.seltatec.android.core.events.StorePurchasesUpdatedEvent;
import de.seltatec.android.core.events.StoreTransactionEvent;
import de.seltatec.android.domain.book.Book;
import de.seltatec.android.model.User;
import de.seltatec.android.store.reponse.DefaultValidateSubscriptionsResponse;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Store provider on Google Play Billing for single issues; subscriptions are validated by the content
 * server (Parameters.UrlValidateSubscriptions, answering a DefaultValidateSubscriptionsResponse).
 */
public class DefaultStoreProvider extends StoreProvider implements PurchasesUpdatedListener {

    interface ValidateSubscriptionsService {
        @GET
        Call<DefaultValidateSubscriptionsResponse> validateSubscriptions(@Url String url, @Query("catalogs") String catalogs, @Query("user") String user);
    }

    /**
     * Null until initialize has run; isReady guards every use that can happen before setup
     * finishes.
     */
    private BillingClient billingClient;

    @Override
    public void initialize(Activity activity, String key) {
        // The application context keeps the client from holding on to the activity; registering
        // this as listener routes billing results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity.getApplicationContext()).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    restoreTransactions();
                } else {
                    Log.i("SELTATEC", "store not available: " + billingResult.getDebugMessage());
                }
            }

            // Nothing reconnects here; after a disconnect isReady turns false, so
            // restoreTransactions returns and fetchProductData answers with an empty map.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    @Override
    public void restoreTransactions() {
        // When billing is not ready, no StorePurchasesUpdatedEvent is posted at all.
        if (!isReady()) {
            return;
        }
        // Only in-app products are queried; the product ids of every returned purchase are
        // flattened into one list and posted as a single event.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, purchases) -> {
                    StorePurchasesUpdatedEvent event = new StorePurchasesUpdatedEvent();
                    event.purchasedProductIds = new ArrayList<>();
                    for (Purchase purchase : purchases) {
                        event.purchasedProductIds.addAll(purchase.getProducts());
                    }
                    EventBus.getDefault().post(event);
                });
    }

    @Override
    public void fetchProductData(String productId, ProductType productType, ProductDataUpdateListener listener) {
        if (!isReady()) {
            // An empty map makes callers treat the product as unknown; purchase then posts
            // PURCHASE_SINGLE_ISSUE_ERROR.
            listener.onProductDataFetched(new HashMap<>());
            return;
        }
        // Whatever productType is passed, the query is for an INAPP product.
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build(),
                (billingResult, productDetailsList) -> {
                    // Details are keyed by product id; an empty result list gives an empty map.
                    Map<String, ProductDetails> productDetails = new HashMap<>();
                    for (ProductDetails details : productDetailsList) {
                        productDetails.put(details.getProductId(), details);
                    }
                    listener.onProductDataFetched(productDetails);
                });
    }

    @Override
    public void purchase(String productId, Activity activity) {
        fetchProductData(productId, ProductType.DEFAULT, productDetails -> {
            // The product must be in the fetched details; otherwise no billing flow is launched.
            if (!productDetails.containsKey(productId)) {
                postTransaction(StoreTransactionEvent.StoreEventType.PURCHASE_SINGLE_ISSUE_ERROR, productId);
                return;
            }
            postTransaction(StoreTransactionEvent.StoreEventType.PURCHASE_SINGLE_ISSUE_INITIATED, productId);
            BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails.get(productId)).build();
            // The outcome of this flow arrives asynchronously in onPurchasesUpdated, not here.
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(params)).build());
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // One SUCCESS event is posted per product id per purchase; an OK result with an empty list
        // posts nothing. Any other response code, including a user cancel, posts one ERROR with a
        // null product id.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                for (String productId : purchase.getProducts()) {
                    postTransaction(StoreTransactionEvent.StoreEventType.PURCHASE_SINGLE_ISSUE_SUCCESS, productId);
                }
            }
        } else {
            postTransaction(StoreTransactionEvent.StoreEventType.PURCHASE_SINGLE_ISSUE_ERROR, null);
        }
    }

    private void postTransaction(StoreTransactionEvent.StoreEventType eventType, String productId) {
        StoreTransactionEvent event = new StoreTransactionEvent();
        event.setEventType(eventType);
        event.setProductId(productId);
        // The product id also serves as the transaction id of the event.
        event.setTransactionId(productId);
        EventBus.getDefault().post(event);
    }

    @Override
    public boolean hasOnlineAccess(Book book) {
        // True as soon as the book lists one subscription; an empty list means access cannot be
        // checked online.
        return book.getSubscriptions().size() > 0;
    }

    @Override
    public void requestAccess(User user, String bookId, String downloadKey, Activity activity, Runnable onFinished) {
        Realm realm = Realm.getDefaultInstance();
        // The identifiers are read into a String before the Realm is closed, because a managed
        // Book cannot be used after its Realm is closed.
        String subscriptionIdentifiers = realm.where(Book.class).equalTo("id", bookId).findFirst().getSubscriptionIdentifiers();
        realm.close();
        checkAccess(user, bookId, subscriptionIdentifiers, activity, onFinished);
    }

    /** asks the content server whether the user's subscriptions cover the book; if so the book is paid */
    @Override
    public void checkAccess(final User user, final String bookId, final String subscriptionIdentifiers, Activity activity, final Runnable onFinished) {
        // The network call runs in the background; onPostExecute runs onFinished afterwards
        // whether access was granted, denied or failed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                boolean access = false;
                try {
                    // getString throws when UrlValidateSubscriptions is missing, which the catch
                    // turns into no access; Username and Password fall back to empty strings.
                    String url = config.getString("UrlValidateSubscriptions");
                    DefaultValidateSubscriptionsResponse response = RetrofitBuilder.build(url, config.optString("Username"), config.optString("Password"))
                            .create(ValidateSubscriptionsService.class).validateSubscriptions(url, subscriptionIdentifiers, user.getUserName()).execute().body();
                    // Access is an OR over all validations, so one granting entry suffices:
                    // [false, true] gives true. A null body or success false leaves it false.
                    if (response != null && response.success) {
                        for (DefaultValidateSubscriptionsResponse.DefaultSubscriptionValidationList.DefaultSubscriptionValidation validation : response.validationList.validations) {
                            access |= validation.access;
                        }
                    }
                } catch (Exception e) {
                    Log.e("SELTATEC", "could not validate subscriptions: " + Log.getStackTraceString(e));
                }
                if (access) {
                    // A new Realm instance is opened on this worker thread, because Realm
                    // instances are tied to the thread that opened them.
                    Realm realm = Realm.getDefaultInstance();
                    final Book book = realm.where(Book.class).equalTo("id", bookId).findFirst();
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            book.setPaid(true);
                        }
                    });
                    realm.close();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onFinished.run();
            }
        }.execute();
    }
}
