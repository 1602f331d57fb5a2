package jp.ne.d2c.next.activity;

import java.util.TimerTask;

final class MainWebviewActivity$14 extends TimerTask {

    MainWebviewActivity$14(MainWebviewActivity activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        activity.janglePlayer.start();
    }

    final MainWebviewActivity activity;
}
