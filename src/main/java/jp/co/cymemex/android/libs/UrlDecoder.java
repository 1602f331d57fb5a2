/*
 * Percent-decodes a URL component of unknown charset by trying Japanese encodings in turn and
 * returning the first decode that reports no errors. The static list fixes the order: ISO-2022-JP,
 * EUC-JP, UTF-8, then windows-31j, with the platform default charset as a last resort.
 */
package jp.co.cymemex.android.libs;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class UrlDecoder {

	private static List charsets = new ArrayList();

	static {
		
		// ISO-2022-JP指定のcharsetIsoJp
		Charset charsetIsoJp = Charset.forName("ISO-2022-JP");
		charsets.add(charsetIsoJp);

		// EUC-JP(eucJis)指定のcharsetEucJis
		Charset charsetEucJis = Charset.forName("EUC-JP");
		charsets.add(charsetEucJis);

		// UTF-8指定のcharsetUtf
		Charset charsetUtf = Charset.forName("UTF-8");
		charsets.add(charsetUtf);

		// windows-31j指定のcharset31j
		Charset charset31j = Charset.forName("windows-31j");
		charsets.add(charset31j);

	}

	public static String decodeUrl(String url) throws UnsupportedEncodingException {

		// Null or blank input is returned unchanged, so null stays null.
		if (url == null || url.trim().equals("")) {
			return url;
		}

		byte[] byteData = null;
		try {
			// Decoding via ISO-8859-1 maps each %XX to one char and back to exactly one byte, so
			// "%E3%81%82" yields the raw bytes E3 81 82 untouched by any charset.
			byteData = URLDecoder.decode(url, "iso-8859-1").getBytes("iso-8859-1");
		} catch (IllegalArgumentException e) {
			// 不正なエスケープを含む場合はそのまま返す
			return url;
		}

		Iterator iterator = charsets.iterator();

		while (iterator.hasNext()){

			Charset charset = (Charset)iterator.next();

			// A new decoder reports malformed input as an exception instead of substituting
			// characters, which lets the loop move on to the next charset.
			CharsetDecoder decoder = charset.newDecoder();

			try {
				return decoder.decode(ByteBuffer.wrap(byteData)).toString();
			} catch(CharacterCodingException e) {
				;
			}

		}

		// どの文字コードでも変換できなかった場合は既定の文字コードで変換
		return new String(byteData);
	}

}
