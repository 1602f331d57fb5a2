/*
 * Handles the WebView's JavaScript console and alert callbacks for MainWebviewActivity: console
 * messages are marked as handled, and alerts are confirmed at once with no dialog shown.
 */
package jp.ne.d2c.next.activity;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class MainWebChromeClient extends WebChromeClient {
    final MainWebviewActivity activity;

    public MainWebChromeClient(MainWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
        new StringBuilder(String.valueOf(message)).append(" -- From line ").append(lineNumber).append(" of ").append(sourceID);
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage cm) {
        new StringBuilder(String.valueOf(cm.message())).append(" -- From line ").append(cm.lineNumber()).append(" of ").append(cm.sourceId());
        return true;
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        new StringBuilder(String.valueOf(message)).append(" -- From URL :").append(url);
        // Confirming resolves the page's alert call, and returning true keeps the WebView from
        // showing its own dialog; without the confirm the script would stay waiting.
        result.confirm();
        return true;
    }
}
