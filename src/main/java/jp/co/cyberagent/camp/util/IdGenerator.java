/*
 * Builds IDs of ten random characters followed by a timestamp formatted with the locale and time
 * zone from CampConstants.
 */
package jp.co.cyberagent.camp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import jp.co.cyberagent.camp.config.CampConstants;

/**
 * IDを生成するクラスです。
 */
public final class IdGenerator {

	private static final char[] alphabet;

	static {
		// 62 slots: a–z at 0–25, digits at 26–35 and A–Z at 36–61.
		alphabet = new char[62];
		int i = 0;
		for (char ch = 'a'; ch <= 'z'; i++, ch++) {
			alphabet[i] = ch;
		}
		for (char ch = '0'; ch <= '9'; i++, ch++) {
			alphabet[i] = ch;
		}
		for (char cchar = 'A'; cchar <= 'Z'; i++, cchar++) {
			alphabet[i] = cchar;
		}
	}

	public static String generateId() {
		Date date = new Date();
		// A single S prints milliseconds unpadded, so 5 ms gives "5" and the whole ID is 25 to 27
		// characters long.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssS", CampConstants.locale);
		sdf.setTimeZone(CampConstants.timeZone);
		String formatted = sdf.format(date);
		String str = randomString();
		return str + formatted;
	}

	private static String randomString() {
		Random random = new Random();
		StringBuffer strBuff = new StringBuffer();
		for (int i = 0; i < 10; i++) {
			int r = random.nextInt(alphabet.length);
			strBuff.append(alphabet[r]);
		}
		return strBuff.toString();
	}

}
