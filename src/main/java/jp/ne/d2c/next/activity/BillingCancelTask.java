/*
 * Asks the server to cancel one purchase history id. When the server answers "0", the task deletes
 * that id's row from the local accounting database and resets the activity's current history id to
 * "0". Replies "1", "ERR001" or any other value leave the local row in place, and the indicators
 * are stopped in every case. BillingAddCoinTask starts this task when the server answers a
 * purchase report with "1".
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

final class BillingCancelTask extends AsyncTask {
    final MainWebviewActivity activity;
    private String logTag = "# BillingCancelTask.";
    private String historyId = "";

    BillingCancelTask(MainWebviewActivity activity, String historyId) {
        this.activity = activity;
        this.historyId = historyId;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        new StringBuilder(String.valueOf(this.logTag)).append("onPostExecute");
        new StringBuilder("mCancelHistoryId=").append(this.historyId);
        List<BasicNameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("da", "fromandroid"));
        pairs.add(new BasicNameValuePair("ugd", AppSettings.getUserGroup()));
        DefaultHttpClient httpClient = new DefaultHttpClient();
        AccessUtils.configureParams(httpClient, AppSettings.getUserAgent());
        // The history id goes into the URL query string rather than the form fields; for id 12345
        // the request targets the url_cancel_android address followed by ?historyId=12345.
        return NetUtil.postRequest(pairs, NetUtil.getResourceMessage(this.activity.appContext, R.string.url_cancel_android) + "?historyId=" + this.historyId);
    }

    @Override
    protected final void onPostExecute(Object result) {
        new StringBuilder(String.valueOf(this.logTag)).append("BillingCancelTask onPostExecute");
        new StringBuilder("result = ").append(result);
        // Only a confirmed cancel removes the local row, so after a failed cancel the purchase
        // data stays on the device.
        if ("0".equals(result)) {
            SQLiteDatabase db = new AccountingDbHelper(this.activity).getWritableDatabase();
            AccountingDbHelper.deleteByHistoryId(db, this.historyId);
            if (db != null && db.isOpen()) {
                db.close();
            }
            this.activity.currentCvid = "0";
            new StringBuilder(String.valueOf(this.logTag)).append("CancelAndroid onPostExecute()");
        } else if ("1".equals(result)) {
            new StringBuilder(String.valueOf(this.logTag)).append("CancelAndroid onPostExecute()");
        } else if ("ERR001".equals(result)) {
            new StringBuilder(String.valueOf(this.logTag)).append("CancelAndroid onPostExecute()");
        }
        this.activity.stopAllIndicator();
    }
}
