/*
 * Checked exception with no message or cause of its own.
 */
package jp.co.cyberagent.camp.util.errors;

public final class ConfigException extends Exception {

}
