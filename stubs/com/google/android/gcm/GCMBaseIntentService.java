package com.google.android.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.Context;

/**
 * Stand-in for the GCM push client's intent service: turns the push host's registration,
 * unregistration, error and message intents into the callbacks the app overrides.
 */
public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + String.join(",", senderIds));
    }

    /** The host answered with an error. */
    protected abstract void onError();

    protected abstract void onMessage(Context context, Intent intent);

    /** The host registered the app under regId. */
    protected abstract void onRegistered(Context context, String regId);

    /** The host unregistered the app that had regId. */
    protected abstract void onUnregistered(Context context, String regId);

    @Override
    public final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra("registration_id");
            if (intent.getStringExtra("error") != null) {
                // The error extra's value is not passed on, since onError here takes no arguments,
                // unlike the GCM library, whose onError receives the context and the error id.
                onError();
            } else if (intent.getStringExtra("unregistered") != null) {
                String oldRegId = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, oldRegId);
            } else if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            }
        }
    }
}
