/*
 * Carries out one named command with its parameter map on the thread that runs it, which must be
 * the UI thread because it drives the WebView and starts activities. The command is matched by
 * prefix (indexOf == 0) against one else-if chain, so the first matching branch wins; "stopSound"
 * still reaches its own branch because it does not start with "sound". After any branch, a shared
 * tail stops the indicators, runs the js parameter in the page and follows url with GET. Branches
 * that null url skip the last step, and the installed case of check-install returns before the
 * tail.
 */
package jp.ne.d2c.next.activity;

import android.content.Context;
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
        // A url parameter starts the web-load state here, before any branch runs; the tail stops
        // the indicators again.
        if (url != null) {
            activity.startWebLoad();
        }
        // Logs in with the stored credentials and saves the decoded url as the return URL instead
        // of following it; url is nulled so the tail does not navigate.
        if (command.indexOf("login") == 0) {
            activity.login(AppSettings.getLoginId(), AppSettings.getPassword());
            try {
                // If decoding throws, url keeps the still-encoded value read from params, and that
                // value is what gets stored.
                url = URLDecoder.decode((String) params.get("url"), "UTF8");
            } catch (UnsupportedEncodingException e) {
                new StringBuilder(String.valueOf(activity.logTag)).append("requestProcess.run");
            }
            AppSettings.setReturnUrl(url);
            url = null;
        } else

        if (command.indexOf("reset") == 0) {
            // Clears the credentials both in AppSettings and in localStore, turns push back on,
            // and nulls url so no page is followed afterwards.
            AppSettings.setLoginId("");
            AppSettings.setPassword("");
            activity.localStore.removeKey(activity.getString(R.string.save_key_login_id));
            activity.localStore.removeKey(activity.getString(R.string.save_key_password));
            AppSettings.setPushEnabled(true);
            url = null;
        } else

        if (command.indexOf("rmcache") == 0) {
            // Passing true also deletes disk-cached files, unlike the reload paths; url is not
            // nulled, so it is still followed at the end.
            activity.webView.clearCache(true);
        } else

        if ((command.indexOf("purchase") == 0) || (command.indexOf("buy") == 0)) {
            // Nothing is set or started when checkTheSurvival returns true.
            if (!activity.checkTheSurvival()) {
                String itemId = (String) params.get("id");
                String price = "";
                if (params.containsKey("price"))
                    price = (String) params.get("price");
                try {
                    // Example: price "120" stores 120; a missing, empty or non-numeric price
                    // stores 0.
                    if (price != null && price.length() > 0) {
                        activity.pendingPrice = Integer.parseInt(price);
                    } else {
                        activity.pendingPrice = 0;
                    }
                } catch (Exception e) {
                    activity.pendingPrice = 0;
                }
                String cvid = "";
                if (params.containsKey("cvid"))
                    cvid = (String) params.get("cvid");
                try {
                    // cvid falls back to -1, not 0; for example "abc" or an absent key both store
                    // -1.
                    if (cvid != null && cvid.length() > 0) {
                        activity.pendingCvid = Integer.parseInt(cvid);
                    } else {
                        activity.pendingCvid = -1;
                    }
                } catch (Exception e) {
                    activity.pendingCvid = -1;
                }
                if (params.containsKey("count"))
                    Integer.parseInt((String) params.get("count"));
                // pendingPrice and pendingCvid have already been overwritten even when the id is
                // empty and no task starts.
                if (!StringUtils.isNullOrEmpty(itemId)) {
                    // No purchase exists yet, so only the product id is given and every purchase
                    // field is null.
                    new BillingGetHistoryIdTask(activity, itemId, null, null, null, null, null).execute();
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
            // se, bgm and file are handled independently, so one command can play any mix of the
            // three.
            if (!StringUtils.isNullOrEmpty(seName)) {
                boolean hasSeSleep = false;
                // The text "null" counts as absent, like null or empty; for example seSleep "1.5"
                // parses to 1.5 and is passed as 1 after the long cast truncates it.
                if (!StringUtils.isNullOrEmpty(seSleepStr)) {
                    if (!"null".equals(seSleepStr))
                        hasSeSleep = true;
                }
                double seSleep = 0.0D;
                if (hasSeSleep)
                    seSleep = Double.parseDouble(seSleepStr);
                activity.playSe(seName, (long)seSleep);
            }
            // bgm "pause" is never played as a track; it only switches the file below to jingle
            // playback.
            if (!StringUtils.isNullOrEmpty(bgmName) && !"pause".equals(bgmName))
                activity.playBgm(bgmName, false);
            if (!StringUtils.isNullOrEmpty(file)) {
                double sleep = 0.0D;
                if (!StringUtils.isNullOrEmpty(sleepStr)) {
                    if (!"null".equals(sleepStr))
                        sleep = Double.parseDouble(sleepStr);
                }
                // Example: bgm=pause with a file plays that file through playJingle and starts no
                // BGM; any other bgm sends the file to playVoice.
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
            // The link parameter is URL-decoded, then handed to whichever app handles ACTION_VIEW
            // for it.
            String link = URLDecoder.decode((String) params.get("link"));
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } else

        if (command.indexOf("mailto") == 0) {
            // Optional groups in this order: the mailto address part up to "?", a subject up to
            // "&", and a body that runs to the end of the string.
            String mailtoPattern = "(mailto:[^?]*\\??)?(subject=[^&]*\\&?)?(body=.*$)?";
            HashMap mailParams = MailtoParser.parseMailto((String) params.get("param"), mailtoPattern);
            // Literal backslash-n pairs in the body become the platform line separator before the
            // intent is built.
            String body = ((String) mailParams.get("body")).replace("\\n", System.getProperty("line.separator"));
            mailParams.put("body", body);
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            String address = (String) mailParams.get("address");
            mailIntent.setData(Uri.parse("mailto:" + address));
            mailIntent.putExtra(Intent.EXTRA_TEXT, (String) mailParams.get("body"));
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, (String) mailParams.get("subject"));
            activity.startActivity(mailIntent);
        } else

        if (command.indexOf("line") == 0) {
            // Walks the installed-application list and stops at the first package with the target
            // name.
            boolean lineInstalled = false;
            Iterator iterator = activity.appContext.getPackageManager().getInstalledApplications(0).iterator();
            do {
                if (!iterator.hasNext())
                    break;
                String packageName = ((ApplicationInfo) iterator.next()).packageName;
                if (!packageName.equals("jp.naver.line.android"))
                    continue;
                lineInstalled = true;
                break;
            } while (true);
            if (lineInstalled) {
                String lineParam = (String) params.get("param");
                String linePrefix = "http://line.naver.jp/";
                String linePath = lineParam.substring(lineParam.indexOf(linePrefix) + linePrefix.length());
                Intent lineIntent = new Intent();
                lineIntent.setAction(Intent.ACTION_VIEW);
                lineIntent.setData(Uri.parse("line://" + linePath));
                activity.startActivity(lineIntent);
            } else {
                Uri storeUri = Uri.parse("https://play.google.com/store/apps/details?id=" + "jp.naver.line.android");
                activity.startActivity(new Intent(Intent.ACTION_VIEW, storeUri));
            }
        } else

        if (command.indexOf("googlepushreg") == 0) {
            try {
                // checkDevice and checkManifest throw when GCM cannot be used; the empty catch
                // ends the branch quietly, and the tail still runs.
                GCMRegistrar.checkDevice(activity);
                GCMRegistrar.checkManifest(activity);
                // Registration starts only when the server does not know the device yet; GCM
                // registration completes asynchronously, after this method returns.
                if (!GCMRegistrar.isRegisteredOnServer(activity)) {
                    GCMRegistrar.register(activity, new String[]{"YOUR_GCM_SENDER_ID"});
                }
            } catch (Exception exception) { }
        } else

        if (command.indexOf("googlepushunreg") == 0) {
            try {
                GCMRegistrar.checkDevice(activity);
                GCMRegistrar.checkManifest(activity);
                if (GCMRegistrar.isRegisteredOnServer(activity)) {
                    // The task is kept in currentTask, and PushUnregisterTask clears that field
                    // when it finishes.
                    activity.currentTask = new PushUnregisterTask(this);
                    activity.currentTask.execute(new Void[]{null, null, null});
                }
            } catch (Exception exception) { }
        } else

        if (command.indexOf("copy") == 0) {
            String text = (String) params.get("str");
            // Uses the plain-text clipboard API; setText replaces whatever the clipboard held.
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else

        if (command.indexOf("check-install") == 0) {
            String app = (String) params.get("app");
            String okUrl = (String) params.get("ok");
            String ngUrl = (String) params.get("ng");
            String code;
            try {
                // A failed or null decode is swallowed, leaving the raw or null value for the
                // check below.
                okUrl = URLDecoder.decode(okUrl, "UTF8");
                ngUrl = URLDecoder.decode(ngUrl, "UTF8");
            } catch (Exception exception) { }
            // Neither link is followed unless app, ok and ng are all non-empty.
            if (!StringUtils.isNullOrEmpty(app) && !StringUtils.isNullOrEmpty(okUrl) && !StringUtils.isNullOrEmpty(ngUrl))
                if (new RootChecker(activity.appContext).isPackageInstalled(app)) {
                    // The seed contains the current date in the device's default time zone, so the
                    // hashed code changes once a day.
                    String codeSeed = "pof-check-install-" + new SimpleDateFormat("yyyyMMdd").format(new Date());
                    try {
                        code = Md5Util.hashMd5(codeSeed);
                    } catch (Exception exception) {
                        // If hashing throws, the plain seed is sent as the code.
                        code = codeSeed;
                    }
                    String okLink;
                    // Appends code with "&" when okUrl already has a query and with "?" otherwise.
                    if (okUrl.contains("?"))
                        okLink = okUrl + "&code=" + code;
                    else
                        okLink = okUrl + "?code=" + code;
                    activity.linkClick(okLink, "GET", null);
                    // This return skips the shared tail: the indicators stay on and neither js nor
                    // url is processed.
                    return;
                } else {
                    // The not-installed path falls through to the shared tail as usual.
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
            // inviteId is null only when the key is absent; a present but empty value is passed as
            // it is.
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
            // Same steps as ReloadButtonListener: indicators first, then the in-memory cache only,
            // then reload.
            activity.startAllIndicator();
            activity.webView.clearCache(false);
            activity.reload();
        } else

        if (command.indexOf("movie") == 0) {
            String movieFile = (String) params.get("file");
            new MovieTask(activity, movieFile).execute();
        } else {
            if (command.indexOf("partytrack") == 0) {
                String eventId = (String) params.get("event_id");
                new StringBuilder(String.valueOf(activity.logTag)).append("partytrack send custom evnet - event_id:");
                // event_id must parse as an integer for Integer.valueOf.
                new it.partytrack.sdk.a.k(Integer.valueOf(eventId).intValue()).start();
            }
        }
        // Shared tail for every branch except the early return in check-install.
        activity.stopAllIndicator();
        String js = (String) params.get("js");
        if (!StringUtils.isNullOrEmpty(js)) {
            // js is put into a javascript: URL as it stands, so it runs in the page currently
            // loaded.
            activity.webView.loadUrl("javascript:" + js);
        }
        if (!StringUtils.isNullOrEmpty(url)) {
            // url is decoded here; login and reset null it, so they skip this, while other
            // branches, including the ones that load or reload, still navigate.
            activity.linkClick(URLDecoder.decode(url), "GET", null);
        }
        new StringBuilder(String.valueOf(activity.logTag)).append("requestProcess.run");
    }

    final MainWebviewActivity activity;
    /**
     * Parameter name to value; every value is cast to String on read.
     */
    private final HashMap params;
    private final String command;
}
