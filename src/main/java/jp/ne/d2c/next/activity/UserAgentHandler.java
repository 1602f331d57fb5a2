/*
 * Handler that drives the user-agent setup through the string in each message's obj. A null obj
 * starts a UserAgentTask with the activity's uiHandler. callUserAgent has the WebView's JavaScript
 * pass navigator.userAgent and devicePixelRatio to android.setUserAgent. endUserAgent applies the
 * stored user agent, then either logs in with the saved credentials or opens the title page.
 */
package jp.ne.d2c.next.activity;

import android.os.Handler;
import android.os.Message;

import jp.co.cymemex.android.libs.StringUtils;
import jp.ne.d2c.next.AppSettings;
import jp.ne.d2c.next.NetUtil;
import jp.ne.d2c.next.R;

final class UserAgentHandler extends Handler {
    
    UserAgentHandler(MainWebviewActivity activity) {
        // super() binds the handler to the Looper of the constructing thread, so that thread must
        // have one.
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message message) {
        String command = (String) message.obj;
        new StringBuilder(String.valueOf(activity.logTag)).append("uaHandler");
        new StringBuilder("handleMessage ").append(command);
        if(command == null) {
            // Only a null obj starts the task; any other unknown command is ignored.
            new UserAgentTask(activity.uiHandler).execute();
            return;
        }
        if(command.equals("callUserAgent")) {
            activity.webView.loadUrl("javascript:var ua = navigator.userAgent; var dpr = window.devicePixelRatio; android.setUserAgent(ua, dpr);");
            return;
        }
        if(command.equals("endUserAgent")) {
            // Set before any load so that the login or title request already carries the stored
            // user agent.
            activity.webView.getSettings().setUserAgentString(AppSettings.getUserAgent());
            String loginId = AppSettings.getLoginId();
            String password = AppSettings.getPassword();
            if(StringUtils.isNullOrEmpty(loginId) || StringUtils.isNullOrEmpty(password)) {
                activity.linkClick(NetUtil.getResourceMessage(activity.appContext, R.string.URL_TITLE), "GET", null);
                return;
            } else {
                activity.login(loginId, password);
                return;
            }
        }
    }

    final MainWebviewActivity activity;
}
