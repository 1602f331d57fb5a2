/*
 * Shows an alert with the given title and message on the activity; its single OK button is wired
 * to StopIndicatorOkListener, which reaches the activity through this runnable.
 */
package jp.ne.d2c.next.activity;

import android.app.AlertDialog;

/**
 * A Runnable, so it can be posted to the UI thread. It shows an alert whose OK button stops all
 * indicators.
 */
final class StopIndicatorAlertRunnable implements Runnable {
    final MainWebviewActivity activity;
    private final String message;
    private final String title;

    StopIndicatorAlertRunnable(MainWebviewActivity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void run() {
        // Runs on the UI thread; the positive button dismisses the dialog after the listener
        // returns.
        new AlertDialog.Builder(this.activity).setTitle(this.title).setMessage(this.message).setPositiveButton("OK", new StopIndicatorOkListener(this)).show();
    }
}
