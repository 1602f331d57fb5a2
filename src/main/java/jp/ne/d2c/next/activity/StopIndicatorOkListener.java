package jp.ne.d2c.next.activity;

import android.content.DialogInterface;

/**
 * OK handler of the MainWebviewActivity$7 alert; it only stops the activity's indicators.
 */
final class MainWebviewActivity$7$1 implements DialogInterface.OnClickListener {
    final MainWebviewActivity$7 owner;

    MainWebviewActivity$7$1(MainWebviewActivity$7 owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.owner.activity.stopAllIndicator();
    }
}
