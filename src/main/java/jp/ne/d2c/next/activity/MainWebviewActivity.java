/*
 * Hosts the app's game screen: one WebView whose page loads go through WebLoader, which calls back
 * into this activity for login, account creation, password change, history, sound cues and errors.
 * At start, credentials and device identifiers are built or read from EncryptedPreferences and
 * copied into the AppSettings singleton, where the request code reads them. Purchase callbacks
 * from the billing base class hand off to server tasks. A local accounting database is used to
 * resend or cancel purchases that did not finish. Four MediaPlayers play BGM, jingles, effects and
 * voice from assets, and UI work from background callbacks is posted through mainHandler.
 */
package jp.ne.d2c.next.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.google.android.gcm.GCMRegistrar;

import jp.co.cymemex.android.billing.InAppBillingActivity;
import jp.co.cymemex.android.billing.PurchaseState;
import jp.co.cymemex.android.billing.RequestPurchase;
import jp.co.cymemex.android.billing.ResponseCode;
import jp.co.cymemex.android.billing.RestoreTransactions;
import jp.co.cymemex.android.libs.AccountingDbHelper;
import jp.co.cymemex.android.libs.AccountingEntry;
import jp.co.cymemex.android.libs.PackageInfoUtils;
import jp.co.cymemex.android.libs.StringUtils;
import jp.ne.d2c.next.AppSettings;
import jp.ne.d2c.next.NetUtil;
import jp.ne.d2c.next.R;
import jp.ne.d2c.next.security.DateKeyGenerator;
import jp.ne.d2c.next.security.EncryptedPreferences;
import jp.ne.d2c.next.security.FileCache;
import jp.ne.d2c.next.security.Md5Util;
import jp.ne.d2c.next.security.RequestType;
import jp.ne.d2c.next.web.WebLoadListener;
import jp.ne.d2c.next.web.WebLoader;
import jp.co.cyberagent.camp.tracking.CampCvTracking;

/**
 * Implements WebLoadListener so that every WebLoader created here reports back to this instance;
 * the purchase and restore callbacks come from InAppBillingActivity.
 */
public class MainWebviewActivity extends InAppBillingActivity implements WebLoadListener {
    /**
     * trueの場合、Partytrackの設定フラグを立てる
     */
    private static boolean trackingEnabled = false;

    /** 課金非対応ダイアログのID */
    static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    /** 設定メニューのID */
    protected static final int MENU_ITEM_ID_SETTING = Menu.FIRST;

    /** Activityのログ用タグ */
    String logTag = "# MainWebviewActivity.";
    
    /** Contextのオブジェクト */
    Context appContext;
    
    /** Viewのオブジェクト（WebView） */
    WebView webView;
    
    /** Viewのオブジェクト（インジケータ）*/
    AnimationDrawable indicatorAnimation;
    /**
     * Full-screen overlay added over the content in Initialize; it is made clickable so touches
     * stop there while the indicator shows.
     */
    View indicatorView;
    /**
     * Holds indicatorAnimation; its frames run only between the start and stop calls inside the
     * indicator Runnables.
     */
    private ImageView indicatorImage;
    
    /** 最後に読み込んだBGM名 */
    String lastBgm = "";
    
    /** 最後に読み込んだジングル名 */
    private String lastJingle = "";
    
    /** 最後に読み込んだ効果音名 */
    private String lastSe = "";
    
    /** 最後に読み込んだ音声名 */
    private String lastVoice = "";
    
    /** BGMプレイヤー*/
    MediaPlayer bgmPlayer = null;
    
    /** ジングルプレイヤー*/
    MediaPlayer jinglePlayer = null;
    
    /** 効果音プレイヤー*/
    MediaPlayer sePlayer = null;
    
    /** 音声プレイヤー*/
    MediaPlayer voicePlayer = null;

    /** 再生するBGM名 */
    private String bgmName = "";
    
    /** 再生するジングル名 */
    private String jingleName = "";
    
    /** 最後に処理した注文ID */
    String lastOrderId = "";
    
    /** 現在の課金履歴ID */
    String currentCvid = "0";
    
    /** インジケータ表示中フラグ */
    boolean indicatorRunning = false;
    
    /** インジケータ停止を一回だけスキップするフラグ */
    boolean indicatorSkipOnce = false;
    
    /** onPause後のフラグ */
    boolean paused = false;

    /** 購入状態変更を受け取ったフラグ */
    boolean purchaseHandled = false;

    /** EncryptedPreferencesのオブジェクト*/
    EncryptedPreferences localStore;

    /** Handlerのオブジェクト*/
    Handler mainHandler = new Handler();

    /** BGM再生抑止フラグ */
    boolean soundBlocked = false;

    int pendingPrice = 0;
    
    /** アニメーションオブジェクト*/
    private TranslateAnimation slideUpIn;
    
    /** アニメーションオブジェクト*/
    private TranslateAnimation slideFromLeft;
    
    /** アニメーションオブジェクト*/
    private TranslateAnimation slideFromRight;
    
    /** アニメーションオブジェクト*/
    private TranslateAnimation slideDown;
    
    /** アニメーションオブジェクト*/
    private TranslateAnimation slideFromTop;
    
    /** アニメーションオブジェクト*/
    private TranslateAnimation slideToRight;
    
    /*----------------------------------
     *　footerボタン
     * -------------------------------*/
    /** ImageViewのオブジェクト*/
    private ImageView footerFirst;

    /** ImageViewのオブジェクト*/
    private ImageView footerSecond;
    
    /** ImageViewのオブジェクト*/
    private ImageView footerThird;
    
    /** ImageViewのオブジェクト*/
    private ImageView footerFourth;
    
    /** ImageViewのオブジェクト*/
    private ImageView footerFifth;
    
    /** ImageViewのオブジェクト*/
    private ImageView footerSixth;
    
    /** ImageViewのオブジェクト*/
    private ImageView footerSeventh;

    /** RelativeLayoutのオブジェクト*/
    RelativeLayout loadingLayout;
    
    /**
     * -1 is the same value getCvid returns when no conversion id is stored.
     */
    int pendingCvid = -1;
    
    /*------------------------------------
     * 動画再生関連
     * -----------------------------------*/
    /** 動画再生プレイヤー */
    MediaPlayer moviePlayer = null;
    
    /** 動画再生レイアウト */
    RelativeLayout movieLayout = null;
    
    /** 動画再生ビュー */
    VideoView movieView = null;

    /**
     * 設定Activity戻り値
     */
    private int preferenceRequestCode = 0;
    
	/** 実行中の非同期タスク */
	AsyncTask currentTask;

    /** 履歴の最大件数 */
    private final int maxHistory = 30;

    /**
     * goBack clears this for exactly one memHistory call, so the page being left is not pushed
     * onto history; memHistory sets it back to true.
     */
    private boolean recordHistory = true;
    /**
     * The page currently shown; it moves into history only when the next page is recorded.
     */
    private HistoryEntry currentEntry = null;
    /**
     * Stack of earlier pages, oldest at index 0, kept at no more than maxHistory by memHistory
     * dropping the head.
     */
    private ArrayList<HistoryEntry> history = new ArrayList<HistoryEntry>(maxHistory);

    /**
     * ログイン状態を管理する変数
     */
    private LoginState state = LoginState.STATE_INIT;
    /**
     * Hold the credentials from the time login or makeAccount sends them until their callbacks,
     * which save these fields rather than the callback arguments.
     */
    String userId = null;
    String password = null;

    /**
     * Create initialization view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void Initialize() {
        // Sets up the screen once. The volume keys are tied to STREAM_MUSIC, the stream all four
        // players use. Then the WebView, footer, cache limit, movie layer and indicator are wired,
        // StartupTask is started and the slide animations are built.
        new StringBuilder(String.valueOf(logTag)).append("Initialize");
        // 音量コントローラをメディア音量に設定
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Webviewの作成
        webView = (WebView) findViewById(R.id.webViewMain);
        // javascriptを有効にする
        webView.getSettings().setJavaScriptEnabled(true);
        // スクロールバー表示設定
        webView.setVerticalScrollbarOverlay(true);
        // クライアント呼び出し設定
        webView.setWebViewClient(new MainWebViewClient(MainWebviewActivity.this));
        // The clients and the script bridge below are all set before StartupTask starts at the end
        // of this method, so they are in place for any load it triggers; page script reaches the
        // bridge object as window.android.
        webView.setWebChromeClient(new MainWebChromeClient(MainWebviewActivity.this));
        // javascript用インタフェース登録
        webView.addJavascriptInterface(new JavascriptInterfase(appContext, this), "android");
        // スクロールバーのスタイル設定
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        /* Webviewのキャッシュ設定をキャッシュ有効にする */
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        /* アプリケーションキャッシュを有効にする */
        webView.getSettings().setAppCacheEnabled(true);
        /* WebViewの背景を透明にしておく */
        webView.setBackgroundColor(Color.TRANSPARENT);

        /*----------------------------
         * フッターの初期化
         * ---------------------------*/
        // footerイメージViewの関連付け
        footerFirst = (ImageView) findViewById(R.id.btnFooterFirst);
        footerSecond = (ImageView) findViewById(R.id.btnFooterSecond);

