package jp.ne.d2c.next;

import android.content.Intent;

import com.android.vending.billing.MarketBillingService;

import gameserver.GameServer;
import jp.ne.d2c.next.activity.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric: launches MainWebviewActivity against the game server
 * stand-in, prints what it shows, then follows each link in -Dlinks (space separated).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        AppDriver app = AppDriver.launch();
        show(app, "start");
        for (String link : System.getProperty("links", "").trim().split("\\s+")) {
            if (!link.isEmpty()) {
                app.tap(link.startsWith("/") ? AppDriver.BASE + link : link);
                show(app, link);
            }
        }
    }

    private static void show(AppDriver app, String step) {
        System.out.println("== " + step);
        System.out.println("page: " + app.pageUrl());
        System.out.println(app.pageHtml());
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            System.out.println("dialog: " + AppDriver.dialog());
            ShadowAlertDialog.reset();
        }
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
        Intent started;
        while ((started = shadowOf(app.activity).getNextStartedActivity()) != null) {
            System.out.println("started: " + started);
        }
    }
}
