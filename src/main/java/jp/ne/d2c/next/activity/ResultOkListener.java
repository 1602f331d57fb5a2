package jp.ne.d2c.next.activity;

import android.content.DialogInterface;

final class MainWebviewActivity$5$1 implements android.content.DialogInterface.OnClickListener {

    MainWebviewActivity$5$1(MainWebviewActivity$5 main) {
        host = main;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        host.activity.setResult(-1);
        host.activity.stopAllIndicator();
    }

    final MainWebviewActivity$5 host;
}
