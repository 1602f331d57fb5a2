package jp.co.cymemex.android.activity;

/**
 * Told when the list starts a refresh; the app reloads, then calls the list's onRefreshComplete().
 */
public interface OnRefreshListener {
    void onRefresh();
}
