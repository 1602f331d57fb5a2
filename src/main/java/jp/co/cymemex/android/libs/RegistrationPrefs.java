package jp.co.cymemex.android.libs;

import android.content.Context;
import android.content.SharedPreferences;

public final class RegistrationPrefs {

	/**
	 * Stores which C2DM request is in flight; C2DMReceiver reads the same key to decide whether to
	 * resend.
	 */
	public static void saveRegistState(Context context, int registState, String appPackage) {
	    SharedPreferences pref = context.getSharedPreferences("Pref" + appPackage, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putInt("Regist_State", registState);
	    // commit writes synchronously, so the state is saved before the caller goes on, e.g.
	    // before starting the service.
	    editor.commit();
	}
	
	/**
	 * Stores the id DES-encrypted as hex; an empty id is stored as "" without encryption.
	 */
	public static void saveRegistId(Context context, String registId, String appPackage, String encryptionKey) {
	    SharedPreferences pref = context.getSharedPreferences("Pref" + appPackage, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = pref.edit();
	    String encrRegistId = "";
	    if (!"".equals(registId)) {
	    	try {
	    		encrRegistId = DesEncryptor.encrypt(registId, encryptionKey);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	    editor.putString("Regist_Id", encrRegistId);
	    editor.commit();
	}

}
