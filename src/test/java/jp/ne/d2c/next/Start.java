/*
 * Prints a walkthrough of the app instead of asserting. It launches the app through AppDriver,
 * then after the start and after each link prints the page, any dialog, server and billing
 * requests, playing media, the last script, the clipboard and started activities. Each source is
 * cleared once printed, so a step shows only what happened since the previous one. Media players
 * are recorded as they are created and matched to assets by file offset. The players list and
 * shownScript are static and carry over between show calls.
 */
package jp.ne.d2c.next;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;

import com.android.vending.billing.MarketBillingService;

import gameserver.GameServer;
import it.partytrack.sdk.a.d;
import jp.ne.d2c.next.activity.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: launches MainWebviewActivity against the game server
 * stand-in, prints what it shows, then follows each link in -Dlinks (space separated).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Every shadow player created in the run, in creation order; none are removed, but only those
     * in STARTED state are printed.
     */
    private static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    /**
     * The script printed last, so an unchanged script is not printed again at every step.
     */
    private static String shownScript;

    @Test
    public void start() throws Exception {
        // Asset descriptors carry no path, so each becomes a data source named by its start
        // offset, for example offset 4096 gives asset@4096; showMedia builds the same key from an
        // asset's offset to tell which asset a player holds.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AppDriver app = AppDriver.launch();
        show(app, "start");
        // An unset or blank property splits into one empty string, which the isEmpty check skips;
        // a link starting with a slash is made absolute, so /home becomes BASE plus /home.
        for (String link : System.getProperty("links", "").trim().split("\\s+")) {
            if (!link.isEmpty()) {
                app.tap(link.startsWith("/") ? AppDriver.BASE + link : link);
                show(app, link);
            }
        }
    }

    /** Once the app's tasks are done, prints the assets playing and what the page commands handed out (device time stands still here: the shadow player can stall a
     * looping BGM's clock, so the first start's movie plays on and holds the BGM). */
    private static void showMedia(AppDriver app) throws Exception {
        CountDownLatch tasks = new CountDownLatch(1);
        // The serial executor runs one task at a time, so awaiting this countdown waits for every
        // task queued before it; after 10 seconds it gives up without failing.
        AsyncTask.SERIAL_EXECUTOR.execute(tasks::countDown);
        tasks.await(10, TimeUnit.SECONDS);
        // The condition is never true, so this only runs the main looper for about 100 ms to
        // deliver what those tasks posted.
        app.idleUntil(() -> false, 100);
        for (ShadowMediaPlayer player : players) {
            for (String dir : new String[] {"sound", "movie"}) {
                for (String name : app.activity.getAssets().list(dir)) {
                    try (AssetFileDescriptor fd = app.activity.getAssets().openFd(dir + "/" + name)) {
                        if (player.getState() == ShadowMediaPlayer.State.STARTED
                                && DataSource.toDataSource("asset@" + fd.getStartOffset()).equals(player.getDataSource())) {
                            System.out.println("playing: " + dir + "/" + name + ", orientation " + app.activity.getRequestedOrientation());
                        }
                    }
                }
            }
        }
        String script = app.web().getLastLoadedUrl();
        // The user-agent call is skipped because AppDriver answers it itself and it would repeat
        // on every step.
        if (script != null && !script.equals(shownScript) && !script.contains("android.setUserAgent")) {
            System.out.println("script: " + (shownScript = script));
        }
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            System.out.println("clipboard: " + clipboard.getText());
        }
        System.out.println("tracked: " + d.sent);
        // Cleared so the next step prints only entries added after this one.
        d.sent.clear();
    }

    private static void show(AppDriver app, String step) throws Exception {
        System.out.println("== " + step);
        System.out.println("page: " + app.pageUrl());
        System.out.println(app.pageHtml());
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            System.out.println("dialog: " + AppDriver.dialog());
            // Reset so the same dialog is not printed again at the next step.
            ShadowAlertDialog.reset();
        }
        // Holding the list's lock while printing and clearing keeps other code that locks the same
        // list from adding entries between the two.
        synchronized (GameServer.requests) {
            for (String request : GameServer.requests) {
                System.out.println("server got: " + request);
            }
            GameServer.requests.clear();
        }
        for (String request : MarketBillingService.requests) {
            System.out.println("store got: " + request);
        }
        MarketBillingService.requests.clear();
        showMedia(app);
        Intent started;
        // Drains every activity the app started since the last step, in start order.
        while ((started = shadowOf(app.activity).getNextStartedActivity()) != null) {
            System.out.println("started: " + started);
        }
    }
}
