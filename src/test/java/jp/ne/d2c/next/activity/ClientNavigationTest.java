/*
 * Tests page loading, history, back and reload, and the footer, all through AppDriver and
 * GameServer. GameServer keeps the last request headers and a log of request lines, which the
 * imported last helper reads back as "METHOD path?query body". The field and history helpers use
 * reflection to read private state of MainWebviewActivity. The footer test also calls the
 * activity's WebViewClient directly, to stand for the web view reporting finished pages, links and
 * errors.
 */
package jp.ne.d2c.next.activity;

import static jp.ne.d2c.next.activity.ClientAccountTest.BASE;
import static jp.ne.d2c.next.activity.ClientAccountTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.sun.net.httpserver.Headers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import gameserver.GameServer;
import jp.ne.d2c.next.AppSettings;
import jp.ne.d2c.next.R;
import jp.ne.d2c.next.security.DateKeyGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 5-7 of the game client: browse, back, footer. */
@RunWith(RobolectricTestRunner.class)
public class ClientNavigationTest {

    @Test
    public void pageLoadSendsHeadersTokenAndCookieRewritesFormsSetsTracksAndShowsThePage() throws Exception {
        AppDriver app = AppDriver.launch();
        String cookie = AppSettings.getCookie();
        // The cookie exists from launch, before any account is made, and is later sent back
        // unchanged.
        assertTrue(cookie, cookie.startsWith("session="));
        app.tap("proc://create-account?userId=nav_browse&password=pw");
        assertEquals(BASE + "/info", app.pageUrl());
        // Once the account exists, every request to the server carries un=token-nav_browse in its
        // query.
        assertTrue(last("GET /info").startsWith("GET /info?un=token-nav_browse "));
        Headers headers = GameServer.lastHeaders;
        assertEquals("Mozilla/5.0 (Linux; Android 15; Robolectric)", headers.getFirst("User-Agent"));
        assertEquals(AppSettings.getAppVersion(), headers.getFirst("Application-Version"));
        assertEquals(DateKeyGenerator.getDailyKey(), headers.getFirst("bc"));
        assertEquals(AppSettings.getUserId(), headers.getFirst("uii"));
        assertEquals(AppSettings.getUserGroup(), headers.getFirst("ugd"));
        assertEquals(cookie, headers.getFirst("Cookie"));
        // Links in the served HTML are rewritten into android.linkClick calls with the GET method
        // and return false, so the app makes the request itself.
        assertTrue(app.pageHtml().contains("android.linkClick('" + BASE + "/home', 'GET', param );return false;"));
        // bgmName is private, so it is read through reflection. /info sets it and creates a jingle
        // player.
        assertEquals("bgm_main", field(app.activity, "bgmName"));
        assertNotNull(app.activity.jinglePlayer);
        // The relative form action is resolved against BASE, while the absolute https action is
        // kept. Both are rewritten to POST linkClick calls.
        GameServer.answers.put("/a/forms", "<form action=\"/home\"><input type=\"submit\"></form>"
                + "<form action=\"https://secure.example/pay\"><input type=\"submit\"></form>");
        app.tap(BASE + "/a/forms");
        assertTrue(app.pageHtml().contains("android.linkClick('" + BASE + "/home', 'POST', param );"));
        assertTrue(app.pageHtml().contains("android.linkClick('https://secure.example/pay', 'POST', param );"));

        // A POST still gets the token added to its query, and the body is sent as given.
        app.tap(BASE + "/info", "POST", "a=1");
        assertEquals("POST /info?un=token-nav_browse a=1", last("POST /info"));
    }

    @Test
    public void redirectIsFollowedErrorsShowDialogsAndALoadInFlightIsRefused() throws Exception {
        AppDriver app = AppDriver.launch();
        app.tap(BASE + "/redirect");
        assertTrue(app.pageHtml().contains("<h1>home</h1>"));
        assertTrue(last("GET /home") != null);

        // A 404 and a server error each show their own dialog. The page URL stays at the last tap
        // that succeeded.
        app.tap(BASE + "/missing");
        assertEquals("エラー: ページが\nありません\n", AppDriver.dialog());
        ShadowAlertDialog.reset();
        app.tap(BASE + "/error");
        assertEquals("通信エラー: 通信に失敗しました。電波の良いところで再度お試しください。", AppDriver.dialog());
        assertEquals(BASE + "/redirect", app.pageUrl());

        // While the requesting flag is set, a tap sends nothing and leaves the page as it was. The
        // flag is cleared afterwards.
        int sent = GameServer.requests.size();
        AppSettings.setIsRequesting(true);
        app.tap(BASE + "/present");
        assertEquals(sent, GameServer.requests.size());
        assertFalse(AppSettings.getIsRequesting());
        assertEquals(BASE + "/redirect", app.pageUrl());
    }

