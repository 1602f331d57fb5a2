/*
 * Tests the account flows by tapping the proc links the page sends, then checking the page shown,
 * the requests GameServer logged, its account map, AppSettings and the activity's localStore.
 * GameServer's accounts, answers and requests are static, so they persist across several launches
 * in one test; the tests use this to restart the app against the same server state. Putting an
 * entry in answers overrides the server's reply for a path, which is how refusals and malformed
 * replies are produced.
 */
package jp.ne.d2c.next.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URLEncoder;

import gameserver.GameServer;
import jp.ne.d2c.next.AppSettings;
import jp.ne.d2c.next.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1-4 of the game client: create account, log in, change password, reset. */
@RunWith(RobolectricTestRunner.class)
public class ClientAccountTest {
    /**
     * Shared with the other tests in this package for building expected page URLs.
     */
    static final String BASE = AppDriver.BASE;

    /** The last request the game server stand-in received that starts with the prefix, or null. */
    static String last(String prefix) {
        // Scans newest first while holding the list's lock and returns the whole logged line, with
        // method, path and body.
        synchronized (GameServer.requests) {
            for (int i = GameServer.requests.size() - 1; i >= 0; i--) {
                if (GameServer.requests.get(i).startsWith(prefix)) {
                    return GameServer.requests.get(i);
                }
            }
        }
        return null;
    }

    static String saved(AppDriver app, int key) {
        // Keys are string resources; a key never written reads as the empty string.
        return app.activity.localStore.getString(app.activity.getString(key), "");
    }

    @Test
    public void createAccountSavesLoginAndTokenSendsConversionAndShowsInfo() throws Exception {
        AppDriver app = AppDriver.launch();
        // the conversion beacon's host can't be had: the JVM's proxy setting points it at the stand-in
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + GameServer.PORT);
        try {
            app.tap("proc://create-account?userId=acc_new&password=pw1&inviteId=inv7");
        } finally {
            // Cleared in finally, so later connections in the same JVM go direct even if the tap
            // throws.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertEquals(BASE + "/info", app.pageUrl());
        // The uii and ugd values differ per device, so the pattern accepts any non-empty value for
        // them.
        assertTrue(last("POST /api/account").matches(
                "POST /api/account loginId=acc_new&password=pw1&uii=.+&ugd=.+&loginType=android&inviteId=inv7"));
        assertEquals("pw1", GameServer.accounts.get("acc_new"));
        assertEquals("token-acc_new", AppSettings.getToken());
        assertEquals("token-acc_new", saved(app, R.string.TOKEN));
        assertEquals("acc_new", AppSettings.getLoginId());
        assertEquals("acc_new", saved(app, R.string.save_key_login_id));
        assertEquals("pw1", saved(app, R.string.save_key_password));
        // The conversion beacon reaches the server through the proxy as a GET under /s/ carrying
        // cv=2.
        assertTrue(last("GET /s/").contains("?cv=2"));
    }

    @Test
    public void refusedOrMalformedAnswersShowEachRequestsErrorDialog() throws Exception {
        GameServer.accounts.put("acc_taken", "pw");
        AppDriver app = AppDriver.launch();
        app.tap("proc://create-account?userId=acc_taken&password=x");
        assertEquals("登録エラー: このIDは使われています", AppDriver.dialog());
        // A reply of four fields with the last one empty must show the communication error and
        // store no token.
        GameServer.answers.put("/api/account", "200,acc_bad,token-acc_bad,");
        app.tap("proc://create-account?userId=acc_bad&password=x");
        assertEquals("通信エラー: 通信に失敗しました", AppDriver.dialog());
        assertEquals("", AppSettings.getToken());
        assertEquals(BASE + "/title", app.pageUrl());

        // Reset so the next check sees only the dialog the next tap shows; otherwise a missing
        // dialog would still match the earlier one.
        ShadowAlertDialog.reset();
        app.tap("proc://continue-account?userId=acc_taken&password=bad");
        assertEquals("ログインエラー: IDかパスワードが違います", AppDriver.dialog());
        // A reply with six fields must show the communication error and leave no login id saved.
        GameServer.answers.put("/api/login", "200,acc_taken,token,x,y,z");
        app.tap("proc://continue-account?userId=acc_taken&password=pw");
        assertEquals("通信エラー: 通信に失敗しました", AppDriver.dialog());
        assertEquals("", AppSettings.getLoginId());

        ShadowAlertDialog.reset();
        app.tap("proc://change-password?password=new&confirm=other");
        assertEquals("変更エラー: IDかパスワードが違います", AppDriver.dialog());
        // A bare 200 as the answer to the password change must also end in the communication
        // error.
        GameServer.answers.put("/api/password", "200");
        app.tap("proc://change-password?password=new&confirm=new");
        assertEquals("通信エラー: 通信に失敗しました", AppDriver.dialog());
        assertEquals(BASE + "/title", app.pageUrl());
    }

