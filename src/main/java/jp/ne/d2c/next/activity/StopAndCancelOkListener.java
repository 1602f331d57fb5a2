package jp.ne.d2c.next.activity;

import android.content.DialogInterface;

/**
 * Stops the indicators first, then cancels the dialog explicitly.
 */
final class StopAndCancelOkListener implements DialogInterface.OnClickListener {
    final StopAndCancelAlertRunnable owner;

    StopAndCancelOkListener(StopAndCancelAlertRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.activity.stopAllIndicator();
        dialog.cancel();
    }
}
