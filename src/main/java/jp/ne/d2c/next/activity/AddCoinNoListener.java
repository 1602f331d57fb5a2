package jp.ne.d2c.next.activity;

import android.content.DialogInterface;

/**
 * No-button handler of the add-coin dialog: it only stops the activity's indicators and sends
 * nothing.
 */
final class MainWebviewActivity$6$2 implements DialogInterface.OnClickListener {
    final MainWebviewActivity$6 owner;

    MainWebviewActivity$6$2(MainWebviewActivity$6 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.activity.stopAllIndicator();
    }
}
