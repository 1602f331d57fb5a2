/*
 * Picks one of two background tasks when Yes is clicked and starts it with execute. It then lets
 * the task run without keeping any reference to it. All purchase fields travel on unchanged from
 * the dialog runnable.
 */
package jp.ne.d2c.next.activity;

import android.content.DialogInterface;

/**
 * Yes-button handler of the add-coin dialog; it carries the purchase fields unchanged into the
 * task it starts.
 */
final class AddCoinYesListener implements DialogInterface.OnClickListener {
    /**
     * Kept only to reach the activity that both tasks are built with.
     */
    final AddCoinDialogRunnable addCoinDialog;
    private final String purchaseTime;
    private final String orderId;
    private final String jsonData;
    private final String signature;
    private final String historyId;
    private final String productId;

    AddCoinYesListener(AddCoinDialogRunnable addCoinDialog, String historyId, String productId, String purchaseTime, String orderId, String jsonData, String signature) {
        this.addCoinDialog = addCoinDialog;
        this.historyId = historyId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.orderId = orderId;
        this.jsonData = jsonData;
        this.signature = signature;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A history id of "0" means none has been issued yet, so one is fetched first; that task
        // then starts BillingAddCoinTask itself.
        if ("0".equals(this.historyId)) {
            // Argument order differs from BillingAddCoinTask: here historyId comes after orderId,
            // while BillingAddCoinTask takes it right after the activity, so keep the orders
            // straight when editing either call.
            new BillingGetHistoryIdTask(this.addCoinDialog.activity, this.productId, this.purchaseTime, this.orderId, this.historyId, this.jsonData, this.signature).execute();
        } else {
            new BillingAddCoinTask(this.addCoinDialog.activity, this.historyId, this.productId, this.purchaseTime, this.orderId, this.jsonData, this.signature, (byte) 0).execute();
        }
    }
}
