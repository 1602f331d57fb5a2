/*
 * Declares a final class with no fields, methods or constructors.
 */
package jp.co.cymemex.android.libs;

public final class EmptyHolder {
}
