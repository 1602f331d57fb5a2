package jp.ne.d2c.next.activity;

import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

final class PushUnregisterTask extends AsyncTask {

    PushUnregisterTask(RequestProcessRunnable main) {
        super();
        host = main;
    }

    protected final Object doInBackground(Object... params) {
        GCMRegistrar.unregister(host.activity.appContext);
        return null;
    }

    protected final void onPostExecute(Object obj) {
        host.activity.currentTask = null;
    }

    final RequestProcessRunnable host;
}
