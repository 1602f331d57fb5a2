package jp.ne.d2c.next.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import gameserver.GameServer;
import it.partytrack.sdk.a.d;
import jp.co.cymemex.android.libs.UrlDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Commands that leave the app (browser, mail, LINE, clipboard, install check) and page extras. */
@RunWith(RobolectricTestRunner.class)
public class ClientCommandsTest {

    private static String encode(String url) throws Exception {
        return URLEncoder.encode(url, "UTF-8");
    }

    /**
     * Each call takes one intent off the shadow's queue of started activities, so calls have to
     * match the taps one for one and in the same order.
     */
    private static Intent next(AppDriver app) {
        return shadowOf(app.activity).getNextStartedActivity();
    }

    @Test
    public void commandsOpenBrowserMailStoreClipboardAndCheckInstall() throws Exception {
        AppDriver app = AppDriver.launch();
        app.tap("proc://safari?link=" + encode("http://example.com/news?id=1"));
        Intent browser = next(app);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/news?id=1", browser.getDataString());

        // The body carries a literal backslash followed by n (%5C then n), and the assertion
        // expects the platform line separator in its place. The address and subject are decoded
        // from percent form.
        app.tap("mailto:help%40example.com?subject=%E5%95%8F%E3%81%84%E5%90%88%E3%82%8F%E3%81%9B&body=id%3A%201%5Cnthanks");
        Intent mail = next(app);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertEquals("問い合わせ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("id: 1" + System.getProperty("line.separator") + "thanks", mail.getStringExtra(Intent.EXTRA_TEXT));

        // No package named jp.naver.line.android is installed here, so the message link is sent to
        // the store page for that package instead.
        app.tap("http://line.naver.jp/msg/text/hello");
        assertEquals("https://play.google.com/store/apps/details?id=jp.naver.line.android", next(app).getDataString());

        app.tap("proc://copy?str=friend-42");
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("friend-42", clipboard.getText().toString());
        // A parameter that has no value, such as flag, must not stop str from being read.
        app.tap("proc://copy?flag&str=friend-43");
        assertEquals("friend-43", clipboard.getText().toString());

        app.tap("proc://check-install?app=" + app.activity.getPackageName() + "&ok=" + encode(AppDriver.BASE + "/ok?a=1")
                + "&ng=" + encode(AppDriver.BASE + "/ng"));
        // The ok URL gets code appended, which is the MD5 of this seed plus today's date as
        // yyyyMMdd. BigInteger(1, ...) reads the digest as a positive number. %032x pads it back
        // to 32 hex digits, so a digest whose first byte is 0x0f still starts with "0f".
        String seed = "pof-check-install-" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        byte[] md5 = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
        assertEquals(AppDriver.BASE + "/ok?a=1&code=" + String.format("%032x", new BigInteger(1, md5)), app.pageUrl());
    }

    @Test
    public void lineWhenInstalledMailtoPartsAndCheckInstallNg() throws Exception {
        AppDriver app = AppDriver.launch();
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(app.activity.getPackageManager()).installPackage(line);
        app.tap("http://line.naver.jp/msg/text/hello%20world");
        Intent intent = next(app);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("line://msg/text/hello%20world", intent.getDataString());

        app.tap("mailto:a@example.com");
        assertEquals("mailto:a@example.com", next(app).getDataString());
        // Each case checks one decoding rule. A + in the subject becomes a space. An encoded %26
        // inside the body survives as &, so the query is split before values are decoded. A bare %
        // that has no hex digits after it is kept as it is.
        app.tap("mailto:a@example.com?subject=Hi+there");
        assertEquals("Hi there", next(app).getStringExtra(Intent.EXTRA_SUBJECT));
        app.tap("mailto:a@example.com?body=x%26y=z");
        assertEquals("x&y=z", next(app).getStringExtra(Intent.EXTRA_TEXT));
        app.tap("mailto:a@example.com?subject=100%");
        assertEquals("100%", next(app).getStringExtra(Intent.EXTRA_SUBJECT));

        // The package is absent, so the app loads the ng URL exactly as given, with no code added.
        app.tap("proc://check-install?app=com.example.absent&ok=" + encode(AppDriver.BASE + "/ok") + "&ng=" + encode(AppDriver.BASE + "/ng"));
        assertEquals(AppDriver.BASE + "/ng", app.pageUrl());
    }

    @Test
    public void urlDecoderTriesJapaneseCharsetsInTurn() throws Exception {
        // Three different byte sequences are each expected to give the same two characters, so the
        // decoder has to fall back across charsets until one fits. Null input returns null.
        assertEquals("あい", UrlDecoder.decodeUrl("%E3%81%82%E3%81%84"));
        assertEquals("あい", UrlDecoder.decodeUrl("%A4%A2%A4%A4"));
        assertEquals("あい", UrlDecoder.decodeUrl("%82%A0%82%A2"));
        assertEquals("Hi there!", UrlDecoder.decodeUrl("Hi+there%21"));
        assertNull(UrlDecoder.decodeUrl(null));
    }

    @Test
    public void serverAnsweredCommandSendsPartytrackEventThenRunsJavascriptAndFollowsUrl() throws Exception {
        AppDriver app = AppDriver.launch();
        GameServer.answers.put("/bonus", "proc://partytrack?event_id=7&js=showBonus()&url=" + encode(AppDriver.BASE + "/home"));
        app.tap(AppDriver.BASE + "/bonus");
        // The event arrives later than the tap, so the test waits up to 2 s for the line built
        // from d.a, d.b and the event id to appear in d.sent.
        assertTrue(d.sent.toString(), app.idleUntil(() -> d.sent.contains(d.a + "/" + d.b + " event 7"), 2000));
        assertEquals("javascript:showBonus()", app.web().getLastLoadedUrl());
        assertEquals(AppDriver.BASE + "/home", app.pageUrl());
    }
}
