/*
 * Adds an account by organization code. onCreate starts GCM registration, which reuses the push
 * token saved in preferences or obtains a new one in the background. It then loads the saved
 * accounts from SQLite and hides the account-name block. Verify sends the code and push token to
 * the server. zncResponseHandler parses the reply, and on status 1 it saves the organization to
 * preferences and shows the account block. Add then writes the account to the database and opens
 * PasscodeActivity; cancel and back open PasscodeActivity without saving. loginResponseHandler
 * handles a login reply: on success it stores the user and agendas and opens AgendaActivity, and
 * on errors it falls back to the cached offline login.
 */
package th.co.peltelor.m_varalite.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.http.Header;

import th.co.peltelor.m_varalite.R;
import th.co.peltelor.m_varalite.bean.Agenda;
import th.co.peltelor.m_varalite.bean.UserInformation;
import th.co.peltelor.m_varalite.bean.passcode.OrganizationInformation;
import th.co.peltelor.m_varalite.service.AgendaService;
import th.co.peltelor.m_varalite.service.MVaraService;
import th.co.peltelor.m_varalite.service.PreferenceService;
import th.co.peltelor.m_varalite.service.ResponseParser;
import th.co.peltelor.m_varalite.share.Configuration;
import th.co.peltelor.m_varalite.share.JCGSQLiteHelper;
import th.co.peltelor.m_varalite.share.ShareData;
import th.co.peltelor.m_varalite.utilities.DateUtil;
import th.co.peltelor.m_varalite.utilities.DeviceInformationUtil;
import th.co.peltelor.m_varalite.utilities.WindowUtil;

public class UserloginActivity extends Activity {

	private Button but_add;
	private Button but_cancel;
	private Button but_verify;

	private TextView txv_org;
	private TextView txv_orgName;
	private TextView txv_accountname;
	private RelativeLayout organizationContainer;
	private RelativeLayout accountContainer;
	private EditText edt_accountname;
	private EditText edt_orgcode;
	private TextView passcodeVersionTextView;
	private TextView txv_showORGname;

	private ArrayList<OrganizationInformation> listOrganization;

	/**
	 * Set from preferences when verify is clicked, and replaced when the server reply is parsed.
	 * addAccountOnClick writes whichever value arrived last.
	 */
	private OrganizationInformation organizationInformation = null;

	// GCM
	private GoogleCloudMessaging gcm;

	// Comparator Agenda
	private static Comparator<Agenda> comparatorSortAgendaList = new Comparator<Agenda>() {
		@Override
		public int compare(Agenda agenda, Agenda anotherAgenda) {
			// Ordering compares confNum strings, not numbers, so descending order puts "9" before
			// "10". A null confNum on either side throws NullPointerException.
			String confNum1 = agenda.getConfNum();
			String confNum2 = anotherAgenda.getConfNum();

			// descending order
			return confNum2.compareTo(confNum1);
		}
	};

	/* Database */
	JCGSQLiteHelper db = new JCGSQLiteHelper(this);

