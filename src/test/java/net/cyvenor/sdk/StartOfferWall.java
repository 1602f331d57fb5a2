/*
 * Drives the offer-wall sample app under Robolectric both for OfferWallTest and as a runnable test
 * of its own. launch starts OfferWallServer and SampleActivity; press acts on whatever screen()
 * reports; settle then runs the main looper and real time until background work ends. Along the
 * way settle turns activity intents from the app into new controllers, collects outside intents in
 * started, and tears down a finishing top screen. Static state (sample, top, started and the print
 * counters) is shared across calls, so launch must come first, and show only prints what is new
 * since its last call.
 */
package net.cyvenor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import offerwall.OfferWallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The offer-wall sample under Robolectric: starts the ad server stand-in with a few offers
 * (-Dcompleted names those already completed), launches SampleActivity, then presses each button,
 * list row (by its text), "back" or "cancel" (the loading dialog) named in -Dbuttons (comma
 * separated), printing what shows after each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartOfferWall.NoSdkSandbox.class)
public class StartOfferWall {
    /** The device has no SDK sandbox; Robolectric's package manager can't answer the question. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        /**
         * Always answers no, so Robolectric never asks its package manager about sandbox
         * activities when an intent is started.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(android.content.Context context, Intent intent) {
            return false;
        }
    }

    /**
     * Controller of the sample screen, which stays under top and is paused while top is shown.
     */
    static ActivityController<SampleActivity> sample;
    /** the wall or the status screen over the sample, or null */
    static ActivityController<? extends Activity> top;
    /** the intents started for outside the app (the market) */
    static final List<Intent> started = new ArrayList<Intent>();
    /**
     * How many dialogs, toasts and server requests show has already printed. They only grow, so
     * each show prints just the new ones.
     */
    private static int dialogs, toasts, requests;

    @Test
    public void start() throws Exception {
        giveOffers();
        // Splitting an empty property gives one empty string, which the empty check skips.
        for (String id : System.getProperty("completed", "").split(",")) {
            if (!id.isEmpty()) {
                OfferWallServer.completed.add(id);
            }
        }
        launch();
        show("start");
        for (String name : System.getProperty("buttons", "").split(",")) {
            if (!name.trim().isEmpty()) {
                press(name.trim());
                show(name.trim());
            }
        }
    }

    /** A fresh stand-in with three offers: one with a detail, one without, one of list type 1. */
    static void giveOffers() {
        OfferWallServer.maintenance = false;
        OfferWallServer.requests.clear();
        OfferWallServer.completed.clear();
        OfferWallServer.offers.clear();
        OfferWallServer.offers.put("a1", offer("a1", "Puzzle Land", 100, 0, "1"));
        OfferWallServer.offers.put("a2", offer("a2", "Quick Quiz", 30, 0, "0"));
        OfferWallServer.offers.put("a3", offer("a3", "Other List", 50, 1, "0"));
    }

    /**
     * Builds the offer JSON by string joining with no escaping, so names with quotes or
     * backslashes would break it.
     */
    static String offer(String id, String name, int point, int listType, String detailFlag) {
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"point\":" + point + ",\"listType\":" + listType
                + ",\"detailFlag\":\"" + detailFlag + "\",\"description\":\"Play " + name + "\","
                + "\"marketUrl\":\"market://details?id=com.example." + id + "\"}";
    }

    /** Starts the stand-in, gives the device its id and launches SampleActivity. */
    static SampleActivity launch() throws Exception {
        OfferWallServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The device id can only be read with this permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("355000000000001");
        started.clear();
        top = null;
        // setup runs create, start and resume, and settle then lets the sample's first server
        // call, the results check, finish.
        sample = Robolectric.buildActivity(SampleActivity.class).setup();
        settle();
        return sample.get();
    }

    /** What the user sees: the wall's detail or list, the status screen, or the sample. */
    static Activity screen() {
        if (top == null) {
            return sample.get();
        }
        if (top.get() instanceof WallActivity) {
            // The detail is checked first because it sits over the list while both exist.
            Activity detail = WallActivity.instance.getLocalActivityManager().getActivity("AppDetailActivity");
            return detail != null ? detail : WallActivity.instance.getLocalActivityManager().getActivity("AppListActivity");
        }
        return top.get();
    }

    static AppListActivity list() {
        return (AppListActivity) WallActivity.instance.getLocalActivityManager().getActivity("AppListActivity");
    }