    @Test
    public void loginFromThePageFromALoginUrlAndAtStartWithTheSavedLogin() throws Exception {
        GameServer.accounts.put("acc_login", "pw");
        AppDriver app = AppDriver.launch();
        app.tap("proc://continue-account?userId=acc_login&password=pw");
        assertEquals(BASE + "/home", app.pageUrl());
        assertTrue(last("POST /api/login").startsWith("POST /api/login loginId=acc_login&password=pw&uii="));
        assertEquals("acc_login", saved(app, R.string.save_key_login_id));
        assertEquals("token-acc_login", saved(app, R.string.TOKEN));

        GameServer.requests.clear();
        // The login link logs in again with the saved login, then opens the encoded URL.
        app.tap("proc://login?url=" + URLEncoder.encode(BASE + "/present", "UTF-8"));
        assertEquals(BASE + "/present", app.pageUrl());
        assertTrue(last("POST /api/login").contains(" loginId=acc_login&password=pw&"));

        GameServer.requests.clear();
        // A second launch in the same test finds the saved login and logs in at start without a
        // tap.
        AppDriver again = AppDriver.launch();
        assertEquals(BASE + "/home", again.pageUrl());
        assertTrue(last("POST /api/login").contains(" loginId=acc_login&password=pw&"));
        // The token travels as the un query parameter.
        assertTrue(last("GET /home").startsWith("GET /home?un=token-acc_login"));
        // the token goes to the game server's host only
        again.tap("http://127.0.0.1:" + GameServer.PORT + "/present");
        // Reaching the same port by address rather than localhost sends no query, so the request
        // line has a space right after the path.
        assertTrue(last("GET /present").startsWith("GET /present "));

        // an earlier version's plaintext login is moved into the encrypted store and removed
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.app_key) + context.getString(R.string.file_preferences), 0);
        String idKey = context.getString(R.string.save_key_login_id);
        String passwordKey = context.getString(R.string.save_key_password);
        // Clearing first leaves only the plaintext entries, as a store written by that version
        // would hold.
        prefs.edit().clear().putString(idKey, "acc_login").putString(passwordKey, "pw").commit();
        GameServer.requests.clear();
        AppDriver upgraded = AppDriver.launch();
        assertEquals(BASE + "/home", upgraded.pageUrl());
        assertTrue(last("POST /api/login").contains(" loginId=acc_login&password=pw&"));
        // After the start, neither plaintext key remains in that preferences file.
        assertFalse(prefs.contains(idKey));
        assertFalse(prefs.contains(passwordKey));
    }

    @Test
    public void changePasswordPostsOldAndNewSavesItAndGoesBackToSettings() throws Exception {
        GameServer.accounts.put("acc_pw", "old");
        AppDriver app = AppDriver.launch();
        app.tap("proc://continue-account?userId=acc_pw&password=old");
        app.tap("proc://change-password?password=new1&confirm=new1");
        assertEquals(BASE + "/settings", app.pageUrl());
        assertEquals("POST /api/password?un=token-acc_pw loginId=acc_pw&password=old&oldPassword=new1&newPassword=new1",
                last("POST /api/password"));
        assertEquals("new1", GameServer.accounts.get("acc_pw"));
        assertEquals("new1", AppSettings.getPassword());
        assertEquals("new1", saved(app, R.string.save_key_password));
    }

    @Test
    public void resetClearsTheSavedLoginAndTheNextStartShowsTheTitle() throws Exception {
        GameServer.accounts.put("acc_reset", "pw");
        AppDriver app = AppDriver.launch();
        app.tap("proc://continue-account?userId=acc_reset&password=pw");
        // Reset must empty both the settings in memory and the saved entries.
        app.tap("proc://reset");
        assertEquals("", AppSettings.getLoginId());
        assertEquals("", AppSettings.getPassword());
        assertEquals("", saved(app, R.string.save_key_login_id));
        assertEquals("", saved(app, R.string.save_key_password));

        GameServer.requests.clear();
        AppDriver again = AppDriver.launch();
        assertEquals(BASE + "/title", again.pageUrl());
        // With nothing saved, the start sends no login request at all and stays on the title page.
        assertNull(last("POST /api/login"));
    }
}
