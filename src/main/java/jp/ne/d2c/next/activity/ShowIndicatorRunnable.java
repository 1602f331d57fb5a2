package jp.ne.d2c.next.activity;

final class ShowIndicatorRunnable implements Runnable {
    
    ShowIndicatorRunnable(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        if(!activity.indicatorRunning) {
            activity.indicatorView.setVisibility(0);
            activity.indicatorAnimation.start();
            activity.indicatorRunning = true;
        }
    }

    final MainWebviewActivity activity;
}
