/*
 * Finishes startup. The background step waits 2 seconds and starts the activity's indicators.
 * onPostExecute then hides the loading layout, blanks the web view and launches a UserAgentTask.
 * It plays the launch movie only when the "launch_movie" flag in localStore is unset, and sets
 * that flag at the same time.
 */
package jp.ne.d2c.next.activity;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import jp.ne.d2c.next.R;

public final class StartupTask extends AsyncTask {

	final MainWebviewActivity activity;

	public StartupTask(final MainWebviewActivity mainWebviewActivity) {
		super();
		this.activity = mainWebviewActivity;
	}

	private Integer delayStartIndicator() {
		try {
			Thread.sleep(2 * 1000);
			activity.startAllIndicator();
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return delayStartIndicator();
	}

	@Override
	protected final void onPostExecute(Object result) {
		Log.v(activity.logTag, activity.logTag + "onPostExecute");

		activity.loadingLayout.setVisibility(View.GONE);

		activity.indicatorSkipOnce = true;

		// clear the web view
		final String emptyData = "<html><head></head><body></body></html>";
		// Loading an empty HTML document replaces whatever page the web view held during loading.
		activity.webView.loadData(emptyData, "text/html", "UTF-8");

		new UserAgentTask(activity.uiHandler).execute();

		// The flag is written before the movie starts, not after it ends. A launch whose movie
		// fails or is cut short still counts, and later launches hide the movie layout instead.
		final boolean moviePlayed = activity.localStore.getBoolean("launch_movie", false);
		if (!moviePlayed) {
			activity.localStore.putBoolean("launch_movie", true);

			// ムービー再生
			final MovieTask task = new MovieTask(activity, activity
					.getString(R.string.main_webview_activity_movie));

			// タスクを実行
			task.execute();
		} else {
			activity.movieLayout.setVisibility(View.GONE);
		}

		Log.v(activity.logTag, activity.logTag + "onPostExecute");
	}

	@Override
	protected final void onPreExecute() {
	}
}
