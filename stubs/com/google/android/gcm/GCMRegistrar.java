package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the GCM push client's registrar. The push host can't be had here: register and
 * unregister only note the request on the device (pendingRequest), and the host's answer is an
 * intent delivered to the app's GCMBaseIntentService, which keeps the registration id here.
 */
public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Checks the device can use push; every device here can. */
    public static void checkDevice(Context context) {
    }

    /** Checks the manifest; nothing to check here. */
    public static void checkManifest(Context context) {
    }

    /** Asks the push host to register this app with the sender ids. */
    public static void register(Context context, String... senderIds) {
        // This only stores the request in preferences, as unregister does, while the GCM library
        // sends a registration intent to the push service instead.
        preferences(context).edit().putString("pendingRequest", "register:" + String.join(",", senderIds)).commit();
    }

    /** Asks the push host to unregister this app. */
    public static void unregister(Context context) {
        preferences(context).edit().putString("pendingRequest", "unregister").commit();
    }

    /** The last request sent to the push host, or "" when none waits for an answer. */
    public static String pendingRequest(Context context) {
        return preferences(context).getString("pendingRequest", "");
    }

    /** The registration id the push host gave, or "". */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString("regId", "");
    }

    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString("regId", regId).remove("pendingRequest").commit();
    }

    /** Whether the app's server has accepted the registration id. */
    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean("onServer", flag).commit();
    }
}
