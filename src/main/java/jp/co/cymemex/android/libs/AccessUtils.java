/*
 * Configures an Apache HttpClient in place and returns the same parameter object it changed, so
 * callers can set more options. The settings are browser-compatible cookie handling, one-minute
 * connect and read timeouts, and the caller's User-Agent.
 */
package jp.co.cymemex.android.libs;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class AccessUtils {

	/*
	 * DefaultHttpClientのパラメータ設定をするだけの共通関数
	 */
	public static HttpParams configureParams(DefaultHttpClient httpClient, String useragent) {
	    HttpParams params = httpClient.getParams();
	    params.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
	    // 60000 ms is one minute; the connection timeout limits socket setup, while the SO timeout
	    // below limits each wait for incoming data.
	    HttpConnectionParams.setConnectionTimeout(params, 60000);
	    HttpConnectionParams.setSoTimeout(params, 60000);
	    params.setParameter(CoreProtocolPNames.USER_AGENT, useragent);
	    return params;
	}

}
