/*
 * Runs on the Timer's own thread, so it does not touch views; it posts StopAllIndicatorRunnable to
 * mainHandler to stop the indicators there.
 */
package jp.ne.d2c.next.activity;

import java.util.TimerTask;

final class DelayedIndicatorStopTask extends TimerTask {
    
    DelayedIndicatorStopTask(MainWebviewActivity activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        activity.mainHandler.post(new StopAllIndicatorRunnable(this));
    }

    final MainWebviewActivity activity;
}
