/*
 * Checked exception whose message holds the status code, e.g. "HTTP CODE:404".
 */
package jp.co.cyberagent.camp.http.errors;

public final class HttpStatusException extends Exception {
    public HttpStatusException(int code) {
        super("HTTP CODE:" + code);
    }
}
