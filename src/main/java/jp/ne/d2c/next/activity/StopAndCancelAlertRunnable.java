/*
 * Shows an alert with the given title and message on the activity, whose single OK button is wired
 * to StopAndCancelOkListener; that listener reaches the activity through this runnable's field.
 */
package jp.ne.d2c.next.activity;

import android.app.AlertDialog;

/**
 * Same alert as StopIndicatorAlertRunnable; here the OK handler also cancels the dialog after
 * stopping the indicators.
 */
final class StopAndCancelAlertRunnable implements Runnable {
    final MainWebviewActivity activity;
    private final String message;
    private final String title;

    StopAndCancelAlertRunnable(MainWebviewActivity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void run() {
        // Must execute on the UI thread, since it creates and shows a dialog.
        new AlertDialog.Builder(this.activity).setTitle(this.title).setMessage(this.message).setPositiveButton("OK", new StopAndCancelOkListener(this)).show();
    }
}
