package jp.co.cyberagent.camp.util.errors;

/**
 * コードの解析に失敗した時にthrowされるexceptionです
 * @see jp.co.cyberagent.camp.util.CampCodeDecoder
 */
public final class InvalidCodeException extends Exception {

}
