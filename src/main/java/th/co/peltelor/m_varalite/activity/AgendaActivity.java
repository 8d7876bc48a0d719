/*
 * Shows a user's meeting agendas after login. A slide-in menu lists the agendas grouped by board,
 * and the main list shows the topics of the chosen agenda; tapping a topic runs
 * AgendaService.downloadAllDocumentInTopic and opens the topic's first document in
 * PDFViewerActivity. onCreate takes the user, agendas, boards, offline flag and account ID from
 * the launching Intent, reads the organization for that ID from the local database, and then wires
 * every view. The update button and the refresh-and-download button make the same MVaraService
 * refresh call; only the second handler then starts a DownloadDocumentTask over every topic. The
 * public methods that post to the UI thread with runOnUiThread can be called from a background
 * thread to report progress. After each successful sync, the user, agenda list and board list are
 * saved through PreferenceService under the user's English full name, and the header turns green,
 * or red after a failed call.
 */
package th.co.peltelor.m_varalite.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

import th.co.peltelor.m_varalite.R;
import th.co.peltelor.m_varalite.adapter.AgendaExpandableListAdapter;
import th.co.peltelor.m_varalite.adapter.TopicListAdapter;
import th.co.peltelor.m_varalite.bean.Agenda;
import th.co.peltelor.m_varalite.bean.Topic;
import th.co.peltelor.m_varalite.bean.UserInformation;
import th.co.peltelor.m_varalite.bean.agenda.AgendaItemBean;
import th.co.peltelor.m_varalite.bean.agenda.AgendaRowBean;
import th.co.peltelor.m_varalite.bean.passcode.BoardInformation;
import th.co.peltelor.m_varalite.bean.passcode.OrganizationInformation;
import th.co.peltelor.m_varalite.bean.topic.TopicItemBean;
import th.co.peltelor.m_varalite.bean.topic.TopicRowBean;
import th.co.peltelor.m_varalite.service.AgendaService;
import th.co.peltelor.m_varalite.service.DownloadDocumentTask;
import th.co.peltelor.m_varalite.service.MVaraService;
import th.co.peltelor.m_varalite.service.PreferenceService;
import th.co.peltelor.m_varalite.service.ResponseParser;
import th.co.peltelor.m_varalite.share.JCGSQLiteHelper;
import th.co.peltelor.m_varalite.share.ShareData;
import th.co.peltelor.m_varalite.utilities.DateUtil;
import th.co.peltelor.m_varalite.utilities.DeviceInformationUtil;
import th.co.peltelor.m_varalite.utilities.DocumentUtil;
import th.co.peltelor.m_varalite.utilities.WindowUtil;
import th.co.peltelor.m_varalite.view.InformationRowView;

/**
 * All screen state lives in fields and is shared by the listeners below: the current user, the
 * agenda and board lists, the menu, settings and change-PIN overlays, and the download task with
 * its flag.
 */
public class AgendaActivity extends Activity {

