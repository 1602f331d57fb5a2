/*
 * Shows the app's settings screen, built from the preferences XML resource when the activity is
 * created.
 */
package jp.ne.d2c.next.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import jp.ne.d2c.next.R;

public class MainPreferenceActivity extends PreferenceActivity {
	//preferencesID
	private static int preferencesResId = R.xml.preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base activity must be set up before preferences are added.
		super.onCreate(savedInstanceState);

		// addPreferencesFromResource
		addPreferencesFromResource(preferencesResId);
	}
}
