/*
 * Thrown by JsonConverter.decode when text cannot be read as a JSON object.
 */
package jp.co.cyberagent.camp.json.convert.errors;

public final class JsonParseException extends Exception {

}
