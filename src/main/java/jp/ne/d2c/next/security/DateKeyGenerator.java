/*
 * Builds a key that changes once per calendar day in Tokyo time. A fixed prefix is joined to the
 * current date as eight yyyyMMdd digits and hashed with MD5 into 32 lowercase hex characters. If
 * hashing throws a checked exception, the exception is printed and the unhashed prefix-plus-date
 * string is returned instead.
 */
package jp.ne.d2c.next.security;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日付関連<br>
 * 日ごとに変更されるキーを生成<br>
 * 
 */
public final class DateKeyGenerator {

	/**
	 * 1日ごとに変更されるキーを取得。
	 * 
	 * @return 毎日変更されるキーを返します。アルゴリズムはMD5です。
	 */
	public static String getDailyKey() {
		// ランダム値的扱いの文字列
		final String dynamicBase = "DAILY_KEY_SALT_PLACEHOLDER_";

		// JSTでの現在日時を取得する
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		// The formatter's time zone decides the date digits, so the key changes at midnight in
		// Tokyo whatever the device's own zone is.
		dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
		final Date now = Calendar.getInstance(
				TimeZone.getTimeZone("Asia/Tokyo")).getTime();

		String result = dynamicBase + dateFormat.format(now);
		try {
			// ほぼ毎日変更されるキーを生成
			result = Md5Util.hashMd5(result);
		} catch (final NoSuchAlgorithmException e) {
			// 独自アルゴリズム例外
			e.printStackTrace();
		} catch (final UnsupportedEncodingException e) {
			// エンコードに無い文字列を指定した場合の例外
			e.printStackTrace();
		}
		return result;
	}
}
