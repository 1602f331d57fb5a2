/*
 * Waits in the background until AppSettings has a user agent, asking the handler for it with a
 * "callUserAgent" message once a second, then posts "endUserAgent" from onPostExecute.
 */
package jp.ne.d2c.next.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import jp.ne.d2c.next.AppSettings;

final class UserAgentTask extends AsyncTask {
    Handler handler = null;

    public UserAgentTask(Handler handler) {
        this.handler = handler;
    }

    // Asks for the user agent once a second until it has been set.
    private Void pollUserAgent() {
        // The message is sent before the check, so at least one request always goes out; if the
        // agent appears 2.5 s after start, three messages are sent before the loop ends at 3 s.
        while (true) {
            Message msg = Message.obtain();
            msg.obj = "callUserAgent";
            this.handler.sendMessage(msg);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!AppSettings.getUserAgent().equals("")) {
                return null;
            }
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return pollUserAgent();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Message msg = Message.obtain();
        msg.obj = "endUserAgent";
        this.handler.sendMessage(msg);
    }
}
