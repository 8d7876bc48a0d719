/*
 * Receives push messages for the GCM sender ID in Configuration, through the GCM library's base
 * intent service. Each incoming message goes two ways: displayMessage sends a broadcast limited to
 * this package, and generateNotification posts a status-bar notification that opens
 * PasscodeActivity when tapped. A successful registration also goes out through displayMessage,
 * carrying the registration ID. Unregistration and errors are received but do nothing.
 */
package th.co.peltelor.m_varalite;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import th.co.peltelor.m_varalite.activity.PasscodeActivity;
import th.co.peltelor.m_varalite.share.Configuration;

public class GCMIntentService extends GCMBaseIntentService {

	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Receivers must filter on exactly this action string to get the broadcasts from
	 * displayMessage.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "th.co.peltelor.m_varatest.service.DISPLAY_MESSAGE";

	public GCMIntentService() {
		// The base service registers with this sender ID, the same constant UserloginActivity
		// passes to GoogleCloudMessaging.register.
		super(Configuration.GCM_SENDER_ID);
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {

		Log.i(TAG, "xxxxxDevice registered: regId = " + registrationId);
		displayMessage(context, "Your device registred with GCM : " + registrationId);

	}

	/**
	 * Method called on device un registred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}

	/**
	 * Broadcasts the received message and shows it as a notification.
	 **/
	@Override
	protected void onMessage(Context context, Intent intent) {
		// getStringExtra returns null when the push has no "message" extra, and that null is then
		// passed to both the broadcast and the notification.
		String message = intent.getStringExtra(EXTRA_MESSAGE);
		Log.i(TAG, "Received message : " + message);
		displayMessage(context, message);
		generateNotification(context, message);
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	/**
	 * Issues a Broadcast event to this application with the message received.
	 * */
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		// setPackage limits delivery to receivers inside this application, so other apps never see
		// the message text.
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	/**
	 * Create a notification to inform the user that server has sent a message.
	 **/
	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String message) {
		String title = context.getString(R.string.app_name);
		int icon = R.drawable.ic_pushnoti;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, PasscodeActivity.class);

		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		// The message is used twice: here as the ticker text, and below as the expanded body under
		// the app name.
		Notification notification = new Notification(icon, message, when);
		notification.setLatestEventInfo(context, title, message, intent);
		// The notification is removed from the status bar once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The id is always 0, so each new message replaces the previous notification instead of
		// adding another one.
		notificationManager.notify(0, notification);

	}

} // END CLASS