    /**
     * getDeclaredField sees only fields declared on MainWebviewActivity itself, not inherited
     * ones. Renaming the field makes this throw NoSuchFieldException.
     */
    static Object field(MainWebviewActivity activity, String name) throws Exception {
        Field field = MainWebviewActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    /**
     * The private history list is mapped to the URLs of its HistoryEntry items, oldest first.
     */
    static List<String> history(MainWebviewActivity activity) throws Exception {
        List<String> urls = new ArrayList<String>();
        for (Object entry : (List<?>) field(activity, "history")) {
            urls.add(((HistoryEntry) entry).url);
        }
        return urls;
    }

    @Test
    public void historyKeepsTheLastThirtyPagesAndNoRepeatOfTheLastUrl() throws Exception {
        MainWebviewActivity activity = Robolectric.buildActivity(MainWebviewActivity.class).get();
        // Trace: the adds /a, /b, /b, /c, /a leave [/a, /b, /c]. Neither the second /b nor the
        // later /a adds an entry.
        for (String url : new String[] {"/a", "/b", "/b", "/c", "/a"}) {
            activity.memHistory(url, "GET", null);
        }
        assertEquals(List.of("/a", "/b", "/c"), history(activity));
        // Adding 40 more pages brings the list to 30 entries, from /p9 at the front to /p38 at the
        // end.
        for (int i = 0; i < 40; i++) {
            activity.memHistory("/p" + i, "GET", null);
        }
        List<String> urls = history(activity);
        assertEquals(30, urls.size());
        assertEquals("/p9", urls.get(0));
        assertEquals("/p38", urls.get(29));
    }

    @Test
    public void backKeyAndBackGoToThePreviousPagesReloadSendsBcAndRmcacheClearsTheCache() throws Exception {
        AppDriver app = AppDriver.launch();
        app.tap(BASE + "/info");
        app.tap(BASE + "/home");
        app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.settle();
        assertEquals(BASE + "/info", app.pageUrl());
        app.tap(BASE + "/present");
        app.tap("proc://back");
        assertEquals(BASE + "/info", app.pageUrl());
        app.tap("proc://back");
        assertEquals(BASE + "/title", app.pageUrl());

        // reload loads the current URL again with bc set to the daily key, and clears the cache
        // without disk files. rmcache clears it with disk files.
        app.tap("proc://reload");
        assertEquals(BASE + "/title", app.web().getLastLoadedUrl());
        assertEquals(DateKeyGenerator.getDailyKey(), app.web().getLastAdditionalHttpHeaders().get("bc"));
        assertTrue(app.web().wasClearCacheCalled());
        assertFalse(app.web().didClearCacheIncludeDiskFiles());
        app.tap("proc://rmcache");
        assertTrue(app.web().didClearCacheIncludeDiskFiles());
    }

    /**
     * Footer buttons in click order. They match the OFF and ON images and the page paths in the
     * test below, index for index.
     */
    static final int[] FOOTER = {R.id.btnFooterFirst, R.id.btnFooterSecond, R.id.btnFooterThird,
            R.id.btnFooterFourth, R.id.btnFooterFifth, R.id.btnFooterSixth, R.id.btnFooterSeventh};
    /**
     * The second button uses the same drawable in both states.
     */
    static final int[] OFF = {R.drawable.footer_first_off, R.drawable.footer_second, R.drawable.footer_third_off,
            R.drawable.footer_fourth_off, R.drawable.footer_fifth_off, R.drawable.footer_sixth_off,
            R.drawable.footer_seventh_off};
    static final int[] ON = {R.drawable.footer_first_on, R.drawable.footer_second, R.drawable.footer_third_on,
            R.drawable.footer_fourth_on, R.drawable.footer_fifth_on, R.drawable.footer_sixth_on,
            R.drawable.footer_seventh_on};

    /**
     * Checks each button's drawable resource id and whether it has a click listener. The second
     * button (index 1) keeps its listener even when the footer is disabled.
     */
    static void assertFooter(AppDriver app, int[] images, boolean enabled) {
        for (int i = 0; i < FOOTER.length; i++) {
            ImageView button = app.activity.findViewById(FOOTER[i]);
            assertEquals(images[i], shadowOf(button.getDrawable()).getCreatedFromResId());
            assertEquals(enabled || i == 1, button.hasOnClickListeners());
        }
    }

    @Test
    public void footerLoadsItsPagesFinishAndLockPagesDisableItAndWebViewNavigationGoesThroughTheApp()
            throws Exception {
        AppDriver app = AppDriver.launch();
        String[] pages = {"/info", "/home", "/delivered", "/present", "/allowance", "/monthly", "/shop"};
        for (int i = 0; i < FOOTER.length; i++) {
            String page = BASE + pages[i];
            // The buttons are clicked in turn. For each one, the test waits until its page has
            // loaded and no request is still in flight.
            app.activity.findViewById(FOOTER[i]).performClick();
            assertTrue(page, app.idleUntil(() -> page.equals(app.pageUrl()) && !AppSettings.getIsRequesting(), 10000));
        }
        WebViewClient client = app.web().getWebViewClient();
        // Each of these four finish or lock paths switches the footer to the off images and
        // removes the listeners. Finishing /home first turns the footer back on, so every path is
        // tested from the enabled state.
        for (String page : new String[] {"/legacy_finish", "/x/page_finish", "/finish_other?a=1", "/page_lock"}) {
            client.onPageFinished(app.activity.webView, BASE + "/home");
            assertFooter(app, ON, true);
            client.onPageFinished(app.activity.webView, BASE + page);
            assertFooter(app, OFF, false);
        }

        // The client returns true for a link, so the app loads the URL itself.
        assertTrue(client.shouldOverrideUrlLoading(app.activity.webView, BASE + "/present"));
        app.settle();
        assertEquals(BASE + "/present", app.pageUrl());
        // A load error shows the network error dialog. The page URL reads /shop afterwards.
        client.onReceivedError(app.activity.webView, -2, "offline", BASE + "/gone");
        app.settle();
        assertEquals("通信エラー: ネットワークに接続できませんでした。", AppDriver.dialog());
        assertEquals(BASE + "/shop", app.pageUrl());
    }
}
