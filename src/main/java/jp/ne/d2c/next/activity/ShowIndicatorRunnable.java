/*
 * Runnable that shows the indicator view and starts its animation; while indicatorRunning is
 * already set a run does nothing, so repeated posts never restart the animation.
 */
package jp.ne.d2c.next.activity;

import android.view.View;

final class ShowIndicatorRunnable implements Runnable {
    
    ShowIndicatorRunnable(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        if(!activity.indicatorRunning) {
            activity.indicatorView.setVisibility(View.VISIBLE);
            activity.indicatorAnimation.start();
            activity.indicatorRunning = true;
        }
    }

    final MainWebviewActivity activity;
}
