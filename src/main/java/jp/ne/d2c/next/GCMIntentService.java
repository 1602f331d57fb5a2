/*
 * Handles push callbacks from the GCM library: a message becomes a status-bar notification that
 * opens MainWebviewActivity when tapped, and a registration change passes the id to PushRegistrar,
 * which posts it to the server. Unregistration reaches the server only when GCMRegistrar's
 * registered-on-server flag is set, and PushRegistrar sets that flag only after a "0" reply.
 */
package jp.ne.d2c.next;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import jp.ne.d2c.next.activity.MainWebviewActivity;

public class GCMIntentService extends GCMBaseIntentService {

	String logTag = "#GCMIntentService";
	
	// Project number
	public GCMIntentService () {
		super("YOUR_GCM_SENDER_ID");
	}

	// Error callback
	@Override
	protected final void onError() {
		new StringBuilder(String.valueOf(logTag)).append(" onError");
	}

	@Override
	protected final void onMessage(Context context, Intent intent) {
		// getStringExtra returns null when the push has no "message" extra, and that null is
		// passed on as the ticker and content text.
		String message = intent.getStringExtra("message");
		new StringBuilder(String.valueOf(logTag)).append(" onMessage");

		long when = System.currentTimeMillis();
		NotificationManager ntfManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// notification icon
		Notification notification = new Notification(R.drawable.notification_icon, message, when);
		String title = context.getString(R.string.push_title);
		Intent notificationIntent = new Intent(context, MainWebviewActivity.class);

		// If MainWebviewActivity is already running in the task, the activities above it are
		// closed and that instance receives the intent instead of a new one being started.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, title, message, pendingIntent);
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The id is always 0, so each new message replaces the previous notification instead of
		// adding another.
		ntfManager.notify(0, notification);
	}

	// Sends the new registration id to the server
	@Override
	protected final void onRegistered(Context context, String regId) {
		new StringBuilder(String.valueOf(this.logTag)).append(" onRegistered");
		PushRegistrar.registerDevice(context, regId);
	}

	// Removes the registration id from the server
	@Override
	protected final void onUnregistered(Context context, String regId) {
		new StringBuilder(String.valueOf(logTag)).append(" onUnregistered");
		// Skips the server call when a "0" reply to registration was never recorded.
		if (GCMRegistrar.isRegisteredOnServer(context))
		{
			PushRegistrar.unregisterDevice(context, regId);
		}
	}
}
