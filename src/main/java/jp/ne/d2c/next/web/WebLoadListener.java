/*
 * Declares the callbacks WebLoader makes from its background request thread, in roughly this
 * order: isRestBilling, then startWebLoad and playClickSe, startConnection, finishConnection, and
 * then one of three outcomes. The three outcomes are the create/login/password result pairs;
 * requestProcess for "proc" responses; or setTagBgmName, setTagJingleName, finishWebLoad,
 * memHistory and loadDataWithBaseURL for an HTML page. Failures arrive as showDialog followed by
 * finishWebLoad, or as connectionError when another request is still running. Since calls come off
 * the UI thread, implementations must move any view work onto it themselves.
 */
package jp.ne.d2c.next.web;

import java.util.HashMap;

/**
 * Each result pair (finishCreate, finishLogin, finishChangePassword and their error twins)
 * receives the second and third comma-separated fields of the server reply. Returning true from
 * isRestBilling makes WebLoader drop the request with no further callbacks.
 */
public abstract interface WebLoadListener {

	/**
	 * 情報取得終了イベント.
	 */
	void finishConnection();

	/**
	 * 情報取得開始イベント.
	 * 
	 * @param url
	 *            url
	 */
	void startConnection(final String url);

	/**
	 * ダイアログ表示.
	 * 
	 * @param title
	 *            title
	 * @param message
	 *            message
	 */
	void showDialog(final String title, final String message);

	/**
	 * 画面読み込み完了イベント.
	 */
	void finishWebLoad();

	/**
	 * 画面読み込み開始イベント.
	 */
	void startWebLoad();
	
	/**
	 * Web読み込みイベント.
	 * 
	 * @param url URL
	 * @param method HTTPメソッド(GET,POST)
	 * @param param パラメータ情報
	 */
	void memHistory(final String url, final String method, final String param);

	/**
	 * 通信エラーイベント.
	 */
	void connectionError();

	/**
	 * ローカルプロセスリクエストイベント.
	 * 
	 * @param proc
	 *            proc
	 * @param paramMap
	 *            paramMap
	 */
	void requestProcess(final String proc, final HashMap paramMap);

	/**
	 * アカウント作成完了イベント.
	 * 
	 * @param userId
	 *            userId
	 * @param token
	 *            token
	 */
	void finishCreate(final String userId, final String token);

	/**
	 * アカウント作成エラーイベント.
	 * 
	 * @param title
	 *            title
	 * @param message
	 *            message
	 */
	void createError(final String title, final String message);

	/**
	 * ログイン完了イベント.
	 * 
	 * @param userId
	 *            userId
	 * @param token
	 *            token
	 */
	void finishLogin(final String userId, final String token);

	/**
	 * ログインエラーイベント.
	 * 
	 * @param title
	 *            title
	 * @param message
	 *            message
	 */
	void loginError(final String title, final String message);

	/**
	 * パスワード変更完了イベント.
	 * 
	 * @param resultStr0
	 *            resultStr0
	 * @param resultStr1
	 *            resultStr1
	 */
	void finishChangePassword(final String resultStr0, final String resultStr1);

	/**
	 * パスワード変更エラーイベント.
	 * 
	 * @param title
	 *            title
	 * @param message
	 *            message
	 */
	void changePasswordError(final String title, final String message);

	/**
	 * 画面表示イベント.
	 * 
	 * @param url
	 *            url
	 * @param html
	 *            html
	 * @param type
	 *            type
	 * @param encoding
	 *            encoding
	 * @param historyUrl
	 *            historyUrl
	 */
	void loadDataWithBaseURL(String url, String html, String type,
			String encoding, String historyUrl);

	/**
	 * SEを再生.
	 * 
	 * @param waitTime
	 *            waitTime
	 */
	void playClickSe(int waitTime);

	/**
	 * BGMタイトル設定.
	 * 
	 * @param tagBgmName
	 *            tagBgmName
	 */
	void setTagBgmName(String tagBgmName);

	/**
	 * JINGLEタイトル設定.
	 * 
	 * @param tagJingleName
	 *            tagJingleName
	 */
	void setTagJingleName(String tagJingleName);

	
	/**
	 * リストビリング画面のURLチェック.
	 * 
	 * @param url 接続先URL
	 * @return リストビリング画面なら次の処理をしないでもらうためのフラグ
	 */
	boolean isRestBilling(final String url);
}
