package jp.ne.d2c.next.activity;

import android.view.View;

final class MainWebviewActivity$2 implements View.OnClickListener {
    
    MainWebviewActivity$2(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.stopMovie();
    }

    final MainWebviewActivity activity;
}
