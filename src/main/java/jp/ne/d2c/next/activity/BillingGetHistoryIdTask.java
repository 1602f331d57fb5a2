/*
 * Obtains a purchase history id from the server and decides what happens next. The constructor
 * takes the purchase fields and an old history id, and doInBackground starts the indicators and
 * posts to the history id endpoint. onPostExecute parses the "<status>,<historyId>" reply, stores
 * the id as the activity's current history id and saves the pending price and cvid against it. If
 * the old history id is "0", the existing purchase goes to BillingAddCoinTask with the new id.
 * Otherwise a placeholder accounting row is written and the billing request is started.
 */
package jp.ne.d2c.next.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import jp.co.cymemex.android.libs.AccessUtils;
import jp.co.cymemex.android.libs.AccountingDbHelper;
import jp.ne.d2c.next.AppSettings;
import jp.ne.d2c.next.NetUtil;
import jp.ne.d2c.next.R;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

final class BillingGetHistoryIdTask extends AsyncTask {
    final MainWebviewActivity activity;
    private String logTag = "# BillingGetHistoryIdTask.";
    private String productId = "";
    private String purchaseTime = "";
    private String orderId = "";
    private String oldHistoryId = "";
    private String jsonData = "";
    private String signature = "";

    /**
     * An oldHistoryId of "0" selects the path that reports an existing purchase; any other value
     * leads to a new purchase request.
     */
    public BillingGetHistoryIdTask(MainWebviewActivity activity, String productId, String purchaseTime, String orderId, String oldHistoryId, String jsonData, String signature) {
        this.activity = activity;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.orderId = orderId;
        this.oldHistoryId = oldHistoryId;
        this.jsonData = jsonData;
        this.signature = signature;
        new StringBuilder(String.valueOf(this.logTag)).append("onPostExecute");
        new StringBuilder("mConnectProductId=").append(this.productId);
        new StringBuilder(String.valueOf(this.logTag)).append("onPostExecute");
        new StringBuilder("mConnectPurchaseTime=").append(this.purchaseTime);
        new StringBuilder(String.valueOf(this.logTag)).append("onPostExecute");
        new StringBuilder("mConnectOrderId=").append(this.orderId);
        new StringBuilder(String.valueOf(this.logTag)).append("onPostExecute");
        new StringBuilder("mConnectOldHistoryId=").append(this.oldHistoryId);
        new StringBuilder(String.valueOf(this.logTag)).append("onPostExecute");
        new StringBuilder("mConnectJsonData=").append(this.jsonData);
        new StringBuilder(String.valueOf(this.logTag)).append("onPostExecute");
        new StringBuilder("mConnectSignature=").append(this.signature);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        this.activity.startAllIndicator();
        List<BasicNameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("da", "fromandroid"));
        pairs.add(new BasicNameValuePair("ugd", AppSettings.getUserGroup()));
        DefaultHttpClient httpClient = new DefaultHttpClient();
        AccessUtils.configureParams(httpClient, AppSettings.getUserAgent());
        // Only the fixed fields and the user group are sent; the purchase values are used later in
        // onPostExecute, not in this request.
        return NetUtil.postRequest(pairs, NetUtil.getResourceMessage(this.activity.appContext, R.string.url_historyid));
    }

    @Override
    protected final void onPostExecute(Object result) {
        new StringBuilder("BillingGetHistoryIdTask doInBackground onPostExecute result = ").append(result);
        // ERR001 skips parsing, stops the indicators and falls through to the history id error
        // dialog at the end.
        if (!"ERR001".equals(result)) {
            // The response is "<status>,<historyId>"
            String[] key = result.toString().split(",");
            // A reply with fewer than two comma-separated parts returns with no dialog and without
            // stopping the indicators. For "0,12345" the status is "0" and the current history id
            // becomes "12345"; the id is set before the status is checked, so every well-formed
            // reply changes it.
            if (key.length >= 2 && key[0] != null && key[1] != null) {
                String status = key[0];
                this.activity.currentCvid = key[1];
                if ("0".equals(status)) {
                    new StringBuilder("historyId = ").append(this.activity.currentCvid);
                    // "0" means no id. Price and cvid are stored only against a real id,
                    // then reset to 0 and -1.
                    if (!"0".equals(this.activity.currentCvid)) {
                        this.activity.savePrice(this.activity.currentCvid, this.activity.pendingPrice);
                        this.activity.pendingPrice = 0;
                    }
                    if (!"0".equals(this.activity.currentCvid)) {
                        this.activity.saveCvid(this.activity.currentCvid, this.activity.pendingCvid);
                        this.activity.pendingCvid = -1;
                    }
                    // Existing local rows for this product get the new history id, then the
                    // purchase is reported with it; the return skips the purchase request and the
                    // error dialog.
                    if ("0".equals(this.oldHistoryId)) {
                        SQLiteDatabase db = new AccountingDbHelper(this.activity).getWritableDatabase();
                        AccountingDbHelper.updateHistoryIdByProductId(db, this.activity.currentCvid, this.productId);
                        if (db != null && db.isOpen()) {
                            db.close();
                        }
                        new BillingAddCoinTask(this.activity, this.activity.currentCvid, this.productId, this.purchaseTime, this.orderId, this.jsonData, this.signature, (byte) 0).execute();
                        return;
                    }
                    SQLiteDatabase db2 = new AccountingDbHelper(this.activity).getWritableDatabase();
                    // Placeholder row holding only the history id; BillingAddCoinTask later fills
                    // it in by that id on "ERR001" or deletes it on "0".
                    AccountingDbHelper.insertAccounting(db2, this.activity.currentCvid, "", "", "", "", "");
                    if (db2 != null && db2.isOpen()) {
                        db2.close();
                    }
                    if (this.activity.checkBillingSupported()) {
                        // If requestPurchase returns false, the indicators stop and the
                        // not-supported dialog appears; on true the indicators keep running.
                        if (!this.activity.requestPurchase(this.productId, this.activity.getString(R.string.show_goto_billing_dialog_purchase_message))) {
                            this.activity.stopAllIndicator();
                            this.activity.showDialog(MainWebviewActivity.DIALOG_BILLING_NOT_SUPPORTED_ID);
                        }
                    } else {
                        this.activity.stopAllIndicator();
                        this.activity.dialogShow(this.activity.getString(R.string.notice), "お使いのマーケットアプリはアプリ内課金をサポートしておりません。");
                    }
                    return;
                } else if ("1".equals(status)) {
                    this.activity.stopAllIndicator();
                } else {
                    this.activity.stopAllIndicator();
                    return;
                }
            } else {
                return;
            }
        } else {
            this.activity.stopAllIndicator();
        }
        this.activity.dialogShow(this.activity.getString(R.string.notice), this.activity.getString(R.string.dialog_history_id_error_message));
    }
}
