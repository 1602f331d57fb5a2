package jp.ne.d2c.next.web;

import java.util.HashMap;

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
	 * @param resultStr0
	 *            resultStr0
	 * @param resultStr1
	 *            resultStr1
	 */
	void finishCreate(final String resultStr0, final String resultStr1);

	/**
	 * アカウント作成エラーイベント.
	 * 
	 * @param resultStr1
	 *            resultStr1
	 * @param resultStr2
	 *            resultStr2
	 */
	void createError(final String resultStr1, final String resultStr2);

	/**
	 * ログイン完了イベント.
	 * 
	 * @param resultStr0
	 *            resultStr0
	 * @param resultStr1
	 *            resultStr1
	 */
	void finishLogin(final String resultStr0, final String resultStr1);

	/**
	 * ログインエラーイベント.
	 * 
	 * @param resultStr1
	 *            resultStr1
	 * @param resultStr2
	 *            resultStr2
	 */
	void loginError(final String resultStr1, final String resultStr2);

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
	 * @param resultStr1
	 *            resultStr1
	 * @param resultStr2
	 *            resultStr2
	 */
	void changePasswordError(final String resultStr1, final String resultStr2);

	/**
	 * 画面表示イベント.
	 * 
	 * @param url
	 *            url
	 * @param html
	 *            html
	 * @param type
	 *            type
	 * @param header
	 *            header
	 * @param jString
	 *            jString
	 */
	void loadDataWithBaseURL(String url, String html, String type,
			String header, String jString);

	/**
	 * SEを再生.
	 * 
	 * @param resure
	 *            resure
	 */
	void playClickSe(int resure);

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
	 * @param tagBgmName
	 *            tagBgmName
	 */
	void setTagJingleName(String tagBgmName);

	
	/**
	 * リストビリング画面のURLチェック.
	 * 
	 * @param url 接続先URL
	 * @return リストビリング画面なら次の処理をしないでもらうためのフラグ
	 */
	boolean isRestBilling(final String url);
}
