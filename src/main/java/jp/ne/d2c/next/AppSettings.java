package jp.ne.d2c.next;

/**
 *  アプリ動作上必要な初期化情報を収める
 *  STATICで動作するので、resetAllも定義してある
 *  
 */
public final class AppSettings {

	/**
	 * Created eagerly. The instance holds no state: every getter and setter works on the static
	 * fields below, so getInstance() and the static calls read and write the same values.
	 */
	private static final AppSettings instance = new AppSettings();

	/**
	 * String settings start as "" rather than null, so headers built from them are empty before
	 * they are set. The setters accept any value, including null, and store it as given.
	 */
	private static String loginId = "";
	private static String password = "";
	private static String userAgent = "";
	private static String appVersion = "";
	private static String reserved = "";
	private static String userId = "";
	private static String userGroup = "";
	private static String token = "";
	private static String cookie = "";
	/**
	 * Push starts enabled and firstRun starts true. resetAll must restore these same defaults.
	 */
	private static boolean pushEnabled = true;
	private static boolean firstRun = true;
	private static String returnUrl = "";
	private static boolean isRequesting = false;
	private static String pixelRatio = "";

	private AppSettings() {
		
	}
	
	public static AppSettings getInstance() {
		return instance;
	}

	/**
	 * @param value the loginId to set
	 */
	public static void setLoginId(String value) {
		AppSettings.loginId = value;
	}
	/**
	 * @param value the pushEnabled to set
	 */
	public static void setPushEnabled(boolean value) {
		AppSettings.pushEnabled = value;
	}

	/**
	 * Resets all settings to their defaults.
	 */
	public static void resetAll() {
		// Every field must be reset here as well. A field added without a line here keeps its
		// value across a reset.
		AppSettings.loginId = "";
		AppSettings.password = "";
		AppSettings.userAgent = "";
		AppSettings.appVersion = "";
		AppSettings.reserved = "";
		AppSettings.userId = "";
		AppSettings.userGroup = "";
		AppSettings.token = "";
		AppSettings.cookie = "";
		AppSettings.pushEnabled = true;
		AppSettings.firstRun = true;
		AppSettings.returnUrl = "";
		AppSettings.isRequesting = false;
		AppSettings.pixelRatio = "";
	}

	/**
	 * @param value the password to set
	 */
	public static void setPassword(String value) {
		AppSettings.password = value;
	}
	/**
	 * @param value the isRequesting to set
	 */
	public static void setIsRequesting(boolean value) {
		AppSettings.isRequesting = value;
	}

	/**
	 * @return the loginId
	 */
	public static String getLoginId() {
		return loginId;
	}

	/**
	 * @param value the userAgent to set
	 */
	public static void setUserAgent(String value) {
		AppSettings.userAgent = value;
	}

	/**
	 * @return the password
	 */
	public static String getPassword() {
		return password;
	}

	/**
	 * @param value the appVersion to set
	 */
	public static void setAppVersion(String value) {
		AppSettings.appVersion = value;
	}

	/**
	 * @return the userAgent
	 */
	public static String getUserAgent() {
		return userAgent;
	}

	/**
	 * @param value the userId to set
	 */
	public static void setUserId(String value) {
		AppSettings.userId = value;
	}

	/**
	 * @return the appVersion
	 */
	public static String getAppVersion() {
		return appVersion;
	}

	/**
	 * @param value the userGroup to set
	 */
	public static void setUserGroup(String value) {
		AppSettings.userGroup = value;
	}

	/**
	 * @return the userId
	 */
	public static String getUserId() {
		return userId;
	}

	/**
	 * @param value the token to set
	 */
	public static void setToken(String value) {
		AppSettings.token = value;
	}

	/**
	 * @return the userGroup
	 */
	public static String getUserGroup() {
		return userGroup;
	}

	/**
	 * @param value the cookie to set
	 */
	public static void setCookie(String value) {
		AppSettings.cookie = value;
	}

	/**
	 * @return the token
	 */
	public static String getToken() {
		return token;
	}

	/**
	 * @param value the returnUrl to set
	 */
	public static void setReturnUrl(String value) {
		AppSettings.returnUrl = value;
	}

	/**
	 * @return the cookie
	 */
	public static String getCookie() {
		return cookie;
	}

	/**
	 * @param value the pixelRatio to set
	 */
	public static void setPixelRatio(String value) {
		AppSettings.pixelRatio = value;
	}

	/**
	 * @return the pushEnabled
	 */
	public static boolean getPushEnabled() {
		return AppSettings.pushEnabled;
	}

	/**
	 * @return the firstRun
	 */
	public static boolean getFirstRun() {
		return AppSettings.firstRun;
	}
	/**
	 * This is the only place firstRun becomes false, and only resetAll sets it back to true.
	 */
	public static void clearFirstRun() {
		AppSettings.firstRun = false;
	}

	/**
	 * @return the returnUrl
	 */
	public static String getReturnUrl() {
		return AppSettings.returnUrl;
	}

	/**
	 * @return the isRequesting
	 */
	public static boolean getIsRequesting() {
		return AppSettings.isRequesting;
	}

	/**
	 * @return the pixelRatio
	 */
	public static String getPixelRatio() {
		return AppSettings.pixelRatio;
	}
}
