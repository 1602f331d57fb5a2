/*
 * Tests in-app purchase end to end: the app, GameServer's /billing paths, MarketBillingService and
 * the accounting_m table in SQLite. A buy asks the server for a history id, stores a placeholder
 * row with the price and cvid, and then asks the store. The store's reply leads to
 * /billing/addcoin, and a refused or unpaid purchase leads to /billing/cancel. GameServer.answers
 * chooses each server reply. The rows, insert and billing helpers read and seed the table and the
 * server log, so each test can check what was kept and what was sent.
 */
package jp.ne.d2c.next.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;

import com.android.vending.billing.MarketBillingService;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import camp.ConversionRecorder;
import gameserver.GameServer;
import jp.co.cymemex.android.billing.PurchaseState;
import jp.co.cymemex.android.libs.AccountingDbHelper;
import jp.co.cymemex.android.libs.AccountingEntry;
import jp.ne.d2c.next.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** In-app purchase from the app's start: buy, unpaid, paid, resend and restore. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * The price 100 and cvid 5 given here come back as the stored price and cvid, in the
     * conversion URL and in the tracking line.
     */
    static final String BUY = "proc://purchase?id=coin100&price=100&cvid=5";
    /**
     * Only state changes that carry this developer payload are acted on.
     */
    static final String PAYLOAD = "next-purchase";

    @Before
    public void setUp() {
        // As the platform does for an app whose targetSdkVersion is below 13: AsyncTasks run side
        // by side, so InAppNotifyTask's 62 s wait holds up no other task.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // These logs are static and would otherwise carry over requests from earlier tests.
        GameServer.requests.clear();
        MarketBillingService.requests.clear();
        it.partytrack.sdk.a.d.sent.clear();
    }

    /** accounting_m rows as "historyId,productId,orderId,resFlg". */
    static String rows() {
        AccountingDbHelper helper = new AccountingDbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getReadableDatabase();
        List<String> rows = new ArrayList<String>();
        List entries = helper.loadAll(db);
        db.close();
        // loadAll may return null. In that case the still-empty rows list is looped over instead,
        // and the result is "[]".
        for (Object o : entries == null ? rows : entries) {
            AccountingEntry e = (AccountingEntry) o;
            rows.add(e.getHistoryId() + "," + e.getProductId() + "," + e.getOrderId() + "," + e.getResFlg());
        }
        return rows.toString();
    }

    /** Stores a purchase row; an empty order id stores a row with only the history id. */
    static void insert(String historyId, String orderId, String resFlg) {
        SQLiteDatabase db = new AccountingDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // An empty order id stands for a bare placeholder, like the one a buy stores before the
        // store replies. resFlg is set by a second update after the insert.
        boolean full = !orderId.isEmpty();
        AccountingDbHelper.insertAccounting(db, historyId, full ? "coin100" : "", full ? "2026-01-01 00:00:00" : "",
                orderId, full ? "{}" : "", full ? "sig" : "");
        AccountingDbHelper.updateResFlg(db, historyId, resFlg);
        db.close();
    }

    /** What the game server received on /billing, as "path?query body". */
    static List<String> billing() {
        List<String> out = new ArrayList<String>();
        // Requests are appended from the server's thread, so the log is read under its own lock.
        // substring(5) drops "POST ", leaving "/billing/…".
        synchronized (GameServer.requests) {
            for (String r : GameServer.requests) {
                if (r.startsWith("POST /billing/")) {
                    out.add(r.substring(5));
                }
            }
        }
        return out;
    }

    static boolean served(String path) {
        // This is a prefix match, so "/billing/cancel" also matches "/billing/cancel?historyId=42
        // da=…".
        return billing().stream().anyMatch(r -> r.startsWith(path));
    }

    static void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    }

    static String text(AppDriver app, int id) {
        return app.activity.getString(id);
    }

    @Test
    public void buyFetchesHistoryIdStoresPriceCvidAndPlaceholderThenAsksStore() throws Exception {
        AppDriver app = AppDriver.launch();
        // "0,41" gives history id 41. The cancel answer "1" is a refusal.
        GameServer.answers.put("/billing/historyid", "0,41");
        GameServer.answers.put("/billing/cancel", "1");
        app.tap(BUY);
        app.idleUntil(() -> served("/billing/cancel"), 5000);
        app.settle();
        // The restore comes from launch. The purchase request is made only after the history id
        // arrives.
        assertEquals("[restore jp.ne.d2c.next, purchase jp.ne.d2c.next coin100]", MarketBillingService.requests.toString());
        assertEquals(100, app.activity.getPrice("41"));
        assertEquals(5, app.activity.getCvid("41"));
        // the server refused the cancel, so the placeholder row and the pending id stay
        assertEquals("[41,,,0]", rows());
        assertEquals("41", app.activity.currentCvid);
    }

    @Test
    public void unpaidPurchaseIsCancelledOnServerAndRowDeleted() throws Exception {
        AppDriver app = AppDriver.launch();
        GameServer.answers.put("/billing/historyid", "0,42");
        app.tap(BUY);
        // With no cancel answer set, the cancel is accepted. The placeholder row is deleted,
        // currentCvid goes back to "0", the page stays /title and no dialog is shown.
        app.idleUntil(() -> served("/billing/cancel"), 5000);
        app.settle();
        assertEquals("[/billing/historyid da=fromandroid&ugd=" + jp.ne.d2c.next.AppSettings.getUserGroup()
                + ", /billing/cancel?historyId=42 da=fromandroid&ugd=" + jp.ne.d2c.next.AppSettings.getUserGroup()
                + "]", billing().toString());
        assertEquals("[]", rows());
        assertEquals("0", app.activity.currentCvid);
        assertEquals(AppDriver.BASE + "/title", app.pageUrl());
        assertNull(AppDriver.dialog());
    }

    @Test
    public void unsupportedBillingAndRefusedOrFailedHistoryIdShowDialogsAndAskNoStore() throws Exception {
        // This static switch is read at launch, and the finally block below resets it so later
        // tests get working billing.
        MarketBillingService.supported = false;
        try {
            AppDriver app = AppDriver.launch();
            String unsupported = text(app, R.string.notice) + ": " + text(app, R.string.billing_not_supported_message);
            assertEquals(unsupported, AppDriver.dialog());
            // "1,0" and "ERR001" both give the history id error. "0,49" is accepted, so its
            // placeholder row is stored, but the unsupported notice is shown again. In neither
            // case does the store get a request, not even a restore.
            for (String answer : new String[] {"1,0", "ERR001", "0,49"}) {
                ShadowAlertDialog.reset();
                GameServer.answers.put("/billing/historyid", answer);
                app.tap(BUY);
                assertTrue(app.idleUntil(() -> AppDriver.dialog() != null, 5000));
                assertEquals(answer.equals("0,49") ? unsupported : text(app, R.string.notice) + ": "
                        + text(app, R.string.dialog_history_id_error_message), AppDriver.dialog());
            }
            assertEquals("[]", MarketBillingService.requests.toString());
            assertEquals("[49,,,0]", rows());
        } finally {
            MarketBillingService.supported = true;
        }
    }

    @Test
    public void paidPurchaseIsCreditedTrackedAndShowsUpdatePage() throws Exception {
        AppDriver app = AppDriver.launch();
        GameServer.answers.put("/billing/historyid", "0,43");
        MarketBillingService.payNextPurchase();
        List<String> callers = Collections.synchronizedList(new ArrayList<String>());
        // Each task submission records its call stack, so the test can check which method started
        // a task. The tasks still run on the pool.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            callers.add(Arrays.toString(new Throwable().getStackTrace()));
            AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        });
        // the conversion beacon's host can't be had: the JVM's proxy setting points it at the stand-in
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + ConversionRecorder.PORT);
        ConversionRecorder.urls.clear();
        try {
            app.tap(BUY);
            assertTrue(app.idleUntil(() -> (AppDriver.BASE + "/shop/done").equals(app.pageUrl()), 10000));
        } finally {
            // Cleared in finally so that later tests do not send HTTP through the proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // RESULT_OK started InAppNotifyTask, the only task onRequestPurchaseResponse starts then
        assertTrue(callers.stream().anyMatch(c -> c.contains("onRequestPurchaseResponse")));
        // Entry 0 is the history id request and entry 1 is addcoin. It is decoded before matching
        // so that the JSON can be checked for the payload.
        String addCoin = URLDecoder.decode(billing().get(1), "UTF-8");
        assertTrue(addCoin, addCoin.matches("/billing/addcoin da=fromandroid&ugd=.*&productId=coin100&orderId=order-.+"
                + "&purchaseTime=.+&purchaseState=0&historyId=43&json=\\{.*\"developerPayload\":\"" + PAYLOAD
                + "\".*\\}&rinfo=.+"));
        // One conversion beacon is sent, and it carries cv=5 from BUY.
        assertEquals(1, ConversionRecorder.urls.size());
        assertTrue(ConversionRecorder.urls.get(0), ConversionRecorder.urls.get(0).contains("/?cv=5"));
        assertEquals("[]", rows());
        assertTrue(app.idleUntil(() -> it.partytrack.sdk.a.d.sent.contains("1000/next-tracking purchase coin100 100 JPY"),
                2000));
        // After the credit, the price and cvid for 43 read back as 0 and -1, the table is empty
        // and currentCvid is back to "0".
        assertEquals(0, app.activity.getPrice("43"));
        assertEquals(-1, app.activity.getCvid("43"));
        assertEquals("0", app.activity.currentCvid);
        assertNull(AppDriver.dialog());
    }

    @Test
    public void addCoinFailedKeepsPurchaseForResend() throws Exception {
        AppDriver app = AppDriver.launch();
        GameServer.answers.put("/billing/historyid", "0,45");
        GameServer.answers.put("/billing/addcoin", "ERR001");
        MarketBillingService.payNextPurchase();
        app.tap(BUY);
        assertTrue(app.idleUntil(() -> AppDriver.dialog() != null, 5000));
        // A failed credit shows the purchase error and keeps the row for a later resend. Trace:
        // placeholder "45,,,0", then flag 1 on RESULT_OK, then filled with coin100 and the order
        // id.
        assertEquals(text(app, R.string.notice) + ": " + text(app, R.string.dialog_purchase_error_message),
                AppDriver.dialog());
        // RESULT_OK marked the placeholder sent; the failed credit filled in the purchase
        assertTrue(rows(), rows().matches("\\[45,coin100,order-.+,1\\]"));

        // a failed credit for a history id with no row is kept under "0"
        GameServer.answers.put("/billing/addcoin", "ERR001");
        // History id 46 has no row, so the failed credit is stored under "0" with flag 0. That is
        // the form a later buy or shop visit offers again.
        new BillingAddCoinTask(app.activity, "46", "coin200", "t", "o-46", "{}", "s", (byte) 0).execute();
        assertTrue(app.idleUntil(() -> rows().contains("0,coin200,o-46,0"), 5000));
    }

    @Test
    public void stateChangeIgnoresForeignPayloadAndRepeatedOrderAndRefusedCreditIsCancelled() throws Exception {
        insert("47", "", "1");
        AppDriver app = AppDriver.launch();
        GameServer.answers.put("/billing/addcoin", "1");
        app.activity.currentCvid = "47";
        // A foreign payload leaves purchaseHandled false and sends nothing.
        app.activity.onPurchaseStateChange(PurchaseState.PURCHASED, "coin100", 1, 0L, "other", "o-47", "{}", "s");
        assertFalse(app.activity.purchaseHandled);
        app.activity.onPurchaseStateChange(PurchaseState.PURCHASED, "coin100", 1, 0L, PAYLOAD, "o-47", "{\"a\":\"b&c\"}", "s+g==");
        // The same order id arrives twice, but only one addcoin is sent. The two logged requests
        // are that addcoin and the cancel that follows the refusal ("1").
        app.activity.onPurchaseStateChange(PurchaseState.PURCHASED, "coin100", 1, 0L, PAYLOAD, "o-47", "{}", "s");
        assertTrue(app.idleUntil(() -> served("/billing/cancel?historyId=47"), 5000));
        app.settle();
        assertEquals(2, billing().size());
        assertTrue(billing().get(0), billing().get(0).startsWith("/billing/addcoin")
                && billing().get(0).contains("orderId=o-47&"));
        // the server reads back the JSON and signature as the store gave them
        assertTrue(billing().get(0), billing().get(0).endsWith("&json=%7B%22a%22%3A%22b%26c%22%7D&rinfo=s%2Bg%3D%3D"));
        assertEquals(text(app, R.string.notice) + ": " + text(app, R.string.dialog_purchase_error_message),
                AppDriver.dialog());
        assertEquals("[]", rows());
    }

    @Test
    public void leftPurchaseIsOfferedAgainOnBuyAndYesCreditsItUnderNewHistoryId() throws Exception {
        // A leftover purchase under "0" makes a buy fetch a history id and then offer to credit
        // it, instead of asking the store to buy. Only the launch restore reaches the store.
        insert("0", "o-left", "0");
        AppDriver app = AppDriver.launch();
        GameServer.answers.put("/billing/historyid", "0,48");
        app.tap(BUY);
        // The expected dialog text begins with ": ", so its title part is empty.
        assertEquals(": " + text(app, R.string.show_add_coin_dialog_message), AppDriver.dialog());
        assertEquals("[restore jp.ne.d2c.next]", MarketBillingService.requests.toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.idleUntil(() -> (AppDriver.BASE + "/shop/done").equals(app.pageUrl()), 10000));
        assertEquals(2, billing().size());
        assertTrue(billing().get(1), billing().get(1).contains("orderId=o-left&"));
        assertTrue(billing().get(1), billing().get(1).contains("&historyId=48&"));
        assertEquals("[]", rows());
    }

    @Test
    public void shopPageOffersLeftPurchaseAndCancelsBareHistoryIds() throws Exception {
        // Row 7 is a full purchase with flag 1. Row 8 is a bare id with flag 0, and row 9 is a
        // bare id with flag 1. Opening /shop cancels only 8, keeps 9, and offers 7.
        insert("7", "o-7", "1");
        insert("8", "", "0");
        insert("9", "", "1");
        AppDriver app = AppDriver.launch();
        app.tap(AppDriver.BASE + "/shop");
        assertTrue(app.idleUntil(() -> served("/billing/cancel?historyId=8"), 5000));
        app.settle();
        assertEquals(AppDriver.BASE + "/title", app.pageUrl());
        assertEquals("[7,coin100,o-7,1, 9,,,1]", rows());
        // The indicator is shown by hand, to check that declining the offer hides it without
        // sending anything.
        app.activity.startAllIndicator();
        app.settle();
        assertEquals(View.VISIBLE, app.activity.indicatorView.getVisibility());
        click(AlertDialog.BUTTON_NEGATIVE);
        app.settle();
        assertEquals(1, billing().size());
        assertEquals(View.GONE, app.activity.indicatorView.getVisibility());

        // A second visit offers row 7 again. Accepting credits o-7 under its own history id 7 and
        // removes only that row.
        app.tap(AppDriver.BASE + "/shop");
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(app.idleUntil(() -> (AppDriver.BASE + "/shop/done").equals(app.pageUrl()), 10000));
        assertTrue(billing().toString(), billing().get(1).startsWith("/billing/addcoin")
                && billing().get(1).contains("orderId=o-7&") && billing().get(1).contains("&historyId=7&"));
        assertEquals("[9,,,1]", rows());
    }

    @Test
    public void restoreRunsOnceAtStartOnDemandAndWhileNoPurchaseArrives() throws Exception {
        String restore = "restore jp.ne.d2c.next";
        AppDriver app = AppDriver.launch();
        assertEquals("[" + restore + "]", MarketBillingService.requests.toString());
        assertTrue(app.activity.getPreferences(0).getBoolean("db_initialized", false));
        AppDriver.launch();
        assertEquals(1, MarketBillingService.requests.size());
        app.tap("proc://restore");
        assertEquals("[" + restore + ", " + restore + "]", MarketBillingService.requests.toString());

        List<Runnable> started = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(started::add);
        // When purchaseHandled is true, onPostExecute only clears it and starts nothing. With it
        // false, the next call starts one task, and one more restore reaches the store, for three
        // in all.
        app.activity.purchaseHandled = true;
        new InAppNotifyTask(app.activity).onPostExecute(null);
        assertFalse(app.activity.purchaseHandled);
        assertEquals(0, started.size());
        new InAppNotifyTask(app.activity).onPostExecute(null);
        app.settle();
        assertEquals(1, started.size());
        assertEquals(3, MarketBillingService.requests.size());
    }
}
