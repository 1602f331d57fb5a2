/*
 * Holds the creating AddCoinDialogRunnable rather than the activity, and reaches the activity
 * through that runnable's package-visible field when No is clicked.
 */
package jp.ne.d2c.next.activity;

import android.content.DialogInterface;

/**
 * No-button handler of the add-coin dialog: it only stops the activity's indicators and sends
 * nothing.
 */
final class AddCoinNoListener implements DialogInterface.OnClickListener {
    final AddCoinDialogRunnable addCoinDialog;

    AddCoinNoListener(AddCoinDialogRunnable addCoinDialog) {
        this.addCoinDialog = addCoinDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.addCoinDialog.activity.stopAllIndicator();
    }
}
