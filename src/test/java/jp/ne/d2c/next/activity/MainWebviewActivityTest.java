/*
 * Launches the app from the launcher and checks two things: the user agent stored in AppSettings
 * after launch, and that the first page loaded is /title with its heading in the HTML.
 */
package jp.ne.d2c.next.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.ne.d2c.next.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainWebviewActivityTest {

    @Test
    public void startFromLauncherShowsTitlePageAfterUserAgentHandshake() throws Exception {
        AppDriver app = AppDriver.launch();
        assertEquals("Mozilla/5.0 (Linux; Android 15; Robolectric)", AppSettings.getUserAgent());
        assertEquals(AppDriver.BASE + "/title", app.pageUrl());
        assertTrue(app.pageHtml(), app.pageHtml().contains("<h1>Title</h1>"));
    }
}
