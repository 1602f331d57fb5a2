/*
 * Button handler for the ResultOkAlertRunnable dialog: on OK it sets the activity's result to
 * RESULT_OK, then stops all of its indicators.
 */
package jp.ne.d2c.next.activity;

import android.app.Activity;
import android.content.DialogInterface;

final class ResultOkListener implements DialogInterface.OnClickListener {

    ResultOkListener(ResultOkAlertRunnable alert) {
        this.alert = alert;
    }

    public final void onClick(DialogInterface dialog, int which) {
        alert.activity.setResult(Activity.RESULT_OK);
        alert.activity.stopAllIndicator();
    }

    final ResultOkAlertRunnable alert;
}
