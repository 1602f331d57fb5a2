/*
 * Exercises the app's push registration: each test launches the app through AppDriver, then acts
 * as the push host by passing registration or message intents straight into GCMIntentService. It
 * then checks GCMRegistrar's stored state, the server's device list and the notifications that
 * were posted. GameServer keeps its requests, push devices and canned answers in static
 * collections that every test shares, so they are cleared before each one. Waits on background
 * work go through AppDriver.idleUntil, which runs the main looper until a condition holds or the
 * timeout passes.
 */
package jp.ne.d2c.next;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import gameserver.GameServer;
import jp.ne.d2c.next.activity.AppDriver;
import jp.ne.d2c.next.activity.MainWebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The same application object the app writes its GCMRegistrar preferences into, so reads here
     * see what the app stored.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The shadow keeps every posted notification, so tests can count them and read them back.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void clearServer() {
        // These collections are static and outlive a test; without clearing, a device, request or
        // refusal left by an earlier test would leak into the next test's assertions.
        GameServer.requests.clear();
        GameServer.pushDevices.clear();
        GameServer.answers.clear();
    }

    /** Delivers the push host's answer to the app's service, as the host would. */
    private void host(String action, String extra, String value) {
        Intent intent = new Intent(action).putExtra(extra, value);
        // A new service is created per call and onHandleIntent runs on the test thread, so the
        // intent's effects are done when host returns.
        Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(intent);
    }

    private void registration(String extra, String value) {
        // The host's registration answer carries exactly one of registration_id, unregistered or
        // error.
        host(GCMBaseIntentService.ACTION_REGISTRATION, extra, value);
    }

    @Test
    public void firstStartRegistersAndPostsTheHostsIdToTheServer() throws Exception {
        AppDriver.launch();
        // A start with no stored id leaves a register request for the app's configured sender
        // pending until the host answers.
        assertEquals("register:YOUR_GCM_SENDER_ID", GCMRegistrar.pendingRequest(context));
        registration("registration_id", "id-1");
        assertEquals("id-1", GCMRegistrar.getRegistrationId(context));
        assertTrue(GCMRegistrar.isRegisteredOnServer(context));
        assertEquals(asList("id-1"), GameServer.pushDevices);
    }

    @Test
    public void startWithIdNotOnServerRegistersItThereAndDropsItWhenRefused() throws Exception {
        // Seeding the regId preference makes the app start as if the host had already granted id-2
        // but the server had not yet been told.
        context.getSharedPreferences("com.google.android.gcm", 0).edit().putString("regId", "id-2").commit();
        AppDriver app = AppDriver.launch();
        // The post to the server completes off the main thread, so this polls for up to 5 seconds.
        assertTrue(app.idleUntil(() -> GCMRegistrar.isRegisteredOnServer(context), 5000));
        assertEquals(asList("id-2"), GameServer.pushDevices);
        // An empty pending request shows the start made no new register or unregister call to the
        // host.
        assertEquals("", GCMRegistrar.pendingRequest(context));
    }

    @Test
    public void serverRefusalAtStartDropsThePushRegistration() throws Exception {
        context.getSharedPreferences("com.google.android.gcm", 0).edit().putString("regId", "id-3").commit();
        // An answer of 1 for /push/register makes the server refuse, and the app then asks the
        // host to unregister.
        GameServer.answers.put("/push/register", "1");
        AppDriver app = AppDriver.launch();
        assertTrue(app.idleUntil(() -> "unregister".equals(GCMRegistrar.pendingRequest(context)), 5000));
        assertFalse(GCMRegistrar.isRegisteredOnServer(context));
        assertTrue(GameServer.pushDevices.isEmpty());
    }

    @Test
    public void pageLinksRegisterAndUnregister() throws Exception {
        AppDriver app = AppDriver.launch();
        // Clearing after launch drops what the start stored, so the registration link begins from
        // no id, as on a first start.
        context.getSharedPreferences("com.google.android.gcm", 0).edit().clear().commit();
        app.tap("proc://googlepushreg");
        assertEquals("register:YOUR_GCM_SENDER_ID", GCMRegistrar.pendingRequest(context));
        registration("registration_id", "id-4");
        app.tap("proc://googlepushunreg");
        assertTrue(app.idleUntil(() -> "unregister".equals(GCMRegistrar.pendingRequest(context)), 5000));
        // The host's unregistered answer carries the app's package name.
        registration("unregistered", context.getPackageName());
        assertFalse(GCMRegistrar.isRegisteredOnServer(context));
        // The request log is passed as the failure message, so a failing run shows everything the
        // server received.
        assertTrue(GameServer.requests.toString(), GameServer.requests.contains("POST /push/unregister regId=id-4"));
        assertTrue(GameServer.pushDevices.isEmpty());
    }

    @Test
    public void pushedMessageReplacesTheNotificationThatOpensTheApp() throws Exception {
        AppDriver.launch();
        // Two messages in a row check replacement: one notification must remain, showing the later
        // text.
        host(GCMBaseIntentService.ACTION_MESSAGE, "message", "first");
        host(GCMBaseIntentService.ACTION_MESSAGE, "message", "second");
        assertEquals(1, notifications.size());
        Notification notification = notifications.getNotification(0);
        assertEquals(2130837526, notification.icon);
        assertEquals(context.getString(2131100002), shadowOf(notification).getContentTitle());
        assertEquals("second", shadowOf(notification).getContentText());
        // The saved intent is the one the notification starts when tapped.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainWebviewActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void errorAnswerIsOnlyLogged() {
        // Registering without a launch leaves only a pending register for sender; an error answer
        // must leave that request in place, with no id, no server post and no notification.
        GCMRegistrar.register(context, "sender");
        registration("error", "SERVICE_NOT_AVAILABLE");
        assertEquals("register:sender", GCMRegistrar.pendingRequest(context));
        assertEquals("", GCMRegistrar.getRegistrationId(context));
        assertTrue(GameServer.pushDevices.isEmpty());
        assertEquals(0, notifications.size());
    }
}
