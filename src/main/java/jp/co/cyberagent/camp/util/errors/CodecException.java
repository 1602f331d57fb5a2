/*
 * Checked exception created either bare or wrapping a cause exception.
 */
package jp.co.cyberagent.camp.util.errors;

public final class CodecException extends Exception {

	public CodecException() {

	}

	public CodecException(Exception e) {
		super(e);
	}

}
