/*
 * Opens the page named by R.string.URL_PRESENT: NetUtil reads the resource through appContext, and
 * linkClick follows it with GET and no body.
 */
package jp.ne.d2c.next.activity;

import android.view.View;

import jp.ne.d2c.next.NetUtil;
import jp.ne.d2c.next.R;

final class PresentButtonListener implements View.OnClickListener {
    
    PresentButtonListener(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.linkClick(NetUtil.getResourceMessage(activity.appContext, R.string.URL_PRESENT), "GET", null);
    }

    final MainWebviewActivity activity;
}
