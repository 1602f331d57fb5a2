/*
 * Copies the BGM and sound-effect toggles from the default shared preferences into the activity's
 * localStore, then applies them. BGM on resumes music. BGM off stops it, releases the player and
 * clears lastBgm. SE off stops effects. Both toggles default to true when missing, and all of this
 * work runs in doInBackground.
 */
package jp.ne.d2c.next.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

final class OptionSyncTask extends AsyncTask {
	final MainWebviewActivity activity;

	OptionSyncTask(final MainWebviewActivity mainWebviewActivity) {
		super();
		this.activity = mainWebviewActivity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		final SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(activity);
		boolean enabled = sp.getBoolean("option_bgm", true);
		activity.localStore.putBoolean("option_bgm", enabled);
		enabled = sp.getBoolean("option_se", true);
		activity.localStore.putBoolean("option_se", enabled);

		// The applied value is the one read back from localStore, not the one read from sp.
		enabled = activity.localStore.getBoolean("option_bgm", true);
		if (enabled) {
			Log.v(activity.logTag, activity.logTag + "onActivityResult");

			activity.resumeBgm();
		} else {
			Log.v(activity.logTag, activity.logTag + "onActivityResult");

			activity.stopBgm(false);
			// Releasing before dropping the reference frees the player's native resources. The
			// null check covers the case where no player has been created.
			if (activity.bgmPlayer != null) {
				activity.bgmPlayer.release();
				activity.bgmPlayer = null;
			}
			activity.lastBgm = "";
		}

		enabled = activity.localStore.getBoolean("option_se", true);
		// Only the off state has an effect here; SE on changes nothing until effects are played
		// again.
		if (!enabled) {
			Log.v(activity.logTag, activity.logTag + "onActivityResult");

			activity.stopSe();
		}

		return null;
	}
}
