/*
 * Runnable that shows a message-only AlertDialog with an OK button; build it on any thread, but
 * run it on the UI thread of a live activity.
 */
package net.cyvenor.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows an error message in a dialog when run; post it to the UI thread.
 */
public class ErrorAlert implements Runnable
{
    private final Activity activity;

    private final String message;

    public ErrorAlert(Activity activity, String message)
    {
        this.activity = activity;
        this.message = message;
    }

    /**
     * The byte argument is ignored; this overload only forwards.
     */
    public ErrorAlert(Activity activity, String message, byte b)
    {
        this(activity, message);
    }

    public void run()
    {
        // A null button listener means OK only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
