package jp.ne.d2c.next.activity;

import android.os.Handler;

import java.util.TimerTask;

final class MainWebviewActivity$19 extends TimerTask {
    
    MainWebviewActivity$19(MainWebviewActivity activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        Handler handler = activity.mainHandler;
        Runnable runnable = new MainWebviewActivity$19$1(this);
        handler.post(runnable);
    }

    final MainWebviewActivity activity;
}
