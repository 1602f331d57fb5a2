/*
 * Robolectric tests that use the helper libraries the way another app would, each section through
 * public calls only. They cover the pull-to-refresh list's header states under taps and touch
 * events, and the push receiver's registration storage, resends and notifications. They also cover
 * the cache file provider's read-only serving and path checks, the photo screen's result handling
 * and back key, and the superuser package check. The nested subclasses supply the settings another
 * app would set.
 */
package jp.co.cymemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import jp.co.cymemex.android.activity.PullToRefreshListView;
import jp.co.cymemex.android.activity.SuperPostPhoto;
import jp.co.cymemex.android.libs.C2DMReceiver;
import jp.co.cymemex.android.libs.CacheFileProvider;
import jp.co.cymemex.android.libs.R;
import jp.co.evvario.RootChecker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Uses the helper libraries through their public calls, as another app would. */
@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {

    /** Another app's push receiver: it subclasses the library's and sets its fields. */
    public static class Receiver extends C2DMReceiver {
        /**
         * The receiver reads these fields: its preferences are named from appPackage, the
         * registration id is DES-encrypted with encryptionKey, and notifications use the title and
         * icon and open targetPackage plus targetActivity.
         */
        public Receiver() {
            appPackage = "jp.co.example";
            encryptionKey = "secret12";
            notificationTitle = "Example";
            notificationIcon = android.R.drawable.stat_notify_chat;
            targetPackage = "jp.ne.d2c.next";
            targetActivity = ".activity.MainWebviewActivity";
        }
    }

    /** Another app's provider for its cached files. */
    public static class Provider extends CacheFileProvider {
        /**
         * packageName is the authority the provider is registered under here, and the files it
         * serves lie in that package's data folder under altCache.
         */
        public Provider() {
            packageName = "jp.co.example.cache";
        }
    }

    /** Another app's photo screen: camera (request 3) or gallery (request 4). */
    public static class Photo extends SuperPostPhoto {
        /**
         * Sets the library's selectedImageUri before starting the camera, because the result
         * handler for request 3 keeps that value.
         */
        void takePicture(Uri output) {
            selectedImageUri = output;
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 3);
        }

        /**
         * Exposes selectedImageUri so the tests can read what the result handler left there.
         */
        Uri chosen() {
            return selectedImageUri;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Data folder of the provider's package; cached creates it when needed and removeAppData
     * deletes it afterwards.
     */
    private final File appData = new File("/data/data/jp.co.example.cache");
    /**
     * Topmost folder that cached had to create, or null when the data folder already existed; only
     * that tree is deleted.
     */
    private File madeRoot;

    @After
    public void removeAppData() throws IOException {
        if (madeRoot != null) {
            // Deletes the deepest paths first, since File.delete removes a folder only when it is
            // empty.
            Files.walk(madeRoot.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    // --- 6. PullToRefreshListView

    /** How often the app's refresh listener was told. */
    private int refreshes;

    /**
     * Builds an activity holding the list with 40 rows and a refresh listener that counts calls,
     * then idles the looper so layout has run before positions are read.
     */
    private PullToRefreshListView showList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView list = new PullToRefreshListView(activity);
        list.setOnRefreshListener(() -> refreshes++);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private String status(PullToRefreshListView list) {
        // The header's status text is the view with id OkButton in the library's R.
        return ((TextView) list.findViewById(R.id.OkButton)).getText().toString();
    }

    private void touch(PullToRefreshListView list, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at x 50; for a move, a second sample at the same point is
        // batched, so the event carries a history entry besides its current position.
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        if (action == MotionEvent.ACTION_MOVE) {
            event.addBatch(now, 50, y, 1, 1, 0);
        }
        list.dispatchTouchEvent(event);
        // Idling after each event lets posted scrolls and header updates finish before the next
        // step or assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headerStartsHiddenAndTapShowsRefreshing() {
        PullToRefreshListView list = showList();
        // Position 1 means the header, row 0, starts scrolled out of sight.
        assertEquals(1, list.getFirstVisiblePosition());
        assertEquals(context.getString(R.string.pull_to_refresh_idle), status(list));
        // The status text's parent is the header view, whose click starts a refresh.
        View header = (View) list.findViewById(R.id.OkButton).getParent();
        header.performClick();
        assertEquals(context.getString(R.string.pull_to_refresh_refreshing), status(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.Message).getVisibility());
        assertEquals(1, refreshes);
        // A second tap while refreshing must not call the listener again.
        header.performClick();
        assertEquals(1, refreshes);
    }

    /**
     * Moves down from y 10 to 40, then half a header height further, which shows the pull state;
     * moving to 80 plus twice the height passes the release point, and lifting there starts the
     * refresh. With a 60-pixel header the moves go to 40, 70 and 200.
     */
    private void pull(PullToRefreshListView list, int height) {
        touch(list, MotionEvent.ACTION_DOWN, 10);
        touch(list, MotionEvent.ACTION_MOVE, 40);
        touch(list, MotionEvent.ACTION_MOVE, 40 + height / 2);
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(context.getString(R.string.pull_to_refresh_pull), status(list));
        touch(list, MotionEvent.ACTION_MOVE, 80 + height * 2);
        assertEquals(context.getString(R.string.pull_to_refresh_release), status(list));
        touch(list, MotionEvent.ACTION_UP, 80 + height * 2);
        assertEquals(context.getString(R.string.pull_to_refresh_refreshing), status(list));
    }

    @Test
    public void pullReleasedPastHeaderRefreshesAndCompletionAllowsAnother() {
        PullToRefreshListView list = showList();
        // Measured header height after layout, which scales the pull distances.
        int height = ((View) list.findViewById(R.id.OkButton).getParent()).getMeasuredHeight();
        pull(list, height);
        assertEquals(1, refreshes);
        // onRefreshComplete sets the header back to idle, hides the Message view and scrolls the
        // header away, which allows a second pull.
        list.onRefreshComplete();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.pull_to_refresh_idle), status(list));
        assertEquals(View.GONE, list.findViewById(R.id.Message).getVisibility());
        assertEquals(1, list.getFirstVisiblePosition());
        pull(list, height);
        assertEquals(2, refreshes);
    }

    @Test
    public void lastUpdatedShowsTimeOrHides() {
        PullToRefreshListView list = showList();
        TextView time = (TextView) list.findViewById(R.id.CancelButton);
        // The CancelButton view shows the last-updated text; null hides it.
        list.setLastUpdated("12:00");
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("12:00", time.getText().toString());
        list.setLastUpdated(null);
        assertEquals(View.GONE, time.getVisibility());
    }

    @Test
    public void listAttachedAgainFollowsItsAdapter() {
        PullToRefreshListView list = showList();
        Activity activity = (Activity) list.getContext();
        // Replacing and then restoring the content view detaches and reattaches the list.
        activity.setContentView(new View(activity));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        @SuppressWarnings("unchecked")
        ArrayAdapter<String> rows = (ArrayAdapter<String>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // A row added to the wrapped adapter after reattaching must reach the list: 41 rows plus
        // the header make 42.
        rows.add("row 40");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, list.getCount());
    }

    // --- 7. C2DMReceiver

    /** The services the receiver starts; the push host that would take them can't be had. */
    private final List<Intent> started = new ArrayList<>();

    /**
     * Calls onReceive directly with a context that records startService calls instead of starting
     * anything.
     */
    private void receive(Intent intent) {
        new Receiver().onReceive(new ContextWrapper(context) {
            @Override
            public ComponentName startService(Intent service) {
                started.add(service);
                return null;
            }
        }, intent);
    }

    private Intent registration(String key, String value) {
        return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(key, value);
    }

    private SharedPreferences prefs() {
        // The receiver's preferences file is named Pref followed by appPackage.
        return context.getSharedPreferences("Prefjp.co.example", Context.MODE_PRIVATE);
    }

    @Test
    public void registrationIdIsSavedDesEncryptedWithStateZeroAndUnregistrationClearsIt() throws Exception {
        // State 1 marks a pending registration, as the resend test shows; a registration reply
        // must reset it to 0.
        prefs().edit().putInt("Regist_State", 1).commit();
        receive(registration("registration_id", "APA91-device"));
        assertEquals(0, prefs().getInt("Regist_State", -1));
        // Decrypting with DES under the same key and getting the id back shows how Regist_Id is
        // stored: as hex text of the DES ciphertext.
        Cipher des = Cipher.getInstance("DES");
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("secret12".getBytes())));
        byte[] saved = java.util.HexFormat.of().parseHex(prefs().getString("Regist_Id", ""));
        assertEquals("APA91-device", new String(des.doFinal(saved)));

        prefs().edit().putInt("Regist_State", 2).commit();
        // An unregistered reply empties Regist_Id and takes the state from 2 to 0.
        receive(registration("unregistered", "jp.co.example"));
        assertEquals("", prefs().getString("Regist_Id", null));
        assertEquals(0, prefs().getInt("Regist_State", -1));
    }

    @Test
    public void serviceNotAvailableResendsThePendingRegisterOrUnregister() {
        // Ggl_Account is the sender the receiver puts into the new REGISTER intent.
        prefs().edit().putInt("Regist_State", 1).putString("Ggl_Account", "sender@example.com").commit();
        receive(registration("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals("com.google.android.c2dm.intent.REGISTER", started.get(0).getAction());
        assertEquals("sender@example.com", started.get(0).getStringExtra("sender"));

        prefs().edit().putInt("Regist_State", 2).commit();
        receive(registration("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", started.get(1).getAction());

        // Any error other than SERVICE_NOT_AVAILABLE starts nothing, so the list stays at two.
        receive(registration("error", "ACCOUNT_MISSING"));
        assertEquals(2, started.size());
    }

    @Test
    public void messageShowsOneNotificationThatOpensTheTargetActivity() {
        receive(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "first"));
        // Two messages leave one notification, with the second's text replacing the first's.
        receive(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Event starts"));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Example", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Event starts", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(android.R.drawable.stat_notify_chat, notification.icon);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("jp.ne.d2c.next.activity.MainWebviewActivity", open.getComponent().getClassName());

        // a message with no text still shows its notification
        receive(new Intent("com.google.android.c2dm.intent.RECEIVE"));
        // Without a message the notification is still replaced, but its intent names no component.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertNull(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent());
    }

    // --- 8. CacheFileProvider

    private File cached(String name, String text) throws IOException {
        // The device's app data folder: made here, and removed after the test, from its first missing parent.
        if (madeRoot == null && !appData.exists()) {
            // Walks up to the highest ancestor that does not exist yet, so that removeAppData
            // deletes exactly what mkdirs creates.
            madeRoot = appData;
            while (!madeRoot.getParentFile().exists()) {
                madeRoot = madeRoot.getParentFile();
            }
        }
        File file = new File(appData, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void openFileServesCachedFileReadOnlyAndRefusesPathsLeavingTheCache() throws Exception {
        // One file inside altCache and one beside it in shared_prefs, so both a served path and a
        // refused path are tried.
        cached("altCache/img/a.png", "image bytes");
        cached("shared_prefs/secret.xml", "secret");
        // Registers the provider under the authority its packageName names.
        Robolectric.setupContentProvider(Provider.class, "jp.co.example.cache");
        // The content path img/a.png maps to altCache/img/a.png in the data folder.
        ParcelFileDescriptor fd = context.getContentResolver()
                .openFileDescriptor(Uri.parse("content://jp.co.example.cache/img/a.png"), "r");
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            assertEquals("image bytes", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Writing through the descriptor opened in read mode must fail with IOException.
        try (FileOutputStream out = new FileOutputStream(fd.getFileDescriptor())) {
            out.write(1);
            fail("wrote to a read-only file");
        } catch (IOException expected) {
        }
        // A .. segment that would climb out of altCache must be refused with
        // FileNotFoundException.
        try {
            context.getContentResolver().openFileDescriptor(
                    Uri.parse("content://jp.co.example.cache/../shared_prefs/secret.xml"), "r");
            fail("served a file outside altCache");
        } catch (FileNotFoundException expected) {
        }
    }

    // --- 9. SuperPostPhoto and RootChecker

    @Test
    public void photoResultKeepsCameraImageTakesGalleryImageAndClearsOtherwise() {
        Photo photo = Robolectric.buildActivity(Photo.class).setup().get();
        Uri output = Uri.parse("file:///sdcard/photo.jpg");
        Uri picked = Uri.parse("content://media/external/images/media/7");
        photo.takePicture(output);
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        // A camera result OK with no data keeps the URI that was set before the capture.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(output, photo.chosen());

        Intent gallery = new Intent(Intent.ACTION_PICK);
        photo.startActivityForResult(gallery, 4);
        // For gallery request 4, the URI is taken from the result's data.
        shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, photo.chosen());

        photo.startActivityForResult(gallery, 4);
        // A cancelled result clears the chosen URI.
        shadowOf(photo).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        assertNull(photo.chosen());
    }

    @Test
    public void backFinishesPhotoScreenCanceled() {
        Photo photo = Robolectric.buildActivity(Photo.class).setup().get();
        // Back is consumed, finishes the screen and sets RESULT_CANCELED.
        assertTrue(photo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(photo.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(photo).getResultCode());
    }

    @Test
    public void superUserCheckFollowsThePackage() {
        RootChecker checker = new RootChecker(context);
        // The check follows the package manager: false until a package with that name is
        // installed.
        assertFalse(checker.isSuperUserInstalled());
        PackageInfo su = new PackageInfo();
        su.packageName = "com.noshufou.android.su";
        shadowOf(context.getPackageManager()).installPackage(su);
        assertTrue(checker.isSuperUserInstalled());
    }
}
