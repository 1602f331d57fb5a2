/*
 * Thrown by JsonConverter.encode when a map cannot be turned into JSON.
 */
package jp.co.cyberagent.camp.json.convert.errors;

public final class JsonEncodeException extends Exception {

}
