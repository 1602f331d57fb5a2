/*
 * Hashes a string with MD5 over its UTF-8 bytes and renders the 16-byte digest as 32 lowercase hex
 * characters. Null or empty input is rejected with IllegalArgumentException before any hashing
 * happens.
 */
package jp.ne.d2c.next.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.cymemex.android.libs.StringUtils;

/**
 * 汎用Md5ハッシュ値生成
 * 
 */
public final class Md5Util {
    /**
     * Md5ハッシュ値化
     * 
     * @param base
     *            ハッシュ化要求文字列
     * @return 16進変換済みMd5ハッシュ値
     * @throws NoSuchAlgorithmException
     *             Md素アルゴリズム例外
     * @throws UnsupportedEncodingException
     *             非サポートエンコーディング例外
     */
	public static String hashMd5(final String base)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {
		String result = "";
		// 引数チェック
		if (StringUtils.isNullOrEmpty(base)) {
			throw new IllegalArgumentException(
					"String base cannot be null or zero length");
		}
		// MD5アルゴリズム取得
		final MessageDigest md = MessageDigest.getInstance("MD5");
		// 文字列をMD5へ詰める
		md.update(base.getBytes("UTF-8"));
        // バイナリ形式でとりだす
		result = toHex(md.digest());
		return result;
	}

    /**
     * 16進形式への変換
     * @param bytes バイナリ配列
     * @return 16進変換バイナリ
     */
	private static String toHex(final byte[] bytes) {
		final StringBuilder hex = new StringBuilder();

        // 16進形式に変換
		for (int i = 0; i < bytes.length; i++) {
			// Integer.toHexString drops leading zeros. Byte 0x0A masks to 10 and prints as "a", so
			// the extra "0" makes it "0a" and keeps every byte at two characters.
			if ((0xff & bytes[i]) < 0x10) {
                // 16進の各バイトは2つの数字で表される
				hex.append("0");
			}
			// Masking with 0xFF turns a negative byte into its unsigned value. For example, -1
			// becomes 255 and prints as "ff" rather than eight f's.
			hex.append(Integer.toHexString(0xFF & bytes[i]));
		}

		return hex.toString();
	}
}
