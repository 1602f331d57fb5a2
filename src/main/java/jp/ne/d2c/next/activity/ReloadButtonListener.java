/*
 * Shows the indicators first, then clears only the in-memory cache (false keeps disk files) before
 * reloading; these are the same steps as the reload command.
 */
package jp.ne.d2c.next.activity;

import android.view.View;

final class ReloadButtonListener implements View.OnClickListener {

    ReloadButtonListener(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.startAllIndicator();
        activity.webView.clearCache(false);
        activity.reload();
    }

    final MainWebviewActivity activity;
}
