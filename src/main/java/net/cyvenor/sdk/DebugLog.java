/*
 * Forwards to android.util.Log at debug and error level under the caller's tag.
 */
package net.cyvenor.sdk;

import android.util.Log;

/**
 * Log output of the offer wall.
 */
public class DebugLog
{
    public static void debug(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void error(String tag, String message)
    {
        Log.e(tag, message);
    }
}
