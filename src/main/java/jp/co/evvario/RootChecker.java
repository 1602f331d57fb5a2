/*
 * Reports whether an Android package is installed by asking the PackageManager for its application
 * info, and applies that check to one fixed package name.
 */
package jp.co.evvario;

import android.content.Context;
import android.content.pm.PackageManager;

public final class RootChecker {

	private Context context;

	/**
	 * コンストラクタ
	 * 
	 * @param context コンテキスト情報
	 */
	public RootChecker(Context context) {
		this.context = context;
	}

	/**
	 * パッケージ自体が存在するか(インストールされているか)を確認する
	 * 
	 * @param packageName パッケージ名
	 * @return パッケージが存在する(=インストールされている場合はtrue)、存在しない場合はfalse
	 */
	public final boolean isPackageInstalled(String packageName) {
		boolean result = false;
		// Only NameNotFoundException leaves the result false; any other exception reaches the
		// caller. The stored context is used without a null check, so it must be non-null.
		PackageManager pm = context.getPackageManager();
		try {
			pm.getApplicationInfo(packageName, 0);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}

	/**
	 * Superuserパッケージがインストールされているかを確認する
	 * 
	 * @return インストールされている場合はtrue、インストールされていない場合はfalse
	 */
	public final boolean isSuperUserInstalled() {
		return this.isPackageInstalled("com.noshufou.android.su");
	}

}
