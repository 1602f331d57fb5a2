/*
 * Treats null and zero-length strings alike as empty; a whitespace-only string counts as not
 * empty.
 */
package jp.co.cymemex.android.libs;

public final class StringUtils {
    public static boolean isNullOrEmpty(String s) {
        return (s == null || s.length() <= 0);
    }
}
