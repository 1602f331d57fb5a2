/*
 * Robolectric tests of conversion tracking, with plain HTTP sent through ConversionRecorder on
 * localhost so each test compares the exact requested URLs. They cover referrer parsing and
 * storage, the first-launch beacon after account creation, later conversions limited by cvId range
 * and download period, rebuilding of a corrupt period file, and the application-key decoder.
 */
package jp.co.cyberagent.camp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import camp.ConversionRecorder;
import jp.co.cyberagent.camp.config.CampConstants;
import jp.co.cyberagent.camp.json.convert.JsonConverter;
import jp.co.cyberagent.camp.storage.FileStorage;
import jp.co.cyberagent.camp.tracking.CampCvTracking;
import jp.co.cyberagent.camp.util.CampCodeDecoder;
import jp.co.cyberagent.camp.util.errors.InvalidCodeException;
import jp.ne.d2c.next.activity.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CampTrackingTest {
    /**
     * Beacon prefix; the tests append the cvId and then the parameters in the order the tracker
     * sends them.
     */
    private static final String BEACON = "http://cv-tracker.example/s/1234/?cv=";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void recordConversions() throws Exception {
        // These system properties route plain HTTP to the recorder's port on localhost; the
        // recorder's shared url list is emptied before each test.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(ConversionRecorder.PORT));
        ConversionRecorder.start();
        ConversionRecorder.urls.clear();
    }

    @After
    public void stopRecording() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Delivers an install-referrer broadcast to this app only, then idles the main looper so its
     * receiver has run.
     */
    private void referrer(String referrer) {
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName()).putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Map saved(String key) throws Exception {
        return JsonConverter.decode(FileStorage.readFile(context, key));
    }

    /**
     * Writes the period file as if the app had been downloaded daysAgo days back, formatted as
     * yyyyMMdd in the tracker's locale and time zone; 91 days is 91 times 86400000 ms before now.
     */
    private void saveLtv(String i4sa, long daysAgo) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", CampConstants.locale);
        day.setTimeZone(CampConstants.timeZone);
        Map<String, String> ltv = new HashMap<String, String>();
        ltv.put("i4sa", i4sa);
        ltv.put("CAMP_APP_DL_DATE", day.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
        FileStorage.writeFile(context, "KEY_LTV_PARAMETER", JsonConverter.encode(ltv));
    }

    @Test
    public void installReferrerIsSavedOnce() throws Exception {
        AppDriver.launch();
        // Only the first referrer is kept, with its %5F decoded to an underscore; the second
        // broadcast must not replace it.
        referrer("camp_11%5F22_33");
        referrer("camp_44_55_66");
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("rf", "camp_11_22_33");
        expected.put("i4c", "11");
        expected.put("sbr", "22");
        expected.put("i4u", "33");
        assertEquals(expected, saved("KEY_CV_PARAMETER"));
    }

    @Test
    public void otherReferrersAreIgnored() {
        // A wrong prefix, too few, empty or too many numbered parts, or a broken percent escape:
        // none of these may create the stored referrer file.
        for (String referrer : asList("utm_source=google", "cam", "camp_1_2", "camp__2_3", "camp_1_2_3_4", "camp_1_2_%")) {
            referrer(referrer);
        }
        assertFalse(FileStorage.isFileAvailable(context, "KEY_CV_PARAMETER"));
    }

    @Test
    public void accountCreationSendsFirstLaunchBeaconThenConversionsWithinPeriod() throws Exception {
        AppDriver app = AppDriver.launch();
        referrer("camp_11_22_33");
        app.tap("proc://create-account?userId=alice&password=pw1");
        String i4sa = (String) saved("KEY_LTV_PARAMETER").get("i4sa");
        // The sp.socket.check request comes first, then the beacon with cvId 2 carrying the
        // referrer's fields and the i4sa the tracker generated and saved.
        assertEquals(asList("http://cv-tracker.example/sp.socket.check",
                BEACON + "2&sbr=22&i4sa=" + i4sa + "&i4u=33&rf=camp_11_22_33&ver=2.2.1&method=sendConversion"),
                ConversionRecorder.urls);
        ConversionRecorder.urls.clear();
        // Later conversions carry only cvId, i4sa and version, without the referrer fields.
        CampCvTracking.sendConversion(app.activity, 5);
        assertEquals(asList(BEACON + "5&i4sa=" + i4sa + "&ver=2.2.1&method=sendConversion"), ConversionRecorder.urls);
    }

    @Test
    public void nothingIsSentForCvIdOutsideRangeOrDateOutsidePeriod() throws Exception {
        // cvIds 0 and 1000 fall outside the range even on the download day, and a date 91 days
        // back falls outside the period.
        saveLtv("id", 0);
        CampCvTracking.sendConversion(context, 0);
        CampCvTracking.sendConversion(context, 1000);
        saveLtv("id", 91);
        CampCvTracking.sendConversion(context, 1);
        assertTrue(ConversionRecorder.urls.isEmpty());
    }

    @Test
    public void brokenPeriodFileIsMadeAgainAndTheConversionSent() throws Exception {
        // A cut-off JSON object leaves the period file unreadable; the tracker must write a fresh
        // one with a new i4sa and still send cvId 3.
        FileStorage.writeFile(context, "KEY_LTV_PARAMETER", "{\"i4sa\":");
        CampCvTracking.sendConversion(context, 3);
        String i4sa = (String) saved("KEY_LTV_PARAMETER").get("i4sa");
        assertEquals(asList(BEACON + "3&i4sa=" + i4sa + "&ver=2.2.1&method=sendConversion"), ConversionRecorder.urls);
    }

    @Test
    public void nothingIsSentWithoutApplicationKey() throws Exception {
        saveLtv("id", 0);
        // Assets replaced by a new, bare AssetManager hold no application key, so even a valid
        // conversion must send nothing.
        CampCvTracking.sendConversion(new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return new AssetManager();
            }
        }, 1);
        assertTrue(ConversionRecorder.urls.isEmpty());
    }

    /**
     * Two lowercase hex digits per byte of the text, the input CampCodeDecoder.decode expects; ab
     * becomes 6162.
     */
    private static String hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void applicationKeyMustReadCampNumberApl() throws Exception {
        // camp_042_apl decodes to 42, while a wrong suffix, a non-digit number, trailing text or a
        // wrong prefix must throw.
        assertEquals("42", CampCodeDecoder.decode(hex("camp_042_apl")));
        for (String invalid : asList("camp_42_key", "camp_x_apl", "camp_42_apl_", "cv_42_apl")) {
            try {
                CampCodeDecoder.decode(hex(invalid));
                fail(invalid);
            } catch (InvalidCodeException expected) {
            }
        }
        try {
            // Text that is not hex must throw as well.
            CampCodeDecoder.decode("camp");
            fail("non-hex code");
        } catch (InvalidCodeException expected) {
        }
    }
}
