/*
 * Removes the GCM registration on a background thread for the googlepushunreg command. It reaches
 * the activity through the RequestProcessRunnable that started it, then clears currentTask on the
 * UI thread.
 */
package jp.ne.d2c.next.activity;

import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

final class PushUnregisterTask extends AsyncTask {

    PushUnregisterTask(RequestProcessRunnable request) {
        super();
        this.request = request;
    }

    protected final Object doInBackground(Object... params) {
        GCMRegistrar.unregister(request.activity.appContext);
        return null;
    }

    protected final void onPostExecute(Object obj) {
        request.activity.currentTask = null;
    }

    final RequestProcessRunnable request;
}
