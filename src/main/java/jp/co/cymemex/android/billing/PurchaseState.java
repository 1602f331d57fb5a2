/*
 * Purchase outcomes for onPurchaseStateChange; InAppBillingActivity only ever sends PURCHASED.
 */
package jp.co.cymemex.android.billing;

/**
 * The state of a purchase that the store reports.
 */
public enum PurchaseState {
    PURCHASED,
    CANCELED,
    REFUNDED
}
