/*
 * Timer task that starts the activity's sePlayer when run, on the Timer's own thread rather than
 * the UI thread.
 */
package jp.ne.d2c.next.activity;

import java.util.TimerTask;

final class SeStartTask extends TimerTask {
    SeStartTask(MainWebviewActivity activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        activity.sePlayer.start();
    }

    final MainWebviewActivity activity;
}
