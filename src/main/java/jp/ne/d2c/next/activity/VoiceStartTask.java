package jp.ne.d2c.next.activity;

import java.util.TimerTask;

final class MainWebviewActivity$17 extends TimerTask {
    MainWebviewActivity$17(MainWebviewActivity activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        activity.voicePlayer.start();
    }

    final MainWebviewActivity activity;
}
