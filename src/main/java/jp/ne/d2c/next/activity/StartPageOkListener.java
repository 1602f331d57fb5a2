/*
 * Button handler for the start-page alert: it resolves the start URL from the app's string
 * resources and hands it to the activity's linkClick.
 */
package jp.ne.d2c.next.activity;

import android.content.DialogInterface;

import jp.ne.d2c.next.NetUtil;
import jp.ne.d2c.next.R;

/**
 * OK handler that sends the WebView back to the start URL with a GET and no parameters.
 */
final class StartPageOkListener implements DialogInterface.OnClickListener {
    final StartPageAlertRunnable alert;

    StartPageOkListener(StartPageAlertRunnable alert) {
        this.alert = alert;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The dialog is not closed here because pressing an AlertDialog's positive button
        // dismisses it on its own.
        this.alert.activity.linkClick(NetUtil.getResourceMessage(this.alert.activity.appContext, R.string.start_url), "GET", null);
    }
}
