/*
 * Runnable that stops all indicators of the activity held by the given DelayedIndicatorStopTask.
 */
package jp.ne.d2c.next.activity;

final class StopAllIndicatorRunnable implements Runnable {
    
    StopAllIndicatorRunnable(DelayedIndicatorStopTask delayedStop) {
        this.delayedStop = delayedStop;
    }

    public final void run() {
        delayedStop.activity.stopAllIndicator();
    }

    final DelayedIndicatorStopTask delayedStop;
}
