package th.co.peltelor.m_varalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.co.peltelor.m_varalite.Phone.addAccount;
import static th.co.peltelor.m_varalite.Phone.dialog;
import static th.co.peltelor.m_varalite.Phone.dialogMessage;
import static th.co.peltelor.m_varalite.Phone.launch;
import static th.co.peltelor.m_varalite.Phone.login;
import static th.co.peltelor.m_varalite.Phone.next;
import static th.co.peltelor.m_varalite.Phone.shown;
import static th.co.peltelor.m_varalite.Phone.text;
import static th.co.peltelor.m_varalite.Phone.typePin;
import static th.co.peltelor.m_varalite.Phone.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import th.co.peltelor.m_varalite.activity.AgendaActivity;
import th.co.peltelor.m_varalite.activity.PasscodeActivity;
import th.co.peltelor.m_varalite.bean.Agenda;
import th.co.peltelor.m_varalite.bean.Topic;
import th.co.peltelor.m_varalite.bean.UserInformation;
import th.co.peltelor.m_varalite.service.PreferenceService;
import th.co.peltelor.m_varalite.share.JCGSQLiteHelper;

/** Jobs 5 and 6: log in with a PIN online and offline. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Rule
	public final Phone.Server server = new Phone.Server();

	static int headerColor(AgendaActivity agenda) {
		return ((ColorDrawable) agenda.findViewById(R.id.mainHeaderView).getBackground()).getColor();
	}

	private static int blockImage(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void onlineLoginShowsTheAccountFillsTheBlocksAndStoresTheUser() {
		PasscodeActivity passcode = addAccount(launch(), "MOF", "somchai");
		typePin(passcode, 0, "12");
		assertTrue(shown(passcode, R.id.passcodeContainer));
		assertEquals("somchai", text(passcode, R.id.passcodeAccountLoginTextView));
		ImageView logo = (ImageView) passcode.findViewById(R.id.passcodeLogoImageView);
		waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable);
		assertEquals(R.drawable.login_block_filled, blockImage(passcode, R.id.loginBlock2Image));
		assertEquals(R.drawable.login_block, blockImage(passcode, R.id.loginBlock3Image));

		AgendaActivity agenda = login(passcode, 0, "34");
		assertEquals(context.getResources().getColor(R.color.online_green), headerColor(agenda));
		Intent intent = agenda.getIntent();
		assertEquals(3, ((ArrayList<?>) intent.getSerializableExtra("agendaList")).size());
		assertEquals(2, ((ArrayList<?>) intent.getSerializableExtra("boardList")).size());
		UserInformation user = PreferenceService.getLatestLoginUserInformation(context);
		assertEquals("Somchai Jaidee", user.getNameFullEN());
		assertEquals("1234", user.getPin());
		assertEquals(3, PreferenceService.getAgendaList(context, "Somchai Jaidee").size());
		assertEquals(2, PreferenceService.getBoardList(context, "Somchai Jaidee").size());
		assertEquals("1234", new JCGSQLiteHelper(context).getAllAccount().get(0).getPin());
		assertEquals("", text(passcode, R.id.passcodeEditText));
	}

	@Test
	public void loginAnswersUnknownAccountWrongPinAndNewVersion() {
		PasscodeActivity passcode = addAccount(addAccount(addAccount(launch(), "MOF", "nobody"), "MOF", "somchai"),
				"NEWAPP", "somchai");

		typePin(passcode, 0, "1234");
		assertEquals("Unknown account nobody", dialogMessage());
		assertEquals("", text(passcode, R.id.passcodeEditText));

		typePin(passcode, 1, "9999");
		assertEquals("PIN ไม่ถูกต้อง กรุณาลองใหม่อีกครั้ง", dialogMessage());

		typePin(passcode, 2, "1234");
		assertEquals("มีโปรแกรมเวอร์ชั่นใหม่ 2.0 มีการปรับปรุง Please update the app", dialogMessage());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=th.co.peltelor.m_varalite", store.getDataString());
		assertEquals(null, PreferenceService.getLatestLoginUserInformation(context));
	}

	@Test
	public void secondLoginKeepsWhatTheFirstStoredForUnchangedTopics() {
		PasscodeActivity passcode = addAccount(launch(), "MOF", "somchai");
		login(passcode, 0, "1234");
		ArrayList<Agenda> stored = PreferenceService.getAgendaList(context, "Somchai Jaidee");
		stored.get(0).getTopicList().get(0).setIsReadedTopic(true);
		PreferenceService.setAgendaList(context, "Somchai Jaidee", stored);

		AgendaActivity agenda = login(launch(), 0, "1234");
		ArrayList<?> agendaList = (ArrayList<?>) agenda.getIntent().getSerializableExtra("agendaList");
		Topic first = ((Agenda) agendaList.get(0)).getTopicList().get(0);
		assertEquals("Budget plan 2027", first.getTopicName());
		assertTrue(first.getIsReadedTopic());
		assertFalse(((Agenda) agendaList.get(0)).getTopicList().get(1).getIsReadedTopic());
	}

	@Test
	public void offlineLoginChecksTheStoredPinAndItsExpiry() {
		PasscodeActivity passcode = addAccount(addAccount(launch(), "MOF", "somchai"), "MOF", "malee");
		login(passcode, 0, "1234");
		Phone.stopServer();

		passcode = launch();
		typePin(passcode, 1, "1234");
		assertEquals(context.getString(R.string.default_alert_default_message), dialogMessage());
		assertEquals(null, Phone.peekStarted());

		typePin(passcode, 0, "0000");
		assertEquals(context.getString(R.string.default_alert_default_message), dialogMessage());

		AgendaActivity agenda = login(passcode, 0, "1234");
		assertTrue(agenda.getIntent().getBooleanExtra("isOfflineMode", false));
		assertEquals(context.getResources().getColor(R.color.offline_red), headerColor(agenda));
		assertEquals(3, ((ArrayList<?>) agenda.getIntent().getSerializableExtra("agendaList")).size());
	}

	@Test
	public void offlineLoginRefusesAnExpiredPin() throws Exception {
		PasscodeActivity passcode = addAccount(launch(), "MOF", "malee");
		login(passcode, 0, "4321");
		Phone.stopServer();

		typePin(launch(), 0, "4321");
		assertEquals("Your PIN is already expired.", dialogMessage());
		assertEquals(null, Phone.peekStarted());
	}
}
