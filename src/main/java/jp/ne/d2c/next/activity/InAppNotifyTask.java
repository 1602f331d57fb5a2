/*
 * Runs a repeating wait for in-app purchase notifications. Each run sleeps 62 seconds off the UI
 * thread. Afterwards, unless the activity set purchaseHandled during the wait, it schedules an
 * identical task and asks the activity to restore transactions. If the flag was set, no new task
 * is scheduled and the chain ends.
 */
package jp.ne.d2c.next.activity;

import android.os.AsyncTask;
import android.util.Log;

final class InAppNotifyTask extends AsyncTask {
	final MainWebviewActivity activity;

	InAppNotifyTask(final MainWebviewActivity mainWebviewActivity) {
		super();
		this.activity = mainWebviewActivity;
	}

	private String waitForInAppNotify() {
		Log.v(activity.logTag, activity.logTag + "getInAppNotify");

		try {
			// An interrupt only shortens the wait: null is still returned, so onPostExecute runs
			// as it would after a full wait.
			Thread.sleep(62 * 1000);// 62秒待つ
		} catch (final InterruptedException e) {
			e.printStackTrace();

			Log.v(activity.logTag, activity.logTag + "getInAppNotify");
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return waitForInAppNotify();
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (!activity.purchaseHandled) {
			Log.v(activity.logTag, activity.logTag + "getInAppNotify");

			// タスクを実行
			final InAppNotifyTask task = new InAppNotifyTask(activity);
			task.execute();
			activity.restoreTransactions();
		}
		// The flag is reset whether or not a new task was scheduled, so a chain started later
		// begins with the flag cleared.
		activity.purchaseHandled = false;
	}
}
