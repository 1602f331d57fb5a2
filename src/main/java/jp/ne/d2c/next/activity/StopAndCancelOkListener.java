/*
 * OK handler of the StopAndCancelAlertRunnable alert, reaching the activity through that
 * runnable's field.
 */
package jp.ne.d2c.next.activity;

import android.content.DialogInterface;

/**
 * Stops the indicators first, then cancels the dialog explicitly.
 */
final class StopAndCancelOkListener implements DialogInterface.OnClickListener {
    final StopAndCancelAlertRunnable alert;

    StopAndCancelOkListener(StopAndCancelAlertRunnable alert) {
        this.alert = alert;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.alert.activity.stopAllIndicator();
        // cancel also invokes the dialog's cancel listener, if one is set, before it dismisses the
        // dialog.
        dialog.cancel();
    }
}
