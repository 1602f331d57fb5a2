package jp.ne.d2c.next.activity;

import android.os.Handler;

import java.util.TimerTask;

final class DelayedIndicatorStopTask extends TimerTask {
    
    DelayedIndicatorStopTask(MainWebviewActivity activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        Handler handler = activity.mainHandler;
        Runnable runnable = new StopAllIndicatorRunnable(this);
        handler.post(runnable);
    }

    final MainWebviewActivity activity;
}
