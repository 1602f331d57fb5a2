/*
 * Value holder only: every field is final and set once, so an entry never changes after it is
 * made; it also keeps a reference to its activity.
 */
package jp.ne.d2c.next.activity;

/**
 * 履歴の1件（遷移先URL、メソッド、POSTデータ）
 */
final class HistoryEntry {
    final MainWebviewActivity activity;
    final String url;
    final String method;
    final String postBody;

    HistoryEntry(MainWebviewActivity activity, String url, String method, String postBody) {
        this.activity = activity;
        this.url = url;
        this.method = method;
        this.postBody = postBody;
    }
}
