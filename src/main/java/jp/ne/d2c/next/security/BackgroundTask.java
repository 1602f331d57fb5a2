/*
 * Declares an empty final class with no fields or methods.
 */
package jp.ne.d2c.next.security;

public final class BackgroundTask {
}
