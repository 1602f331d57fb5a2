/*
 * Reports a completed in-app purchase to the server and acts on the reply code. doInBackground
 * posts the purchase details for one history id, and onPostExecute reads the reply. A reply of "0"
 * finishes the purchase: conversion tracking, removal of the local accounting row and a reload of
 * the sign-up page. A reply of "1" starts a BillingCancelTask for the same history id, and
 * "ERR001" keeps the purchase in the local accounting database. Both error codes also show the
 * purchase error dialog, and the activity's indicators are stopped whatever the reply.
 */
package jp.ne.d2c.next.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.camp.tracking.CampCvTracking;
import jp.co.cymemex.android.libs.AccessUtils;
import jp.co.cymemex.android.libs.AccountingDbHelper;
import jp.ne.d2c.next.AppSettings;
import jp.ne.d2c.next.NetUtil;
import jp.ne.d2c.next.R;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

final class BillingAddCoinTask extends AsyncTask {
    final MainWebviewActivity activity;
    private String logTag = "# BillingAddCoinTask.";
    /**
     * Purchase values sent to the server and reused for the local accounting row; the empty-string
     * defaults are always overwritten by the constructor.
     */
    private String historyId = "";
    private String productId = "";
    private String purchaseTime = "";
    private String orderId = "";
    private String jsonData = "";
    private String signature = "";

    private BillingAddCoinTask(MainWebviewActivity activity, String historyId, String productId, String purchaseTime, String orderId, String jsonData, String signature) {
        this.activity = activity;
        this.historyId = historyId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.orderId = orderId;
        this.jsonData = jsonData;
        this.signature = signature;
    }

    /**
     * Package-visible constructor used by BillingGetHistoryIdTask; it passes every argument except
     * the trailing byte on to the private constructor.
     */
    BillingAddCoinTask(MainWebviewActivity activity, String historyId, String productId, String purchaseTime, String orderId, String jsonData, String signature, byte b) {
        this(activity, historyId, productId, purchaseTime, orderId, jsonData, signature);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        new StringBuilder(String.valueOf(this.logTag)).append("onPostExecute");
        new StringBuilder("mAddHistoryId=").append(this.historyId);
        new StringBuilder(String.valueOf(this.logTag)).append("onPostExecute");
        new StringBuilder("mAddProductId=").append(this.productId);
        new StringBuilder(String.valueOf(this.logTag)).append("onPostExecute");
        new StringBuilder("mAddPurchaseTime=").append(this.purchaseTime);
        new StringBuilder(String.valueOf(this.logTag)).append("onPostExecute");
        new StringBuilder("mAddOrderId=").append(this.orderId);
        new StringBuilder(String.valueOf(this.logTag)).append("onPostExecute");
        new StringBuilder("mAddJsonData=").append(this.jsonData);
        new StringBuilder(String.valueOf(this.logTag)).append("onPostExecute");
        new StringBuilder("mAddSignature=").append(this.signature);
        // Form fields of the report: purchaseState is always sent as "0", the signature goes under
        // "rinfo", and the user group comes from AppSettings.
        List<BasicNameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("da", "fromandroid"));
        pairs.add(new BasicNameValuePair("ugd", AppSettings.getUserGroup()));
        pairs.add(new BasicNameValuePair("productId", this.productId));
        pairs.add(new BasicNameValuePair("orderId", this.orderId));
        pairs.add(new BasicNameValuePair("purchaseTime", this.purchaseTime));
        pairs.add(new BasicNameValuePair("purchaseState", "0"));
        pairs.add(new BasicNameValuePair("historyId", this.historyId));
        pairs.add(new BasicNameValuePair("json", this.jsonData));
        pairs.add(new BasicNameValuePair("rinfo", this.signature));
        DefaultHttpClient httpClient = new DefaultHttpClient();
        AccessUtils.configureParams(httpClient, AppSettings.getUserAgent());
        // The reply string from the url_connection endpoint becomes the result that onPostExecute
        // receives on the UI thread.
        return NetUtil.postRequest(pairs, NetUtil.getResourceMessage(this.activity.appContext, R.string.url_connection));
    }

    @Override
    protected final void onPostExecute(Object result) {
        new StringBuilder(String.valueOf(this.logTag)).append("onPostExecute");
        new StringBuilder("BillingAddCoinTask result = ").append(result);
        // This first chain handles the background side effects of a failure, and the chain further
        // down handles what the user sees, so for "1" the cancel request starts before the error
        // dialog opens.
        if ("1".equals(result)) {
            new BillingCancelTask(this.activity, this.historyId).execute();
        } else if ("ERR001".equals(result)) {
            SQLiteDatabase db = new AccountingDbHelper(this.activity).getWritableDatabase();
            // updateAccountingDetails returns the number of rows changed; 0 means no row exists
            // for this history id, so the purchase is inserted as a new row with history id "0"
            // instead of being dropped.
            if (AccountingDbHelper.updateAccountingDetails(db, this.historyId, this.productId, this.purchaseTime, this.orderId, this.jsonData, this.signature) == 0) {
                AccountingDbHelper.insertAccounting(db, "0", this.productId, this.purchaseTime, this.orderId, this.jsonData, this.signature);
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        if ("0".equals(result)) {
            new StringBuilder(String.valueOf(this.logTag)).append("AddCoin onPostExecute");
            // A negative cvid means none was saved for this history id, so no conversion is sent;
            // a sent conversion's cvid is deleted so it is not reported again.
            int cvid = this.activity.getCvid(this.historyId);
            if (cvid >= 0) {
                CampCvTracking.sendConversion(this.activity, cvid);
                this.activity.deleteCvid(this.historyId);
            }
            SQLiteDatabase db2 = new AccountingDbHelper(this.activity).getWritableDatabase();
            AccountingDbHelper.deleteByHistoryId(db2, this.historyId);
            if (db2 != null && db2.isOpen()) {
                db2.close();
            }
            // The price is read before deletePrice removes it for this history id, and is passed
            // along with the product id and the currency code "JPY".
            int price = this.activity.getPrice(this.historyId);
            it.partytrack.sdk.a.j purchaseEvent = new it.partytrack.sdk.a.j(this.productId, price, "JPY");
            new it.partytrack.sdk.a.k(purchaseEvent).start();
            this.activity.deletePrice(this.historyId);
            // Resets the current history id to "0" once the purchase is settled, then loads the
            // sign-up update page through linkClick with GET.
            this.activity.currentCvid = "0";
            this.activity.linkClick(NetUtil.getResourceMessage(this.activity.appContext, R.string.sign_up_update_url), "GET", null);
        } else if ("1".equals(result)) {
            new StringBuilder(String.valueOf(this.logTag)).append("AddCoin onPostExecute");
            this.activity.indicatorView.setVisibility(View.GONE);
            this.activity.dialogShow(this.activity.getString(R.string.notice), this.activity.getString(R.string.dialog_purchase_error_message));
        } else if ("ERR001".equals(result)) {
            new StringBuilder(String.valueOf(this.logTag)).append("AddCoin onPostExecute");
            this.activity.indicatorView.setVisibility(View.GONE);
            this.activity.dialogShow(this.activity.getString(R.string.notice), this.activity.getString(R.string.dialog_purchase_error_message));
        }
        // Runs for every reply, including null or unknown codes that match none of the branches
        // above.
        this.activity.stopAllIndicator();
    }
}
