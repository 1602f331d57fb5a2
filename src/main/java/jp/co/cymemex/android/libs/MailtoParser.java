/*
 * Splits a mailto URL into address, subject and body using a caller-supplied regular expression
 * whose first three capture groups hold those parts. Each group is stripped of its prefix and
 * trailing parameters, then percent-decoded through UrlDecoder. The returned map always has all
 * three keys, with "" for any part the pattern did not capture.
 */
package jp.co.cymemex.android.libs;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MailtoParser {
	
	public static HashMap parseMailto(String url, String pattern) {

		HashMap result = new HashMap();
		
		result.put("address", "");
		result.put("subject", "");
		result.put("body", "");
		
		// The pattern is compiled on every call; an invalid expression throws
		// PatternSyntaxException to the caller.
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(url);
		
		String[] groups = new String[m.groupCount()];
		
		if (m.find()) {
			for (int i = 0; i < m.groupCount(); i++) {
				if (m.group(i + 1) != null) {
					groups[i] = m.group(i + 1);
					switch (i) {
					case 0:
						String address = groups[i].replaceFirst("mailto:", "").replaceFirst("\\?.*", "");
						try {
							address = UrlDecoder.decodeUrl(address);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						result.put("address", address);
						break;
					case 1:
						// Keeps the text after "subject=" up to the next "&", e.g.
						// "?subject=Hi&body=x" gives "Hi".
						String subject = groups[i].replaceFirst(".*subject=", "").replaceFirst("\\&.*", "");
						try {
							subject = UrlDecoder.decodeUrl(subject);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						result.put("subject", subject);
						break;
					case 2:
						// Everything after "body=" is kept, including any later & parameters.
						String body = groups[i].replaceFirst(".*body=", "");
						try {
							body = UrlDecoder.decodeUrl(body);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						result.put("body", body);
						break;
					default:
						break;
					}
				} else {
					groups[i] = "null";
				}
			}
		}
		return result;
	}


}
