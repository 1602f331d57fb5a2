package jp.ne.d2c.next.activity;

/**
 * ログイン状態
 * 
 */
enum LoginState {
	/**
	 * Starting state, before account creation or login begins.
	 */
	STATE_INIT
	,
	/**アカウント新規作成中*/
	STATE_CONNECT_CREATE_ACCOUNT
	,
	/**ログイン中*/
	STATE_CONNECT_LOGIN
	,
	/**ログイン完了*/
	STATE_LOGIN;
}
