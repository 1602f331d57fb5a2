/*
 * Starts GameServer and ConversionRecorder, gives every media source fixed media info, builds the
 * manifest's launcher activity and waits until a page is shown and no request is pending. Every
 * wait goes through idleUntil, which alternates runs of the main looper with short sleeps so
 * background threads can progress. On each pass it answers the page's setUserAgent call through
 * the android JavaScript interface while the app still has no user agent. tap calls linkClick on
 * that interface and settle waits for the outcome; pageUrl, pageHtml and dialog read back what was
 * shown.
 */
package jp.ne.d2c.next.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import camp.ConversionRecorder;
import gameserver.GameServer;
import jp.ne.d2c.next.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/**
 * Does the host's part for the app under Robolectric: starts the game server stand-in, launches
 * the manifest's launcher activity, answers the page's android.setUserAgent call and runs the
 * main looper while the app's threads and tasks work.
 */
public final class AppDriver {
    /**
     * Tests build and compare page URLs against this base.
     */
    public static final String BASE = "http://localhost:" + GameServer.PORT;

    /**
     * Kept so tests can drive further lifecycle steps of the launched activity.
     */
    public final ActivityController<MainWebviewActivity> controller;
    public final MainWebviewActivity activity;

    private AppDriver(ActivityController<MainWebviewActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    public static AppDriver launch() throws Exception {
        GameServer.start();
        ConversionRecorder.start();
        // Every data source reports a duration of 300 and a preparation delay of 0, so the shadow
        // players can prepare any asset.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<MainWebviewActivity> start = (Class<MainWebviewActivity>) Class.forName(launch.getComponent().getClassName());
        AppDriver app = new AppDriver(Robolectric.buildActivity(start, launch).setup());
        // Up to 20 seconds for the first page and the requests behind it.
        app.idleUntil(() -> app.pageUrl() != null && !AppSettings.getIsRequesting(), 20000);
        return app;
    }

    public ShadowWebView web() {
        return shadowOf(activity.webView);
    }

    /** The URL of the last page shown with loadDataWithBaseURL, or null. */
    public String pageUrl() {
        ShadowWebView.LoadDataWithBaseURL page = web().getLastLoadDataWithBaseURL();
        return page == null ? null : page.baseUrl;
    }

    public String pageHtml() {
        ShadowWebView.LoadDataWithBaseURL page = web().getLastLoadDataWithBaseURL();
        return page == null ? null : page.data;
    }

    /** Runs the main looper until the condition holds, answering the user-agent handshake. */
    public boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        // Wall-clock deadline; a timeout of zero or less returns false without checking the
        // condition even once.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String last = web().getLastLoadedUrl();
            // Answered only while AppSettings still reports an empty user agent, so the call is
            // not answered again on later passes once a user agent is set, although the last
            // loaded URL still holds the call.
            if (last != null && last.contains("android.setUserAgent") && "".equals(AppSettings.getUserAgent())) {
                JavascriptInterfase js = (JavascriptInterfase) web().getJavascriptInterface("android");
                js.setUserAgent("Mozilla/5.0 (Linux; Android 15; Robolectric)", "2.0");
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The sleep gives threads off the looper time to work before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption becomes an unchecked exception, so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /** Lets the app finish what it started: a short while, then until no page load is in flight. */
    public void settle() {
        long until = System.currentTimeMillis() + 600;
        // This first wait always runs about 600 ms, giving the link time to start its request;
        // otherwise the next check of isRequesting could pass before anything began.
        idleUntil(() -> System.currentTimeMillis() > until, 1000);
        idleUntil(() -> !AppSettings.getIsRequesting(), 15000);
        // After the request ends, 200 ms more delivers what it posted to the main thread.
        idleUntil(() -> false, 200);
    }

    /** Taps a link as the page's android.linkClick does and waits for the app to settle. */
    public void tap(String url, String method, String postBody) {
        JavascriptInterfase js = (JavascriptInterfase) web().getJavascriptInterface("android");
        // Called on the test thread, exactly as the page script would pass url, method and body.
        js.linkClick(url, method, postBody);
        settle();
    }

    public void tap(String url) {
        tap(url, "GET", null);
    }

    /** Title and message of the dialog shown last, or null. */
    public static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null) {
            return null;
        }
        // A dialog with only a title has no message view, which yields the title, a colon and
        // nothing after it.
        TextView message = dialog.findViewById(android.R.id.message);
        return shadowOf(dialog).getTitle() + ": " + (message == null ? "" : message.getText());
    }
}
