package th.co.peltelor.m_varalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.co.peltelor.m_varalite.Phone.dialog;
import static th.co.peltelor.m_varalite.Phone.dialogMessage;
import static th.co.peltelor.m_varalite.Phone.launch;
import static th.co.peltelor.m_varalite.Phone.next;
import static th.co.peltelor.m_varalite.Phone.shown;
import static th.co.peltelor.m_varalite.Phone.tap;
import static th.co.peltelor.m_varalite.Phone.text;
import static th.co.peltelor.m_varalite.Phone.type;
import static th.co.peltelor.m_varalite.Phone.typePin;
import static th.co.peltelor.m_varalite.Phone.waitUntil;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import th.co.peltelor.m_varalite.activity.AgendaActivity;
import th.co.peltelor.m_varalite.activity.PasscodeActivity;
import th.co.peltelor.m_varalite.service.PreferenceService;
import th.co.peltelor.m_varalite.share.ShareData;

/** Jobs 11 to 13: settings and change PIN, log out, push message. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private AgendaActivity agenda;

	@Rule
	public final Phone.Server server = new Phone.Server();

	@Before
	public void login() {
		agenda = Phone.loginAsSomchai();
	}

	private String changePin(String current, String newPin, String confirm) {
		if (dialog() != null) {
			dialog().dismiss();
		}
		type(agenda, R.id.oldpinEditText, current);
		type(agenda, R.id.newpinEditText, newPin);
		type(agenda, R.id.confirmpinEditText, confirm);
		tap(agenda, R.id.changspinTextView);
		return dialogMessage();
	}

	@Test
	public void settingsShowTheAccountAndChangePinChecksEachRuleThenTheServer() {
		tap(agenda, R.id.mainMenuButton);
		tap(agenda, R.id.settingButton);
		assertTrue(shown(agenda, R.id.settingLayout));
		assertEquals("Office of the Permanent Secretary", text(agenda, R.id.orgTextView));
		assertEquals("somchai", text(agenda, R.id.nameTextView));
		assertEquals("Somchai Jaidee", text(agenda, R.id.userTextView));
		assertEquals("1.0", text(agenda, R.id.appversionTextView));

		tap(agenda, R.id.changepinTextView);
		assertTrue(shown(agenda, R.id.changePinLayout));
		assertEquals(" Your not key pin code Pls.", changePin("", "", ""));
		assertEquals(" Your not key new pin code Pls.", changePin("1234", "", ""));
		assertEquals(" Your not key confirm pin code Pls.", changePin("1234", "5678", ""));
		assertEquals(" Your pin code must have a minimum of 4 characters.", changePin("123", "5678", "5678"));
		assertEquals(" Your pin code must have a minimum of 4 characters..", changePin("1234", "567", "567"));
		assertEquals(" PIN CODE must have at least one number. ", changePin("1234", "abcd", "abcd"));
		assertEquals(" Your confirm pin code not equal to new pin code.", changePin("1234", "5678", "5679"));
		assertEquals("The current PIN is wrong", changePin("0000", "2468", "2468"));

		type(agenda, R.id.oldpinEditText, "1234");
		type(agenda, R.id.newpinEditText, "2468");
		type(agenda, R.id.confirmpinEditText, "2468");
		tap(agenda, R.id.changspinTextView);
		waitUntil(() -> !shown(agenda, R.id.changePinLayout));
		assertTrue(shown(agenda, R.id.settingLayout));
		assertEquals("", text(agenda, R.id.newpinEditText));
		assertEquals("2468", PreferenceService.getLatestLoginUserInformation(context).getPin());
		tap(agenda, R.id.menuRefreshAndDownloadButotn);
		waitUntil(() -> "".equals(text(agenda, R.id.menuRefreshAndDownloadButotn))
				&& !agenda.findViewById(R.id.menuRefreshAndDownloadButotn).isEnabled());

		PasscodeActivity passcode = launch();
		typePin(passcode, 0, "1234");
		assertEquals("PIN ไม่ถูกต้อง กรุณาลองใหม่อีกครั้ง", dialogMessage());
		typePin(passcode, 0, "2468");
		next(AgendaActivity.class);
	}

	@Test
	public void logoutStopsTheDownloadAndReturnsToPasscodeInAClearedTask() {
		tap(agenda, R.id.mainMenuButton);
		tap(agenda, R.id.menuRefreshAndDownloadButotn);
		waitUntil(() -> ReflectionHelpers.getField(agenda, "downloadDocumentTask") != null);
		tap(agenda, R.id.menuLogoutButton);

		assertTrue(((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(agenda, "downloadDocumentTask")).isCancelled());
		Intent intent = shadowOf(agenda).getNextStartedActivity();
		assertEquals(PasscodeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
	}

	@Test
	public void returningAfterThirtyMinutesAwayLogsOut() {
		ActivityController<?> controller = Phone.shownLast;
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(context, AgendaActivity.class);
		List<ActivityManager.RunningTaskInfo> tasks = Collections.singletonList(top);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);

		controller.pause().stop();
		ShareData.lastActiveDateTime = new Date(System.currentTimeMillis() - 29 * 60 * 1000);
		controller.restart();
		assertNull(Phone.peekStarted());

		controller.pause().stop();
		ShareData.lastActiveDateTime = new Date(System.currentTimeMillis() - 31 * 60 * 1000);
		controller.restart();
		Intent intent = shadowOf(agenda).getNextStartedActivity();
		assertEquals(PasscodeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
	}

	@Test
	public void pushMessageIsBroadcastAndNotified() {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Meeting moved to 14:00");
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);

		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> shadowOf(notifications).size() == 1);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("MVara Lite", shadowOf(notification).getContentTitle().toString());
		assertEquals("Meeting moved to 14:00", shadowOf(notification).getContentText().toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PasscodeActivity.class.getName(), open.getComponent().getClassName());

		Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(GCMIntentService.DISPLAY_MESSAGE_ACTION, broadcast.getAction());
		assertEquals(context.getPackageName(), broadcast.getPackage());
		assertEquals("Meeting moved to 14:00", broadcast.getStringExtra(GCMIntentService.EXTRA_MESSAGE));
	}
}
