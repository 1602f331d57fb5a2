package jp.co.cymemex.android.billing;

/**
 * A request to the store to send the purchases made on this account again.
 */
public final class RestoreTransactions {
}
