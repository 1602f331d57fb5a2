/*
 * Builds and shows, on the activity, an alert with the given title and message and a single OK
 * button; StartPageOkListener reaches the activity back through this runnable's package-visible
 * field.
 */
package jp.ne.d2c.next.activity;

import android.app.AlertDialog;

/**
 * Alert whose OK button returns to the start URL, unlike StopIndicatorAlertRunnable and
 * StopAndCancelAlertRunnable, which only stop the indicators.
 */
final class StartPageAlertRunnable implements Runnable {
    final MainWebviewActivity activity;
    private final String message;
    private final String title;

    StartPageAlertRunnable(MainWebviewActivity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void run() {
        // Building and showing the dialog touches views, so run must execute on the UI thread of a
        // live activity.
        new AlertDialog.Builder(this.activity).setTitle(this.title).setMessage(this.message).setPositiveButton("OK", new StartPageOkListener(this)).show();
    }
}
