package jp.ne.d2c.next.activity;

final class StopAllIndicatorRunnable implements Runnable {
    
    StopAllIndicatorRunnable(DelayedIndicatorStopTask main) {
        host = main;
    }

    public final void run() {
        host.activity.stopAllIndicator();
    }

    final DelayedIndicatorStopTask host;
}
