/*
 * Encrypts a string with DES under a key built from the key string's bytes and returns the
 * ciphertext as lowercase hex, two characters per byte. createDesKey turns the bytes into a
 * SecretKey and toHex formats the result. Text and key are converted with the platform default
 * charset, so output can differ between platforms with different defaults.
 */
package jp.co.cymemex.android.libs;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class DesEncryptor {

	public static String encrypt(String text, String key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		// DESKeySpec uses only the first eight key bytes; with fewer than eight, createDesKey
		// returns null.
		Key theKey = createDesKey(key.getBytes());

		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, theKey);
		byte[] cipherByte = cipher.doFinal(text.getBytes());
		return new String(toHex(cipherByte));
		
	}

	/**
	 * バイト配列を16進数に変換
	 * 
	 * @param bytes
	 *            バイト配列
	 * @return 16進数文字列
	 */
	private static String toHex(byte bytes[]) {

		final StringBuffer hexString = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff turns a negative byte such as -1 into 255, so it prints as "ff"
			// rather than a sign-extended value.
			final int unsignedByte = bytes[i] & 0xff;
			// Pads values below 0x10 so 0x0a prints as "0a"; without it later byte pairs would
			// shift.
			if (unsignedByte < 0x10) {
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(unsignedByte));
		}
		return hexString.toString();

	}

	/**
	 * バイト配列によるDES用秘密鍵の生成（失敗時はnull）
	 * 
	 * @param keyBytes
	 *            バイト配列
	 * @return DES用秘密鍵
	 */
	private static Key createDesKey(byte[] keyBytes) {
		
		SecretKey deskey = null;
		
		try {
			final DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
			final SecretKeyFactory keyFactory = SecretKeyFactory
					.getInstance("DES");
			deskey = keyFactory.generateSecret(desKeySpec);
		} catch (Exception e) {
			;
		}
		
		return deskey;
		
	}

}