    /**
     * A name other than back or cancel is a list row on a list screen and an exact button text
     * elsewhere. Every action ends with settle, so the next check sees the settled state.
     */
    static void press(String name) throws Exception {
        Activity screen = screen();
        if (name.equals("back")) {
            // Children of the wall get their parent from settle and receive the key through
            // onKeyDown. Top-level screens use onBackPressed.
            if (screen.getParent() != null) {
                screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                screen.onBackPressed();
            }
        } else if (name.equals("cancel")) {
            // Cancels every loading dialog still showing and leaves alert dialogs alone.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        } else if (screen instanceof AppListActivity) {
            ListView rows = ((AppListActivity) screen).getListView();
            for (int i = 0; i < rows.getCount(); i++) {
                // Matches by prefix and clicks every matching row: "Quick Quiz" matches the row
                // "Quick Quiz 30 pt".
                if (rows.getItemAtPosition(i).toString().startsWith(name)) {
                    rows.performItemClick(null, i, i);
                }
            }
        } else {
            // find returns null when no button has this text, so an unknown name fails here with a
            // NullPointerException.
            find(screen.getWindow().getDecorView(), name).performClick();
        }
        settle();
    }

    /**
     * Depth-first search for the first Button whose text equals the given text exactly.
     */
    private static View find(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Runs the main looper while the app's threads work, until no loading dialog shows, opening
     * the screens the app starts and returning to the sample when they close.
     */
    static void settle() throws Exception {
        // Runs for at least 300 ms so background threads can start their work, and gives up
        // silently after about 10.3 s without failing.
        long least = System.currentTimeMillis() + 300, most = least + 10000;
        while (System.currentTimeMillis() < most) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String id : new String[] {"AppListActivity", "AppDetailActivity"}) {
                // Robolectric answers getParent from its shadow, which LocalActivityManager leaves unset.
                Activity child = WallActivity.instance == null ? null : WallActivity.instance.getLocalActivityManager().getActivity(id);
                if (child != null) {
                    shadowOf(child).setParent(WallActivity.instance);
                }
            }
            Intent intent;
            // Drains every intent started since the last pass. Intents naming a component are app
            // screens; the rest, such as market links, go to started.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null) {
                    sample.pause();
                    @SuppressWarnings("unchecked")
                    Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
                    // Builds the new screen as the only top; the sample stays paused beneath it.
                    top = Robolectric.buildActivity(screen, intent).setup();
                } else {
                    started.add(intent);
                }
            }
            // When the top screen finishes, its controller is taken through pause, stop and
            // destroy and the sample is resumed, the way returning to it would do.
            if (top != null && top.get().isFinishing()) {
                top.pause().stop().destroy();
                top = null;
                sample.resume();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Stops only when the minimum time has passed and the most recent dialog is not a
            // showing loading dialog. An alert on top counts as settled.
            if (System.currentTimeMillis() > least && !(dialog instanceof ProgressDialog && dialog.isShowing())) {
                return;
            }
            // Sleeps between passes so the app's network threads can finish.
            Thread.sleep(20);
        }
    }

    /** Texts in the view tree, buttons in brackets. */
    static String texts(View view) {
        // Button extends TextView, so buttons are also caught here and only told apart for their
        // brackets. A shown detail reads "Puzzle Land | 100 pt | Play Puzzle Land | [Install] ".
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            return view instanceof Button ? "[" + text + "] " : text + " | ";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static void show(String step) {
        Activity screen = screen();
        System.out.println("== " + step);
        System.out.println("screen: " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
        if (screen instanceof AppListActivity) {
            ListView rows = ((AppListActivity) screen).getListView();
            for (int i = 0; i < rows.getCount(); i++) {
                System.out.println("row: " + rows.getItemAtPosition(i));
            }
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Prints only dialogs shown since the last call, marking those still up.
        for (; dialogs < shown.size(); dialogs++) {
            Dialog dialog = shown.get(dialogs);
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println((dialog instanceof ProgressDialog ? "loading dialog" : "dialog: " + message.getText())
                    + (dialog.isShowing() ? " (showing)" : ""));
        }
        // Prints only the latest toast, even if several were shown since the last call.
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (; requests < OfferWallServer.requests.size(); requests++) {
            System.out.println("server got: " + OfferWallServer.requests.get(requests));
        }
        for (Intent intent : started) {
            System.out.println("started: " + intent.getAction() + " " + intent.getDataString());
        }
        // Clearing started here means a market intent printed once is not printed again.
        started.clear();
    }
}
