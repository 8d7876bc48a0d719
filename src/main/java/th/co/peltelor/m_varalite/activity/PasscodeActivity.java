/*
 * Shows a list of stored accounts and a four-digit passcode screen, then logs the chosen account
 * in. onCreate loads accounts from the local SQLite helper and restores the last logged-in user
 * from preferences. It then uses switchToPasscodeView to pick which of two containers is visible.
 * Typing fills four block images, and the fourth digit triggers loginWithPasscode, which sends the
 * PIN and push token to the server. loginResponseHandler branches on the parsed status: success
 * merges agenda and board lists with cached copies, saves them and starts AgendaActivity, while
 * unknown statuses, parse errors and network failures fall back to loginWithOfflineMode. The
 * fields organizationInformation, accountID and userSelected are shared state, set by list taps or
 * at startup and read by the later login steps.
 */
package th.co.peltelor.m_varalite.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.image.SmartImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import org.apache.http.Header;

import th.co.peltelor.m_varalite.R;
import th.co.peltelor.m_varalite.adapter.AccountListAdapter;
import th.co.peltelor.m_varalite.bean.Agenda;
import th.co.peltelor.m_varalite.bean.UserInformation;
import th.co.peltelor.m_varalite.bean.passcode.BoardInformation;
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

public class PasscodeActivity extends Activity{	
	/**
	 * Set when Play services are available, and set again inside the background registration task
	 * if it is still null there.
	 */
	private GoogleCloudMessaging gcm;	
	private RelativeLayout loadingView;	
	/**
	 * Holds the last text typed into a delete-account PIN dialog, which is compared to the account
	 * PIN ignoring case.
	 */
	private String pinkey = "";
	private AccountListAdapter accountListAdapter;
	private SwipeMenuListView lv_accounts;
	/**
	 * The account the passcode view and login act on. It is set at startup from the database by
	 * accountID, by a row tap, or by a swipe delete, and switchToPasscodeView(true) reads it.
	 */
	private OrganizationInformation organizationInformation = null;

	
	/**
	 * Built in the constructor so the helper exists before onCreate reads accounts from it.
	 */
	JCGSQLiteHelper db;
	private Button newButton;
	private int accountID;	
	private UserInformation latestLoginUserInformation = null;	
	/**
	 * True when a last-login user was found at startup, which makes onCreate open the passcode
	 * view instead of the list.
	 */
	private boolean showPage = false;
	private ArrayList<OrganizationInformation> listOrganization;
	private RelativeLayout organizationContainer;
	private RelativeLayout passcodeContainer;
	private SmartImageView passcodeLogoImageView;
	private TextView passcodeVersionTextView;
	private EditText passcodeEditText;
	private TextView passcodeAccountLoginTextView;
	private Button passcodeListAccountBotton;
	private ImageView loginBlock1Image;	
	private ImageView loginBlock2Image;	
	private ImageView loginBlock3Image;	
	private ImageView loginBlock4Image;
	/**
	 * List position to highlight. It comes from the "userSelected" intent extra (default 0), is
	 * updated on a row tap and is passed on to AgendaActivity after an online login.
	 */
	private int userSelected	=0;
	
	
	public PasscodeActivity(){
		db = new JCGSQLiteHelper(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passcode);			
		
		// Runs first so ShareData.pushTokenKey holds the cached token, or a background
		// registration is under way, before any login reads it; the token can still be empty if
		// that registration has not finished.
		registerGoogleCloundMessaging();				
		loadingView = (RelativeLayout) findViewById(R.id.loadingView);
		
		// getAllAccount may give null, which is replaced below with an empty list so the size
		// check and the adapter both get a list.
		listOrganization=db.getAllAccount();
		userSelected =getIntent().getIntExtra("userSelected", 0);
		
		if (listOrganization == null){
			listOrganization = new ArrayList<OrganizationInformation>();
		}	
			
		// With no stored accounts the login screen is started on top, but this activity still
		// finishes its setup below, so going back returns to an empty list.
		if(listOrganization.size()==0){
			//Add New Account
			Intent intent = new Intent(this, UserloginActivity.class);
			startActivity(intent);				
		}
		
		organizationContainer = (RelativeLayout) findViewById(R.id.organizationContainer);			
		lv_accounts = (SwipeMenuListView) findViewById(R.id.listView);
		
		newButton = (Button) findViewById(R.id.newButton);
		newButton.setOnClickListener(newAccountOnClick);

		accountListAdapter = new AccountListAdapter(this, listOrganization);
		lv_accounts.setAdapter(accountListAdapter);
		accountListAdapter.setSelectedItem(userSelected);
		
		lv_accounts.setOnItemClickListener(accountItemOnClick);
		
		// The swipe menu has a single red "Delete" item, which is why the menu listener below only
		// acts on index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                // set item width
                deleteItem.setWidth(dp2px(80));
                // set item title
                deleteItem.setTitle("Delete");
                // set item title fontsize
                deleteItem.setTitleSize(12);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lv_accounts.setMenuCreator(creator);
        
        // listener item click event
        lv_accounts.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position,final SwipeMenu menu, int index) {
                // Index 0 is the only item the creator adds, the delete action.
                switch (index) {
                    case 0:
                        // delete
                        deleteAccountItemOnClick(position);
                        break;
                    default:
                        break;
                }
                
                return false;
            }
        });
      
        // set SwipeListener
        lv_accounts.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {
            }
        });
        
        //long click.
        lv_accounts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				 // The long press only shows a toast with the row position; returning false leaves
				 // the event unconsumed.
				 Toast.makeText(getApplicationContext(), position + " long click", Toast.LENGTH_SHORT).show();
				return false;
			}
			
        });
		
		//set region login view
		passcodeContainer = (RelativeLayout) findViewById(R.id.passcodeContainer);
		passcodeLogoImageView = (SmartImageView) findViewById(R.id.passcodeLogoImageView);
		passcodeVersionTextView = (TextView) findViewById(R.id.passcodeVersionTextView);

		passcodeEditText = (EditText) findViewById(R.id.passcodeEditText);
		passcodeAccountLoginTextView = (TextView) findViewById(R.id.passcodeAccountLoginTextView);
		passcodeListAccountBotton = (Button) findViewById(R.id.passcodeListAccountBotton);
		passcodeListAccountBotton.setOnClickListener(listAccountOnClick);

		loginBlock1Image = (ImageView) findViewById(R.id.loginBlock1Image);
		loginBlock2Image = (ImageView) findViewById(R.id.loginBlock2Image);
		loginBlock3Image = (ImageView) findViewById(R.id.loginBlock3Image);
		loginBlock4Image = (ImageView) findViewById(R.id.loginBlock4Image);
		
		// This watcher drives the block images and the automatic login once four characters are
		// entered.
		passcodeEditText.addTextChangedListener(passcodeTextWatcher);

		// All four blocks share one listener, so tapping any of them focuses passcodeEditText and
		// opens the keyboard for it.
		loginBlock1Image.setOnClickListener(loginBlockImageOnClick);
		loginBlock2Image.setOnClickListener(loginBlockImageOnClick);
		loginBlock3Image.setOnClickListener(loginBlockImageOnClick);
		loginBlock4Image.setOnClickListener(loginBlockImageOnClick);
				
		passcodeVersionTextView.setText("V " + DeviceInformationUtil.getAppVersion(this));
		
		// Any failure while reading the stored user is treated as if no one had logged in.
		try{
			latestLoginUserInformation =  PreferenceService.getLatestLoginUserInformation(this); 
		}catch(Exception e){
			latestLoginUserInformation = null;
			e.printStackTrace();
		}

		// A remembered user reopens the passcode view for that user's account, looked up in the
		// database by the stored account id.
		if(latestLoginUserInformation!=null){
			showPage = true;			
			accountID =  latestLoginUserInformation.getAccountId();				
			try{
				if(db.readAccount(accountID)!=null){
					organizationInformation = db.readAccount(accountID);				
				}
			}catch(Exception e){
				// If the database lookup throws, the stored last-login user is cleared so the next
				// start does not try the same account again.
				PreferenceService.setLatestLoginUserInformation(this, null);
				latestLoginUserInformation = null;
			}
			
			
		}else{				
			showPage = false;
		}	
		switchToPasscodeView(showPage);							
	}		
	
	/**
	 * Order matters: the last-login user is cleared before the restart so the new instance's
	 * onCreate rebuilds the list from the database and shows it instead of a passcode view.
	 */
	public void deleteAccountList(OrganizationInformation organizationInformation){
		db.deleteAccount(organizationInformation);
		Intent intent = new Intent(this, PasscodeActivity.class);
		PreferenceService.setLatestLoginUserInformation(this, null);
		startActivity(intent);
	}
		
	/**
	 * Called from the swipe menu. An account with a stored PIN is only deleted after the same PIN
	 * is typed into a dialog; a wrong PIN shows an alert and keeps the account. An account without
	 * a PIN is deleted at once.
	 */
	public void deleteAccountItemOnClick(int position){		
		organizationInformation = (OrganizationInformation)lv_accounts.getAdapter().getItem(position);
		
		if(organizationInformation.getPin()!=null){
			LayoutInflater li = LayoutInflater.from(this);
			View promptsView = li.inflate(R.layout.dialog_delete_user, null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(	this);
			// set the PIN prompt as the layout of the alertdialog builder
			alertDialogBuilder.setView(promptsView);
						
			final EditText userInput = (EditText) promptsView.findViewById(R.id.pinCodeEditText);
			alertDialogBuilder
					.setCancelable(false)
					.setPositiveButton("Delete",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									pinkey = userInput.getText().toString();
									// Both sides are upper-cased, so a stored "ab12" matches a
									// typed "AB12"; the stored PIN is the one saved after a
									// successful online login.
									if (organizationInformation.getPin().toUpperCase().equals(pinkey.toUpperCase())) {
										deleteAccountList(organizationInformation);
									} else {
										AlertDialog.Builder dlgAlert = new AlertDialog.Builder(PasscodeActivity.this);
										dlgAlert.setMessage("PIN ไม่ถูกต้อง กรุณาลองใหม่อีกครั้ง");
										dlgAlert.setTitle("Delete Account ");
										dlgAlert.setPositiveButton("OK", null);
										dlgAlert.setCancelable(true);
										dlgAlert.create().show();
									}

								}

				
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		}else{
			deleteAccountList(organizationInformation);
		}
			
	}
	
	/**
	 * A row tap picks the account, remembers its position for the list highlight and the
	 * AgendaActivity extra, and shows the passcode view for it.
	 */
	private AdapterView.OnItemClickListener accountItemOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {

			organizationInformation = (OrganizationInformation)lv_accounts.getAdapter().getItem(position);					
			accountID = organizationInformation.getAccountID();
			userSelected =position;
			
			if(organizationInformation!=null){
				switchToPasscodeView(true);
			}	
			
		}
	};
	
	/**
	 * Same PIN-guarded delete as deleteAccountItemOnClick, written as an item click listener that
	 * takes the row position from the list.
	 */
	private AdapterView.OnItemClickListener deleteAccountItemOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {

			organizationInformation = (OrganizationInformation)lv_accounts.getAdapter().getItem(position);
			
			if(organizationInformation.getPin()!=null){
				View promptsView = LayoutInflater.from(PasscodeActivity.this).inflate(R.layout.dialog_delete_user, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PasscodeActivity.this);
				alertDialogBuilder.setView(promptsView);
				
				final EditText userInput = (EditText) promptsView.findViewById(R.id.pinCodeEditText);
				alertDialogBuilder
						.setCancelable(false)
						.setPositiveButton("Delete",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										pinkey = userInput.getText().toString();
										if (organizationInformation.getPin().toUpperCase().equals(pinkey.toUpperCase())) {
											deleteAccountList(organizationInformation);
										} else {
											AlertDialog.Builder dlgAlert = new AlertDialog.Builder(PasscodeActivity.this);
											dlgAlert.setMessage("PIN ไม่ถูกต้อง กรุณาลองใหม่อีกครั้ง");
											dlgAlert.setTitle("Delete Account ");
											dlgAlert.setPositiveButton("OK", null);
											dlgAlert.setCancelable(true);
											dlgAlert.create().show();
										}
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}else{
				deleteAccountList(organizationInformation);
			}
		}
	};
	
	/**
	 * The last-login user is cleared first so a later onCreate of this activity does not reopen
	 * the previous account's passcode view.
	 */
	private View.OnClickListener newAccountOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			PreferenceService.setLatestLoginUserInformation(PasscodeActivity.this, null);
			
			Intent intent = new Intent(PasscodeActivity.this, UserloginActivity.class);
			startActivity(intent);
			
			
		}
	};
	private TextWatcher passcodeTextWatcher = new TextWatcher()  {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			// The watcher removes itself before setText so the text it writes does not call
			// onTextChanged again, and it is re-added right after.
			passcodeEditText.removeTextChangedListener(this);

			String data = s.toString();

			// Input is capped at four characters; a pasted "12345" becomes "1234".
			if(data.length() > 4){
				data = data.substring(0, 4);
			}

			
			passcodeEditText.setText(data);

			// setText moves the caret to the start, so it is put back at the end to keep typing in
			// order.
			passcodeEditText.setSelection(data.length());

			passcodeEditText.addTextChangedListener(this);
						
			// All blocks are reset and then refilled by length; a length of 2 fills blocks 1 and 2
			// and leaves 3 and 4 empty.
			loginBlock1Image.setImageResource(R.drawable.login_block);
			loginBlock2Image.setImageResource(R.drawable.login_block);
			loginBlock3Image.setImageResource(R.drawable.login_block);
			loginBlock4Image.setImageResource(R.drawable.login_block);			

			String passcode = passcodeEditText.getText().toString();
			
			
			if(passcode.length() >= 1)
				loginBlock1Image.setImageResource(R.drawable.login_block_filled);
			
			if(passcode.length() >= 2)
				loginBlock2Image.setImageResource(R.drawable.login_block_filled);
			
			if(passcode.length() >= 3)
				loginBlock3Image.setImageResource(R.drawable.login_block_filled);
			
			// Reaching four characters logs in. The truncating setText above runs while the
			// watcher is detached, so one user edit starts at most one login.
			if(passcode.length() >= 4){
				loginBlock4Image.setImageResource(R.drawable.login_block_filled);
				loginWithPasscode();
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private View.OnClickListener loginBlockImageOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			passcodeEditText.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.showSoftInput(passcodeEditText, 0);
		}
	};
	
	/**
	 * Returns from the passcode view to the account list.
	 */
	private View.OnClickListener listAccountOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switchToPasscodeView(false);				
		}
	};
		
	/**
	 * Hides the keyboard and shows the loading overlay, which stays up until loginResponseHandler
	 * calls clearLoginBlock. The request carries the selected account, the typed PIN and the
	 * current push token, which may still be empty.
	 */
	private void loginWithPasscode(){
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passcodeEditText.getWindowToken(), 0);
		
		loadingView.setVisibility(View.VISIBLE);
		
		MVaraService mVaraService = new MVaraService(this);
		mVaraService.login(organizationInformation, 
				passcodeEditText.getText().toString(), 
				ShareData.pushTokenKey, 
				loginResponseHandler);		
	}		
	
	/**
	 * Offline login uses only the user saved by the last successful online login. It succeeds when
	 * that user's account id equals accountID and its PIN equals the typed one exactly
	 * (case-sensitive, unlike the delete dialog). It then opens AgendaActivity with the cached
	 * agenda and board lists and isOfflineMode true.
	 */
	private void loginWithOfflineMode(){
		String pin = passcodeEditText.getText().toString();
	
		UserInformation userInformation = PreferenceService.getLatestLoginUserInformation(PasscodeActivity.this);
		// only the account that logged in last has its user stored on the phone
		if(userInformation != null && userInformation.getAccountId() != accountID){
			userInformation = null;
		}

		if(userInformation != null && pin.equals(userInformation.getPin())){
			// An expired user is refused with a message and the blocks are cleared, even when the
			// PIN matched.
			if(!DateUtil.isExpiredDate(userInformation.getExpiredDate())){
				// Both login paths reset this shared timestamp to now before opening the agenda
				// screen.
				ShareData.lastActiveDateTime = new Date();
				
				// The cached lists are keyed by the user's English full name, the same key the
				// online path writes them under.
				ArrayList<Agenda> agendaList = PreferenceService.getAgendaList(PasscodeActivity.this, userInformation.getNameFullEN());
				ArrayList<BoardInformation> boardList = PreferenceService.getBoardList(PasscodeActivity.this, userInformation.getNameFullEN());	
				
				Intent intent = new Intent(PasscodeActivity.this, AgendaActivity.class);
				intent.putExtra("userInformation", userInformation);
				intent.putExtra("agendaList", agendaList);				
				intent.putExtra("boardList", boardList);
				intent.putExtra("accountID", accountID);				
				intent.putExtra("isOfflineMode", true);
				
				startActivity(intent);		
			}else{
				String message = "Your PIN is already expired.";
				
				WindowUtil.showAlertMessageBoxDefault(
						PasscodeActivity.this, 
						"", 
						message,
						getString(R.string.default_alert_default_positivebutton_title));
				
				clearLoginBlock();
			}
		}else{	
			// No matching user or a wrong PIN shows the default alert.
			WindowUtil.showAlertMessageBoxDefault(PasscodeActivity.this);
		}		
	}
	
	/**
	 * true hides the list and shows the passcode container filled from organizationInformation, so
	 * that field must be set before this call. false shows the list and rebuilds its adapter so
	 * the highlight follows the current userSelected.
	 */
	private void switchToPasscodeView(Boolean showPasscodeView){	
		
		if (showPasscodeView) {
			organizationContainer.setVisibility(View.GONE);
			passcodeContainer.setVisibility(View.VISIBLE);
			
			passcodeLogoImageView.setImageUrl(organizationInformation.getLogoUrl());
			passcodeAccountLoginTextView.setText(organizationInformation.getAccountName().toString());	
			// Asks for the keyboard to be shown; if the first block takes focus, the window mode
			// is raised to always visible.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.showSoftInput(passcodeEditText, 0);
			
			if(loginBlock1Image.requestFocus()){
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
			
		}else{
			organizationContainer.setVisibility(View.VISIBLE);
			passcodeContainer.setVisibility(View.GONE);			
			accountListAdapter = new AccountListAdapter(this, listOrganization);
			accountListAdapter.setSelectedItem(userSelected);
			lv_accounts.setAdapter(accountListAdapter);
			// Closes the keyboard left open by the passcode view.
			hideSoftKeyboard();
		}
			
	}
	
	/**
	 * Emptying the field makes the watcher reset all four blocks, and length 0 starts no login.
	 * The loading overlay is hidden as well.
	 */
	private void clearLoginBlock(){
		passcodeEditText.setText("");		
		loadingView.setVisibility(View.GONE);		
	}
	
	/**
	 * Returns true only when the Play services check reports SUCCESS.
	 */
	private Boolean checkPlayServices(){
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);		
		return resultCode == ConnectionResult.SUCCESS;		
	}
	
	/**
	 * Reuses the registration id cached in preferences. Only when it is empty does a background
	 * task register with the sender id and store the new id in both ShareData and preferences. On
	 * an IOException the token keeps its previous value, and without Play services nothing is
	 * changed.
	 */
	private void registerGoogleCloundMessaging(){
		if(checkPlayServices()){			
			gcm = GoogleCloudMessaging.getInstance(this);
			
			ShareData.pushTokenKey = PreferenceService.getGCMRegistrationID(this);				
			
			if(ShareData.pushTokenKey.isEmpty()){		
			
				new AsyncTask(){

					@Override
					protected String doInBackground(Object... params) {
						String msg = "";
						try {
							if (gcm == null) {
								gcm = GoogleCloudMessaging.getInstance(PasscodeActivity.this);
							}

							ShareData.pushTokenKey = gcm.register(Configuration.GCM_SENDER_ID);
							msg = "------> Device registered, registration ID=" + ShareData.pushTokenKey;

							PreferenceService.setGCMRegistrationID(PasscodeActivity.this, ShareData.pushTokenKey);
						} catch (IOException ex) {
							msg = "------> Error :" + ex.getMessage();
						}
						return msg;
					}
				
				}.execute(null, null, null);				
			}
		}
	}
	
	/**
	 * Status codes from the response: 0 shows the server's error message, 1 is a successful login,
	 * 2 is a wrong PIN, 4 offers an app update. Any other code, and any exception while parsing or
	 * handling, falls back to offline login.
	 */
	private AsyncHttpResponseHandler loginResponseHandler = new AsyncHttpResponseHandler() {
	    @Override
	    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	    	
	    	try {
				int respStatus = ResponseParser.parseResponseStatus(responseBody);	
		    	String message;
		
				switch (respStatus) {
					case 0: {
						message = ResponseParser.parseErrorMessage(responseBody);					
		
						WindowUtil.showAlertMessageBoxDefault(
								PasscodeActivity.this, 
								"", 
								message, 
								getString(R.string.default_alert_default_positivebutton_title));
						
						clearLoginBlock();
						}
						break;
					case 1: {						
						// The typed PIN and the selected accountID are stored on the user so
						// loginWithOfflineMode can later match them.
						UserInformation userInformation = ResponseParser.parseUserInformation(responseBody);							
						userInformation.setPin(passcodeEditText.getText().toString());
						
						userInformation.setAccountId(accountID);											
						
						
						ArrayList<Agenda> agendaList = ResponseParser.parseAgendaList(responseBody);
						ArrayList<Agenda> oldAgendaList = PreferenceService.getAgendaList(PasscodeActivity.this, userInformation.getNameFullEN());
						
						// When cached lists exist for this user name, the new server lists are
						// merged with them through AgendaService; on a first login for that name,
						// the server lists are saved as they are.
						if(oldAgendaList != null){
							agendaList = AgendaService.syncAgendaWithNewAgenda(PasscodeActivity.this, userInformation, agendaList, oldAgendaList);
						}
						
						ArrayList<BoardInformation> boardList = ResponseParser.parseBoardList(responseBody);
						ArrayList<BoardInformation> oldBoardList = PreferenceService.getBoardList(PasscodeActivity.this, userInformation.getNameFullEN());
						
						if(oldBoardList != null){
							boardList = AgendaService.syncBoardWithNewBoard(boardList, oldBoardList);
						}					
						
						// Saving this user as the last login makes the next startup open the
						// passcode view for this account and is what offline login reads.
						PreferenceService.setLatestLoginUserInformation(PasscodeActivity.this, userInformation);				
						PreferenceService.setUserInformation(PasscodeActivity.this, userInformation.getNameFullEN(), userInformation);
						PreferenceService.setAgendaList(PasscodeActivity.this, userInformation.getNameFullEN(), agendaList);
						PreferenceService.setBoardList(PasscodeActivity.this, userInformation.getNameFullEN(), boardList);
						
						// Saving the PIN on the database account makes later deletes of this
						// account ask for it.
						organizationInformation.setPin(passcodeEditText.getText().toString());
						db.updateAccountPin(organizationInformation);
		
		
						ShareData.lastActiveDateTime = new Date();
		
						Intent intent = new Intent(PasscodeActivity.this, AgendaActivity.class);
						intent.putExtra("userInformation", userInformation);			
						intent.putExtra("accountID", accountID);
						intent.putExtra("userSelected", userSelected);
						intent.putExtra("agendaList", agendaList);
						intent.putExtra("boardList", boardList);		
						intent.putExtra("isOfflineMode", false);
						
						startActivity(intent);
						
						// Runs after starting AgendaActivity so the blocks are empty when the user
						// comes back here.
						clearLoginBlock();
											
					}break;
					case 2:
						message = "PIN ไม่ถูกต้อง กรุณาลองใหม่อีกครั้ง";						
						WindowUtil.showAlertMessageBoxDefault(PasscodeActivity.this, "", message, getString(R.string.default_alert_default_positivebutton_title));						
						clearLoginBlock();
					break;
		
					case 4:
						// The message combines the new version and the server's message; the
						// positive button opens the store page through updateAppButtonOnClick.
						message = String.format("มีโปรแกรมเวอร์ชั่นใหม่ %s มีการปรับปรุง %s", ResponseParser.parseAppNewVersion(responseBody), ResponseParser.parseErrorMessage(responseBody));						
						String positiveButtonText = getString(R.string.default_alert_default_positivebutton_title);		
						
						WindowUtil.showAlertMessageBoxWithButton(PasscodeActivity.this, "", message, positiveButtonText, "", updateAppButtonOnClick, null);
						
						clearLoginBlock();
						
					break;
					default:						
						loginWithOfflineMode();
						clearLoginBlock();
					break;
				}
	    	} catch (Exception e) {
	    		loginWithOfflineMode();
	    		clearLoginBlock();
			}	    	
	    }
	    

		// Called by the HTTP library for network errors and non-success status codes; both go to
		// offline login.
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			loginWithOfflineMode();
			clearLoginBlock();
		}		
	};
	
	/**
	 * Opens this package's page in the store app and falls back to the store's web page when no
	 * activity handles the market scheme.
	 */
	private DialogInterface.OnClickListener updateAppButtonOnClick = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        	
        	String appPackageName = getPackageName();
		    try {
		        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		    } catch (ActivityNotFoundException anfe) {
		        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		    }  	 	
        }
    };


    /**
     * Sorts by conference number as text in descending order; being a string compare, "9" sorts
     * before "10".
     */
    private static Comparator<Agenda> comparatorSortAgendaList = new Comparator<Agenda>() {
		@Override
		public int compare(Agenda agenda1, Agenda agenda2) {
			
			String confNum1 = agenda1.getConfNum();
			String confNum2 = agenda2.getConfNum();
			
			return confNum2.compareTo(confNum1);
		}				
	};
	
	/**
	 * Orders boards by board id as text, descending.
	 */
	private static Comparator<BoardInformation> comparatorSearchBoardList = new Comparator<BoardInformation>() {
		@Override
		public int compare(BoardInformation board1, BoardInformation board2) {
			
			String boardId1 = board1.getBoardId();
			String boardId2 = board2.getBoardId();
			
			return boardId2.compareTo(boardId1);
		}				
	};
	
	/**
	 * Orders agendas by board number as text, ascending; "10" sorts before "9".
	 */
	private static Comparator<Agenda> comparatorSortAgendaList_borad = new Comparator<Agenda>() {
		@Override
		public int compare(Agenda agenda1, Agenda agenda2) {
			
			String boardNo1 = agenda1.getBoardNo();
			String boardNo2 = agenda2.getBoardNo();
			
			return boardNo1.compareTo(boardNo2);
		}				
	};
	
	/**
	 * Does nothing when no view has focus, because the window token is taken from the focused
	 * view.
	 */
	public void hideSoftKeyboard() {
	    if(getCurrentFocus()!=null) {
	        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	    }
	}
	/**
	 * Focuses the given view before asking the input method to show the keyboard for it.
	 */
	public void showSoftKeyboard(View view) {
	    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    view.requestFocus();
	    inputMethodManager.showSoftInput(view, 0);
	}
	
	/**
	 * Converts density-independent pixels to pixels for the current display and truncates to an
	 * int, e.g. 80 dp at density 1.5 gives 120.
	 */
	private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
}
