package jp.co.cymemex.android.activity;

/**
 * Declares no methods; the list only stores it and checks it for null.
 */
public interface OnRefreshListener {
}
