/*
 * Collects four R.id view ids, title, message, OK and cancel, as shared static constants.
 */
package jp.co.cymemex.android.libs;

public final class ViewIds {

	public static final int titleId = R.id.Title;

	public static final int messageId = R.id.Message;

	public static final int okButtonId = R.id.OkButton;

	public static final int cancelButtonId = R.id.CancelButton;

}
