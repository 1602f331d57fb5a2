package jp.ne.d2c.next.activity;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;

import jp.co.cymemex.android.libs.StringUtils;
import jp.ne.d2c.next.AppSettings;
import jp.ne.d2c.next.NetUtil;
import jp.ne.d2c.next.R;

final class UserAgentHandler extends Handler {
    
    UserAgentHandler(MainWebviewActivity activity) {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message message) {
        String tag = (String) message.obj;
        new StringBuilder(String.valueOf(activity.logTag)).append("uaHandler");
        new StringBuilder("handleMessage ").append(tag);
        if(tag == null) {
            UserAgentTask useragenttask = new UserAgentTask(activity.uiHandler);
            Void noParams[] = new Void[0];
            useragenttask.execute(noParams);
            return;
        }
        if(tag.equals("callUserAgent")) {
            activity.webView.loadUrl("javascript:var ua = navigator.userAgent; var dpr = window.devicePixelRatio; android.setUserAgent(ua, dpr);");
            return;
        }
        if(tag.equals("endUserAgent")) {
            WebSettings websettings = activity.webView.getSettings();
            AppSettings.getInstance();
            String userAgent = AppSettings.getUserAgent();
            websettings.setUserAgentString(userAgent);
            AppSettings.getInstance();
            String url = AppSettings.getBaseUrl();
            AppSettings.getInstance();
            String username = AppSettings.getUserName();
            if(StringUtils.isNullOrEmpty(url) || StringUtils.isNullOrEmpty(username)) {
                String errorProc = NetUtil.getResourceMessage(activity.appContext, R.string.URL_TITLE);
                activity.linkClick(errorProc, "GET", null);
                return;
            } else {
                activity.login(url, username);
                return;
            }
        }
    }

    final MainWebviewActivity activity;
}
