/*
 * Holds SDK-wide constants. The user-agent string is built once, at class load, from the device's
 * Android release, SDK level, product and model. The Japanese locale and Tokyo time zone are the
 * ones the tracking code uses for every date it formats or parses. The static block fills a map
 * from logical storage keys to file names.
 */
package jp.co.cyberagent.camp.config;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class CampConstants {

	/**
	 * ユーザエージェント
	 */
	public static final String userAgent = "CAMP_SDK Version/2.2.1"
			+ "  (Android " + android.os.Build.VERSION.RELEASE + "; SDK/"
			+ android.os.Build.VERSION.SDK + "; " + android.os.Build.PRODUCT
			+ " " + android.os.Build.MODEL + ")";

	/**
	 * SDK内で使用するロケール
	 */
	public static final Locale locale = Locale.JAPAN;

	/**
	 * SDK内で使用するタイムゾーンロケール設定
	 */
	public static final TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");

	/**
	 * 各スタティックフィールドの対応設定ファイル名
	 */
	public static final Map<String, String> configFileNames = new HashMap<String, String>();

	static {

		// These keys are the same strings that CampCvTracking passes to FileStorage as targets.
		// Renaming one here without renaming it there separates the key from its file name.
		configFileNames.put("KEY_BROWSER_LAUNCH_FLAG", "camp_launch.config");
		configFileNames.put("KEY_CV_PARAMETER", "camp_cv_param.config");
		configFileNames.put("KEY_LTV_PARAMETER", "camp_ltv_param.config");
		configFileNames.put("KEY_CV_PAGE_URL", "camp_url.config");
		configFileNames.put("KEY_UPDATE_CV_PAGE_URL", "camp_update_url.config");
		configFileNames.put("KEY_CV_PERIOD", "camp_cv_period.config");
		configFileNames.put("KEY_APL_KEY_FILE", "camp_apl_key.config");

	}
}
