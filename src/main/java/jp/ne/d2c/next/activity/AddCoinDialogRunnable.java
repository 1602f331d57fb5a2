/*
 * Carries one completed purchase's fields into a Yes/No dialog. run builds and shows the dialog,
 * so it must be posted to the UI thread. The six strings are copied unchanged into
 * AddCoinYesListener, which chooses the task to start. The No path goes through AddCoinNoListener,
 * which reaches this object's activity field.
 */
package jp.ne.d2c.next.activity;

import android.app.AlertDialog;

import jp.ne.d2c.next.R;

/**
 * Asks whether to add coins for a completed purchase. Yes passes all six purchase fields to
 * AddCoinYesListener; No only stops the indicators.
 */
final class AddCoinDialogRunnable implements Runnable {
    /**
     * Package-visible because both button listeners reach the activity through this runnable
     * rather than holding it themselves.
     */
    final MainWebviewActivity activity;
    private final String purchaseTime;
    private final String orderId;
    private final String jsonData;
    private final String signature;
    private final String historyId;
    private final String productId;

    AddCoinDialogRunnable(MainWebviewActivity activity, String historyId, String productId, String purchaseTime, String orderId, String jsonData, String signature) {
        this.activity = activity;
        this.historyId = historyId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.orderId = orderId;
        this.jsonData = jsonData;
        this.signature = signature;
    }

    @Override
    public final void run() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.activity);
        dialog.setMessage(this.activity.getString(R.string.show_add_coin_dialog_message));
        // historyId is passed through as given; AddCoinYesListener uses the value "0" to decide
        // whether a history id must be fetched before coins are added.
        dialog.setPositiveButton(this.activity.getString(R.string.show_add_coin_dialog_button_yes), new AddCoinYesListener(this, this.historyId, this.productId, this.purchaseTime, this.orderId, this.jsonData, this.signature));
        dialog.setNegativeButton(this.activity.getString(R.string.show_add_coin_dialog_button_no), new AddCoinNoListener(this));
        // No cancel listener is set, so closing the dialog with Back runs neither button handler.
        dialog.show();
    }
}
