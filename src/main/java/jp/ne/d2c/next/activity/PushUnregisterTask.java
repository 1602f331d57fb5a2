package jp.ne.d2c.next.activity;

import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

final class MainWebviewActivity$11$1 extends AsyncTask {

    MainWebviewActivity$11$1(MainWebviewActivity$11 main) {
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

    final MainWebviewActivity$11 host;
}
