/*
 * Shows an alert whose OK listener gets this runnable rather than the activity. run builds and
 * shows the dialog, so it must be posted to the UI thread.
 */
package jp.ne.d2c.next.activity;

import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Runnable that shows a title and message alert with a single OK button, whose click goes to
 * ResultOkListener.
 */
final class ResultOkAlertRunnable implements Runnable {
    /**
     * Package-visible, since the OK listener receives this runnable rather than the activity
     * itself.
     */
    final MainWebviewActivity activity;
    private final String title;
    private final String message;

    ResultOkAlertRunnable(MainWebviewActivity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void run() {
        new Dialog(this.activity);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
        dialog.setTitle(this.title);
        dialog.setMessage(this.message);
        dialog.setPositiveButton("OK", new ResultOkListener(this));
        dialog.create().show();
    }
}
