/*
 * Exposes the library's icon drawable resource id as a constant.
 */
package jp.co.cymemex.android.libs;

public final class DrawableIds {

	public static final int icon = R.drawable.icon;

}
