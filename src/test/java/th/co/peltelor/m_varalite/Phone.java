package th.co.peltelor.m_varalite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import server.MVaraServer;
import th.co.peltelor.m_varalite.activity.AgendaActivity;
import th.co.peltelor.m_varalite.activity.PasscodeActivity;

/**
 * Drives the app as a user does: from the launcher activity, against the server replacement of
 * stubs/ on port 80 (the hosts file given to the JVM points its host names at this machine).
 */
public class Phone {

	private static HttpServer server;

	public static void startServer() throws Exception {
		startServer(new File("stubs/host/server/data.tsv"));
	}

	public static void startServer(File data) throws Exception {
		server = MVaraServer.start(80, data);
	}

	/**
	 * Runs the server replacement, but the first answers (as many as times) to each servlet named
	 * break off after their first bytes, as when the network drops.
	 */
	public static void startServerBreakingOff(int times, String... servlets) throws Exception {
		MVaraServer replacement = new MVaraServer(new File("stubs/host/server/data.tsv"));
		Map<String, AtomicInteger> broken = new ConcurrentHashMap<String, AtomicInteger>();
		for (String servlet : servlets) {
			broken.put("/servlet/" + servlet, new AtomicInteger());
		}
		server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/", exchange -> {
			AtomicInteger count = broken.get(exchange.getRequestURI().getPath());
			if (count != null && count.getAndIncrement() < times) {
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write("%PDF-1.4".getBytes());
				exchange.getResponseBody().flush();
				throw new IOException("the network dropped");
			}
			replacement.handle(exchange);
		});
		server.start();
	}

	public static void stopServer() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Runs the server replacement around each test. */
	public static class Server extends ExternalResource {
		@Override
		protected void before() throws Exception {
			startServer();
		}

		@Override
		protected void after() {
			stopServer();
		}
	}

	/** Runs the main looper, where answers and background work arrive, until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// a bounded number of tasks, so that a task that keeps posting can't hold the deadline off
			ShadowSystemClock.advanceBy(Duration.ofMillis(20));
			for (int task = 0; task < 1000 && !shadowOf(Looper.getMainLooper()).isIdle(); task++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static Intent peekStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** Shows the activity that the app started last, as the phone does. */
	public static <T extends Activity> T next(Class<T> screen) {
		waitUntil(() -> peekStarted() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		try {
			return screen.cast(show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The controller of the activity shown last, to take it through its lifecycle. */
	public static ActivityController<? extends Activity> shownLast;

	public static <T extends Activity> T show(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
		shownLast = controller;
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Starts the app from its launcher activity. */
	public static PasscodeActivity launch() {
		return show(PasscodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), PasscodeActivity.class));
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	public static String dialogMessage() {
		waitUntil(() -> dialog() != null && dialog().isShowing());
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Adds an account through the add-account screen and returns the account list it opens. */
	public static PasscodeActivity addAccount(PasscodeActivity passcode, String code, String account) {
		if (peekStarted() == null) {
			tap(passcode, R.id.newButton);
		}
		Activity userlogin = next(Activity.class);
		type(userlogin, R.id.edt_orgcode, code);
		tap(userlogin, R.id.but_verify);
		waitUntil(() -> shown(userlogin, R.id.accountContainer));
		type(userlogin, R.id.edt_accountname, account);
		tap(userlogin, R.id.but_add);
		return next(PasscodeActivity.class);
	}

	/** Taps the account at the row and types the PIN digit by digit. */
	public static void typePin(PasscodeActivity passcode, int row, String pin) {
		if (dialog() != null) {
			dialog().dismiss();
		}
		ListView list = (ListView) passcode.findViewById(R.id.listView);
		shadowOf(list).performItemClick(row);
		EditText pinEditText = (EditText) passcode.findViewById(R.id.passcodeEditText);
		for (char digit : pin.toCharArray()) {
			pinEditText.append(String.valueOf(digit));
		}
	}

	/** Logs in with the PIN on the account at the row; returns the agenda screen. */
	public static AgendaActivity login(PasscodeActivity passcode, int row, String pin) {
		typePin(passcode, row, pin);
		return next(AgendaActivity.class);
	}

	/** Adds the account somchai of MOF and logs in with its PIN; returns the agenda screen. */
	public static AgendaActivity loginAsSomchai() {
		return login(addAccount(launch(), "MOF", "somchai"), 0, "1234");
	}
}
