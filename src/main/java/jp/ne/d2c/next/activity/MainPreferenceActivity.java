package jp.ne.d2c.next.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class MainPreferenceActivity extends PreferenceActivity {
	//preferencesID
	private static int preferencesResId = 2130968576;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// addPreferencesFromResource
		addPreferencesFromResource(preferencesResId);
	}
}
