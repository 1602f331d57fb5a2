package jp.ne.d2c.next.activity;

import android.content.DialogInterface;

final class ResultOkListener implements android.content.DialogInterface.OnClickListener {

    ResultOkListener(ResultOkAlertRunnable alert) {
        this.alert = alert;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        alert.activity.setResult(-1);
        alert.activity.stopAllIndicator();
    }

    final ResultOkAlertRunnable alert;
}
