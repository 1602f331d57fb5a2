/*
 * Button listener that stops all indicators of the activity held by its alert; the dialog then
 * closes on its own.
 */
package jp.ne.d2c.next.activity;

import android.content.DialogInterface;

/**
 * OK handler of the StopIndicatorAlertRunnable alert; it only stops the activity's indicators.
 */
final class StopIndicatorOkListener implements DialogInterface.OnClickListener {
    final StopIndicatorAlertRunnable alert;

    StopIndicatorOkListener(StopIndicatorAlertRunnable alert) {
        this.alert = alert;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.alert.activity.stopAllIndicator();
    }
}
