package jp.ne.d2c.next.activity;

import android.content.Context;
import android.view.View;

import jp.ne.d2c.next.NetUtil;

final class MainWebviewActivity$20 implements View.OnClickListener {
    
    MainWebviewActivity$20(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        Context context = activity.appContext;
        String url = NetUtil.getResourceMessage(context, 2131100062);
        activity.linkClick(url, "GET", null);
    }

    final MainWebviewActivity activity;
}
