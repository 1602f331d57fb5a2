/*
 * Timer task that starts the activity's voicePlayer when run, on the Timer's background thread
 * rather than the UI thread.
 */
package jp.ne.d2c.next.activity;

import java.util.TimerTask;

final class VoiceStartTask extends TimerTask {
    VoiceStartTask(MainWebviewActivity activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        activity.voicePlayer.start();
    }

    final MainWebviewActivity activity;
}
