package jp.ne.d2c.next.activity;

import android.content.DialogInterface;

final class ResultOkListener implements android.content.DialogInterface.OnClickListener {

    ResultOkListener(ResultOkAlertRunnable main) {
        host = main;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        host.activity.setResult(-1);
        host.activity.stopAllIndicator();
    }

    final ResultOkAlertRunnable host;
}
