/*
 * Hides the loading indicator; it changes view visibility, so it is meant to be posted to the UI
 * thread.
 */
package jp.ne.d2c.next.activity;

import android.view.View;

final class HideIndicatorRunnable implements Runnable {

    HideIndicatorRunnable(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        // The flag makes repeated posts harmless: only the first stops the animation and hides the
        // view, then clears the flag.
        if(activity.indicatorRunning) {
            activity.indicatorAnimation.stop();
            activity.indicatorView.setVisibility(View.GONE);
            activity.indicatorRunning = false;
        }
    }

    final MainWebviewActivity activity;
}
