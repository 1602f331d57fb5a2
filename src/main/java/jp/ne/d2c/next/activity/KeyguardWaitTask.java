/*
 * Polls every 100 ms on a background thread until the device leaves keyguard restricted input
 * mode. It then clears the activity's paused flag and resumes background music. onPostExecute is
 * empty, so the resume runs on the worker thread.
 */
package jp.ne.d2c.next.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.AsyncTask;

final class KeyguardWaitTask extends AsyncTask {
	final MainWebviewActivity activity;

	public KeyguardWaitTask(final MainWebviewActivity mainWebviewActivity) {
		super();
		this.activity = mainWebviewActivity;
	}

	private Void waitForKeyguard() {
		final KeyguardManager keyguardManager = (KeyguardManager) activity
				.getSystemService(Context.KEYGUARD_SERVICE);
		// There is no timeout. An interrupt is printed and the loop keeps polling for as long as
		// the keyguard stays up.
		while (keyguardManager.inKeyguardRestrictedInputMode()) {
			try {
				Thread.sleep(100);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
		activity.paused = false;
		activity.resumeBgm();

		return null;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return waitForKeyguard();
	}

	@Override
	protected final void onPostExecute(Object result) {
	}
}