        // footerボタンに アクセス先設定
        footerFirst.setOnClickListener(firstFooterClick);
        // The listener fields are initialized when the activity is constructed, before onCreate,
        // so they are already non-null here.
        footerSecond.setOnClickListener(secondFooterClick);
        
        
        // footerイメージViewの関連付け
        footerThird = (ImageView) findViewById(R.id.btnFooterThird);
        footerFourth = (ImageView) findViewById(R.id.btnFooterFourth);
        footerFifth = (ImageView) findViewById(R.id.btnFooterFifth);
        footerSixth = (ImageView) findViewById(R.id.btnFooterSixth);
        footerSeventh = (ImageView) findViewById(R.id.btnFooterSeventh);

        // footerボタンに アクセス先設定
        footerThird.setOnClickListener(thirdFooterClick);
        footerFourth.setOnClickListener(fourthFooterClick);
        footerFifth.setOnClickListener(fifthFooterClick);
        footerSixth.setOnClickListener(sixthFooterClick);
        footerSeventh.setOnClickListener(seventhFooterClick);

        // filecache 初期化
        FileCache.getInstance().scanFiles(appContext);
        long fileLimit = FileCache.getInstance().dataFreeBytes();
        long usedStorage = FileCache.getInstance().getTotalSize();
        new StringBuilder(String.valueOf(logTag)).append("Initialize");
        new StringBuilder("Free Storage = ").append(fileLimit);
        new StringBuilder(String.valueOf(logTag)).append("Initialize");
        new StringBuilder("Use Storage = ").append(usedStorage);
        // 上限(32MB)から使用量を引いた値と空き容量の小さい方をキャッシュ上限とする
        long remain = 33554432L - usedStorage;
        // 33554432 is 32 x 1024 x 1024 bytes. Example: with 10 MiB used and 5 MiB free, remain is
        // 22 MiB and is then clamped to 5 MiB. With more than 32 MiB already used, remain goes
        // negative and is passed to setMaxSize unchanged.
        if (remain > fileLimit) {
            remain = fileLimit;
        }
        FileCache.getInstance().setMaxSize(remain);

