/*
 * Keeps at most one ProgressDialog in a static field: show dismisses any previous dialog before
 * creating the next. Both methods synchronize on the class, so a show and a dismiss from different
 * threads cannot interleave.
 */
package net.cyvenor.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * The one loading dialog of the offer wall. dismiss may be called from any thread.
 */
public class LoadingDialog
{
    private static ProgressDialog dialog;

    public static void show(Activity activity)
    {
        // The one-argument form shows a dialog that the back key cannot cancel.
        show(activity, false);
    }

    /**
     * Shows the dialog over the activity (over its parent when it runs inside an ActivityGroup).
     * When cancelable, cancelling it calls the activity's onCancel.
     */
    public static synchronized void show(final Activity activity, boolean cancelable)
    {
        dismiss();
        dialog = new ProgressDialog(activity.getParent() != null ? activity.getParent() : activity);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface d)
            {
                if (activity instanceof CancelListener)
                {
                    ((CancelListener)activity).onCancel();
                }
            }
        });
        dialog.show();
    }

    public static synchronized void dismiss()
    {
        if (dialog != null)
        {
            dialog.dismiss();
            // Clearing the field makes a second dismiss a no-op.
            dialog = null;
        }
    }
}
