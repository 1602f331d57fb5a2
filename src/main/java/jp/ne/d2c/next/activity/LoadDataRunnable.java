/*
 * Defers a WebView loadDataWithBaseURL call by capturing its arguments, so the load can be posted
 * to the thread that owns webView. The five values pass through unchanged and in the same order:
 * base URL, data, MIME type, encoding and history URL.
 */
package jp.ne.d2c.next.activity;

final class LoadDataRunnable implements Runnable {
    
    LoadDataRunnable(MainWebviewActivity activity, String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        this.activity = activity;
        this.baseUrl = baseUrl;
        this.data = data;
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.historyUrl = historyUrl;
    }

    public final void run() {
        activity.webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    final MainWebviewActivity activity;
    private final String baseUrl;
    private final String data;
    private final String mimeType;
    private final String encoding;
    private final String historyUrl;
}
