/*
 * Registers the device with the server at url through PushRegistrar on a background thread. When
 * the server does not accept it, the task also undoes the GCM registration, so the device is not
 * left registered with GCM but unknown to the server. onPostExecute runs on the UI thread and
 * clears the activity's currentTask.
 */
package jp.ne.d2c.next.activity;

import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

import jp.ne.d2c.next.PushRegistrar;

final class PushRegisterTask extends AsyncTask {

    PushRegisterTask(MainWebviewActivity activity,
                           String url) {
        super();
        this.activity = activity;
        this.url = url;
    }

    protected final Object doInBackground(Object... params) {
        boolean registered = PushRegistrar.registerDevice(activity.appContext, url);
        // Drop the device registration when the server did not accept it
        if(!registered) {
            GCMRegistrar.unregister(activity.appContext);
        }
        return null;
    }

    protected final void onPostExecute(Object obj) {
        activity.currentTask = null;
    }

    final MainWebviewActivity activity;
    private final String url;
}
