/*
 * Checked exception that carries the underlying I/O failure as its cause.
 */
package jp.co.cyberagent.camp.http.errors;

public final class HttpNetworkException extends Exception {
	public HttpNetworkException(Exception e) {
		super(e);
	}
}