    /**
     * Opens the settings panel through openSetting when tapped.
     */
    Button settingButton;
    /**
     * Index into agendaList of the agenda whose topics are on screen. The info button and
     * updateDocumentDownloadedInTopic read that agenda. It starts at the first agenda and a tap on
     * an agenda in the menu changes it.
     */
    private int currentIndexAgenda = 0;
    /**
     * Current user. It is replaced by a freshly parsed one after each successful refresh, carrying
     * over the PIN held on the device. After a successful PIN change it is also replaced and given
     * the newly typed PIN.
     */
    private UserInformation userInformation;
    /**
     * Agendas shown in the menu and in the topic list. After a status-1 refresh this becomes the
     * list returned by AgendaService.syncAgendaWithNewAgenda. currentIndexAgenda is an index into
     * it, so its order matters.
     */
    private ArrayList<Agenda> agendaList;
    /**
     * Boards used with agendaList to fill the menu adapter. After a status-1 refresh it is
     * replaced by the result of AgendaService.syncBoardWithNewBoard.
     */
    private ArrayList<BoardInformation> boardList;
    /**
     * True when the screen was launched offline or the last refresh failed. updateUIOfflineMode
     * turns it into red or green header colours.
     */
    private Boolean isOfflineMode;
    private RelativeLayout menuLayout;
    /**
     * Overlay shown while the update button's request is pending. Every branch of
     * updateAgendaHandler hides it again.
     */
    private RelativeLayout menuLoadingView;
    /**
     * Also serves as the download progress display: its text shows the percent downloaded. It is
     * disabled with the disabled background when the download finishes or when the download check
     * reports success.
     */
    private Button menuRefreshAndDownloadButton;
    /**
     * A single adapter instance is kept and refilled through updateItemList after each sync,
     * rather than being replaced.
     */
    AgendaExpandableListAdapter agendaExpandableListAdapter;
    private ExpandableListView menuAllAgendaListView;
    private List<AgendaRowBean> listDataHeader;
    private HashMap<AgendaRowBean, List<AgendaRowBean>> listDataChild;
    private TextView userNameTextView;
    private TextView menuExpireDateTextView;
    private TextView menuDiskSpaceTextView;
    private Button menuUpdateButton;
    private Button menuLogoutButton;
    private RelativeLayout settingLayout;
    private Button backButton;
    private TextView orgTextView;
    private TextView nameTextView;
    private TextView userTextView;
    private TextView appversionTextView;
    private TextView changepinTextView;
    private RelativeLayout changePinLayout;
    private Button backsettingButton;
    private EditText oldpinEditText;
    private EditText newpinEditText;
    private EditText confirmpinEditText;
    private TextView changspinTextView;
    private RelativeLayout mainHeaderView;
    private TextView infoTextView1;
    private TextView infoTextView2;
    private TextView infoTextView3;
    /**
     * Filled with one InformationRowView per agenda type, plus a total row, each time the info
     * button is pressed.
     */
    private LinearLayout informationRowContainer;
    /**
     * Summary overlay for the current agenda. A tap anywhere on it hides it.
     */
    private RelativeLayout mainInformationLayout;
    private Button mainMenuButton;
    private Button mainInfoButton;
    private TextView mainTitleTextView;
    private EditText mainSearchEditText;
    private ListView mainTopicListView;
    /**
     * Background download of all topic documents. It stays null until the first status-1
     * refresh-and-download response. It is cancelled on logout, or when the update button's reply
     * arrives while a download runs.
     */
    private DownloadDocumentTask downloadDocumentTask = null;
    /**
     * Set true right after downloadDocumentTask starts and set false only in
     * finishDownloadedDocument. updateAgendaHandler reads it to decide whether to restart the
     * download and whether to touch the button.
     */
    private Boolean isDownloading = false;
    /**
     * Local database account key from the Intent, 0 when the extra is missing. It loads
     * organizationInformation and is stamped onto the user parsed after a PIN change.
     */
    private int accountID = 0;
    /**
     * Read from the database in onCreate. It is sent with every refresh and PIN-change call, and
     * its title and account name fill the settings panel.
     */
    private OrganizationInformation organizationInformation;
    /**
     * Built with this activity as its Context during construction, before onCreate runs. It is
     * read only once, in onCreate.
     */
    JCGSQLiteHelper db = new JCGSQLiteHelper(this);
    /**
     * Filters the topic list on screen while the search text changes. The whole current text is
     * passed each time, not just the changed part.
     */
    private TextWatcher filterTopicWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {}

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            try {
                // The adapter is looked up at every keystroke because choosing an agenda swaps in
                // a new TopicListAdapter. Any exception, such as the cast failing, is only printed
                // and the keystroke is otherwise ignored.
                TopicListAdapter adapter = (TopicListAdapter)mainTopicListView.getAdapter();
                if (adapter != null) {
                    adapter.filter(mainSearchEditText.getText().toString());
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    };
    private AdapterView.OnItemClickListener agendaItemOnClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            AgendaRowBean rowBean = (AgendaRowBean)menuAllAgendaListView.getAdapter().getItem(position);
            if (rowBean.getListViewRowType() != AgendaRowBean.ListViewRowType.Header) {
                AgendaItemBean itemBean = (AgendaItemBean)rowBean.getDataObj();
                Agenda agenda = itemBean.getAgendaObject();
                currentIndexAgenda = agendaList.indexOf(agenda);

                mainTopicListView.setAdapter(new TopicListAdapter(AgendaActivity.this, itemBean.getTopicList(), itemBean.getTopicTypeList()));
                mainTopicListView.invalidate();
                mainTitleTextView.setText(agenda.getConfNumTH());

                hiddenMenu();
            }

        }
    };
    /**
     * Opens a topic from the main list. Header rows are ignored. For an item row, the topic is
     * marked read, both lists are saved, the row is redrawn and the PDF is opened, but only when
     * AgendaService.downloadAllDocumentInTopic returns true.
     */
    private AdapterView.OnItemClickListener topicItemOnClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TopicListAdapter adapter = (TopicListAdapter)mainTopicListView.getAdapter();
            TopicRowBean rowBean = adapter.getItem(position);

            if(rowBean.getListViewRowType() != TopicRowBean.ListViewRowType.Header){
                TopicItemBean itemBean = (TopicItemBean)rowBean.getDataObj();
                Topic topic = itemBean.getTopicObject();
                // Called on the UI thread and its result is used at once. When it returns false,
                // the tap has no visible effect.
                boolean isDownloadSuccess = AgendaService.downloadAllDocumentInTopic(userInformation,topic);
                if(isDownloadSuccess){
                    topic.setIsReadedTopic(true);
                    // Both lists are written back after setting the read flag, so the flag is
                    // stored with the saved agenda data.
                    PreferenceService.setAgendaList(AgendaActivity.this, userInformation.getNameFullEN(), agendaList);
                    PreferenceService.setBoardList(AgendaActivity.this, userInformation.getNameFullEN(), boardList);
                    adapter.notifyDataSetChanged();
                    mainTopicListView.invalidate();
                    openPDF(topic);
                }
            }
        }
    };
    private View.OnClickListener mainMenuButtonOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            openMenu();
        }
    };
    /**
     * Any tap on the summary overlay closes it.
     */
    private View.OnClickListener mainInformationLayoutOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mainInformationLayout.setVisibility(View.GONE);
        }
    };
    /**
     * Builds the summary overlay for the agenda at currentIndexAgenda. It shows the agenda's
     * number, full description and meeting place, then one row per agenda type with its topic
     * count, then a final total row.
     */
    private View.OnClickListener mainMenuInfoOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Reads the agenda whose topics are on screen. Nothing happens if there is none.
            if (currentIndexAgenda < agendaList.size()) {

                Agenda agenda = agendaList.get(currentIndexAgenda);

                infoTextView1.setText(agenda.getConfNumTH());
                infoTextView2.setText(agenda.getDescriptionFull());
                infoTextView3.setText(agenda.getMeetingPlace());

                informationRowContainer.removeAllViews();
                // Counts topics per type in one pass over the agenda's topics. For example, topics
                // typed A, A and B give {A=2, B=1}.
                HashMap<String,Integer> totalTopicMap = new HashMap<String,Integer>();
                for(Topic topic : agenda.getTopicList()){
                    String key = topic.getTopicType();
                    Integer total = 0;
                    // get returns null for a type not yet seen, so that type's count starts from
                    // zero.
                    if (totalTopicMap.get(key) != null) {
                        total = totalTopicMap.get(key);
                    }
                    total = total+1;
                    totalTopicMap.put(key,total);
                }
                int allTotal = 0;
                // Rows follow the agenda's own type order, not the map. A topic whose type is not
                // in getAgendaTypes is counted in the map but appears in no row and not in
                // allTotal. For example, types [A, B, C] with the map {A=2, B=1, D=4} give rows of
                // 2, 1 and 0 and a total of 3.
                String[] agendaTypeList = agenda.getAgendaTypes();
                for(String typeText : agendaTypeList) {
                    Integer total = totalTopicMap.get(typeText);
                    // a type without topics counts as zero
                    if (total == null) {
                        total = 0;
                    }
                    allTotal = allTotal + total;
                    InformationRowView row = new InformationRowView(AgendaActivity.this);
                    row.setTitleAndTotal(typeText, total, false);
                    informationRowContainer.addView(row);
                }
                // Summary row holding the sum of the rows shown above. It passes true where the
                // per-type rows pass false.
                InformationRowView row = new InformationRowView(AgendaActivity.this);
                row.setTitleAndTotal("รวม", allTotal, true);
                informationRowContainer.addView(row);
                mainInformationLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnClickListener menuLayoutOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            hiddenMenu();
        }
    };

    private View.OnClickListener settingLayoutOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            openSetting();
        }
    };

    private View.OnClickListener settingBackOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            hiddenSetting();
        }
    };

    private View.OnClickListener toChangePinOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            openChangePin();
        }
    };

    private View.OnClickListener changeBackOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            hiddenChangePin();
        }
    };

    /**
     * Checks the three PIN fields in a fixed order and shows only the first rule that fails, in an
     * alert. When every check passes, it sends the change to the server, and the reply is handled
     * by chengePinResponseHandler.
     */
    private View.OnClickListener changePinOnClick = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            String pinOld = oldpinEditText.getText().toString();
            String pinNew =  newpinEditText.getText().toString();
            String pinConfirm = confirmpinEditText.getText().toString();
            String errorMsg = "";

            // The else-if chain stops at the first match, so only one message is ever set. For
            // example, old "12" with new and confirm "abcd" reports the old PIN's length, not the
            // missing digit in the new PIN.
            if(pinOld.equals("")){
                errorMsg = " Your not key pin code Pls.";
            }else if(pinNew.equals("")&&errorMsg.equals("")){
                errorMsg = " Your not key new pin code Pls.";
            }else if(pinConfirm.equals("")&&errorMsg.equals("")){
                errorMsg = " Your not key confirm pin code Pls.";
            }else if(pinOld.length() <4 &&errorMsg.equals("")){
                errorMsg = " Your pin code must have a minimum of 4 characters.";
            }else if(pinNew.length()<4 &&errorMsg.equals("")){
                errorMsg = " Your pin code must have a minimum of 4 characters..";
            }else if(checkPincode(pinNew)==false&&errorMsg.equals("")){
                errorMsg = " PIN CODE must have at least one number. ";
            }else if(!pinConfirm.equals(pinNew)&&errorMsg.equals("")) {
                errorMsg = " Your confirm pin code not equal to new pin code.";
            }

            if (!errorMsg.equals("")) {
                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(AgendaActivity.this);
                dlgAlert.setMessage(errorMsg);
                dlgAlert.setTitle("Change pin code ");
                dlgAlert.setPositiveButton("OK", null);
                dlgAlert.setCancelable(true);
                dlgAlert.create().show();
            } else {
                // Nothing local changes here. The user, the stored preferences and the fields are
                // updated only when the reply carries status 1.
                MVaraService mVaraService = new MVaraService(AgendaActivity.this);
                mVaraService.changePin(userInformation,organizationInformation,pinOld, pinNew, ShareData.pushTokenKey, chengePinResponseHandler);
            }

        }
    };

    /**
     * Starts a refresh that downloads every topic document on success. The button is disabled and
     * shows 0% at once, so it cannot be pressed again while the request is pending.
     * refreshAgendaHandler re-enables it on failure.
     */
    private View.OnClickListener menuRefreshAndDownloadDocButtonOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            menuRefreshAndDownloadButton.setEnabled(false);
            menuRefreshAndDownloadButton.setBackgroundResource(R.drawable.refresh_status_button);
            menuRefreshAndDownloadButton.setText("0%");

            MVaraService mVaraService = new MVaraService(AgendaActivity.this);
            mVaraService.refresh(organizationInformation, userInformation, ShareData.pushTokenKey, refreshAgendaHandler);
        }

    };
    /**
     * Refreshes the user, agendas and boards without starting a download of its own. The loading
     * overlay covers the menu until updateAgendaHandler hides it.
     */
    private View.OnClickListener menuUpdateButtonOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            menuLoadingView.setVisibility(View.VISIBLE);

            MVaraService mVaraService = new MVaraService(AgendaActivity.this);
            mVaraService.refresh(organizationInformation, userInformation, ShareData.pushTokenKey, updateAgendaHandler);
        }
    };
    private View.OnClickListener menuLogoutButtonOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The task is null until a download has been started, so it is cancelled only if one
            // exists.
            if(downloadDocumentTask !=null) {
                downloadDocumentTask.cancel(true);
            }
            logout();
        }
    };
    /**
     * Handles the update button's reply. On status 1 it merges the new user, agendas and boards
     * into the current ones, rebuilds the menu, sets the download button when no download runs,
     * saves everything and marks the screen online. Any other status only logs the message and
     * hides the overlay. A failed request marks the screen offline.
     */
    private AsyncHttpResponseHandler updateAgendaHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            System.out.println("onSuccess isDownloading=["+String.valueOf(isDownloading)+"]");
            // When a download is running, it is cancelled and a second refresh is sent to
            // refreshAgendaHandler, which on status 1 starts a new task over the merged lists.
            // This happens before this reply's status is read, and isDownloading stays true, so
            // the button branch below is skipped.
            if (isDownloading) {
                downloadDocumentTask.cancel(true);
                MVaraService mVaraService = new MVaraService(AgendaActivity.this);
                mVaraService.refresh(organizationInformation, userInformation, ShareData.pushTokenKey, refreshAgendaHandler);
            }
            int status = ResponseParser.parseResponseStatus(responseBody);
            // Any status other than 1 leaves the lists and the offline flag as they were. The
            // server's message goes only to the log.
            if (status != 1) {
                String message = ResponseParser.parseErrorMessage(responseBody);
                Log.d("-->MVARA ERROR Message", message);

                menuLoadingView.setVisibility(View.GONE);
            } else {

                UserInformation newUserInformation = ResponseParser.parseUserInformation(responseBody);
                // The PIN is copied from the current user, so the one held on the device survives
                // the replacement whatever the reply contains.
                newUserInformation.setPin(userInformation.getPin());
                userInformation = newUserInformation;
                ArrayList<Agenda> newAgendaList = ResponseParser.parseAgendaList(responseBody);
                // currentIndexAgenda is not recomputed after the merge. Its readers therefore
                // check it against the list size before using it.
                agendaList = AgendaService.syncAgendaWithNewAgenda(AgendaActivity.this, newUserInformation, newAgendaList, agendaList);
                ArrayList<BoardInformation> newBoardList = ResponseParser.parseBoardList(responseBody);
                boardList = AgendaService.syncBoardWithNewBoard(newBoardList, boardList);

                agendaExpandableListAdapter.updateItemList(agendaList, boardList);
                // The same adapter is set again so the ExpandableListView rebuilds its groups from
                // the refilled data.
                menuAllAgendaListView.setAdapter(agendaExpandableListAdapter);
                menuAllAgendaListView.invalidate();

                // With no download running, the button follows the same check as in onCreate. It
                // is disabled when AgendaService.downloadAllTopicInAgenda returns true and enabled
                // when it returns false.
                if(!isDownloading) {
                    boolean isDownloadSuccess = AgendaService.downloadAllTopicInAgenda(userInformation, agendaList);
                    if (isDownloadSuccess) {
                        menuRefreshAndDownloadButton.setEnabled(false);
                        menuRefreshAndDownloadButton.setBackgroundResource(R.drawable.refresh_disable_button);
                    } else {
                        menuRefreshAndDownloadButton.setEnabled(true);
                        menuRefreshAndDownloadButton.setBackgroundResource(R.drawable.refresh_button_selector);
                    }
                }

                // All three values are stored under the English full name taken from the newly
                // parsed user.
                PreferenceService.setUserInformation(AgendaActivity.this, newUserInformation.getNameFullEN(), newUserInformation);
                PreferenceService.setAgendaList(AgendaActivity.this, newUserInformation.getNameFullEN(), agendaList);
                PreferenceService.setBoardList(AgendaActivity.this, newUserInformation.getNameFullEN(), boardList);

                menuLoadingView.setVisibility(View.GONE);

                // Only a fully processed status-1 reply turns the header green here.
                isOfflineMode = false;

                updateUIOfflineMode();

            }
        }

        // Called when the request itself fails, for example a network error or a non-2xx status.
        // The overlay is hidden and the screen switches to offline colours.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            menuLoadingView.setVisibility(View.GONE);
            isOfflineMode = true;
            updateUIOfflineMode();

            // new String throws on a null body. The empty catch swallows that, so logging never
            // stops the failure handling.
            try {
                String body = new String(responseBody);
                Log.d("-->MVARA ERROR", body);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Handles the change-PIN reply. Status 0 shows the server's message. Status 1 installs the
     * returned user with the new PIN and returns to the settings panel. Any other status does
     * nothing. A parsing exception or a failed request shows the default alert instead.
     */
    private AsyncHttpResponseHandler chengePinResponseHandler = new AsyncHttpResponseHandler(){

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            try{
                int respStatus = ResponseParser.parseResponseStatus(responseBody);

                switch(respStatus)
                {
                    case 0:
                    {
                        String message = ResponseParser.parseErrorMessage(responseBody);
                        WindowUtil.showAlertMessageBoxDefault(AgendaActivity.this, "", message, getString(R.string.default_alert_default_positivebutton_title));
                        break;
                    }
                    case 1:
                    {
                        userInformation = ResponseParser.parseUserInformation(responseBody);
                        // The new PIN is read from the field here, before clearChangePin empties
                        // it. The account ID from the Intent is stamped on as well.
                        userInformation.setAccountId(accountID);
                        userInformation.setPin(newpinEditText.getText().toString());
                        // The new user replaces the one in memory, so later refreshes send the new
                        // PIN, and is saved both as the latest login and under the user's name.
                        PreferenceService.setLatestLoginUserInformation(AgendaActivity.this,userInformation);
                        PreferenceService.setUserInformation(AgendaActivity.this, userInformation.getNameFullEN(),userInformation);
                        clearChangePin();
                        break;
                    }
                    default : break;
                }
            }catch(Exception e){
                WindowUtil.showAlertMessageBoxDefault(AgendaActivity.this);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            WindowUtil.showAlertMessageBoxDefault(AgendaActivity.this);
        }

    };

    /**
     * Handles the refresh-and-download reply. Status 1 merges and saves the data as
     * updateAgendaHandler does, locks the orientation and starts a DownloadDocumentTask over every
     * topic. Any other status keeps the current data and resets the button from
     * AgendaService.downloadAllTopicInAgenda.
     */
    private AsyncHttpResponseHandler refreshAgendaHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {
                int status = ResponseParser.parseResponseStatus(responseBody);
                // An error status does not switch to offline colours. Only onFailure does that.
                if (status != 1) {
                    String message = ResponseParser.parseErrorMessage(responseBody);
                    Log.d("-->MVARA ERROR Message", message);

                    menuLoadingView.setVisibility(View.GONE);
                    // Clears the "0%" that was written when the button was pressed.
                    menuRefreshAndDownloadButton.setText("");


                    boolean isDownloadSuccess = AgendaService.downloadAllTopicInAgenda(userInformation, agendaList);
                    if (isDownloadSuccess) {
                        menuRefreshAndDownloadButton.setEnabled(false);
                        menuRefreshAndDownloadButton.setBackgroundResource(R.drawable.refresh_disable_button);
                    } else {
                        menuRefreshAndDownloadButton.setEnabled(true);
                        menuRefreshAndDownloadButton.setBackgroundResource(R.drawable.refresh_button_selector);
                    }

                } else {

                    UserInformation newUserInformation = ResponseParser.parseUserInformation(responseBody);
                    newUserInformation.setPin(userInformation.getPin());
                    userInformation = newUserInformation;


                    ArrayList<Agenda> newAgendaList = ResponseParser.parseAgendaList(responseBody);
                    agendaList = AgendaService.syncAgendaWithNewAgenda(AgendaActivity.this, newUserInformation, newAgendaList, agendaList);


                    ArrayList<BoardInformation> newBoardList = ResponseParser.parseBoardList(responseBody);
                    boardList = AgendaService.syncBoardWithNewBoard(newBoardList, boardList);

                    agendaExpandableListAdapter.updateItemList(agendaList, boardList);
                    menuAllAgendaListView.setAdapter(agendaExpandableListAdapter);
                    menuAllAgendaListView.invalidate();

                    // Every agenda's topics are flattened into one list and sorted by ascending
                    // file size. The task receives them in that order.
                    ArrayList<Topic> allTopicList = AgendaService.getTopicListInAgendaList(agendaList);
                    allTopicList = AgendaService.sortTopicListByFileSizeASC(allTopicList);


                    PreferenceService.setUserInformation(AgendaActivity.this, newUserInformation.getNameFullEN(), newUserInformation);
                    PreferenceService.setAgendaList(AgendaActivity.this, newUserInformation.getNameFullEN(), agendaList);
                    PreferenceService.setBoardList(AgendaActivity.this, newUserInformation.getNameFullEN(), boardList);

                    // Fixes the orientation to the current one for the download.
                    // updateTotalTopicDownloaded repeats this at each progress step.
                    mLockScreenRotation();
                    // Saves the list and shows the starting percentage, then rebuilds the menu
                    // before the first document arrives.
                    updateTotalTopicDownloaded();

                    // The task gets this activity, the organization and the user that was just
                    // replaced. The sorted topic list is its only argument.
                    downloadDocumentTask = new DownloadDocumentTask(AgendaActivity.this, organizationInformation, userInformation);
                    downloadDocumentTask.execute(allTopicList);
                    // Set after execute is called. It stays true until finishDownloadedDocument
                    // runs.
                    isDownloading = true;

                    isOfflineMode = false;
                    updateUIOfflineMode();
                }

            } catch (Exception e) {
                // Any exception while parsing or starting the download is treated as a failure:
                // offline, and the button is offered again.
                onFailure(statusCode, headers, responseBody, e);
            }
        }

        // Also reached from the catch in onSuccess, with the exception passed as error. Clears the
        // progress text and re-enables the button for another attempt.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            isOfflineMode = true;
            updateUIOfflineMode();
            menuRefreshAndDownloadButton.setText("");
            menuRefreshAndDownloadButton.setEnabled(true);
            menuRefreshAndDownloadButton.setBackgroundResource(R.drawable.refresh_button_selector);
        }
    };

    /**
     * Expects the extras userInformation, agendaList and boardList to be present. They are used
     * without null checks, as are the account read for accountID and every view looked up. Views
     * are set up in groups: menu, settings, change-PIN, then the main area.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda);

        userInformation = (UserInformation)getIntent().getSerializableExtra("userInformation");
        agendaList = (ArrayList<Agenda>)getIntent().getSerializableExtra("agendaList");
        boardList = (ArrayList<BoardInformation>)getIntent().getSerializableExtra("boardList");
        isOfflineMode = getIntent().getBooleanExtra("isOfflineMode",false);
        accountID = getIntent().getIntExtra("accountID",0);
        // The account row is looked up by the ID from the Intent, which is 0 when the extra is
        // missing.
        organizationInformation = db.readAccount(accountID);

        menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);
        menuLoadingView = (RelativeLayout) findViewById(R.id.menuLoadingView);
        menuRefreshAndDownloadButton = (Button) findViewById(R.id.menuRefreshAndDownloadButotn);
        userNameTextView = (TextView) findViewById(R.id.userNameTextView);
        menuExpireDateTextView = (TextView) findViewById(R.id.menuExpireDateTextView);
        menuDiskSpaceTextView = (TextView) findViewById(R.id.menuDiskSpaceTextView);
        menuUpdateButton = (Button) findViewById(R.id.menuUpdateButton);
        menuLogoutButton = (Button) findViewById(R.id.menuLogoutButton);
        menuAllAgendaListView = (ExpandableListView) findViewById(R.id.menuAllAgendaListView);
        settingButton = (Button) findViewById(R.id.settingButton);

        menuLayout.setOnClickListener(menuLayoutOnClick);
        menuRefreshAndDownloadButton.setOnClickListener(menuRefreshAndDownloadDocButtonOnClick);
        menuUpdateButton.setOnClickListener(menuUpdateButtonOnClick);
        menuLogoutButton.setOnClickListener(menuLogoutButtonOnClick);

        settingButton.setOnClickListener(settingLayoutOnClick);
        // The adapter gets the lists now. Later syncs refill it through updateItemList.
        agendaExpandableListAdapter = new AgendaExpandableListAdapter(this, agendaList, boardList);

        menuAllAgendaListView.setAdapter(agendaExpandableListAdapter);

        // Returning false lets the list expand or collapse the group in its default way.
        menuAllAgendaListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return false;
            }
        });
        menuAllAgendaListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        menuAllAgendaListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        // Picks an agenda from under a board. ArrayList.indexOf finds it in agendaList using
        // Agenda.equals. Its topics then fill the main list, its number becomes the title and the
        // menu closes.
        menuAllAgendaListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                AgendaRowBean rowBean = agendaExpandableListAdapter.getChild(groupPosition, childPosition);
                AgendaItemBean itemBean = (AgendaItemBean)rowBean.getDataObj();
                Agenda agenda = itemBean.getAgendaObject();
                currentIndexAgenda = agendaList.indexOf(agenda);

                mainTopicListView.setAdapter(new TopicListAdapter(AgendaActivity.this, itemBean.getTopicList(), itemBean.getTopicTypeList()));
                mainTopicListView.invalidate();
                mainTitleTextView.setText(agenda.getConfNumTH());

                hiddenMenu();

                // Returning false reports the click as not handled.
                return false;
            }
        });

        //added setting view
        settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);
        backButton = (Button) findViewById(R.id.backButton);
        backButton.setOnClickListener(settingBackOnClick);

        orgTextView = (TextView) findViewById(R.id.orgTextView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        userTextView = (TextView) findViewById(R.id.userTextView);
        appversionTextView = (TextView) findViewById(R.id.appversionTextView);
        changepinTextView = (TextView) findViewById(R.id.changepinTextView);

        // organizationInformation must have been found, because its title and account name are
        // read here.
        orgTextView.setText(organizationInformation.getTitle());
        nameTextView.setText(organizationInformation.getAccountName());
        userTextView.setText(userInformation.getNameFullEN());
        appversionTextView.setText(DeviceInformationUtil.getAppVersion(this));
        changepinTextView.setOnClickListener(toChangePinOnClick);

        changePinLayout = (RelativeLayout) findViewById(R.id.changePinLayout);
        backsettingButton = (Button) findViewById(R.id.backsettingButton);
        oldpinEditText = (EditText) findViewById(R.id.oldpinEditText);
        newpinEditText = (EditText) findViewById(R.id.newpinEditText);
        confirmpinEditText = (EditText) findViewById(R.id.confirmpinEditText);
        changspinTextView = (TextView) findViewById(R.id.changspinTextView);

        backsettingButton.setOnClickListener(changeBackOnClick);
        changspinTextView.setOnClickListener(changePinOnClick);

        //main information
        infoTextView1 = (TextView) findViewById(R.id.infoTextView1);
        infoTextView2 = (TextView) findViewById(R.id.infoTextView2);
        infoTextView3 = (TextView) findViewById(R.id.infoTextView3);
        informationRowContainer = (LinearLayout) findViewById(R.id.informationRowContainer);
        mainInformationLayout = (RelativeLayout) findViewById(R.id.mainInformationLayout);
        mainHeaderView = (RelativeLayout) findViewById(R.id.mainHeaderView);
        mainMenuButton = (Button)findViewById(R.id.mainMenuButton);
        mainInfoButton = (Button)findViewById(R.id.mainInfoButton);
        mainTitleTextView = (TextView)findViewById(R.id.mainTitleTextView);
        mainSearchEditText = (EditText)findViewById(R.id.mainSearchEditText);
        mainTopicListView = (ListView)findViewById(R.id.mainTopicListView);

        mainInformationLayout.setOnClickListener(mainInformationLayoutOnClick);
        mainMenuButton.setOnClickListener(mainMenuButtonOnClick);
        mainInfoButton.setOnClickListener(mainMenuInfoOnClick);
        mainTopicListView.setOnItemClickListener(topicItemOnClick);
        mainSearchEditText.addTextChangedListener(filterTopicWatcher);

        // On start the first agenda is shown, and currentIndexAgenda already points at it as 0.
        // With no agendas, the topic list stays empty and the title keeps its layout text.
        if(agendaList.size() > 0) {
            // Here the type list comes from the agenda itself. A child click in the menu uses the
            // item bean's type list instead.
            mainTopicListView.setAdapter(new TopicListAdapter(this, agendaList.get(0).getTopicList(), agendaList.get(0).getAgendaTypes()));
            mainTitleTextView.setText(agendaList.get(0).getConfNumTH());
        }

        String expireText = DateUtil.getDisplayDate(userInformation.getExpiredDate());
        expireText = String.format("PIN Code Expired Date : %s", expireText);
        // Free storage is shown with two decimals. For example, 3.456 is shown as "Disk Space 3.46
        // GB".
        String diskSpace= String.format("Disk Space %.2f GB",DeviceInformationUtil.getPhoneStorageFree(true));
        String myName = userInformation.getNameFullTH();
        userNameTextView.setText(myName);
        menuExpireDateTextView.setText(expireText);
        menuDiskSpaceTextView.setText(diskSpace);

        // The button starts disabled when AgendaService.downloadAllTopicInAgenda returns true for
        // the current user and agendas, and enabled otherwise.
        boolean isDownloadSuccess = AgendaService.downloadAllTopicInAgenda(userInformation,agendaList);
        if(isDownloadSuccess){
            menuRefreshAndDownloadButton.setEnabled(false);
            menuRefreshAndDownloadButton.setBackgroundResource(R.drawable.refresh_disable_button);
        }else{
            menuRefreshAndDownloadButton.setEnabled(true);
            menuRefreshAndDownloadButton.setBackgroundResource(R.drawable.refresh_button_selector);
        }

        // An exception while colouring the header or setting the soft input mode is printed and
        // does not stop startup. The keyboard is kept hidden for the search field on entry.
        try {
            updateUIOfflineMode();
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

   /**
    * Shows a red header and user name when offline and green ones when online. It is called after
    * each change of isOfflineMode.
    */
   private void updateUIOfflineMode(){

       if(isOfflineMode)
       {
           userNameTextView.setBackgroundColor(getResources().getColor(R.color.offline_red));
           mainHeaderView.setBackgroundColor(getResources().getColor(R.color.offline_red));
       }
       else{
           userNameTextView.setBackgroundColor(getResources().getColor(R.color.online_green));
           mainHeaderView.setBackgroundColor(getResources().getColor(R.color.online_green));
       }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.agenda, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back opens the home screen in a new task instead of finishing this activity, so this
     * activity is not closed by Back.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * On return, the user goes back to the passcode screen when this class is the top activity of
     * the most recent task and ShareData.isAutoLogout() returns true.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(isApplicationComeFromBackground() && ShareData.isAutoLogout()){
            logout();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records when this screen was left. logout resets it to null.
        ShareData.lastActiveDateTime = new Date();
    }

    /**
     * Tries to parse each character on its own as an integer. For example, "ab3d" gives true,
     * while "abcd" and the empty string give false. Integer.parseInt also accepts non-ASCII digit
     * characters, such as Thai digits. A null argument is caught by the outer catch, printed, and
     * gives false.
     */
    public boolean checkPincode(String ppincode){
        boolean chk = false;
        try {
            for(int i=0;i<ppincode.length();i++){
                try {
                    // true as soon as one character is a digit
                    Integer.parseInt(ppincode.substring(i, i + 1));
                    chk = true;
                }catch(Exception e){
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return chk;
    }

    /**
     * Empties the three PIN fields and goes back from the change-PIN panel to the settings panel.
     * It is called after a successful change.
     */
    public void clearChangePin() {
        oldpinEditText.setText("");
        newpinEditText.setText("");
        confirmpinEditText.setText("");
        hiddenChangePin();
        openSetting();
    }

    /**
     * Posts its work to the UI thread, so any thread may call it. It saves agendaList, computes
     * the percent downloaded, writes it on the refresh button and then refills the menu adapter.
     */
    public void updateTotalTopicDownloaded() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                PreferenceService.setAgendaList(AgendaActivity.this, userInformation.getNameFullEN(), agendaList);
                double percentDownloaded = AgendaService.calculatePercentTopicDownloaded(AgendaActivity.this, userInformation, agendaList);


                // The percentage is cut, not rounded, so 99.7 shows "99%". Exactly 100 shows no
                // text.
                String percentText = String.format("%d%%", (int) percentDownloaded);
                if (percentDownloaded == 100) {
                    percentText = "";
                }
                mLockScreenRotation();
                menuRefreshAndDownloadButton.setText(percentText);

                agendaExpandableListAdapter.updateItemList(agendaList,boardList);
                // The adapter is set again and also told its data changed, so the expandable list
                // redraws with the new download state.
                menuAllAgendaListView.setAdapter(agendaExpandableListAdapter);
                agendaExpandableListAdapter.notifyDataSetChanged();
                menuAllAgendaListView.invalidate();

            }
        });
    }

    /**
     * Rebuilds the topic list for the agenda at currentIndexAgenda and saves the agenda list. It
     * runs on the UI thread and does nothing when there is no such agenda.
     */
    public void updateDocumentDownloadedInTopic(){
        runOnUiThread(new Runnable(){

            @Override
            public void run() {

                if (currentIndexAgenda < agendaList.size()) {
                    Agenda agenda = agendaList.get(currentIndexAgenda);

                    // Built from the agenda's own type list, as in onCreate, so it reflects topics
                    // updated since the list was first shown.
                    mainTopicListView.setAdapter(new TopicListAdapter(AgendaActivity.this, agenda.getTopicList(), agenda.getAgendaTypes()));
                    mainTopicListView.invalidate();

                    PreferenceService.setAgendaList(AgendaActivity.this, userInformation.getNameFullEN(), agendaList);
                }

            }
        });
    }

    /**
     * On the UI thread, marks the download as over and leaves the button disabled, with the
     * disabled background and no percentage.
     */
    public void finishDownloadedDocument() {
        runOnUiThread(new Runnable(){

            @Override
            public void run() {
                isDownloading = false;
                menuRefreshAndDownloadButton.setText("");
                menuRefreshAndDownloadButton.setEnabled(false);
                menuRefreshAndDownloadButton.setBackgroundResource(R.drawable.refresh_disable_button);
            }
        });
    }

    /**
     * Returns the current user, which changes after each successful refresh or PIN change.
     */
    public UserInformation getUserInformation() {
        return userInformation;
    }

    /**
     * Clears the activity timestamp and opens the passcode screen in a new task with the old task
     * cleared, which removes this activity from the back stack.
     */
    private void logout() {
        ShareData.lastActiveDateTime = null;
        Intent intent = new Intent(AgendaActivity.this, PasscodeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Starts the open animation, then makes the layout visible. openSetting and openChangePin do
     * the same for their own layouts.
     */
    private void openMenu() {

        Animation anim = AnimationUtils.loadAnimation(this,R.anim.menu_open);
        menuLayout.startAnimation(anim);
        menuLayout.setVisibility(View.VISIBLE);
    }

    private void openSetting() {

        Animation anim = AnimationUtils.loadAnimation(this,R.anim.menu_open);
        settingLayout.startAnimation(anim);
        settingLayout.setVisibility(View.VISIBLE);
    }

    private void openChangePin() {

        Animation anim = AnimationUtils.loadAnimation(this,R.anim.menu_open);
        changePinLayout.startAnimation(anim);
        changePinLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the layout left by its own width over 200 ms at constant speed, then marks it
     * INVISIBLE so it stops taking touches. The width is read at call time. hiddenSetting and
     * hiddenChangePin do the same for their layouts.
     */
    private void hiddenMenu() {
        TranslateAnimation slide = new TranslateAnimation(0,-menuLayout.getWidth(),0,0);
        slide.setDuration(200);
        slide.setInterpolator(new LinearInterpolator());
        menuLayout.startAnimation(slide);
        menuLayout.setVisibility(View.INVISIBLE);
    }

    private void hiddenSetting() {

        TranslateAnimation slide = new TranslateAnimation(0,-settingLayout.getWidth(),0,0);
        slide.setDuration(200);
        slide.setInterpolator(new LinearInterpolator());
        settingLayout.startAnimation(slide);
        settingLayout.setVisibility(View.INVISIBLE);
    }

    private void hiddenChangePin() {
        TranslateAnimation slide = new TranslateAnimation(0,-changePinLayout.getWidth(),0,0);
        slide.setDuration(200);
        slide.setInterpolator(new LinearInterpolator());
        changePinLayout.startAnimation(slide);
        changePinLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the first document of the topic in PDFViewerActivity. When that document's name is
     * empty, an alert is shown instead and no activity starts.
     */
    private void openPDF(Topic topic) {
        Intent intent = new Intent(this, PDFViewerActivity.class);
        intent.setAction(android.content.Intent.ACTION_VIEW);

        // The destination path is built before the name check, from the user and the first
        // document of the topic.
        String fileName = DocumentUtil.getDestinationFilePath(this,userInformation,topic.getVaraDocumentList().get(0));

        if(topic.getVaraDocumentList().get(0).getDocName().equals("")) {

            String message = getString(R.string.error_message_no_document_file);
            String buttonTitle =  getString(R.string.default_alert_default_positivebutton_title);
            WindowUtil.showAlertMessageBoxDefault(this, "", message, buttonTitle);

        } else {

            intent.setData(Uri.parse(fileName));
            intent.putExtra("userInformation", userInformation);
            intent.putExtra("selectedTopic", topic);
            // The title currently shown in the header is passed along with the user and the topic.
            intent.putExtra("selectedAgendaTitle", mainTitleTextView.getText().toString());

            startActivity(intent);
        }

    }

    /**
     * Returns true only when ActivityManager.getRunningTasks(1) reports this class as the top
     * activity of the most recent task. An empty task list gives false.
     */
    private boolean isApplicationComeFromBackground() {
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            String topActivityClassName = topActivity.getClassName();
            String currentClassName = getClass().getName();

            if(topActivityClassName.equals(currentClassName)){
                return true;
            }
        }
        return false;
    }

    /**
     * Fixes the requested orientation to the current one: portrait stays portrait and landscape
     * stays landscape. Any other configuration value, such as undefined, leaves the request
     * unchanged.
     */
    private void mLockScreenRotation() {

        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }

}
