/*
 * Immutable pair of product id and payload; the package-private constructor means only
 * billing-package code creates one.
 */
package jp.co.cymemex.android.billing;

/**
 * A purchase request sent to the store.
 */
public final class RequestPurchase {
    public final String productId;
    public final String developerPayload;

    RequestPurchase(String productId, String developerPayload) {
        this.productId = productId;
        this.developerPayload = developerPayload;
    }
}
