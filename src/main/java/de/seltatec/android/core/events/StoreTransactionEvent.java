/*
 * Mutable holder for one store transaction step: which kind of event, for which product, under
 * which transaction id. Callers fill it through the setters, and every field stays null until it
 * is set.
 */
package de.seltatec.android.core.events;

public class StoreTransactionEvent {
    private StoreEventType eventType;
    private String productId;
    private String transactionId;

    public StoreEventType getEventType() {
        return eventType;
    }

    public String getProductId() {
        return productId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setEventType(StoreEventType eventType) {
        this.eventType = eventType;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    /**
     * Nine values: three purchase kinds (single issue, subscription, native subscription), each
     * with an initiated, a success and an error stage.
     */
    public enum StoreEventType {
        PURCHASE_SINGLE_ISSUE_INITIATED, PURCHASE_SINGLE_ISSUE_SUCCESS, PURCHASE_SINGLE_ISSUE_ERROR,
        PURCHASE_SUBSCRIPTION_INITIATED, PURCHASE_SUBSCRIPTION_SUCCESS, PURCHASE_SUBSCRIPTION_ERROR,
        PURCHASE_NATIVE_SUBSCRIPTION_INITIATED, PURCHASE_NATIVE_SUBSCRIPTION_SUCCESS, PURCHASE_NATIVE_SUBSCRIPTION_ERROR
    }
}
