package jp.ne.d2c.next.activity;

import android.content.DialogInterface;

/**
 * Stops the indicators first, then cancels the dialog explicitly.
 */
final class MainWebviewActivity$9$1 implements DialogInterface.OnClickListener {
    final MainWebviewActivity$9 owner;

    MainWebviewActivity$9$1(MainWebviewActivity$9 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.activity.stopAllIndicator();
        dialog.cancel();
    }
}
