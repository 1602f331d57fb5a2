/*
 * Encrypts and decrypts strings with AES under a caller-supplied Key. Ciphertext is carried as
 * single-line, URL-safe Base64 text. decrypt undoes encrypt only when given the same key. Both
 * methods return null for null input and wrap GeneralSecurityException in RuntimeException.
 * generateKey creates a new random 128-bit key.
 */
package jp.ne.d2c.next.security;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * AESアルゴリズムによる暗号/複号
 * 
 */
public final class AesCipher {
	/**
	 * アルゴリズム（AESを使用）
	 */
	static final String ALGORITHM = "AES";

	/**
	 * 暗号化<br />
	 * key は AesCipher.generateKey() で作成しておく。
	 * 
	 * @param value
	 *            暗号化したい文字列
	 * @param key
	 *            暗号化するときに使用するキー
	 * @return 暗号化した文字列
	 */
	public static String encrypt(final String value, final Key key) {
		if (null == value) {
			return null;
		}

		String encryptedString = null;

		try {
			// クラス生成
			final Cipher cipher = Cipher.getInstance(ALGORITHM);

			// 暗号化
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// The string becomes bytes in the platform default charset, and decrypt rebuilds it
			// with that same default. Both sides must therefore run under the same charset for
			// non-ASCII text to survive.
			final byte[] encrypted = cipher.doFinal(value.getBytes());

			// URL_SAFE replaces + and / with - and _, and NO_WRAP leaves out line breaks. decrypt
			// must decode with exactly these flags.
			encryptedString = Base64.encodeToString(encrypted, Base64.NO_WRAP
					| Base64.URL_SAFE);
		} catch (final GeneralSecurityException e) {
			throw new RuntimeException(e);
		}

		return encryptedString;
	}

	/**
	 * AES用のSecretKeyを生成
	 * 
	 * @return AES用の暗号と複合に使用するキー
	 */
	public static Key generateKey() {
		KeyGenerator keyGenerator = null;
		try {
			keyGenerator = KeyGenerator.getInstance(AesCipher.ALGORITHM);
			// A 128-bit key is 16 bytes, which encodes to 24 Base64 characters when stored.
			keyGenerator.init(128, new SecureRandom());
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
		// keyGenerator is non-null here, because any failure above has already thrown.
		return keyGenerator.generateKey();
	}

	/**
	 * 複号<br />
	 * key は AesCipher.generateKey() で作成しておく。
	 * 
	 * @param value
	 *            複号化したい文字列
	 * @param key
	 *            複号化するときに使用するキー
	 * @return 複号化した文字列
	 */
	public static String decrypt(final String value, final Key key) {
		if (null == value) {
			return null;
		}

		String decryptedString = null;

		try {
			// クラス生成
			final Cipher cipher = Cipher.getInstance(ALGORITHM);

			// 複号化
			cipher.init(Cipher.DECRYPT_MODE, key);
			// A malformed Base64 string makes Base64.decode throw IllegalArgumentException. That
			// is not a GeneralSecurityException, so it passes through the catch below unwrapped.
			final byte[] decrypted = cipher.doFinal(Base64.decode(value,
					Base64.NO_WRAP | Base64.URL_SAFE));

			decryptedString = new String(decrypted);
		} catch (final GeneralSecurityException e) {
			throw new RuntimeException(e);
		}

		return decryptedString;
	}
}
