/*
 * Checks the offer-wall SDK end to end under Robolectric through StartOfferWall's helpers, with
 * OfferWallServer answering HTTP. Before each test the server gets three fresh offers; each test
 * launches SampleActivity, presses buttons or rows by their text, and then checks the screen on
 * top, list rows, toasts, alerts, the server's request log and the market intents that were
 * started. Some tests change OfferWallSession.config properties between steps, such as serverUrl,
 * directMarket and minimumPoints, and the app reads them on its next action.
 */
package net.cyvenor.sdk;

import static net.cyvenor.sdk.StartOfferWall.list;
import static net.cyvenor.sdk.StartOfferWall.press;
import static net.cyvenor.sdk.StartOfferWall.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import offerwall.OfferWallServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartOfferWall.NoSdkSandbox.class)
public class OfferWallTest {
    /**
     * Query prefix the app is expected to send with every request: the fixed app id and the device
     * id that launch() gives the telephony shadow.
     */
    private static final String DEVICE = "appId=next&deviceId=355000000000001";

    @Before
    public void setUp() throws Exception {
        // Clears the server's offers, requests, completed list and maintenance flag, because they
        // are static and would otherwise carry over between tests.
        StartOfferWall.giveOffers();
    }

    /**
     * Reads each list row's toString, for example "Puzzle Land 100 pt", from the AppListActivity
     * inside the wall.
     */
    private static List<String> rows() {
        ListView rows = list().getListView();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            texts.add(rows.getItemAtPosition(i).toString());
        }
        return texts;
    }

    /**
     * Removes the oldest started intent, so each call checks the next market jump and a second
     * call in a test needs a second jump.
     */
    private static String market() {
        Intent intent = StartOfferWall.started.remove(0);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static String shown() {
        return StartOfferWall.texts(screen().getWindow().getDecorView());
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void startInitializesSessionWithDeviceAndConfirmsResults() throws Exception {
        StartOfferWall.launch();
        assertEquals("355000000000001", OfferWallSession.deviceId);
        // Launch alone sends exactly one request, the results check for the session's scenario.
        assertEquals(Arrays.asList("/results?" + DEVICE + "&scenario=TestScenario"), OfferWallServer.requests);
    }

    @Test
    public void launchOfferWallListsTheOffersOfItsListTypeUnderLoadingDialog() throws Exception {
        StartOfferWall.launch();
        press("Launch offer wall");
        assertTrue(screen() instanceof AppListActivity);
        // Offer a3 has list type 1, so it is left out of the list of type 0.
        assertEquals(Arrays.asList("Puzzle Land 100 pt", "Quick Quiz 30 pt"), rows());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(OfferWallServer.requests.contains("/offers?" + DEVICE));
    }

    @Test
    public void cancellingTheLoadingDialogClosesTheList() throws Exception {
        SampleActivity sample = StartOfferWall.launch();
        // Port 0 makes the system pick a free port. The socket never accepts or reads, so the
        // request gets no answer and the loading dialog stays up.
        try (ServerSocket silent = new ServerSocket(0)) {
            // a server that takes the request and does not answer, so the list stays loading
            OfferWallSession.config.setProperty("serverUrl", "http://localhost:" + silent.getLocalPort() + "/");
            // Calls the listener directly and builds WallActivity by hand instead of using press,
            // because settle would wait up to ten seconds for a loading dialog that never closes.
            sample.launchOfferWallListener.onClick(null);
            Robolectric.buildActivity(WallActivity.class, shadowOf(sample).getNextStartedActivity()).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            loading.cancel();
            // The cancel is only handled once the main looper runs.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(WallActivity.instance.isFinishing());
        }
    }

    @Test
    public void tapOfferWithoutDetailReportsTapAndOpensMarket() throws Exception {
        StartOfferWall.launch();
        press("Launch offer wall");
        press("Quick Quiz");
        assertEquals("market://details?id=com.example.a2", market());
        assertTrue(OfferWallServer.requests.contains("/tap?" + DEVICE + "&id=a2&userId=USER0000&rewardId=REWARD01"));
        assertTrue(screen() instanceof AppListActivity);
    }

    @Test
    public void detailFlagRules() throws Exception {
        // An empty detailFlag, unlike "1", has to send the tap straight to the market like "0".
        OfferWallServer.offers.put("a4", StartOfferWall.offer("a4", "No Flag", 40, 0, ""));
        StartOfferWall.launch();
        // With directMarket set, even a1, which has detailFlag "1", skips its detail screen and
        // opens the market.
        OfferWallSession.config.setProperty("directMarket", "true");
        press("Launch offer wall");
        press("Puzzle Land");
        assertEquals("market://details?id=com.example.a1", market());
        // Leaves the wall so the next "Launch offer wall" press finds the sample's button.
        press("back");
        OfferWallSession.config.setProperty("directMarket", "false");
        press("Launch offer wall");
        press("No Flag");
        assertEquals("market://details?id=com.example.a4", market());
        assertTrue(screen() instanceof AppListActivity);
    }

    @Test
    public void tapFailureShowsNetworkOrServerError() throws Exception {
        StartOfferWall.launch();
        press("Launch offer wall");
        // With a2 gone from the server, the tap request gets an error answer, not a network
        // failure.
        OfferWallServer.offers.remove("a2");
        press("Quick Quiz");
        assertEquals("Sorry, the server returned an error.", ShadowToast.getTextOfLatestToast());
        // The .invalid top-level domain never resolves, so this tap fails at the network level.
        OfferWallSession.config.setProperty("serverUrl", "http://offerwall.invalid/");
        press("Quick Quiz");
        assertEquals("Fail to connect internet.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Neither failure may start a market intent.
        assertTrue(StartOfferWall.started.isEmpty());
    }

    @Test
    public void offerDetailShowsRecordReportsViewAndJumpsToMarket() throws Exception {
        StartOfferWall.launch();
        press("Launch offer wall");
        press("Puzzle Land");
        assertTrue(screen() instanceof AppDetailActivity);
        assertEquals("Puzzle Land | 100 pt | Play Puzzle Land | [Install] ", shown());
        assertTrue(OfferWallServer.requests.contains("/view?" + DEVICE + "&id=a1"));
        assertTrue(OfferWallServer.requests.contains("/detail?" + DEVICE + "&id=a1"));
        press("Install");
        assertEquals("market://details?id=com.example.a1", market());
        assertTrue(OfferWallServer.requests.contains("/tap?" + DEVICE + "&id=a1&userId=USER0000&rewardId=REWARD01"));
        press("back");
        assertTrue(screen() instanceof AppListActivity);
        // After back, the detail activity is no longer held by the wall's LocalActivityManager.
        assertNull(WallActivity.instance.getLocalActivityManager().getActivity("AppDetailActivity"));
    }

    @Test
    public void detailWithoutSessionCloses() {
        // With no session activity, the detail screen finishes during onCreate.
        OfferWallSession.activity = null;
        assertTrue(Robolectric.buildActivity(AppDetailActivity.class).create().get().isFinishing());
    }

    @Test
    public void detailFailuresShowAlertsAndMaintenanceAtStartAToast() throws Exception {
        StartOfferWall.launch();
        press("Launch offer wall");
        OfferWallSession.config.setProperty("serverUrl", "http://offerwall.invalid/");
        press("Puzzle Land");
        assertEquals("Fail to connect internet! io exception.", alert());
        press("cancel");
        assertTrue(screen() instanceof AppListActivity);
        // Points back to the local server, so this time the maintenance flag decides the answer
        // and the network does not.
        OfferWallSession.config.setProperty("serverUrl", "http://localhost:18481/");
        OfferWallServer.maintenance = true;
        press("Puzzle Land");
        assertEquals("Server is under maintenance. Sorry for the inconvenience.", alert());
        // The first back leaves the detail and the second leaves the wall; the maintenance state
        // then shows as a toast on the sample.
        press("back");
        press("back");
        assertTrue(screen() instanceof SampleActivity);
        assertEquals("Server is under maintenance.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmSoonFetchesCompletedOffersAndShowStatusListsThem() throws Exception {
        StartOfferWall.launch();
        OfferWallServer.completed.add("a2");
        press("Confirm soon!");
        // Two requests: the results check made at launch plus the one that "Confirm soon!" sends.
        assertEquals(2, OfferWallServer.requests.size());
        press("Show status");
        assertTrue(screen() instanceof StatusActivity);
        // Passes shown() as the failure message so a mismatch prints the whole screen text.
        assertTrue(shown(), shown().endsWith("Completed offers: 1\nQuick Quiz 30 pt | "));
    }

    @Test
    public void minimumPointsFilter() throws Exception {
        // At exactly 50 points against a minimum of 50, the offer must be listed, so the bound is
        // inclusive; Quick Quiz at 30 is dropped.
        OfferWallServer.offers.put("a4", StartOfferWall.offer("a4", "Exactly Fifty", 50, 0, "0"));
        StartOfferWall.launch();
        OfferWallSession.config.setProperty("minimumPoints", "50");
        press("Launch offer wall");
        assertEquals(Arrays.asList("Puzzle Land 100 pt", "Exactly Fifty 50 pt"), rows());
    }

    @Test
    public void listTypeIsUnavailableUntilTheListSetsIt() throws Exception {
        // Initializing again leaves the list type unset, so it throws until the list screen has
        // set it, and after that it is 0.
        OfferWallSession.initialize(StartOfferWall.launch(), OfferWallSession.config, "d", "s");
        assertThrows(UnavailableException.class, OfferWallSession::getListType);
        press("Launch offer wall");
        assertEquals(0, OfferWallSession.getListType());
    }
}
