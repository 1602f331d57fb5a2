/*
 * Timer task that starts the activity's jinglePlayer on the Timer's thread once its delay has
 * passed.
 */
package jp.ne.d2c.next.activity;

import java.util.TimerTask;

final class JingleStartTask extends TimerTask {

    JingleStartTask(MainWebviewActivity activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        activity.jinglePlayer.start();
    }

    final MainWebviewActivity activity;
}
