/*
 * Handles two C2DM broadcasts: registration results and incoming push messages. Registration
 * results update the private preferences file "Pref"+appPackage through RegistrationPrefs, where
 * Regist_State marks the request in flight (1 register, 2 unregister, 0 idle). A successful
 * registration or unregistration stores the new id, or an empty one, and resets the state to 0. A
 * received message replaces this app's notifications with one that opens the target activity.
 * Subclasses must set appPackage, encryptionKey, the notification fields and the target names
 * before a broadcast arrives.
 */
package jp.co.cymemex.android.libs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class C2DMReceiver extends BroadcastReceiver {

	private static NotificationManager nm;

	protected String appPackage;
	protected String encryptionKey;
	protected String notificationTitle;
	protected int notificationIcon;

	protected String targetPackage;
	protected String targetActivity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a static field and refetched on every broadcast.
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// 登録もしくは解除処理の場合
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			String registrationId = intent.getStringExtra("registration_id");
			String unregistered = intent.getStringExtra("unregistered");
			String error = intent.getStringExtra("error");

		    // エラーが発生した場合 
		    if (error != null){
		        // Only SERVICE_NOT_AVAILABLE leads to a resend; any other error leaves the state
		        // and stored id unchanged.
		        SharedPreferences pref = context.getSharedPreferences("Pref" + appPackage, Context.MODE_PRIVATE);
		        // Defaults to 0 when nothing was saved, in which case the error triggers no
		        // resend.
		        int registState = pref.getInt("Regist_State", 0);
		        
		        // サービスが使用不可能と判断された場合
		        if ("SERVICE_NOT_AVAILABLE".equals(error)){
		        	// 登録リクエスト送信の間のエラーの場合
		        	if (registState == 1) {
		                // 再送
		                Intent regIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		                regIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		                // The sender account is read back from Ggl_Account in the same file; "" is
		                // sent if it was never saved.
		                regIntent.putExtra("sender", context.getSharedPreferences("Pref" + appPackage, Context.MODE_PRIVATE).getString("Ggl_Account", ""));
		                // The state is rewritten as 1 before resending, so another
		                // SERVICE_NOT_AVAILABLE reply retries again.
		                RegistrationPrefs.saveRegistState(context, 1, appPackage);
		                context.startService(regIntent);
	
                    // 削除リクエスト送信の間のエラーの場合
		        	}  else if (registState == 2) {
		                // 再送
		                Intent delIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
		                delIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
                        RegistrationPrefs.saveRegistState(context, 2, appPackage);
		                context.startService(delIntent);
		        	}
                } // end if.
		    } else if (unregistered != null) {
                // An unregistration clears the stored id; saveRegistId stores the empty string
                // directly without encrypting it.
                RegistrationPrefs.saveRegistId(context, "", appPackage, encryptionKey);
                RegistrationPrefs.saveRegistState(context, 0, appPackage);
		    	
		    } else if (registrationId != null) {
		    	// The error branch is checked first, so an id arriving together with an error is
		    	// ignored.
		    	RegistrationPrefs.saveRegistId(context, registrationId, appPackage, encryptionKey);
		        RegistrationPrefs.saveRegistState(context, 0, appPackage);
		    } // end if.

		// C2Dm経由でのメッセージ受信処理の場合
		// NotificationManagerで通知を実施
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
		    // クライアントからの通知メッセージ（コンテント）を取得
			String message = intent.getStringExtra("message");

	        // The ticker is the package name followed by a string resource suffix.
	        CharSequence tickerText = appPackage + context.getString(Strings.notificationSuffix);
	        long when = System.currentTimeMillis();

	        Notification notification = new Notification(notificationIcon, tickerText, when);
	        // With a missing or empty message the notification carries an Intent with no target
	        // activity.
	        Intent notificationIntent = new Intent();
	        if (message != null && !"".equals(message)) {
		        notificationIntent = new Intent(Intent.ACTION_VIEW);
	    		// The class name is targetPackage and targetActivity joined as is, e.g. "a.b" +
	    		// ".Main" gives "a.b.Main", so targetActivity needs its leading dot.
	    		notificationIntent.setClassName(targetPackage, targetPackage + targetActivity);
	    		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        }
	        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

	        notification.setLatestEventInfo(context, notificationTitle, message, contentIntent);
	        // cancelAll removes every notification this app posted, so only the newest message is
	        // shown.
	        nm.cancelAll();
	        // The process uid serves as the notification id, which is the same for every message.
	        nm.notify(android.os.Process.myUid(), notification);
		}
	}
}
