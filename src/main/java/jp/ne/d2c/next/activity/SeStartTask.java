package jp.ne.d2c.next.activity;

import java.util.TimerTask;

final class MainWebviewActivity$15 extends TimerTask {
    MainWebviewActivity$15(MainWebviewActivity activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        activity.sePlayer.start();
    }

    final MainWebviewActivity activity;
}