	RelativeLayout backLayout, relativeLayout;
	Button but_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userlogin);

		// Register GCM
		registerGoogleCloundMessaging();

		// Database
		listOrganization = db.getAllAccount();

		organizationContainer = (RelativeLayout) findViewById(R.id.organizationContainer);
		accountContainer = (RelativeLayout) findViewById(R.id.accountContainer);

		txv_org = (TextView) findViewById(R.id.txv_org);
		edt_orgcode = (EditText) findViewById(R.id.edt_orgcode);
		txv_showORGname = (TextView) findViewById(R.id.txv_showORGname);
		but_verify = (Button) findViewById(R.id.but_verify);

		txv_orgName = (TextView) findViewById(R.id.txv_orgName);
		txv_accountname = (TextView) findViewById(R.id.txv_accountname);
		edt_accountname = (EditText) findViewById(R.id.edt_accountname);
		but_add = (Button) findViewById(R.id.but_add);
		but_cancel = (Button) findViewById(R.id.but_cancel);

		// The account-name block stays hidden until the server accepts an organization code.
		switchToPasscodeView(false);

		passcodeVersionTextView = (TextView) findViewById(R.id.passcodeVersionTextView);

		but_verify.setOnClickListener(organizationOnClick);
		// Add gets no listener here. It is wired only after a verify click, so pressing it earlier
		// does nothing.
		but_cancel.setOnClickListener(CancelAccountOnClick);
		passcodeVersionTextView.setText("V " + DeviceInformationUtil.getAppVersion(this));

		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		but_back = (Button) findViewById(R.id.but_back);
		// Handles events when btn Cancel clicked
		but_back.setOnClickListener(CancelAccountOnClick);

		// The screen starts with the back layout shown. A verify click hides it and shows
		// relativeLayout instead.
		backLayout.setVisibility(View.VISIBLE);

	}

	// Organization Onclick
	private View.OnClickListener organizationOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty code sends no request and only shows an alert.
			if (edt_orgcode.getText().length() > 0) {

				MVaraService mVaraService = new MVaraService(UserloginActivity.this);
				// The request is asynchronous: the lines below run before zncResponseHandler
				// receives the reply.
				mVaraService.connectZNCServer(edt_orgcode.getText().toString(), ShareData.pushTokenKey,
						zncResponseHandler);
				// Picks up the organization saved by an earlier successful verify, if any, until
				// the new reply replaces it.
				organizationInformation = PreferenceService.getOrganizationInformation(UserloginActivity.this);

				but_add.setOnClickListener(addAccountOnClick);
				backLayout.setVisibility(View.GONE);
				relativeLayout.setVisibility(View.VISIBLE);
			} else {
				// alert please enter Organization code
				WindowUtil.showAlertMessageBoxDefault(UserloginActivity.this, "",
						"กรุณาระบุ Organization code ",
						getString(R.string.default_alert_default_positivebutton_title));
			}
		}
	};

	private View.OnClickListener addAccountOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The account name is taken as typed, even if empty. The record is written to the
			// database before PasscodeActivity starts.
			organizationInformation.setAccountName(edt_accountname.getText().toString());
			Intent intent = new Intent(UserloginActivity.this, PasscodeActivity.class);
			db.createAccount(organizationInformation);
			startActivity(intent);

		}
	};

	private View.OnClickListener CancelAccountOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(UserloginActivity.this, PasscodeActivity.class);
			startActivity(intent);
		}
	};

	private TextWatcher passcodeTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private AsyncHttpResponseHandler zncResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				// The body is decoded with the platform default charset. Any parse failure, or any
				// other exception in this block, ends in the generic alert from the catch.
				organizationInformation = new OrganizationInformation(new String(responseBody));
				// Statuses 0 and 2 both reject the code: the server's title is shown, the field is
				// cleared and the account block hidden. Any other status leaves the screen unchanged.
				if (organizationInformation.getStatus() == 0
						|| organizationInformation.getStatus() == 2) {
					WindowUtil.showAlertMessageBoxDefault(UserloginActivity.this, "",
							organizationInformation.getTitle(),
							getString(R.string.default_alert_default_positivebutton_title));
					edt_orgcode.setText("");
					switchToPasscodeView(false);
				} else if (organizationInformation.getStatus() == 1) {

					// The code the user typed is stored as the organization name, while the
					// server's title is what the screen shows.
					String orgName = edt_orgcode.getText().toString();

					organizationInformation.setOrganizationName(orgName);

					// Saved so that a later verify click reads it back through
					// getOrganizationInformation.
					PreferenceService.setOrganizationInformation(UserloginActivity.this, organizationInformation);
					txv_showORGname.setText(organizationInformation.getTitle());
					switchToPasscodeView(true);

				}
			} catch (Exception e) {
				WindowUtil.showAlertMessageBoxDefault(UserloginActivity.this);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			WindowUtil.showAlertMessageBoxDefault(UserloginActivity.this);
		}
	};

	private AsyncHttpResponseHandler loginResponseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				// Status 0 shows the server's message, 1 logs in, 2 reports a wrong PIN, 4 offers
				// an update, and any other value falls back to offline login.
				int respStatus = ResponseParser.parseResponseStatus(responseBody);
				switch (respStatus) {

				case 0:

					String msg = ResponseParser.parseErrorMessage(responseBody);
					WindowUtil.showAlertMessageBoxDefault(UserloginActivity.this, "", msg,
							getString(R.string.default_alert_default_positivebutton_title));
					clearLoginBlock();
					break;

				// Success
				case 1:
					UserInformation userInformation = ResponseParser.parseUserInformation(responseBody);
					ArrayList<Agenda> agendaList = ResponseParser.parseAgendaList(responseBody);
					// The fresh list is sorted newest confNum first before any merge with the
					// cached list.
					Collections.sort(agendaList, comparatorSortAgendaList);

					ArrayList<Agenda> oldAgendaList = PreferenceService.getAgendaList(UserloginActivity.this,
							userInformation.getNameFullEN());
					// The cached list is null when nothing is stored under this user's full
					// English name. Only then is the fresh list kept as is, without merging.
					if (oldAgendaList != null) {
						agendaList = AgendaService.syncAgendaWithNewAgenda(UserloginActivity.this, userInformation,
								agendaList, oldAgendaList);
					}
					// This is the latest login, so use to enter in offline
					// mode.
					PreferenceService.setLatestLoginUserInformation(UserloginActivity.this, userInformation);

					// User and agenda data are keyed by the full English name, the same key
					// loginWithOfflineMode uses to read the agenda back.
					PreferenceService.setUserInformation(UserloginActivity.this, userInformation.getNameFullEN(),
							userInformation);
					PreferenceService.setAgendaList(UserloginActivity.this, userInformation.getNameFullEN(), agendaList);

					// Set last active date time for current application
					ShareData.lastActiveDateTime = new Date();

					Intent intent = new Intent(UserloginActivity.this, AgendaActivity.class);
					intent.putExtra("userInformation", userInformation);
					intent.putExtra("agendaList", agendaList);
					intent.putExtra("isOfflineMode", false);
					startActivity(intent);
					clearLoginBlock();
					break;

				// Incorrect PIN
				case 2:

					String message = "PIN ไม่ถูกต้อง กรุณาลองใหม่อีกครั้ง";
					WindowUtil.showAlertMessageBoxDefault(UserloginActivity.this, "", message,
							getString(R.string.default_alert_default_positivebutton_title));
					clearLoginBlock();
					break;

				case 4:

					// The first %s receives the new version and the second the parsed message.
					String appVersionNotification = "มีโปรแกรมเวอร์ชั่นใหม่ %s มีการปรับปรุง %s";
					String title = ResponseParser.parseErrorMessage(responseBody);
					String appNewVersion = ResponseParser.parseAppNewVersion(responseBody);
					// For example, a new version "2.1" fills the first placeholder and the parsed
					// message fills the second.
					appVersionNotification = String.format(appVersionNotification, appNewVersion, title);

					// The positive button runs updateAppButtonOnClick. The second button has an
					// empty title and no listener.
					WindowUtil.showAlertMessageBoxWithButton(UserloginActivity.this, "", appVersionNotification,
							getString(R.string.default_alert_default_positivebutton_title), "", updateAppButtonOnClick,
							null);
					clearLoginBlock();

					break;

				default:
					loginWithOfflineMode();
					clearLoginBlock();
					break;
				}

			} catch (Exception e) {
				// A parse exception is handled like an unknown status: the cached user is tried
				// offline.
				loginWithOfflineMode();
				clearLoginBlock();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Network or HTTP failures also fall back to the cached login rather than just showing
			// an error.
			loginWithOfflineMode();
			clearLoginBlock();
		}
	};

	// ################### Alert Dialog Box ###################
	// "Update app" button: opens the store page of this application
	private DialogInterface.OnClickListener updateAppButtonOnClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String appPackageName = getPackageName(); // getPackageName() from
														// Context or Activity
														// object
			try {
				// The market: URI is handled by an installed store app. If no activity handles it,
				// ActivityNotFoundException falls through to the web store URL.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ appPackageName)));
			}
		}
	};

	private void loginWithOfflineMode() {
		String pin = "";
		UserInformation userInformation = PreferenceService.getLatestLoginUserInformation(this);
		// Three outcomes: the generic alert when there is no cached user or its PIN differs from
		// pin, offline entry when the user has not expired, and the expiry message otherwise.
		if (userInformation == null || !pin.equals(userInformation.getPin())) {
			WindowUtil.showAlertMessageBoxDefault(this);
		} else if (!DateUtil.isExpiredDate(userInformation.getExpiredDate())) {
			// The activity timestamp is reset just as after an online login.
			ShareData.lastActiveDateTime = new Date();
			// The stored agenda may be null, as the online path allows, and is passed to
			// AgendaActivity unchanged.
			ArrayList<Agenda> agendaList = PreferenceService.getAgendaList(this, userInformation.getNameFullEN());
			Intent intent = new Intent(this, AgendaActivity.class);
			intent.putExtra("userInformation", userInformation);
			intent.putExtra("agendaList", agendaList);
			// set an identifier for offline mode.
			intent.putExtra("isOfflineMode", true);
			startActivity(intent);
		} else {
			String message = "Your PIN is already expired.";
			WindowUtil.showAlertMessageBoxDefault(this, "", message,
					getString(R.string.default_alert_default_positivebutton_title));
			clearLoginBlock();
		}
	}

	/**
	 * The Boolean is unboxed here, so passing null throws NullPointerException.
	 */
	private void switchToPasscodeView(Boolean showPasscodeView) {
		if (showPasscodeView) {
			accountContainer.setVisibility(View.VISIBLE);

		} else {
			accountContainer.setVisibility(View.GONE);
		}
	}

	private void clearLoginBlock() {
	}

	private Boolean checkPlayServices() {
		// Any result other than SUCCESS, such as missing or outdated Play services, returns false,
		// and GCM registration is then skipped entirely.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			// App device not supported GCM
			return false;
		} else
			return true;
	}

	private void registerGoogleCloundMessaging() {
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);

			// A stored token is reused as is. isEmpty requires that getGCMRegistrationID never
			// returns null.
			ShareData.pushTokenKey = PreferenceService.getGCMRegistrationID(this);
			if (ShareData.pushTokenKey.isEmpty()) {
				// GoogleCloudMessaging.register blocks on network I/O, so it runs off the UI
				// thread.
				new AsyncTask() {
					@Override
					protected String doInBackground(Object... params) {
						String msg;
						try {
							// Re-checked inside the task, so a missing instance is fetched here as
							// well.
							if (gcm == null) {
								gcm = GoogleCloudMessaging.getInstance(UserloginActivity.this);
							}
							ShareData.pushTokenKey = gcm.register(Configuration.GCM_SENDER_ID);

							msg = "------> Device registered, registration ID=" + ShareData.pushTokenKey;

							// Saving the token lets the next launch skip registration.
							PreferenceService.setGCMRegistrationID(UserloginActivity.this, ShareData.pushTokenKey);

						} catch (IOException ex) {
							// On IOException, pushTokenKey keeps its empty value and nothing is
							// saved, so registration is tried again on the next onCreate.
							msg = "------> Error :" + ex.getMessage();
						}
						return msg;
					}
				}.execute(null, null, null);
			}
		}
	}

}
