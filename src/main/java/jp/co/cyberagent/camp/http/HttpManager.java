/*
 * Checks and fetches URLs with plain GET requests over HTTP or HTTPS. Both public methods parse
 * the URL. For https they first replace the process-wide default SSL socket factory, then open the
 * connection, set the user agent from CampConstants and set a 3000 ms connect timeout.
 * isAccessibleUrl turns failures into false, while accessURL reports them as HttpStatusException
 * or HttpNetworkException. Each method disconnects in finally whenever a connection was opened.
 */
package jp.co.cyberagent.camp.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import jp.co.cyberagent.camp.config.CampConstants;
import jp.co.cyberagent.camp.http.errors.HttpNetworkException;
import jp.co.cyberagent.camp.http.errors.HttpStatusException;

/**
 * HTTP(S)での通信を行うクラス
 */
public final class HttpManager {
    /**
     * HTTPS通信用のデフォルトのSSLソケットファクトリを設定する
     */
    private static void setDefaultSslSocketFactory() {
        // The socket factory checks server certificates through TrustAllManager, which passes each
        // check to the platform's default X509 trust manager.
        TrustManager[] trustManagers = new TrustManager[1];
        trustManagers[0] = new TrustAllManager();
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers let the installed providers choose the default. Each call builds a
            // fresh context and overwrites the static default, so every HttpsURLConnection created
            // later in the process uses it.
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            new StringBuilder("[CAMP:ERROR]HttpManager:").append("trustAllHosts").append("; ERROR");
        }
    }

    /**
     * URLがアクセス出来るかを評価
     *
     * @param url 対称のURL
     * @return アクセス出来るか否か
     */
    public static boolean isAccessibleUrl(String url) {
        HttpURLConnection urlConnection = null;
        try {
            URL target_url = new URL(url);
            // The factory must be installed before openConnection, because a new
            // HttpsURLConnection takes the default factory when it is created.
            if (target_url.getProtocol().toLowerCase().equals("https")) {
                new StringBuilder("[CAMP:INFO]HttpManager:").append("isAccessibleUrl").append("; Use SSL Socket");
                setDefaultSslSocketFactory();
                urlConnection = (HttpsURLConnection) target_url.openConnection();
            } else {
                urlConnection = (HttpURLConnection) target_url.openConnection();
            }
            urlConnection.setRequestProperty("USER-AGENT", CampConstants.userAgent);
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(3000);
            urlConnection.connect();
            int code = urlConnection.getResponseCode();
            // Only 200, 301 and 302 count as reachable; any other status returns false.
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP) {
                return true;
            } else {
                new StringBuilder("[CAMP:WARN]HttpManager:").append("isAccessibleUrl").append("; NG");
                return false;
            }
        } catch (IOException e) {
            new StringBuilder("[CAMP:ERROR]HttpManager:").append("isAccessibleUrl").append("; IO_ERROR");
            return false;
        } catch (Exception e) {
            new StringBuilder("[CAMP:ERROR]HttpManager:").append("isAccessibleUrl").append("; ERROR");
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * URIを遠隔アクセス
     *
     * @param url 対称のURL
     */
    public static void accessURL(String url) throws HttpStatusException, HttpNetworkException {
        HttpURLConnection urlConnection = null;
        try {
            URL target_url = new URL(url);
            if (target_url.getProtocol().toLowerCase().equals("https")) {
                new StringBuilder("[CAMP:INFO]HttpManager:").append("accessURL").append("; Use SSL Socket");
                setDefaultSslSocketFactory();
                urlConnection = (HttpsURLConnection) target_url.openConnection();
            } else {
                urlConnection = (HttpURLConnection) target_url.openConnection();
            }
            urlConnection.setRequestProperty("USER-AGENT", CampConstants.userAgent);
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(3000);
            // getContent sends the request and reads the response content before the status is
            // examined.
            urlConnection.getContent();
            int code = urlConnection.getResponseCode();
            // Only 200 passes; 301 and 302, which isAccessibleUrl accepts, fail here, e.g. a 302
            // gives the message "HTTP CODE:302".
            if (code != HttpURLConnection.HTTP_OK) {
                new StringBuilder("[CAMP:WARN]HttpManager:").append("accessURL").append("; NG");
                throw new HttpStatusException(code);
            }
        } catch (IOException e) {
            new StringBuilder("[CAMP:ERROR]HttpManager:").append("accessURL").append("; IO_ERROR");
            throw new HttpNetworkException(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

}
