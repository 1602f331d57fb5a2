package jp.ne.d2c.next.activity;

import android.content.Context;
import android.view.View;

import jp.ne.d2c.next.NetUtil;
import jp.ne.d2c.next.R;

final class PresentButtonListener implements View.OnClickListener {
    
    PresentButtonListener(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        Context context = activity.appContext;
        String url = NetUtil.getResourceMessage(context, R.string.URL_PRESENT);
        activity.linkClick(url, "GET", null);
    }

    final MainWebviewActivity activity;
}
