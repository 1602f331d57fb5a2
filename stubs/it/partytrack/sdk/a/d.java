package it.partytrack.sdk.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the install-tracking SDK's settings. Its tracking server can't be had: the events
 * the app hands on are recorded in {@link #sent} instead of being sent.
 */
public final class d {
    /** debug flag */
    public static boolean n;
    /** app id */
    public static int a;
    /** app key */
    public static String b;
    /** app context */
    public static Context m;
    /** app version code */
    public static int d;

    /** What the app handed on, oldest first. */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
}
