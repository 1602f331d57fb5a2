/*
 * Links page loading in the activity's WebView to its UI. Every navigation goes to the activity's
 * linkClick instead of loading directly. When a page finishes, its URL decides whether the footer
 * is locked and the indicators stop; a load error shows a network dialog and goes back.
 */
package jp.ne.d2c.next.activity;

import android.graphics.Bitmap;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.ne.d2c.next.R;

final class MainWebViewClient extends WebViewClient {
    final MainWebviewActivity activity;

    public MainWebViewClient(MainWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView webview, String url) {
        new StringBuilder(String.valueOf(this.activity.logTag)).append("onPageFinished");
        new StringBuilder("URL = ").append(url);
        // A URL containing any finish marker or the lock marker locks the footer, and any other
        // URL unlocks it; the markers are substrings taken from string resources.
        boolean finished = url.contains(this.activity.getString(R.string.url_legacy_finish))
                || url.contains(this.activity.getString(R.string.url_page_finish))
                || url.contains(this.activity.getString(R.string.url_page_finish_other));
        boolean locked = url.contains(this.activity.getString(R.string.url_page_lock));
        if (!finished && !locked) {
            this.activity.footerUnLock();
        } else {
            this.activity.footerLock();
        }
        this.activity.stopAllIndicator();
    }

    @Override
    public final void onPageStarted(WebView webview, String url, Bitmap favicon) {
        new StringBuilder(String.valueOf(this.activity.logTag)).append("onPageStarted");
        new StringBuilder("URL = ").append(url);
        // Clears keep-screen-on at the start of each load, so the flag lasts only until the next
        // navigation.
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        new StringBuilder(String.valueOf(this.activity.logTag)).append("onReceivedError");
        new StringBuilder("failingUrl = ").append(failingUrl);
        this.activity.dialogShow(null, this.activity.getString(R.string.dialog_show_network_error));
        this.activity.goBack();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
        new StringBuilder(String.valueOf(this.activity.logTag)).append("shouldOverrideUrlLoading");
        new StringBuilder("URL = ").append(url);
        // Returning true with loading stopped leaves the load to linkClick, which is always called
        // with GET and no body.
        webview.stopLoading();
        this.activity.linkClick(url, "GET", null);
        return true;
    }
}
