/*
 * Result codes for callbacks; InAppBillingActivity itself produces only RESULT_OK,
 * RESULT_USER_CANCELED and RESULT_ERROR.
 */
package jp.co.cymemex.android.billing;

/**
 * The store's answer to a request.
 */
public enum ResponseCode {
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR
}
