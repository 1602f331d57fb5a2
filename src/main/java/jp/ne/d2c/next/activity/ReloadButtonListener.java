package jp.ne.d2c.next.activity;

import android.view.View;

final class MainWebviewActivity$12 implements View.OnClickListener {

    MainWebviewActivity$12(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.startAllIndicator();
        activity.webView.clearCache(false);
        activity.reload();
    }

    final MainWebviewActivity activity;
}
