package jp.ne.d2c.next.activity;

import android.content.Context;
import android.view.View;

import jp.ne.d2c.next.NetUtil;
import jp.ne.d2c.next.R;

final class DepositButtonListener implements View.OnClickListener {
    
    DepositButtonListener(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        Context context = activity.appContext;
        String url = NetUtil.getResourceMessage(context, R.string.URL_DEPOSIT);
        activity.linkClick(url, "GET", null);
    }

    final MainWebviewActivity activity;
}
