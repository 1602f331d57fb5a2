package jp.ne.d2c.next.activity;

final class HideIndicatorRunnable implements Runnable {

    HideIndicatorRunnable(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        if(activity.indicatorRunning) {
            activity.indicatorAnimation.stop();
            activity.indicatorView.setVisibility(8);
            activity.indicatorRunning = false;
        }
    }

    final MainWebviewActivity activity;
}
