/*
 * Drives the add-account, account-list and delete-account screens with the Phone typing and
 * tapping helpers, under the Phone.Server rule. It checks both the screens and the number of
 * accounts stored through JCGSQLiteHelper. Each test starts from launch() and follows the
 * activities the app starts by using next(). The row helper waits until the ListView has laid out
 * rows before a test reads or swipes them. The deletion tests reach the swipe menu with raw
 * MotionEvents and answer the PIN prompt through its dialog.
 */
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
import static th.co.peltelor.m_varalite.Phone.tap;
import static th.co.peltelor.m_varalite.Phone.text;
import static th.co.peltelor.m_varalite.Phone.type;
import static th.co.peltelor.m_varalite.Phone.waitUntil;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import th.co.peltelor.m_varalite.activity.PasscodeActivity;
import th.co.peltelor.m_varalite.activity.UserloginActivity;
import th.co.peltelor.m_varalite.share.JCGSQLiteHelper;

/** Jobs 2 to 4: add an account, the account list, delete an account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * JUnit applies this rule around each test method. Phone.stopServer inside a test takes the
	 * server down partway through.
	 */
	@Rule
	public final Phone.Server server = new Phone.Server();

	/**
	 * Counts rows through a fresh JCGSQLiteHelper on the application context, so it sees what the
	 * app has stored at that moment.
	 */
	private static int accountCount() {
		return new JCGSQLiteHelper(RuntimeEnvironment.getApplication()).getAllAccount().size();
	}

	private static View row(PasscodeActivity passcode, int position) {
		ListView list = (ListView) passcode.findViewById(R.id.listView);
		// A ListView creates child views only after layout, so this waits until the wanted
		// position has a child. Child indexes match list positions only while the list is not
		// scrolled.
		waitUntil(() -> list.getChildCount() > position);
		return list.getChildAt(position);
	}

	@Test
	public void addAccountVerifiesTheCodeSavesTheAccountAndListsItWithItsLogo() {
		launch();
		UserloginActivity userlogin = next(UserloginActivity.class);
		// The account fields stay hidden until an organization code has been verified.
		assertFalse(shown(userlogin, R.id.accountContainer));
		type(userlogin, R.id.edt_orgcode, "MOF");
		tap(userlogin, R.id.but_verify);
		waitUntil(() -> shown(userlogin, R.id.accountContainer));
		// Verifying fills in the organization name for the code that was typed.
		assertEquals("Office of the Permanent Secretary", text(userlogin, R.id.txv_showORGname));

		type(userlogin, R.id.edt_accountname, "somchai");
		tap(userlogin, R.id.but_add);
		PasscodeActivity passcode = next(PasscodeActivity.class);

		// Adding leads straight to the account list, with exactly one stored account.
		assertEquals(1, accountCount());
		View row = row(passcode, 0);
		assertEquals("MOF", ((TextView) row.findViewById(R.id.txv_orgName_account_item)).getText().toString());
		assertEquals("somchai", ((TextView) row.findViewById(R.id.txv_accountName_account_item)).getText().toString());
		ImageView logo = (ImageView) row.findViewById(R.id.imv_logo_account_item);
		// The logo arrives after the row is drawn, so the test waits until the ImageView holds a
		// bitmap.
		waitUntil(() -> logo.getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void addAccountAlertsOnEmptyUnknownAndUnreachable() {
		launch();
		UserloginActivity userlogin = next(UserloginActivity.class);

		// An empty code is refused with an alert.
		tap(userlogin, R.id.but_verify);
		assertEquals("กรุณาระบุ Organization code ", dialogMessage());
		dialog().dismiss();

		type(userlogin, R.id.edt_orgcode, "MOF");
		tap(userlogin, R.id.but_verify);
		waitUntil(() -> shown(userlogin, R.id.accountContainer));
		// An unknown code typed after a known one clears the field and hides the account fields
		// again.
		type(userlogin, R.id.edt_orgcode, "NOPE");
		tap(userlogin, R.id.but_verify);
		assertEquals("Unknown organization code NOPE", dialogMessage());
		assertEquals("", text(userlogin, R.id.edt_orgcode));
		assertFalse(shown(userlogin, R.id.accountContainer));
		dialog().dismiss();

		// With the server down, verifying shows the app's default alert.
		Phone.stopServer();
		type(userlogin, R.id.edt_orgcode, "MOF");
		tap(userlogin, R.id.but_verify);
		assertEquals(userlogin.getString(R.string.default_alert_default_message), dialogMessage());
		assertFalse(shown(userlogin, R.id.accountContainer));

		// Cancel leads back to the account list.
		tap(userlogin, R.id.but_cancel);
		next(PasscodeActivity.class);
	}

	@Test
	public void accountListTintsTheSelectedRowOpensNewAndToastsOnLongPress() {
		// Adds two accounts in turn, and each addAccount returns the list screen it ends on.
		PasscodeActivity passcode = addAccount(addAccount(launch(), "MOF", "somchai"), "MOF", "malee");
		View first = row(passcode, 0);
		View second = row(passcode, 1);
		assertEquals("malee", ((TextView) second.findViewById(R.id.txv_accountName_account_item)).getText().toString());
		// The first row is tinted as the selected account, and the second stays white.
		assertEquals(Color.rgb(225, 238, 250), background(first));
		assertEquals(Color.WHITE, background(second));

		ListView list = (ListView) passcode.findViewById(R.id.listView);
		long time = SystemClock.uptimeMillis();
		float y = second.getTop() + second.getHeight() / 2f;
		// Sends only an ACTION_DOWN with no UP. Idling one second of fake time lets the long-press
		// timeout fire, and the app answers with a toast naming the row position, here 1.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1 long click", ShadowToast.getTextOfLatestToast());

		// New opens the add-account screen.
		tap(passcode, R.id.newButton);
		next(UserloginActivity.class);
	}

	private static int background(View row) {
		return ((ColorDrawable) row.findViewById(R.id.mainContainer_account_item).getBackground()).getColor();
	}

	/** Swipes the row left and taps Delete in the menu it reveals. */
	private static void swipeAndDelete(PasscodeActivity passcode, int position) {
		ListView list = (ListView) passcode.findViewById(R.id.listView);
		View row = row(passcode, position);
		float y = row.getTop() + row.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		// A left drag from x 250 to x 100, 150 pixels within 90 ms, reveals the row's swipe menu.
		// The menu is the row's second child, and Delete is the menu's first item.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 250, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 90, MotionEvent.ACTION_UP, 100, y, 0));
		View menu = ((ViewGroup) list.getChildAt(position)).getChildAt(1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		TextView delete = (TextView) ((ViewGroup) menu).getChildAt(0);
		assertEquals("Delete", delete.getText().toString());
		delete.performClick();
	}

	private static void answerPin(String pin) {
		// Fills in the PIN prompt, confirms it and idles the main looper, so the app's reaction, a
		// new dialog or a new activity, is in place before the next check.
		AlertDialog prompt = dialog();
		((EditText) prompt.findViewById(R.id.pinCodeEditText)).setText(pin);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void deleteAccountWithPinAsksForItAndReloadsTheList() {
		PasscodeActivity passcode = addAccount(addAccount(launch(), "MOF", "malee"), "MOF", "somchai");
		// Logging in to the second account with PIN 1234 gives that account a PIN, so deleting it
		// later asks for the PIN.
		login(passcode, 1, "1234");

		// Relaunching after a login opens on the passcode view, and the list button switches to
		// the account list.
		passcode = launch();
		assertTrue(shown(passcode, R.id.passcodeContainer));
		tap(passcode, R.id.passcodeListAccountBotton);
		swipeAndDelete(passcode, 1);
		// A wrong PIN shows an alert and leaves both accounts stored.
		answerPin("9999");
		assertEquals("PIN ไม่ถูกต้อง กรุณาลองใหม่อีกครั้ง", dialogMessage());
		assertEquals(2, accountCount());

		swipeAndDelete(passcode, 1);
		// The right PIN deletes the account and restarts the account screen. The new screen opens
		// on the organization view and lists the remaining account.
		answerPin("1234");
		PasscodeActivity reloaded = next(PasscodeActivity.class);
		assertEquals(1, accountCount());
		assertTrue(shown(reloaded, R.id.organizationContainer));
		assertEquals("malee", ((TextView) row(reloaded, 0).findViewById(R.id.txv_accountName_account_item)).getText().toString());
	}

	@Test
	public void deleteAccountWithoutPinDeletesAtOnce() {
		// An account that has never logged in has no PIN, so Delete removes it without a prompt.
		// With no account left, the app goes on to the add-account screen.
		PasscodeActivity passcode = addAccount(launch(), "MOF", "somchai");
		swipeAndDelete(passcode, 0);
		next(PasscodeActivity.class);
		assertEquals(0, accountCount());
		next(UserloginActivity.class);
	}
}
