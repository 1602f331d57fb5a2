/*
 * Exposes the resource id of the empty layout as a constant.
 */
package jp.co.cymemex.android.libs;

public final class LayoutIds {

    public static final int layoutId = R.layout.empty;

}
