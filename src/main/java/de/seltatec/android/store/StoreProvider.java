package de.seltatec.android.store;

import android.app.Activity;

import com.android.billingclient.api.ProductDetails;

import de.seltatec.android.domain.book.Book;
import de.seltatec.android.model.User;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sells publications and checks subscriptions. The settings' LVBStoreProvider name the implementation
 * (ProviderClass) and its Parameters. Results go out on the EventBus as StoreTransactionEvent and
 * StorePurchasesUpdatedEvent, which the LibraryProvider turns into paid books.
 */
public abstract class StoreProvider {
    protected JSONObject config;

    public enum ProductType {
        DEFAULT
    }

    public interface ProductDataUpdateListener {
        void onProductDataFetched(Map<String, ProductDetails> productDetails);
    }

    public JSONObject getConfiguration() {
        return config;
    }

    public void setConfig(JSONObject config) {
        this.config = config;
    }

    public abstract void initialize(Activity activity, String key);

    public abstract void restoreTransactions() throws Exception;

    public abstract void fetchProductData(String productId, ProductType productType, ProductDataUpdateListener listener) throws Exception;

    public abstract void purchase(String productId, Activity activity);

    /** whether the book's access can be checked online, i.e. it comes with a subscription */
    public abstract boolean hasOnlineAccess(Book book);

    public abstract void checkAccess(User user, String bookId, String subscriptionIdentifiers, Activity activity, Runnable onFinished);

    public abstract void requestAccess(User user, String bookId, String downloadKey, Activity activity, Runnable onFinished);
}
