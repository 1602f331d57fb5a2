/*
 * Wraps a private SharedPreferences file. Names written through this class are AES-encrypted, and
 * so are String values, while int and boolean values are stored as plain values under encrypted
 * names. The constructor reads the AES key from the same file. On first use it instead generates a
 * key, stores it, and moves a plaintext "launch" flag and login credentials into encrypted
 * entries. Each put or remove commits at once, and each lookup re-encrypts the name, relying on
 * encrypt giving the same text for the same name and key.
 */
package jp.ne.d2c.next.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import jp.ne.d2c.next.R;

/**
 * 環境設定クラス
 * 
 */
public final class EncryptedPreferences {

	private Context context = null;
	private SharedPreferences prefs = null;
	private Key key = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public EncryptedPreferences(final Context context) {
		this.context = context;

		// The file name joins two string resources, the app key followed by the preferences file
		// name.
		prefs = this.context.getSharedPreferences(
				this.context.getString(R.string.app_key)
						+ this.context.getString(R.string.file_preferences),
				Context.MODE_PRIVATE);

		// 暗号化で使用するので取り出しておく
		final String encodedKeyString = prefs.getString(
				this.context.getString(R.string.save_key_encoded), "");

		// An empty string means no key has been stored yet. The key itself sits in this file as
		// Base64 under its plain, unencrypted name.
		if (encodedKeyString.length() == 0) {
			// キーが存在してない場合は新しく暗号化を生成する
			// 新しくキーを生成
			key = AesCipher.generateKey();

			// キーを設定に保存
			final String keyString = Base64.encodeToString(
					key.getEncoded(), Base64.NO_WRAP
							| Base64.URL_SAFE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(this.context
					.getString(R.string.save_key_encoded), keyString);
			// this.key is already assigned, so the put calls below can encrypt with the new key.
			// commit writes the key synchronously before any encrypted entry exists.
			editor.commit();

			// launch,ログインID,パスワードを移行
			final boolean launch = prefs.getBoolean("launch", false);
			// Only a true flag is copied. A false flag equals the default that getBoolean callers
			// usually pass, so nothing needs moving.
			if (launch) {
				putBoolean("launch", launch); // 暗号化されて移行
			}

			final String loginId = prefs.getString(this.context
					.getString(R.string.save_key_login_id), "");
			final String password = prefs.getString(this.context
					.getString(R.string.save_key_password), "");

			// Both values must be non-empty. If only the ID or only the password exists, neither
			// is moved and the plaintext entries are left as they are.
			if (loginId.length() > 0 && password.length() > 0) {
				putString(this.context
						.getString(R.string.save_key_login_id), loginId);
				putString(this.context
						.getString(R.string.save_key_password), password);
				// 平文の旧エントリは削除する
				prefs.edit().remove(this.context.getString(R.string.save_key_login_id))
						.remove(this.context.getString(R.string.save_key_password)).commit();
			}
		} else {
			// キーが存在してた場合は保存済みのキーを復元
			final byte[] encodedKey = Base64.decode(encodedKeyString,
					Base64.NO_WRAP | Base64.URL_SAFE);
			// The stored bytes become the key again, so entries written in earlier sessions can
			// still be decrypted.
			key = new SecretKeySpec(encodedKey, AesCipher.ALGORITHM);
		}
	}

	/**
	 * 指定キーに紐づく環境設定値の削除
	 * 
	 * @param key
	 */
	public final void removeKey(final String key) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.remove(AesCipher.encrypt(key, this.key));
		editor.commit();
	}

	/**
	 * int型の環境設定値登録
	 * 
	 * @param key
	 * @param value
	 */
	public final void putInt(final String key, final int value) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(AesCipher.encrypt(key, this.key), value);
		editor.commit();
	}

	/**
	 * String型の環境設定値登録
	 * 
	 * @param key
	 * @param value
	 */
	public final void putString(final String key, final String value) {
		final SharedPreferences.Editor editor = prefs.edit();

		// 暗号化して保存
		final String encryptedKey = AesCipher.encrypt(key, this.key);
		final String encryptedValue = AesCipher.encrypt(value, this.key);

		editor.putString(encryptedKey, encryptedValue);
		editor.commit();
	}

	/**
	 * boolean型の環境設定値登録
	 * 
	 * @param key
	 * @param value
	 */
	public final void putBoolean(final String key, final boolean value) {
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(AesCipher.encrypt(key, this.key), value);
		editor.commit();
	}

	/**
	 * int型の環境設定値取得
	 * 
	 * @param key
	 *            取得キー
	 * @param defaultValue
	 *            デフォルト値（属性値がない場合）
	 * @return カウント値
	 */
	public final int getInt(final String key, final int defaultValue) {
		// Only the name is encrypted, so the stored int is the plain value.
		return prefs.getInt(AesCipher.encrypt(key, this.key), defaultValue);
	}

	/**
	 * String型の環境設定値取得
	 * 
	 * @param key
	 *            取得キー
	 * @param defaultValue
	 *            デフォルト値（属性値がない場合）
	 * @return 設定値
	 */
	public final String getString(final String key, final String defaultValue) {
		final String encryptedKey = AesCipher.encrypt(key, this.key);

		final String encryptedValue = prefs.getString(encryptedKey,
				defaultValue);
		String value = defaultValue;
		// A missing entry comes back as defaultValue and is returned without decryption. For
		// example, getString("x", "") with no entry returns "".
		if (!encryptedValue.equals(defaultValue)) {
			value = AesCipher.decrypt(encryptedValue, this.key);
		}

		return value;
	}

	/**
	 * boolean型の環境設定値取得
	 * 
	 * @param key
	 *            取得キー
	 * @param defaultValue
	 *            デフォルト値（属性値がない場合）
	 * @return 設定値
	 */
	public final boolean getBoolean(final String key, final boolean defaultValue) {
		return prefs.getBoolean(AesCipher.encrypt(key, this.key), defaultValue);
	}
}
