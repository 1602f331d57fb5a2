package jp.ne.d2c.next.activity;

import android.view.View;

final class MainWebviewActivity$1 implements View.OnClickListener {
    
    MainWebviewActivity$1(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.goBack();
    }

    final MainWebviewActivity activity;
}
