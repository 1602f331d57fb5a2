/*
 * Click handler for the list's header. Unless the list is already refreshing, it switches the list
 * to its refreshing look and then notifies the list's refresh listener, reading pullState through
 * package access.
 */
package jp.co.cymemex.android.activity;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
	final PullToRefreshListView listView;

    RefreshClickListener(final PullToRefreshListView listView) {
        this.listView = listView;
    }

    @Override
    public final void onClick(final View view) {
        if (listView.pullState != PullToRefreshListView.REFRESHING) {
        	listView.startRefreshing();
        	listView.notifyRefresh();
        }
    }
}
