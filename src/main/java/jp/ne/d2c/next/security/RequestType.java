/*
 * Lists the four request kinds an authentication code can be requested for.
 */
package jp.ne.d2c.next.security;

public enum RequestType
{
    /**
     * アカウント新規作成時の認証コード要求
     */
    REQUESTTYPE_CREATE_ACCOUNT,
    /**
     * ログイン時の認証コード要求
     */
    REQUESTTYPE_LOGIN,
    /**
     * 通常要求時の認証コード要求
     */
    REQUESTTYPE_NORMAL,
    /**
     * パスワード変更時の認証コード要求
     */
    REQUESTTYPE_CHANGE_PASSWORD;
}
