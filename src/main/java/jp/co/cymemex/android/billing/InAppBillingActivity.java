/*
 * Wraps the synchronous MarketBillingService calls in an asynchronous callback API. Each public
 * request method calls the service at once. It then posts a Runnable to billingHandler, so a
 * subclass gets the result through the abstract on... methods on a later pass of the message loop,
 * not inside the request call itself. onCreate checks support once and reports it the same way.
 * requestPurchase turns the service's String array into a response code and, on success, exactly
 * one PURCHASED state change. restoreTransactions only reports whether its request was sent.
 */
package jp.co.cymemex.android.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.android.vending.billing.MarketBillingService;

import jp.co.cymemex.android.libs.R;

/**
 * Activity that talks to the store's in-app billing service. The store's answers arrive on the
 * main thread through the abstract callbacks.
 */
public abstract class InAppBillingActivity extends Activity {

    /** ID of the "billing not supported" dialog */
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * activity, normally the main thread; every callback goes through it, so none runs
     * re-entrantly inside the method that made the request.
     */
    private final Handler billingHandler = new Handler();

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity,
            long purchaseTime, String developerPayload, String orderId, String jsonData, String signature);

    public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check itself runs synchronously here; only the report is deferred, so a subclass's
        // own onCreate has finished before onBillingSupported fires.
        final boolean supported = checkBillingSupported();
        billingHandler.post(new Runnable() {
            @Override
            public void run() {
                onBillingSupported(supported);
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only this id is built here; other ids go to the platform default, which returns null for
        // ids it does not know.
        if (id == DIALOG_BILLING_NOT_SUPPORTED_ID) {
            return new AlertDialog.Builder(this).setTitle(R.string.billing_not_supported_title)
                    .setMessage(R.string.billing_not_supported_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
        return super.onCreateDialog(id);
    }

    /**
     * @return true when the store supports in-app billing
     */
    public boolean checkBillingSupported() {
        return MarketBillingService.checkBillingSupported(getPackageName());
    }

    /**
     * Asks the store to sell the product; the answer comes through onRequestPurchaseResponse and,
     * when paid, onPurchaseStateChange.
     *
     * @param productId the product
     * @param message the text shown while going to the store
     * @return false when the request could not be sent
     */
    public boolean requestPurchase(final String productId, String message) {
        // The payload comes from a string resource, so every request from this app carries the
        // same payload text.
        final RequestPurchase request = new RequestPurchase(productId, getString(R.string.DEVELOPER_PAYLOAD));
        final String[] purchase = MarketBillingService.requestPurchase(getPackageName(), productId,
                request.developerPayload);
        // A null array means the request never went out and no callback will come; an empty array
        // is still posted and reported as a user cancel.
        if (purchase == null) {
            return false;
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        billingHandler.post(new Runnable() {
            @Override
            public void run() {
                // Array layout read below: [0] order id, [1] purchase time as a decimal long, [2]
                // JSON data, [3] signature; quantity is always reported as 1.
                if (purchase.length == 0) {
                    onRequestPurchaseResponse(request, ResponseCode.RESULT_USER_CANCELED);
                    return;
                }
                onRequestPurchaseResponse(request, ResponseCode.RESULT_OK);
                onPurchaseStateChange(PurchaseState.PURCHASED, productId, 1, Long.parseLong(purchase[1]),
                        request.developerPayload, purchase[0], purchase[2], purchase[3]);
            }
        });
        return true;
    }

    /**
     * Asks the store to send this account's purchases again.
     */
    public void restoreTransactions() {
        final RestoreTransactions request = new RestoreTransactions();
        // The boolean only says whether the request was sent; it maps to RESULT_OK or
        // RESULT_ERROR, and this method itself never produces purchase-state callbacks.
        final boolean sent = MarketBillingService.restoreTransactions(getPackageName());
        billingHandler.post(new Runnable() {
            @Override
            public void run() {
                onRestoreTransactionsResponse(request, sent ? ResponseCode.RESULT_OK : ResponseCode.RESULT_ERROR);
            }
        });
    }

    /**
     * Restores the purchases once, until onRestoreTransactionsResponse marks db_initialized.
     */
    public void restoreDatabase() {
        // Reads the activity's own preferences file; while db_initialized is missing or false,
        // every call asks the store again.
        if (!getPreferences(MODE_PRIVATE).getBoolean("db_initialized", false)) {
            restoreTransactions();
        }
    }
}
