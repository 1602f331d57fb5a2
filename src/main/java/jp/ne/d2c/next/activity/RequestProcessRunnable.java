package jp.ne.d2c.next.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.text.ClipboardManager;

import com.google.android.gcm.GCMRegistrar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.evvario.RootChecker;
import jp.co.cymemex.android.libs.MailtoParser;
import jp.co.cymemex.android.libs.StringUtils;
import jp.ne.d2c.next.AppSettings;
import jp.ne.d2c.next.R;
import jp.ne.d2c.next.security.Md5Util;

final class RequestProcessRunnable implements Runnable {
    
    RequestProcessRunnable(MainWebviewActivity activity, HashMap requestParams, String requestCommand) {
        this.activity = activity;
        params = requestParams;
        command = requestCommand;
    }

    public final void run() {
        new StringBuilder(String.valueOf(activity.logTag)).append("requestProcess.run");
        String url = (String) params.get("url");
        if (url != null) {
            activity.startWebLoad();
        }
        if (command.indexOf("login") == 0) {
            AppSettings.getInstance();
            String baseUrl = AppSettings.getBaseUrl();
            AppSettings.getInstance();
            String userName = AppSettings.getUserName();
            activity.login(baseUrl, userName);
            try {
                String encodedUrl = (String) params.get("url");
                url = URLDecoder.decode(encodedUrl, "UTF8").toString();
            } catch (UnsupportedEncodingException unsupportedencodingexception) {
                new StringBuilder(String.valueOf(activity.logTag)).append("requestProcess.run");
                unsupportedencodingexception.getMessage();
            }
            AppSettings.getInstance();
            AppSettings.setDeviceId(url);
            url = null;
        } else

        if (command.indexOf("reset") == 0) {
            AppSettings.getInstance();
            AppSettings.setBaseUrl("");
            AppSettings.getInstance();
            AppSettings.setUserName("");
            String firstKey = activity.getString(R.string.save_key_login_id);
            activity.localStore.removeKey(firstKey);
            String secondKey = activity.getString(R.string.save_key_password);
            activity.localStore.removeKey(secondKey);
            AppSettings.getInstance();
            AppSettings.setPushEnabled(true);
            url = null;
        } else

        if (command.indexOf("rmcache") == 0) {
            activity.webView.clearCache(true);
        } else

        if ((command.indexOf("purchase") == 0) || (command.indexOf("buy") == 0)) {
            if (!activity.checkTheSurvival()) {
                String itemId = (String) params.get("id");
                String price = "";
                if (params.containsKey("price"))
                    price = (String) params.get("price");
                try {
                    if (price != null && price.length() > 0) {
                        activity.pendingRequestCount = Integer.parseInt(price);
                    } else {
                        activity.pendingRequestCount = 0;
                    }
                } catch (Exception e) {
                    activity.pendingRequestCount = 0;
                }
                String cvid = "";
                if (params.containsKey("cvid"))
                    cvid = (String) params.get("cvid");
                try {
                    if (cvid != null && cvid.length() > 0) {
                        activity.lastRequestId = Integer.parseInt(cvid);
                    } else {
                        activity.lastRequestId = -1;
                    }
                } catch (Exception e) {
                    activity.lastRequestId = -1;
                }
                if (params.containsKey("count"))
                    Integer.parseInt((String) params.get("count"));
                if (!StringUtils.isNullOrEmpty(itemId)) {
                    BillingGetHistoryIdTask billinggethistoryidtask = new BillingGetHistoryIdTask(activity, itemId, null, null, null, null, null);
                    Void noParams[] = new Void[0];
                    billinggethistoryidtask.execute(noParams);
                }
            }
        } else

        if (command.indexOf("restore") == 0) {
            activity.restoreTransactions();
        } else

        if (command.indexOf("sound") == 0) {
            String file = (String) params.get("file");
            String sleepStr = (String) params.get("sleep");
            String seSleepStr = (String) params.get("seSleep");
            String seName = (String) params.get("se");
            String bgmName = (String) params.get("bgm");
            new StringBuilder(String.valueOf(activity.logTag)).append("requestProcess.run");
            new StringBuilder("sound : file       [").append(file).append("]");
            new StringBuilder(String.valueOf(activity.logTag)).append("requestProcess.run");
            new StringBuilder("sound : sleepStr   [").append(sleepStr).append("]");
            new StringBuilder(String.valueOf(activity.logTag)).append("requestProcess.run");
            new StringBuilder("sound : seSleepStr [").append(seSleepStr).append("]");
            new StringBuilder(String.valueOf(activity.logTag)).append("requestProcess.run");
            new StringBuilder("sound : seName     [").append(seName).append("]");
            new StringBuilder(String.valueOf(activity.logTag)).append("requestProcess.run");
            new StringBuilder("sound : bgmName    [").append(bgmName).append("]");
            if (!StringUtils.isNullOrEmpty(seName)) {
                boolean seSleepEmpty = StringUtils.isNullOrEmpty(seSleepStr);
                boolean hasSeSleep = false;
                if (!seSleepEmpty) {
                    boolean seSleepIsNull = "null".equals(seSleepStr);
                    hasSeSleep = false;
                    if (!seSleepIsNull)
                        hasSeSleep = true;
                }
                double seSleep = 0.0D;
                if (hasSeSleep)
                    seSleep = Double.parseDouble(seSleepStr);
                activity.playSe(seName, (long)seSleep);
            }
            if (!StringUtils.isNullOrEmpty(bgmName) && !"pause".equals(bgmName))
                activity.playBgm(bgmName, false);
            if (!StringUtils.isNullOrEmpty(file)) {
                double sleep = 0.0D;
                if (!StringUtils.isNullOrEmpty(sleepStr)) {
                    boolean sleepIsNull = "null".equals(sleepStr);
                    sleep = 0.0D;
                    if (!sleepIsNull)
                        sleep = Double.parseDouble(sleepStr);
                }
                if (!StringUtils.isNullOrEmpty(bgmName) && "pause".equals(bgmName))
                    activity.playJingle(file, (long)sleep);
                else
                    activity.playVoice(file, (long)sleep);
            }
        } else

        if (command.indexOf("stopSound") == 0) {
            activity.stopVoice();
        } else

        if (command.indexOf("safari") == 0) {
            String link = (String) params.get("link");
            String decodedLink = URLDecoder.decode(link);
            String viewAction = "android.intent.action.VIEW";
            android.net.Uri uri = Uri.parse(decodedLink);
            Intent intent = new Intent(viewAction, uri);
            activity.startActivity(intent);
        } else

        if (command.indexOf("mailto") == 0) {
            String mailtoParam = (String) params.get("param");
            String mailtoPattern = "(mailto:[^?]*\\??)?(subject=[^&]*\\&?)?(body=.*$)?";
            HashMap mailParams = MailtoParser.parseMailto(mailtoParam, mailtoPattern);
            String lineSeparator = System.getProperty("line.separator");
            String body = ((String) mailParams.get("body")).replace("\\n", lineSeparator);
            mailParams.put("body", body);
            String sendAction = "android.intent.action.SENDTO";
            Intent mailIntent = new Intent(sendAction);
            StringBuilder mailtoBuilder = new StringBuilder("mailto:");
            String address = (String) mailParams.get("address");
            String mailtoUri = mailtoBuilder.append(address).toString();
            android.net.Uri mailUri = Uri.parse(mailtoUri);
            mailIntent.setData(mailUri);
            String textExtra = "android.intent.extra.TEXT";
            String mailBody = (String) mailParams.get("body");
            mailIntent.putExtra(textExtra, mailBody);
            String subjectExtra = "android.intent.extra.SUBJECT";
            String subject = (String) mailParams.get("subject");
            mailIntent.putExtra(subjectExtra, subject);
            activity.startActivity(mailIntent);
        } else

        if (command.indexOf("line") == 0) {
            boolean lineInstalled = false;
            Iterator iterator = activity.appContext.getPackageManager().getInstalledApplications(0).iterator();
            do {
                if (!iterator.hasNext())
                    break;
                String packageName = ((ApplicationInfo) iterator.next()).packageName;
                String linePackage = "jp.naver.line.android";
                if (!packageName.equals(linePackage))
                    continue;
                lineInstalled = true;
                break;
            } while (true);
            if (lineInstalled) {
                String lineParam = (String) params.get("param");
                String linePrefix = "http://line.naver.jp/";
                int prefixIndex = lineParam.indexOf(linePrefix);
                String linePrefixAgain = "http://line.naver.jp/";
                int pathStart = prefixIndex + linePrefixAgain.length();
                String linePath = lineParam.substring(pathStart);
                Intent lineIntent = new Intent();
                String lineAction = "android.intent.action.VIEW";
                lineIntent.setAction(lineAction);
                StringBuilder lineUriBuilder = (new StringBuilder("line://")).append(linePath);
                android.net.Uri lineUri = Uri.parse(lineUriBuilder.toString());
                lineIntent.setData(lineUri);
                activity.startActivity(lineIntent);
            } else {
                String storeAction = "android.intent.action.VIEW";
                android.net.Uri storeUri = Uri.parse("https://play.google.com/store/apps/details?id=" + "jp.naver.line.android");
                Intent storeIntent = new Intent(storeAction, storeUri);
                activity.startActivity(storeIntent);
            }
        } else

        if (command.indexOf("googlepushreg") == 0) {
            try {
                GCMRegistrar.checkDevice(activity);
                GCMRegistrar.checkManifest(activity);
                boolean registered = GCMRegistrar.isRegisteredOnServer(activity);
                if (!registered) {
                    String senderIds[] = new String[1];
                    senderIds[0] = "YOUR_GCM_SENDER_ID";
                    GCMRegistrar.register(activity, senderIds);
                    String tag = activity.logTag;
                } else {
                    String tag = activity.logTag;
                }
            } catch (Exception exception) { }
        } else

        if (command.indexOf("googlepushunreg") == 0) {
            try {
                GCMRegistrar.checkDevice(activity);
                GCMRegistrar.checkManifest(activity);
                boolean registered = GCMRegistrar.isRegisteredOnServer(activity);
                if (registered) {
                    String tag = activity.logTag;
                    activity.currentTask = new PushUnregisterTask(this);
                    activity.currentTask.execute(new Void[]{null, null, null});
                } else {
                    String tag = activity.logTag;
                }
            } catch (Exception exception) {
                String tag = activity.logTag;
            }
        } else

        if (command.indexOf("copy") == 0) {
            String text = (String) params.get("str");
            String clipboardService = "clipboard";
            ClipboardManager clipboardmanager = (ClipboardManager) activity.getSystemService(clipboardService);
            clipboardmanager.setText(text);
        } else

        if (command.indexOf("check-install") == 0) {
            String app = (String) params.get("app");
            String okUrl = (String) params.get("ok");
            String ngUrl = (String) params.get("ng");
            String code;
            try {
                okUrl = URLDecoder.decode(okUrl, "UTF8").toString();
                ngUrl = URLDecoder.decode(ngUrl, "UTF8").toString();
            } catch (Exception exception) { }
            if (!StringUtils.isNullOrEmpty(app) && !StringUtils.isNullOrEmpty(okUrl) && !StringUtils.isNullOrEmpty(ngUrl))
                if (new RootChecker(activity.appContext).isPackageInstalled(app)) {
                    Date date = new Date();
                    String codeSeed = (new StringBuilder("pof-check-install-")).append((new SimpleDateFormat("yyyyMMdd")).format(date)).toString();
                    try {
                        code = Md5Util.hashMd5(codeSeed);
                    } catch (Exception exception) {
                        code = codeSeed;
                    }
                    StringBuilder okBuilder;
                    if (okUrl.contains("?"))
                        okBuilder = (new StringBuilder(String.valueOf(okUrl))).append("&code=").append(code);
                    else
                        okBuilder = (new StringBuilder(String.valueOf(okUrl))).append("?code=").append(code);
                    String okLink = okBuilder.toString();
                    activity.linkClick(okLink, "GET", null);
                    return;
                } else {
                    activity.linkClick(ngUrl, "GET", null);
                }
        } else

        if (command.indexOf("continue-account") == 0) {
            String userId = (String) params.get("userId");
            String password = (String) params.get("password");
            activity.login(userId, password);
        } else

        if (command.indexOf("create-account") == 0) {
            String userId = (String) params.get("userId");
            String password = (String) params.get("password");
            String inviteId;
            if (params.containsKey("inviteId"))
                inviteId = (String) params.get("inviteId");
            else
                inviteId = null;
            activity.makeAccount(userId, password, inviteId);
        } else

        if (command.indexOf("change-password") == 0) {
            String password = (String) params.get("password");
            String confirm = (String) params.get("confirm");
            activity.changePassword(password, confirm);
        } else

        if (command.indexOf("back") == 0) {
            activity.goBack();
        } else

        if (command.indexOf("reload") == 0) {
            activity.startAllIndicator();
            activity.webView.clearCache(false);
            activity.reload();
        } else

        if (command.indexOf("movie") == 0) {
            String movieFile = (String) params.get("file");
            MovieTask movietask = new MovieTask(activity, movieFile);
            Void noParams[] = new Void[0];
            movietask.execute(noParams);
        } else {
            if (command.indexOf("partytrack") == 0) {
                String eventId = (String) params.get("event_id");
                new StringBuilder(String.valueOf(activity.logTag)).append("partytrack send custom evnet - event_id:");
                it.partytrack.sdk.a.k customEvent = new it.partytrack.sdk.a.k(Integer.valueOf(eventId).intValue());
                customEvent.start();
            }
        }
        activity.stopAllIndicator();
        String js = (String) params.get("js");
        if (!StringUtils.isNullOrEmpty(js)) {
            StringBuilder jsBuilder = new StringBuilder("javascript:");
            String jsUrl = jsBuilder.append(js).toString();
            activity.webView.loadUrl(jsUrl);
        }
        if (!StringUtils.isNullOrEmpty(url)) {
            String decodedUrl = URLDecoder.decode(url);
            activity.linkClick(decodedUrl, "GET", null);
        }
        new StringBuilder(String.valueOf(activity.logTag)).append("requestProcess.run");
    }

    final MainWebviewActivity activity;
    private final HashMap params;
    private final String command;
}