        // 動画再生用レイアウト
        loadingLayout = (RelativeLayout) findViewById(R.id.layoutLoading);
        movieLayout = (RelativeLayout) findViewById(R.id.layoutMovie);
        movieView = (VideoView) findViewById(R.id.videoMovie);
        // The empty listener makes the movie layer consume taps so they do not reach views beneath
        // it.
        movieLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 無視
                    }
                });

        // インジケータのレイアウト設定
        LayoutInflater inflater = getLayoutInflater();
        // Inflating with a null parent drops the layout params of the XML root, which is why
        // explicit FILL_PARENT params are given to addContentView.
        indicatorView = inflater.inflate(R.layout.indicator_view, null);
        ViewGroup.LayoutParams newParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        addContentView(indicatorView, newParams);
        // Clickable so the overlay swallows touches instead of letting them reach the WebView
        // while loading.
        indicatorView.setClickable(true);
        indicatorImage = (ImageView) indicatorView.findViewById(R.id.indicatorImage);
        // The drawable is fetched once and reused; start and stop on it are called only from the
        // Runnables posted by startAllIndicator and stopAllIndicator.
        indicatorAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.indicator_animation);
        indicatorImage.setImageDrawable(indicatorAnimation);
        indicatorView.setVisibility(View.GONE);
        indicatorRunning = false;
        // This only posts the hide to the handler, and if indicatorSkipOnce is already set it just
        // clears that flag.
        stopAllIndicator();

        // Started after the WebView, footer, cache limit and indicator are ready.
        // AsyncTask.execute does not wait for the task, so the animations below are built while it
        // may still be running.
        StartupTask startupTask = new StartupTask(this);
        startupTask.execute();

        // Arguments are fromX, toX, fromY, toY as fractions of the parent size. slideUpIn rises
        // from one height below into place, slideFromLeft and slideFromRight enter from one width
        // off to either side, and slideDown leaves to one height below. slideFromTop leaves to one
        // width left and slideToRight leaves to one width right.
        slideUpIn = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideDown = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        slideFromTop = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        slideToRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, 
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        
        // slideUpIn waits 1000 ms before its 400 ms move, so it ends 1400 ms after starting; the
        // others move at once.
        slideUpIn.setStartOffset(1000);
        slideUpIn.setDuration(400);
        slideFromLeft.setDuration(400);
        slideFromRight.setDuration(400);
        slideDown.setDuration(400);
        slideFromTop.setDuration(400);
        slideToRight.setDuration(400);
        new StringBuilder(String.valueOf(logTag)).append("Initialize");
    }

    /**
     * 未処理の課金情報をUIスレッドで処理する
     */
    private void accountingDialog(final String itemId, final String purchaseDate, final String orderId,
            final String cvid, final String jsonData, final String signature) {
        // Posting puts the dialog on the main thread, since the handler is created with the
        // activity. The runnable takes cvid before itemId, unlike this method's parameter order.
        mainHandler.post(new AddCoinDialogRunnable(this, cvid, itemId, purchaseDate, orderId, jsonData, signature));
    }

    /**
     * JavaScriptのMetapsJs.confirmOfferResultAll()を呼び出す
     */
    private void callCyvenor() {
        // A javascript: URL runs the expression inside the page currently loaded, so this relies
        // on that page defining CyvenorJs.
        String callJs = "javascript:CyvenorJs.confirmOfferResultAll()";
        webView.loadUrl(callJs);
    }

    /**
     * パスワードの書き換え処理をリクエストする
     * 
     * @param oldpass 現在のパスワード
     * @param pass 変更後のパスワード
     */
    final void changePassword(String oldpass, String pass) {
        password = oldpass;
        
        // A form-encoded body built from the resource field names. The stored login id and
        // password from AppSettings go alongside the old and new passwords, and values are
        // appended as given.
        String postBody = "";
        postBody += getString(R.string.LOGIN_ID) + "=";
        postBody += AppSettings.getInstance().getLoginId();
        postBody += "&";
        postBody += getString(R.string.PASSWORD) + "=";
        postBody += AppSettings.getInstance().getPassword();
        postBody += "&";
        postBody += getString(R.string.OLD_PASSWORD) + "=" + oldpass;
        postBody += "&";
        postBody += getString(R.string.NEW_PASSWORD) + "=" + pass;
        // The REQUESTTYPE_CHANGE_PASSWORD type goes with this request so WebLoader can tell it
        // apart from a normal page load; this activity is the listener for its result.
        WebLoader requestor = new WebLoader();
        requestor.startRequest(appContext,
                webView,
                NetUtil.getResourceMessage(appContext, R.string.URL_CHANGE_PWD),
                "POST", postBody, RequestType.REQUESTTYPE_CHANGE_PASSWORD, this);
    }

    /**
     * DBに残っている未処理の課金情報を確認する
     * 
     * @return 再送信が必要な課金情報があった場合true
     */
    final boolean checkTheSurvival() {
        // The database is closed in finally, so it is released even when loadAll throws; in that
        // case entryList stays the empty list and the method returns false.
        AccountingDbHelper acntDbh = new AccountingDbHelper(this);
        SQLiteDatabase db = acntDbh.getWritableDatabase();
        List<AccountingEntry> entryList = new ArrayList<AccountingEntry>();
        try {
            entryList = acntDbh.loadAll(db);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        // A null list from loadAll falls through to return false.
        if (entryList != null) {
            boolean found = false;
            for (AccountingEntry entry : entryList) {
                String cvid = entry.getHistoryId();
                String productId = entry.getProductId();
                String purchaseDate = entry.getPurchaseTime();
                String orderId = entry.getOrderId();
                String jsonData = entry.getJson();
                String signature = entry.getSignature();
                String resFlg = entry.getResFlg();
                // Complete records, with all six purchase fields non-empty, are resent through the
                // add-coin dialog and make the result true. A field that is null rather than empty
                // passes this test, because "".equals(null) is false.
                if (!"".equals(cvid) && !"".equals(productId) && !"".equals(purchaseDate) && !"".equals(orderId)
                        && !"".equals(jsonData) && !"".equals(signature)) {
                    new StringBuilder(String.valueOf(logTag)).append("checkTheSurvival");
                    found = true;
                    accountingDialog(productId, purchaseDate, orderId, cvid, jsonData, signature);
                    continue;
                }
                // 購入情報がない場合はキャンセル扱いにする
                if (!"".equals(cvid) && "".equals(productId) && "".equals(purchaseDate) && "".equals(orderId)
                        && "".equals(jsonData) && "".equals(signature) && "0".equals(resFlg)) {
                    new StringBuilder(String.valueOf(logTag)).append("checkTheSurvival");
                    new BillingCancelTask(this, cvid).execute();
                }
            }
            // True when at least one record was queued for resend; cancellations alone do not
            // count.
            return found;
        }
        return false;
    }

    /**
     * 保存された広告コンバージョンIDを削除する
     * @param historyId
     */
    final void deleteCvid(String historyId) {
        // History id "0" stands for no history record, so nothing is removed for it. The key is
        // "history-cv-" plus the id, the same key saveCvid and getCvid use.
        if (!"0".equals(historyId)) {
            String key = "history-cv-" + historyId;
            localStore.removeKey(key);
        }
    }

    /**
     * 保存された商品情報を削除する
     * @param historyId
     */
    final void deletePrice(String historyId) {
        // Same "0" rule as deleteCvid, with the "history-price-" key shared with savePrice and
        // getPrice.
        if (!"0".equals(historyId)) {
            String key = "history-price-" + historyId;
            localStore.removeKey(key);
        }
    }

    /**
     * AlertDialogを出力する
     * 
     * @param title
     * @param body
     */
    final void dialogShow(String title, String body) {
        // A null or empty title or body falls back to the network error strings, so callers can
        // pass null to get the generic communication error.
        final String dispTitle = StringUtils.isNullOrEmpty(title) ? getString(R.string.NETWORK_COMM_ERROR_TITLE) : title;
        final String dispMsg = StringUtils.isNullOrEmpty(body) ? getString(R.string.NETWORK_COMM_ERROR_MSG) : body;
        // Posted so it can be called from WebLoader callbacks off the main thread; an AlertDialog
        // has to be built and shown on the UI thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainWebviewActivity.this).setTitle(dispTitle)
                        .setMessage(dispMsg)
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            }
        });
    }

    /**
     * フッターボタンを操作不可にする
     */
    final void footerLock() {
        // footerSecond is not touched here or in footerUnLock, so it stays clickable with its
        // normal image while the others are locked.
        footerFirst.setOnClickListener(null);
        footerThird.setOnClickListener(null);
        footerFourth.setOnClickListener(null);
        footerFifth.setOnClickListener(null);
        footerSixth.setOnClickListener(null);
        footerSeventh.setOnClickListener(null);
        // The off images make the locked state visible; footerUnLock restores both the listeners
        // and the on images.
        footerFirst.setImageResource(R.drawable.footer_first_off);
        footerThird.setImageResource(R.drawable.footer_third_off);
        footerFourth.setImageResource(R.drawable.footer_fourth_off);
        footerFifth.setImageResource(R.drawable.footer_fifth_off);
        footerSixth.setImageResource(R.drawable.footer_sixth_off);
        footerSeventh.setImageResource(R.drawable.footer_seventh_off);
    }

    /**
     * フッターボタンを操作可能に戻す
     */
    final void footerUnLock() {
        // Reattaches the same listener objects that Initialize set.
        footerFirst.setOnClickListener(firstFooterClick);
        footerThird.setOnClickListener(thirdFooterClick);
        footerFourth.setOnClickListener(fourthFooterClick);
        footerFifth.setOnClickListener(fifthFooterClick);
        footerSixth.setOnClickListener(sixthFooterClick);
        footerSeventh.setOnClickListener(seventhFooterClick);
        footerFirst.setImageResource(R.drawable.footer_first_on);
        footerThird.setImageResource(R.drawable.footer_third_on);
        footerFourth.setImageResource(R.drawable.footer_fourth_on);
        footerFifth.setImageResource(R.drawable.footer_fifth_on);
        footerSixth.setImageResource(R.drawable.footer_sixth_on);
        footerSeventh.setImageResource(R.drawable.footer_seventh_on);
    }

    /**
     * 保存されたコンバージョンIDを取得する
     * @param historyId
     * @return
     */
    final int getCvid(String historyId) {
        // -1 means not found, and it is also returned for history id "0" without reading storage.
        // Example: after saveCvid("15", 3), getCvid("15") returns 3 and getCvid("0") returns -1.
        int cvid = -1;
        if (!"0".equals(historyId)) {
            String key = "history-cv-" + historyId;
            cvid = localStore.getInt(key, -1);
        }
        return cvid;
    }

    /**
     * 保存された商品情報を取得する
     * @param historyId
     * @return
     */
    final int getPrice(String historyId) {
        // Returns 0 when nothing is stored or the id is "0"; savePrice stores only positive
        // prices, so 0 here means no price.
        int price = 0;
        if (!"0".equals(historyId)) {
            String key = "history-price-" + historyId;
            price = localStore.getInt(key, 0);
        }
        return price;
    }
    
    /**
     * 履歴を一つ戻る
     */
    final void goBack() {
        // Pops the newest entry and reloads it with its original method and body, so a POST page
        // is posted again. Example: history [A, B] with C shown goes to history [A] and loads B.
        // With empty history nothing happens.
        int size = history.size();
        if (size > 0) {
            recordHistory = false;
            HistoryEntry ent = history.get(size - 1);
            history.remove(size - 1);
            linkClick(ent.url, ent.method, ent.postBody);
        }
    }
	
    /**
     * ログイン処理を実行してアプリを起動する<br>
     * 
     * @param id userId
     * @param pass password
     */
    final void login(String id, String pass) {
        // state marks a login in progress; finishLogin sets it to STATE_LOGIN.
        state = LoginState.STATE_CONNECT_LOGIN;
        // Kept in fields so finishLogin can store them once the server accepts them.
        userId = id;
        password = pass;
        // POSTの文字列を作成
        String postBody = "";
        postBody += getString(R.string.LOGIN_ID) + "=" + id;
        postBody += "&";
        postBody += getString(R.string.PASSWORD) + "=" + pass;
        postBody += "&";
        postBody += getString(R.string.USER_ID) + "=" + AppSettings.getInstance().getUserId();
        postBody += "&";
        postBody += getString(R.string.USER_GROUP) + "=" + AppSettings.getInstance().getUserGroup();
        postBody += "&";
        postBody += getString(R.string.LOGIN_TYPE) + "=" + getString(R.string.LOGIN_TYPE_NAME);
        WebLoader requestor = new WebLoader();
        requestor.startRequest(appContext,
                webView,
                NetUtil.getResourceMessage(appContext, R.string.URL_LOGIN),
                "POST", postBody, RequestType.REQUESTTYPE_LOGIN, this);
    }
    
    /**
     * アカウント作成処理を実行してアプリを起動する<br>
     * 
     * @param id userId
     * @param pass password
     */
    private void makeAccount(String id, String pass) {
        // Delegates with a null invite id, so no inviteId field is sent.
        makeAccount(id, pass, null);
    }
    
    /**
     * アカウント作成処理を実行してアプリを起動する<br>
     * 
     * @param id userId
     * @param pass password
     * @param inviteId 招待ID
     */
    final void makeAccount(String id, String pass, String inviteId) {
        // Same body as login, sent to the account URL with the create-account request type;
        // finishCreate later saves the id and password kept here.
        state = LoginState.STATE_CONNECT_CREATE_ACCOUNT;
        userId = id;
        password = pass;
        // POSTの文字列を作成
        String postBody = "";
        postBody += getString(R.string.LOGIN_ID) + "=" + id;
        postBody += "&";
        postBody += getString(R.string.PASSWORD) + "=" + pass;
        postBody += "&";
        postBody += getString(R.string.USER_ID) + "=" + AppSettings.getInstance().getUserId();
        postBody += "&";
        postBody += getString(R.string.USER_GROUP) + "=" + AppSettings.getInstance().getUserGroup();
        postBody += "&";
        postBody += getString(R.string.LOGIN_TYPE) + "=" + getString(R.string.LOGIN_TYPE_NAME);
        // inviteId is appended only when it is non-null and non-empty.
        if (inviteId != null && inviteId.length() > 0) {
            postBody += "&";
            postBody += "inviteId=" + inviteId;
        }
        WebLoader requestor = new WebLoader();
        requestor.startRequest(appContext,
                webView,
                NetUtil.getResourceMessage(appContext, R.string.URL_ACCOUNT),
                "POST", postBody, RequestType.REQUESTTYPE_CREATE_ACCOUNT, this);
    }
	
    /**
     * リロード機能（ブラウザのロード関数を呼ぶ）
     */
    final void reload() {
        // Reloads the WebView's current URL directly, without going through WebLoader, and adds a
        // bc header holding DateKeyGenerator's daily key.
        String url = webView.getUrl();
        Map<String, String> header = new HashMap<String, String>();
        header.put("bc", DateKeyGenerator.getDailyKey());
        webView.loadUrl(url, header);
    }

    /**
     * コンバージョンIDを保存する
     * @param historyId
     * @param cvid
     */
    final void saveCvid(String historyId, int cvid) {
        // Negative conversion ids and history id "0" are ignored, so the -1 from getCvid can be
        // passed back without being stored.
        if (!"0".equals(historyId) && cvid >= 0) {
            String key = "history-cv-" + historyId;
            localStore.putInt(key, cvid);
        }
    }

    /**
     * 商品情報を保存する（後のトランザクション作成用）
     * @param historyId
     * @param price
     */
    final void savePrice(String historyId, int price) {
        // Only positive prices are stored; 0 or less is dropped.
        if (!"0".equals(historyId) && price > 0) {
            String key = "history-price-" + historyId;
            localStore.putInt(key, price);
        }
    }

    /**
     * 拡大縮小サポート用ルーチン
     * @param eText 対象のEditText
     * @param scale 倍率
     */
    private void scalingEditText(EditText eText, float scale) {
        // getWidth and getHeight give the laid-out size, which is 0 before the first layout pass.
        // Results are truncated: 101 px at scale 1.5 gives 151.
        eText.setWidth((int)(eText.getWidth() * scale));
        eText.setHeight((int)(eText.getHeight() * scale));

        // The cast assumes the parent supplies margin layout params, and the margins are changed
        // in place on that object. Example: a margin of 5 at scale 1.5 becomes 7.
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)eText.getLayoutParams();
        margin.topMargin = (int)(margin.topMargin * scale);
        margin.bottomMargin = (int)(margin.bottomMargin * scale);
        margin.leftMargin = (int)(margin.leftMargin * scale);
        margin.rightMargin = (int)(margin.rightMargin * scale);

        return;
    }

    private void scalingImageView(ImageView iv, float scale) {
        // Scales the size in the layout params rather than the measured size, so it works before
        // layout. The negative MATCH_PARENT and WRAP_CONTENT constants are multiplied like any
        // other number.
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)iv.getLayoutParams();
        margin.width = (int)(margin.width * scale);
        margin.height = (int)(margin.height * scale);
        margin.topMargin = (int)(margin.topMargin * scale);
        margin.bottomMargin = (int)(margin.bottomMargin * scale);
        margin.leftMargin = (int)(margin.leftMargin * scale);
        margin.rightMargin = (int)(margin.rightMargin * scale);

        return;
    }

    /**
     * Builds or loads the two device identifiers, the saved credentials and the token, and copies
     * them into AppSettings, where the request builders in this class read them. Each identifier
     * is made once and stored in localStore; later calls read it back.
     */
    private void setAuthenticationKey() {
        new StringBuilder(String.valueOf(logTag)).append("setAuthenticationKey");
        AppSettings.getInstance().setAppVersion(PackageInfoUtils.getVersionName(this));

        // An empty value means the identifier has not been made yet; each one is built only in
        // that case.
        String uiid = localStore.getString("uiid", "");
        String ugdi = localStore.getString("ugdi", "");
        
        // Both identifiers share one try block. An exception while building uiid also skips ugdi,
        // and whichever value was not stored stays empty in AppSettings and is tried again on the
        // next call.
        try {
            // UIID（UserID)の作成: ランダムなUUIDをAESで暗号化する
            if ("".equals(uiid)) {
                String uuid = UUID.randomUUID().toString();
                String encryKey = appContext.getString(R.string.ENCRY_KEY);
                byte[] data = uuid.getBytes("UTF-8");
                byte[] keySource = encryKey.getBytes("UTF-8");
                // The key resource bytes are copied into a zero-padded 32-byte array, giving a
                // 256-bit AES key. A key longer than 32 bytes makes arraycopy throw, and the catch
                // below swallows it.
                byte[] key = new byte[32];
                System.arraycopy(keySource, 0, key, 0, keySource.length);
                SecretKeySpec spec = new SecretKeySpec(key, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, spec);
                // NO_WRAP keeps the Base64 text on one line so it travels as a single form value.
                uiid = Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
                localStore.putString("uiid", uiid);
            }
            //   UGDI　（MACアドレス）
            if ("".equals(ugdi)) {
                boolean requiredWifiOff = false;
                String deviceId = null;
                // まず最初に無線LANが無効な時は接続動作を行う
                WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
                // Wi-Fi is switched on only if it was off, and switched back off after the address
                // is read; requiredWifiOff records which case applies.
                if(!wifi.isWifiEnabled()){
                    wifi.setWifiEnabled(true);
                    requiredWifiOff = true;
                }
                WifiInfo info = wifi.getConnectionInfo();
                deviceId = info.getMacAddress();
                // Wifi停止要求
                if(requiredWifiOff)
                    wifi.setWifiEnabled(false);                
                // Fallbacks in order: the Wi-Fi MAC address, then the telephony device id prefixed
                // "I-", then Build.SERIAL prefixed "S-" unless it reads "unknown".
                if (StringUtils.isNullOrEmpty(deviceId)) {
                    TelephonyManager tManager = (TelephonyManager) appContext
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    String imei = tManager.getDeviceId();
                    if (!StringUtils.isNullOrEmpty(imei)) {
                        deviceId = "I-" + imei;
                    }
                }
                if (StringUtils.isNullOrEmpty(deviceId)) {
                    String serial = Build.SERIAL;
                    if (!StringUtils.isNullOrEmpty(serial) && (!"unknown".equals(serial))) {
                        deviceId = "S-" + serial;
                    }
                }
                // The prefixes keep a device id and a serial with the same text from giving the
                // same hash input.
                ugdi = Md5Util.hashMd5(deviceId);
                localStore.putString("ugdi", ugdi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when a value is still empty after a failure, so requests then carry an empty
        // user id or group.
        AppSettings.getInstance().setUserId(uiid);
        AppSettings.getInstance().setUserGroup(ugdi);
        
        // The saved login id and password go into AppSettings, where changePassword reads them;
        // they are empty strings when never saved.
        String loginId = localStore.getString(getString(R.string.save_key_login_id), "");
        String savedPassword = localStore.getString(getString(R.string.save_key_password), "");
        AppSettings.getInstance().setLoginId(loginId);
        AppSettings.getInstance().setPassword(savedPassword);
        new StringBuilder(String.valueOf(logTag)).append("setAuthenticationKey");
        new StringBuilder("save_key_login_id - ").append(loginId);
        new StringBuilder(String.valueOf(logTag)).append("setAuthenticationKey");
        new StringBuilder("save_key_password - ").append(savedPassword);

        // The token saved by finishLogin or finishCreate is restored for later requests.
        String token = localStore.getString(getString(R.string.TOKEN), "");
        AppSettings.getInstance().setToken(token);
        new StringBuilder(String.valueOf(logTag)).append("setAuthenticationKey");
    }

    /**
     * Clears the in-request flag first so another request can start, then shows the server's title
     * and message, falling back to the network error strings when these are empty.
     */
    @Override
    public void changePasswordError(String pTitle, String pMsg) {
        AppSettings.getInstance().setIsRequesting(false);
        final String title = StringUtils.isNullOrEmpty(pTitle) ? getString(R.string.NETWORK_COMM_ERROR_TITLE) : pTitle;
        final String msg = StringUtils.isNullOrEmpty(pMsg) ? getString(R.string.NETWORK_COMM_ERROR_MSG) : pMsg;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainWebviewActivity.this).setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            }
        });
    }
    
    /**
     * The error dialog is skipped when AppSettings reports push enabled. finishWebLoad then still
     * plays any queued jingle and BGM and clears the in-request flag.
     */
    @Override
    public void connectionError() {
        // インジケータ停止
        stopAllIndicator();
        // ポップアップメッセージ表示
        if (!AppSettings.getInstance().getPushEnabled()) {
            dialogShow(getString(R.string.NETWORK_COMM_ERROR_TITLE), getString(R.string.NETWORK_COMM_ERROR_MSG));
        }
        // 処理異常終了
        finishWebLoad();
    }
    
    /**
     * Same handling as changePasswordError, for a failed account creation.
     */
    @Override
    public void createError(String pTitle, String pMsg) {
        AppSettings.getInstance().setIsRequesting(false);
        final String title = StringUtils.isNullOrEmpty(pTitle) ? getString(R.string.NETWORK_COMM_ERROR_TITLE) : pTitle;
        final String msg = StringUtils.isNullOrEmpty(pMsg) ? getString(R.string.NETWORK_COMM_ERROR_MSG) : pMsg;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainWebviewActivity.this).setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            }
        });
    }
    
    /**
     * Stores the password field in AppSettings and in storage. Neither argument is used for its
     * value: url is replaced with the URL_GO_BACK resource before navigating.
     */
    @Override
    public void finishChangePassword(String pwd, String url) {
        AppSettings.getInstance().setIsRequesting(false);
        AppSettings.getInstance().setPassword(this.password);
        localStore.putString(getString(R.string.save_key_password), this.password);
        url = NetUtil.getResourceMessage(appContext, R.string.URL_GO_BACK);
        linkClick(url, "GET", null, RequestType.REQUESTTYPE_NORMAL);
    }
    
	@Override
    public void finishConnection() {
    }
    
    /**
     * The token and credentials are saved before linkClick, so they are already in AppSettings
     * when the next request is built. Push is switched off as in finishLogin.
     */
    @Override
    public void finishCreate(String userId, String token) {
        // userIdは使わない
        AppSettings.getInstance().setIsRequesting(false);
        AppSettings.getInstance().setToken(token);
        localStore.putString(getString(R.string.TOKEN), token);
        AppSettings.getInstance().setPushEnabled(false);
        // Reports the account creation to the tracking library; the 2 is passed through unchanged.
        CampCvTracking.sendConversion(this, 2);

        // this.userId and this.password come from makeAccount; the userId argument is ignored.
        AppSettings.getInstance().setLoginId(this.userId);
        AppSettings.getInstance().setPassword(this.password);
        localStore.putString(getString(R.string.save_key_login_id), this.userId);
        localStore.putString(getString(R.string.save_key_password), this.password);
        
        // 保持状態の更新
        state = LoginState.STATE_LOGIN;
        String url = NetUtil.getResourceMessage(appContext, R.string.URL_INFO);
        linkClick(url, "GET", null);
    }

    /**
     * Stores the credentials and token the same way finishCreate does, then opens the saved return
     * URL, or home when none is set.
     */
    @Override
    public void finishLogin(String userId, String token) {
        // userIdは使わない
        AppSettings.getInstance().setIsRequesting(false);
        AppSettings.getInstance().setLoginId(this.userId);
        AppSettings.getInstance().setPassword(this.password);
        localStore.putString(getString(R.string.save_key_login_id), this.userId);
        localStore.putString(getString(R.string.save_key_password), this.password);
        AppSettings.getInstance().setToken(token);
        localStore.putString(getString(R.string.TOKEN), token);
        AppSettings.getInstance().setPushEnabled(false);
        
        // 保持状態の更新
        String url = AppSettings.getInstance().getReturnUrl();
        if (StringUtils.isNullOrEmpty(url)) {
            url = NetUtil.getResourceMessage(appContext, R.string.URL_HOME);
        }
        state = LoginState.STATE_LOGIN;
        linkClick(url, "GET", null, RequestType.REQUESTTYPE_NORMAL);
    }

    /**
     * Also called from connectionError. The jingle named by the page starts first, and its result
     * tells playBgm to hold the BGM. Example: with jingle j1 and BGM b1 set, playJingle returns
     * true, so b1 is loaded but not started, and the jingle's completion listener starts it later.
     */
    @Override
    public void finishWebLoad() {
        boolean playing = playJingle(jingleName, 0);
        playBgm(bgmName, playing);
        jingleName = "";
        // jingleName is cleared above so a jingle plays once per call, while bgmName is kept for
        // later resumes; the first-run marker is cleared on the first call.
        if (AppSettings.getInstance().getFirstRun()) {
            AppSettings.getInstance().clearFirstRun();
        }
        AppSettings.getInstance().setIsRequesting(false);
    }

    /**
     * && short-circuits, so the accounting database is checked only for the deposit URL, and there
     * unfinished purchases are resent as a side effect. A null url throws.
     */
    @Override
    public boolean isRestBilling(String url) {
        return url.equals(NetUtil.getResourceMessage(appContext, R.string.URL_DEPOSIT)) && checkTheSurvival();
    }
    
    /**
     * 履歴を記録し指定したURLへ遷移する<br>
     * 
     * @param urlString 遷移先URL
     * @param method POST or GET
     * @param postBody POST用パラメータ
     */
    public void linkClick(String urlString, String method, String postBody) {
        // Defaults the request type to REQUESTTYPE_NORMAL.
        linkClick(urlString, method, postBody, RequestType.REQUESTTYPE_NORMAL);
    }
    
    /**
     * リクエスト処理を実行して指定したURLへ遷移する
     * 
     * @param urlString
     * @param method
     * @param postBody
     * @param requestType
     */
    public void linkClick(String urlString, String method, String postBody, RequestType requestType) {
        // A new WebLoader is made for each request; nothing here cancels an earlier one that is
        // still running.
        WebLoader requestor = new WebLoader();
        requestor.startRequest(appContext, webView, urlString, method, postBody, requestType,
                this);
    }

    @Override
    public void loadDataWithBaseURL(final String baseUrl, final String data, final String mimeType,
            final String encoding, final String historyUrl) {
        // WebView methods have to run on the UI thread, so the call is posted to mainHandler
        // instead of running on the caller's thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            }
        });
    }

    @Override
    public void loginError(String pTitle, String pMsg) {
        // Same handling as changePasswordError, for a failed login.
        AppSettings.getInstance().setIsRequesting(false);
        final String title = StringUtils.isNullOrEmpty(pTitle) ? getString(R.string.NETWORK_COMM_ERROR_TITLE) : pTitle;
        final String msg = StringUtils.isNullOrEmpty(pMsg) ? getString(R.string.NETWORK_COMM_ERROR_MSG) : pMsg;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainWebviewActivity.this).setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show();
            }
        });
    }

    /**
     * 表示したページを履歴に記録する
     */
    @Override
    public void memHistory(String url, String method, String postBody) {
        // The page being replaced (currentEntry) is pushed, not the new one. Example: visiting A,
        // B, C leaves history [A, B] with C current. A page that matches the last stored URL is
        // not pushed a second time.
        if (recordHistory) {
            if (currentEntry != null) {
                int size = history.size();
                // 直前の履歴と同じURLの場合は追加しない
                if (size == 0 || !history.get(size - 1).url.equals(currentEntry.url)) {
                    // At 30 entries the oldest is dropped first, so this method keeps the list at
                    // no more than maxHistory.
                    if (size >= maxHistory) {
                        history.remove(0);
                    }
                    history.add(currentEntry);
                }
            }
        }
        // The new page always becomes current and recordHistory is set back to true, even when
        // nothing was pushed.
        currentEntry = new HistoryEntry(this, url, method, postBody);
        recordHistory = true;
    }
    
    /**
     * 設定から戻ってきた場合の処理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        new StringBuilder(String.valueOf(logTag)).append("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // preferenceRequestCode holds 0, so OptionSyncTask runs whenever the returned result code
        // is 0.
        if (resultCode == preferenceRequestCode) {
            // 設定の同期APIを呼ぶ
            OptionSyncTask optSyncTask = new OptionSyncTask(this);
            optSyncTask.execute();
        }
        new StringBuilder(String.valueOf(logTag)).append("onActivityResult");
    }
    
    @Override
    public void onBillingSupported(boolean supported) {
        new StringBuilder(String.valueOf(logTag)).append("onBillingSupported");
        new StringBuilder("supported=").append(supported);
        // When billing is supported, the inherited restoreDatabase runs; otherwise dialog id 2 is
        // requested.
        if (supported) {
            restoreDatabase();
        } else {
            showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters. localStore must exist before setAuthenticationKey, and appContext is
        // assigned before that call because it reads resources and system services through
        // appContext. requestWindowFeature must come before setContentView.
        super.onCreate(savedInstanceState);
        new StringBuilder(String.valueOf(logTag)).append("onCreate");
        new StringBuilder("\u30b9\u30bf\u30fc\u30c8 : getIsRequesting - ")
                .append(AppSettings.getInstance().getIsRequesting());
        localStore = new EncryptedPreferences(getApplicationContext());
        // AppSettings is reset on every create, so the user id check below decides whether
        // setAuthenticationKey fills it again.
        AppSettings.getInstance().resetAll();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_webview);
        appContext = getApplicationContext();
        if ("".equals(AppSettings.getInstance().getUserId())) {
            setAuthenticationKey();
        }
        // Cookies are synced and accepted so the session set by login stays with the WebView;
        // expired ones are dropped at start.
        CookieSyncManager.createInstance(appContext);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().removeExpiredCookie();

        // Partytrackの開始
        if (trackingEnabled) {
            it.partytrack.sdk.a.d.n = true;
        }
        // parseInt throws NumberFormatException if the partytrack_app_id string is not a whole
        // number, and nothing here catches it.
        int appId = Integer.parseInt(getString(R.string.partytrack_app_id));
        String appKey = getString(R.string.partytrack_app_key);
        // The id, key, application context and version code are written into the SDK's static
        // fields before new k().start() runs.
        it.partytrack.sdk.a.d.a = appId;
        it.partytrack.sdk.a.d.b = appKey;
        it.partytrack.sdk.a.d.m = appContext.getApplicationContext();
        try {
            it.partytrack.sdk.a.d.d = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(),
                    PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new it.partytrack.sdk.a.k().start();

        // History starts empty on every create.
        currentEntry = null;
        history.clear();

        // 初回起動時のみGCMの登録を行う
        if (!localStore.getBoolean("launch", false)) {
            // With no registration id yet, registration is requested. With an id the server has
            // not yet received, PushRegisterTask sends it and is kept as currentTask.
            try {
                GCMRegistrar.checkDevice(this);
                GCMRegistrar.checkManifest(this);
                final String regId = GCMRegistrar.getRegistrationId(this);
                if (regId.equals("")) {
                    GCMRegistrar.register(this, new String[]{"YOUR_GCM_SENDER_ID"});
                } else if (!GCMRegistrar.isRegisteredOnServer(this)) {
                    currentTask = new PushRegisterTask(this, regId);
                    currentTask.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // launch is stored as true even if registration threw, so registration is tried on the
            // first launch only.
            localStore.putBoolean("launch", true);
        }
        // Initialize runs last because it needs appContext, localStore and the content view set
        // above.
        Initialize();
        new StringBuilder(String.valueOf(logTag)).append("onCreate");
    }
    
    /**
     * メニューを作成する
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /* 設定 */
        menu.add(Menu.NONE, 
                 MENU_ITEM_ID_SETTING, 
                 0, 
                 "\u8a2d\u5b9a")
                .setIcon(android.R.drawable.ic_menu_preferences);
        // Returning true makes the single settings item show.
        return true;
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. With history it goes back one page, and with empty history
		// goBack does nothing, so this path never closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

    /**
     * メニュー選択時の処理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new StringBuilder(String.valueOf(logTag)).append("onOptionsItemSelected");
        boolean result = false;
        switch (item.getItemId()) {
        case MENU_ITEM_ID_SETTING:    // 設定
            new StringBuilder(String.valueOf(logTag)).append("onOptionsItemSelected");
            // Launched with preferenceRequestCode so that onActivityResult receives the outcome.
            Intent intent = new Intent(this, MainPreferenceActivity.class);
            startActivityForResult(intent, preferenceRequestCode);
            result = true;
            break;
        }
        return result;
    }
    
    /**
     * onPauseで稼動する処理 
     */
    @Override
    public void onPause() {
        new StringBuilder(String.valueOf(logTag)).append("onPause");
        // All four players are paused, keeping their positions, and paused then makes the play
        // methods return early.
        super.onPause();
        pauseSound();
        paused = true;
        new StringBuilder(String.valueOf(logTag)).append("onPause");
    }
    
    /**
     * Handles a state change reported by the billing base class: checks the payload, drops
     * repeated orders, and sends a purchased item to the server either directly or after fetching
     * a history id.
     */
    @Override
    public void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity,
                                      long purchaseTime, String developerPayload, String orderId,
                                      String jsonData, String signature) {
        new StringBuilder(String.valueOf(logTag)).append("onPurchaseStateChange");
        new StringBuilder(String.valueOf(logTag)).append("onPurchaseStateChange");
        new StringBuilder("purchaseState: ").append(purchaseState);
        new StringBuilder(String.valueOf(logTag)).append("onPurchaseStateChange");
        new StringBuilder("itemId: ").append(itemId);
        new StringBuilder(String.valueOf(logTag)).append("onPurchaseStateChange");
        new StringBuilder("quantity: ").append(quantity);
        new StringBuilder(String.valueOf(logTag)).append("onPurchaseStateChange");
        new StringBuilder("purchaseTime: ").append(purchaseTime);
        new StringBuilder(String.valueOf(logTag)).append("onPurchaseStateChange");
        new StringBuilder("developerPayload: ").append(developerPayload);
        new StringBuilder(String.valueOf(logTag)).append("onPurchaseStateChange");
        new StringBuilder("orderId: ").append(orderId);
        new StringBuilder(String.valueOf(logTag)).append("onPurchaseStateChange");
        new StringBuilder("jsonData: ").append(jsonData);
        new StringBuilder(String.valueOf(logTag)).append("onPurchaseStateChange");
        new StringBuilder("signature: ").append(signature);
        String sendPayload = appContext.getString(R.string.DEVELOPER_PAYLOAD);
        // The purchase is ignored only when both payloads are non-empty and differ; if either one
        // is empty the check passes.
        if ((!StringUtils.isNullOrEmpty(sendPayload)) && (!StringUtils.isNullOrEmpty(developerPayload)) 
                && !sendPayload.equals(developerPayload)){
            // ペイロード署名が違うので何もせずリターン
            new StringBuilder(String.valueOf(logTag)).append("onPurchaseStateChange");
            new StringBuilder("Payload signature is not equaled org=").append(sendPayload).append(", send=")
                    .append(developerPayload);
            return;
        }
        // Set before the state check, so it is true for every state change that passes the payload
        // test.
        purchaseHandled = true;
        //purchaseTime→日付を作成
        Date purchaseDate = new Date(purchaseTime);
        // Without a time zone set, SimpleDateFormat formats in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String purchaseDateTimeStr = "";
        
        // Only PURCHASED is acted on; other states end here.
        if(PurchaseState.PURCHASED.equals(purchaseState)) {
            // lastOrderId drops repeated notifications for the same order, so coins are requested
            // once per order id for this activity instance.
            if(!lastOrderId.equals(orderId)){
                purchaseDateTimeStr = sdf.format(purchaseDate).toString();
                lastOrderId = orderId;
                
                // currentCvid "0" means no history record exists yet, so one is fetched first with
                // the same purchase data; otherwise coins are added against the existing record.
                if ("0".equals(currentCvid)) {
                    BillingGetHistoryIdTask getHisryIdTask = 
                        new BillingGetHistoryIdTask(MainWebviewActivity.this, 
                                                    itemId, 
                                                    purchaseDateTimeStr, 
                                                    orderId, 
                                                    currentCvid, 
                                                    jsonData, 
                                                    signature);
                    getHisryIdTask.execute();
                }
                else {
                    BillingAddCoinTask addCoinTask = 
                        new BillingAddCoinTask(MainWebviewActivity.this,
                                               currentCvid, 
                                               itemId,
                                               purchaseDateTimeStr, 
                                               orderId, 
                                               jsonData, 
                                               signature,
                                               (byte) 0);
                    addCoinTask.execute();
                }
            }
        }
    }
    
    @Override
    public void onRequestPurchaseResponse(RequestPurchase inappRequest, ResponseCode responseCode) {
        new StringBuilder(String.valueOf(logTag)).append("onRequestPurchaseResponse");
        new StringBuilder("mProductId=").append(inappRequest.productId).append(" responseCode=")
                .append(responseCode);
        String sendPayload = appContext.getString(R.string.DEVELOPER_PAYLOAD);
        String receivePayload = inappRequest.developerPayload;
        // Same payload rule as onPurchaseStateChange: a mismatch counts only when both sides are
        // non-empty.
        if ((!StringUtils.isNullOrEmpty(sendPayload)) 
                && (!StringUtils.isNullOrEmpty(receivePayload))
                && !sendPayload.equals(receivePayload)){
            // ペイロード署名が違うので何もせずリターン
            new StringBuilder(String.valueOf(logTag)).append("onRequestPurchaseResponse");
            new StringBuilder("Payload signature is not equaled org=").append(sendPayload).append(", send=")
                    .append(receivePayload);
            return;
        }

        // On RESULT_OK the server is notified and the accounting row for currentCvid is marked
        // resFlg "1", which keeps checkTheSurvival from cancelling it later.
        if (responseCode == ResponseCode.RESULT_OK) {
            new StringBuilder(String.valueOf(logTag)).append("onRequestPurchaseResponse");
            //Webサーバ側へのin-app通知
            InAppNotifyTask inAppTask = new InAppNotifyTask(this);
            inAppTask.execute();
            
            // 成功を設定する
            SQLiteDatabase db = new AccountingDbHelper(MainWebviewActivity.this).getWritableDatabase();
            AccountingDbHelper.updateResFlg(db, this.currentCvid, "1"); //Success送信済みにする。
            if(db != null && db.isOpen())
                db.close();
        }
        else if ((responseCode == ResponseCode.RESULT_USER_CANCELED)
                || (responseCode == ResponseCode.RESULT_ITEM_UNAVAILABLE)
                || (responseCode == ResponseCode.RESULT_BILLING_UNAVAILABLE)
                || (responseCode == ResponseCode.RESULT_DEVELOPER_ERROR)) {
            new StringBuilder(String.valueOf(logTag)).append("onRequestPurchaseResponse");
            //キャンセル処理（サーバ側）
            BillingCancelTask cancelTask = 
                new BillingCancelTask(MainWebviewActivity.this, this.currentCvid);
            // User cancel, unavailable item, unavailable billing and developer error all cancel
            // the history record on the server.
            cancelTask.execute();
        }
        else if ((responseCode == ResponseCode.RESULT_SERVICE_UNAVAILABLE)
                || (responseCode == ResponseCode.RESULT_ERROR)) {
            new StringBuilder(String.valueOf(logTag)).append("onRequestPurchaseResponse");
            //キャンセル処理（サーバ側）
            BillingCancelTask cancelTask = 
                new BillingCancelTask(MainWebviewActivity.this, this.currentCvid);
            // Service unavailable and general error are cancelled the same way; any other response
            // code changes nothing, and the indicator is stopped in every case.
            cancelTask.execute();
        }

        //Indicator解除
        stopAllIndicator();
    }
    
    @Override
    public void onRestart(){
        new StringBuilder(String.valueOf(logTag)).append("onRestart");
        super.onRestart();
        new StringBuilder(String.valueOf(logTag)).append("onRestart");
    }

    @Override
    public void onRestoreTransactionsResponse(RestoreTransactions restoreRequest,
            ResponseCode responseCode) {
        new StringBuilder(String.valueOf(logTag)).append("onRestoreTransactionsResponse");
        new StringBuilder("responseCode=").append(responseCode);
        // Success is recorded in this activity's own SharedPreferences from getPreferences, not in
        // localStore; on failure nothing is stored.
        if (responseCode == ResponseCode.RESULT_OK) {
            new StringBuilder(String.valueOf(logTag)).append("onRestoreTransactionsResponse");
            // 正常にリストア完了
            SharedPreferences.Editor edit = getPreferences(MODE_PRIVATE).edit();
            edit.putBoolean("db_initialized", true);
            edit.commit();
        }
        else {
            new StringBuilder(String.valueOf(logTag)).append("onRestoreTransactionsResponse");
            new StringBuilder("RestoreTransactions error: ").append(responseCode);
        }
    }

    /**
     * onResumeで稼動する処理 
     */
    @Override
    public void onResume() {
        new StringBuilder(String.valueOf(logTag)).append("onResume");
        super.onResume();
        
        // If AppSettings has no user id at this point, the identifiers and the whole screen setup
        // are run again.
        if("".equals(AppSettings.getInstance().getUserId())){
            setAuthenticationKey();
            Initialize();
        }
        
        // Started on every resume, including the first one after onCreate.
        KeyguardWaitTask keyTask = new KeyguardWaitTask(this);
        keyTask.execute();
        new StringBuilder(String.valueOf(logTag)).append("onResume");
    }

    /**
     * pause keeps the position, unlike stopBgm. An IllegalStateException from a player in the
     * wrong state is caught and printed.
     */
    public void pauseBgm() {
        new StringBuilder(String.valueOf(logTag)).append("pauseBgm");
        try {
            if (bgmPlayer != null && bgmPlayer.isPlaying()) {
                new StringBuilder(String.valueOf(logTag)).append("pauseBgm");
                bgmPlayer.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        new StringBuilder(String.valueOf(logTag)).append("pauseBgm");
    }
    
    public void pauseJingle() {
        new StringBuilder(String.valueOf(logTag)).append("pauseJingle");
        try {
            if (jinglePlayer != null && jinglePlayer.isPlaying()) {
                new StringBuilder(String.valueOf(logTag)).append("pauseJingle");
                jinglePlayer.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        new StringBuilder(String.valueOf(logTag)).append("pauseJingle");
    }

    public void pauseSe() {
        new StringBuilder(String.valueOf(logTag)).append("pauseSe");
        try {
            if (sePlayer != null && sePlayer.isPlaying()) {
                new StringBuilder(String.valueOf(logTag)).append("stopSe");
                sePlayer.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        new StringBuilder(String.valueOf(logTag)).append("pauseSe");
    }

    /**
     * Pauses every channel, including voice, which ignores the sound options.
     */
    public void pauseSound() {
        new StringBuilder(String.valueOf(logTag)).append("pauseSound");
        pauseBgm();
        pauseJingle();
        pauseSe();
        pauseVoice();
        new StringBuilder(String.valueOf(logTag)).append("pauseSound");
    }
    
    public void pauseVoice() {
        new StringBuilder(String.valueOf(logTag)).append("pauseVoice");
        try {
            if (voicePlayer != null && voicePlayer.isPlaying()) {
                new StringBuilder(String.valueOf(logTag)).append("pauseVoice");
                voicePlayer.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        new StringBuilder(String.valueOf(logTag)).append("pauseVoice");
    }

    /**
     * BGMを再生する
     * 
     * @param bgm BGM名
     * @param playingJingle ジングル再生中の場合true
     * @return 再生を開始した場合true
     */
    public boolean playBgm(String bgm, boolean playingJingle) {
        // Checks run in this order: empty name, soundBlocked or paused; then the option_bgm
        // setting; then the "stop" and "restart" keywords; then loading and starting. Returns true
        // only when start() is called here.
        boolean result = false;
        new StringBuilder(String.valueOf(logTag)).append("playBgm");
        new StringBuilder("start [").append(bgm).append("]");

        // nullチェック
        if (StringUtils.isNullOrEmpty(bgm) || soundBlocked || paused) {
            return false;
        }

        // オプション設定がOFFの場合は処理しない
        if (!localStore.getBoolean("option_bgm", true)) {
            return false;
        }

        // いったんBGMを停止する
        if (bgm.equals("stop")) {
            // "stop" rewinds to the start and "restart" resumes through resumeBgm. Both return
            // false, and neither keyword is stored in lastBgm.
            stopBgm(false);
            return false;
        }

        // 一時停止中のBGMを再開する
        if (bgm.equals("restart")) {
            resumeBgm();
            return false;
        }

        // A new name replaces the player: the old one is stopped and released, and
        // sound/<name>.mp3 is opened from assets. openFd works only for assets stored
        // uncompressed; otherwise it throws IOException.
        if (!lastBgm.equals(bgm)) {
            stopBgm(false);
            if (bgmPlayer != null) {
                bgmPlayer.release();
                bgmPlayer = null;
            }

            try {
                // アセットフォルダに存在するmp3からFileDescriptorを取得。
                AssetFileDescriptor fd;

                fd = getAssets().openFd("sound/" + bgm + ".mp3");
                if (fd != null) {
                    bgmPlayer = new MediaPlayer();
                    bgmPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    bgmPlayer.setDataSource(
                            fd.getFileDescriptor(),
                            fd.getStartOffset(),
                            fd.getLength()
                            );
                    bgmPlayer.setVolume(1.0f, 1.0f);
                    // Looping keeps the BGM running until it is stopped, paused or replaced.
                    bgmPlayer.setLooping(true);
                    bgmPlayer.prepare();
                    fd.close();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // lastBgm is updated even if the load threw and bgmPlayer is still null; a later
            // request for the same name then starts nothing until a different name is asked for.
            lastBgm = bgm;
        }
        try {
            // While a jingle plays, the BGM stays prepared, and the jingle's completion listener
            // starts it.
            if (!playingJingle) {
                // ジングル再生中は再生しない
                if (bgmPlayer != null && !bgmPlayer.isPlaying()) {
                    // 停止中のみ再開させる
                    result = true;
                    bgmPlayer.start();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        new StringBuilder(String.valueOf(logTag)).append("playBgm");
        new StringBuilder("end  [").append(bgm).append("]");
        return result;
    }

    /** 
     * ボタンクリック時の効果音を再生する
     */
    @Override
    public void playClickSe(int waitTime) {
        // Uses the SE channel, so the option_se setting and the paused flag apply to the click
        // sound.
        playSe("se_BUTTON", waitTime);
    }
    
    /**
     * Stops the BGM without rewinding (quickResume) and any running jingle before checking
     * option_bgm. A jingle request with the option off therefore still stops the current BGM.
     */
    public boolean playJingle(String jingle, long wait) {
        new StringBuilder(String.valueOf(logTag)).append("playJingle");
        new StringBuilder("start [").append(jingle).append("]");
        // nullチェック
        if (StringUtils.isNullOrEmpty(jingle) || paused) {
            return false;
        }

        // The BGM keeps its position so it can continue once the jingle finishes.
        stopBgm(true);
        stopJingle();

        // オプション設定がOFFの場合は処理しない
        if (!localStore.getBoolean("option_bgm", true)) {
            return false;
        }

        boolean result = false;
        if (!lastJingle.equals(jingle)) {
            if (jinglePlayer != null) {
                jinglePlayer.release();
                jinglePlayer = null;
            }

            try {
                // アセットフォルダに存在するmp3からFileDescriptorを取得。
                AssetFileDescriptor fd;

                fd = getAssets().openFd("sound/" + jingle + ".mp3");
                if (fd != null) {
                    jinglePlayer = new MediaPlayer();
                    jinglePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    jinglePlayer.setDataSource(
                            fd.getFileDescriptor(),
                            fd.getStartOffset(),
                            fd.getLength()
                            );
                    jinglePlayer.setVolume(1.0f, 1.0f);
                    jinglePlayer.prepare();
                    fd.close();
                    
                    // ジングル再生完了時にBGMを再開するためListener登録
                    jinglePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            if(!StringUtils.isNullOrEmpty(bgmName) &&  !bgmName.equals("stop"))
                            {
                                // BGMが有効な場合のみ稼動する
                                if(bgmPlayer != null && !bgmPlayer.isPlaying()){
                                    bgmPlayer.start();
                                }
                            }
                        } 
                    });
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            lastJingle = jingle;
        }
        
        // start() runs on a Timer thread after wait milliseconds; finishWebLoad passes 0. The
        // result is true whenever a jingle player exists, including a reused one whose name
        // matched lastJingle.
        if (jinglePlayer != null) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        jinglePlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }, wait);
            result = true;
        }
        new StringBuilder(String.valueOf(logTag)).append("playJingle");
        new StringBuilder("end  [").append(jingle).append("]");
        return result;
    }

    /**
     * Follows the same load-once pattern as playJingle, keyed by lastSe and gated by option_se;
     * repeating the same effect reuses the prepared player.
     */
    public void playSe(String se, long waitTime) {
        new StringBuilder(String.valueOf(logTag)).append("playSe");
        new StringBuilder("start [").append(se).append("]");
        // An empty name or a paused activity plays nothing; stopSe then rewinds any running effect
        // so a repeat restarts from the beginning.
        if (StringUtils.isNullOrEmpty(se) || paused) {
            return;
        }

        stopSe();

        // オプション設定がOFFの場合は処理しない
        if (!localStore.getBoolean("option_se", true)) {
            return;
        }

        if (!lastSe.equals(se)) {
            if (sePlayer != null) {
                sePlayer.release();
                sePlayer = null;
            }

            try {
                // アセットフォルダに存在するmp3からFileDescriptorを取得。
                AssetFileDescriptor fd;

                fd = getAssets().openFd("sound/" + se + ".mp3");
                if (fd != null) {
                    sePlayer = new MediaPlayer();
                    sePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    sePlayer.setDataSource(
                            fd.getFileDescriptor(),
                            fd.getStartOffset(),
                            fd.getLength()
                            );
                    sePlayer.setVolume(1.0f, 1.0f);
                    sePlayer.prepare();
                    fd.close();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            lastSe = se;
        }
        if (sePlayer != null) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        sePlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }, waitTime);
        }
        new StringBuilder(String.valueOf(logTag)).append("playSe");
        new StringBuilder("end  [").append(se).append("]");
    }
    
    /**
     * Voice ignores the sound options, and startConnection stops it at the start of every
     * connection.
     */
    public void playVoice(String voice, long waitTime) {
        new StringBuilder(String.valueOf(logTag)).append("playVoice");
        new StringBuilder("start [").append(voice).append("]");
        if (StringUtils.isNullOrEmpty(voice) || paused) {
            return;
        }

        // ボイスはオプション設定に従わない
        stopVoice();

        if (!lastVoice.equals(voice)) {
            if (voicePlayer != null) {
                voicePlayer.release();
                voicePlayer = null;
            }

            try {
                // アセットフォルダに存在するmp3からFileDescriptorを取得。
                AssetFileDescriptor fd;

                fd = getAssets().openFd("sound/" + voice + ".mp3");
                if (fd != null) {
                    voicePlayer = new MediaPlayer();
                    voicePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    voicePlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                            fd.getLength());
                    voicePlayer.setVolume(1.0f, 1.0f);

                    // Clears the keep-screen-on flag that is added below once the clip is
                    // prepared; the flag is added only when a new clip is loaded.
                    voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            // 再生が終わったらスリープを許可する
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
                    });
                    voicePlayer.prepare();
                    fd.close();
                    // ボイス再生中はスリープを許可しない
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            lastVoice = voice;
        }
        if (voicePlayer != null) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        voicePlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }, waitTime);
        }
        new StringBuilder(String.valueOf(logTag)).append("playVoice");
        new StringBuilder("end  [").append(voice).append("]");
    }

    @Override
    public void requestProcess(final String url, HashMap lastRequest) {
        // Hands the last request map and url to RequestProcessRunnable on the main thread.
        mainHandler.post(new RequestProcessRunnable(this, lastRequest, url));
    }
    
    /**
     * Restarts only a player that exists and is not playing, and not while paused or when the
     * page's BGM name is "stop".
     */
    public void resumeBgm() {
        new StringBuilder(String.valueOf(logTag)).append("resumeBgm");
        new StringBuilder("start [").append(paused).append("]");
        try {
            new StringBuilder(String.valueOf(logTag)).append("resumeBgm");
            new StringBuilder("[").append(bgmPlayer).append("]");
            // 停止指定がない場合のみ再開する
            if (bgmPlayer != null && !paused && !bgmPlayer.isPlaying()
                    && !bgmName.equals("stop")) {
                bgmPlayer.start();
            } else {
                new StringBuilder(String.valueOf(logTag)).append("resumeBgm");
            }
            
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        new StringBuilder(String.valueOf(logTag)).append("resumeBgm");
    }

    @Override
    public void setTagBgmName(String bgm) {
        // Stored for finishWebLoad, the jingle completion listener and resumeBgm; nothing is
        // played at this point.
        bgmName = bgm;
    }

    @Override
    public void setTagJingleName(String jingle) {
        // finishWebLoad uses this once and clears it after playing.
        jingleName = jingle;
    }

    @Override
    public void showDialog(String title, String body) {
        // Routes listener dialogs through dialogShow, so empty texts get the network error
        // defaults.
        dialogShow(title, body);
    }
    
    /**
     * Posted to the UI thread so it can be called from any thread; indicatorRunning is set there
     * as well.
     */
    public void startAllIndicator() {
        new StringBuilder("startAllIndicator [").append(indicatorRunning).append("]");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                indicatorRunning = true;
                indicatorView.setVisibility(View.VISIBLE);
                indicatorAnimation.start();
            }
        });
    }
    
	@Override
	public void startConnection(String url) {
		// Every new request cuts off any voice that is still playing.
		stopVoice();
	}

    @Override
    public void startWebLoad() {
        startAllIndicator();
    }

    /**
     * indicatorSkipOnce is read and cleared on the calling thread, while the hide is posted.
     * Example: with the flag set, the first call only clears it and the indicator stays; the
     * second call hides it.
     */
    public void stopAllIndicator() {
        new StringBuilder("stopAllIndicator [").append(indicatorRunning).append("] [").append(indicatorSkipOnce)
                .append("]");
        // スキップ指定がある場合は一回だけ停止しない
        if (indicatorSkipOnce) {
            indicatorSkipOnce = false;
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    indicatorRunning = false;
                    indicatorAnimation.stop();
                    indicatorView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * After stop() a MediaPlayer cannot start until it is prepared again, so prepare() follows at
     * once and playBgm, resumeBgm or the jingle listener can start it later.
     */
    public void stopBgm(boolean quickResume) {
        new StringBuilder(String.valueOf(logTag)).append("stopBgm");
        try {
            if (bgmPlayer != null && bgmPlayer.isPlaying()) {
                new StringBuilder(String.valueOf(logTag)).append("stopBgm");
                bgmPlayer.stop();
                bgmPlayer.prepare();
                // playJingle passes true to skip rewinding; every other caller rewinds to 0.
                if(!quickResume){
                    bgmPlayer.seekTo(0);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        new StringBuilder(String.valueOf(logTag)).append("stopBgm");
    }
    
    /**
     * Stop, prepare and rewind, so the next playJingle can call start() on the same player.
     */
    public void stopJingle() {
        new StringBuilder(String.valueOf(logTag)).append("stopJingle");
        try {
            if (jinglePlayer != null && jinglePlayer.isPlaying()) {
                new StringBuilder(String.valueOf(logTag)).append("stopJingle");
                jinglePlayer.stop();
                jinglePlayer.prepare();
                jinglePlayer.seekTo(0);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        new StringBuilder(String.valueOf(logTag)).append("stopJingle");
    }
    
    /**
     * Acts only when moviePlayer is set. It shows the indicator, posts MovieCloseRunnable, and
     * hides the indicator 1000 ms later from a Timer thread; this works because stopAllIndicator
     * posts its UI work.
     */
    public void stopMovie() {
        new StringBuilder(String.valueOf(logTag)).append("stopMovie");
        if (moviePlayer != null) {
            startAllIndicator();
            mainHandler.post(new MovieCloseRunnable(this));
            TimerTask movieTimerTask = new TimerTask() {
                @Override
                public void run() {
                    stopAllIndicator();
                }
            };
            Timer movieTimer = new Timer();
            // 1秒後にインジケータを停止
            movieTimer.schedule(movieTimerTask, 1000);
            new StringBuilder(String.valueOf(logTag)).append("stopMovie");
        }
    }

    /**
     * Same stop, prepare and rewind sequence as stopJingle, for the effect player.
     */
    public void stopSe() {
        new StringBuilder(String.valueOf(logTag)).append("stopSe");
        try {
            if (sePlayer != null && sePlayer.isPlaying()) {
                new StringBuilder(String.valueOf(logTag)).append("stopSe");
                sePlayer.stop();
                sePlayer.prepare();
                sePlayer.seekTo(0);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        new StringBuilder(String.valueOf(logTag)).append("stopSe");
    }
    
    /**
     * BGM is rewound here, unlike the quick stop playJingle uses.
     */
    public void stopSound() {
        new StringBuilder(String.valueOf(logTag)).append("stopSound");
        stopBgm(false);
        stopJingle();
        stopSe();
        stopVoice();
        new StringBuilder(String.valueOf(logTag)).append("stopSound");
    }

    /**
     * Rewinds the voice; the keep-screen-on flag is cleared only by the completion listener, not
     * here.
     */
    public void stopVoice() {
        new StringBuilder(String.valueOf(logTag)).append("stopVoice");
        try {
            if (voicePlayer != null && voicePlayer.isPlaying()) {
                new StringBuilder(String.valueOf(logTag)).append("stopVoice");
                voicePlayer.stop();
                voicePlayer.prepare();
                voicePlayer.seekTo(0);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        new StringBuilder(String.valueOf(logTag)).append("stopVoice");
    }

    /**
     * 他スレッドから同期的なUI呼び出しをするためのハンドラ。
     */
    final Handler uiHandler = new UserAgentHandler(this);

    /**
     * フッターボタン(1)
     */
    private View.OnClickListener firstFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Footer 1 opens URL_INFO with GET and an empty body; these listener objects are the
            // ones footerLock removes and footerUnLock reattaches.
            linkClick(NetUtil.getResourceMessage(appContext, R.string.URL_INFO), "GET", "");
        }
    };

    /**
     * フッターボタン(2)
     */
    private View.OnClickListener secondFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Footer 2 opens URL_HOME; footerLock leaves this one attached.
            linkClick(NetUtil.getResourceMessage(appContext, R.string.URL_HOME), "GET", "");
        }
    };

    /**
     * フッターボタン(3)
     */
    private View.OnClickListener thirdFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Footer 3 opens URL_DELIVERED.
            linkClick(NetUtil.getResourceMessage(appContext, R.string.URL_DELIVERED), "GET", "");
        }
    };

    /**
     * フッターボタン(4)
     */
    private View.OnClickListener fourthFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Footer 4 opens URL_PRESENT.
            linkClick(NetUtil.getResourceMessage(appContext, R.string.URL_PRESENT), "GET", "");
        }
    };

    /**
     * フッターボタン(5)
     */
    private View.OnClickListener fifthFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Footer 5 opens URL_ALLOWANCE.
            linkClick(NetUtil.getResourceMessage(appContext, R.string.URL_ALLOWANCE), "GET", "");
        }
    };

    /**
     * フッターボタン(6)
     */
    private View.OnClickListener sixthFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Footer 6 opens URL_MONTHLY.
            linkClick(NetUtil.getResourceMessage(appContext, R.string.URL_MONTHLY), "GET", "");
        }
    };

    /**
     * フッターボタン(7)
     */
    private View.OnClickListener seventhFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Footer 7 opens URL_DEPOSIT, the URL for which isRestBilling checks the accounting
            // database.
            linkClick(NetUtil.getResourceMessage(appContext, R.string.URL_DEPOSIT), "GET", "");
        }
    };
}
