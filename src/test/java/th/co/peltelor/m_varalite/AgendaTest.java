/*
 * Logs in as the stub user before each test, then checks the agenda screen built from the server
 * data: topic rows grouped under type headers, the menu with user, expiry date and boards, the
 * information overlay, search filtering, and Update with the server up and then down. The static
 * row helpers build views straight from the adapters with getView, so they see every row whether
 * or not the list has laid it out. DocumentTest reuses these helpers.
 */
package th.co.peltelor.m_varalite;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.co.peltelor.m_varalite.Phone.launch;
import static th.co.peltelor.m_varalite.Phone.login;
import static th.co.peltelor.m_varalite.Phone.shown;
import static th.co.peltelor.m_varalite.Phone.tap;
import static th.co.peltelor.m_varalite.Phone.text;
import static th.co.peltelor.m_varalite.Phone.type;
import static th.co.peltelor.m_varalite.Phone.typePin;
import static th.co.peltelor.m_varalite.Phone.waitUntil;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import th.co.peltelor.m_varalite.activity.AgendaActivity;

/** Jobs 7 and 9: the agenda screen and the Update button. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

	private AgendaActivity agenda;

	@Rule
	public final Phone.Server server = new Phone.Server();

	@Before
	public void login() {
		agenda = Phone.loginAsSomchai();
	}

	/** The texts of the topic rows: a header's title or an item's first line. */
	static List<String> topicRows(AgendaActivity agenda) {
		ListView list = (ListView) agenda.findViewById(R.id.mainTopicListView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds each row through the adapter with a null convertView, so the result doesn't
			// depend on which rows the ListView has laid out or recycled.
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(R.id.titleTextView);
			// Header rows have titleTextView and item rows don't, so when it is missing the item's
			// txv_orgName line is read instead. The first agenda gives Approval, then 1) Budget
			// plan 2027.
			rows.add((title != null ? title : (TextView) row.findViewById(R.id.txv_orgName)).getText().toString());
		}
		return rows;
	}

	static View topicRow(AgendaActivity agenda, int position) {
		ListView list = (ListView) agenda.findViewById(R.id.mainTopicListView);
		// Returns a fresh view on each call, so it reflects the adapter's current data rather than
		// a recycled child.
		return list.getAdapter().getView(position, null, list);
	}

	static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens the menu and taps the agenda at the child position of the board's group. */
	static void chooseAgenda(AgendaActivity agenda, int board, int child) {
		// The menu button opens the panel that holds the board list.
		tap(agenda, R.id.mainMenuButton);
		ExpandableListView boards = (ExpandableListView) agenda.findViewById(R.id.menuAllAgendaListView);
		// The group must be expanded first, or its children have no flat position in the list.
		boards.expandGroup(board);
		// Flat positions count group rows plus the children of expanded groups. With group 0
		// collapsed, board 1's child 0 is at flat position 2: group 0, group 1, then that child.
		int flat = boards.getFlatListPosition(ExpandableListView.getPackedPositionForChild(board, child));
		// Waits for layout to create the child view at that flat index.
		waitUntil(() -> boards.getChildCount() > flat);
		// performItemClick goes through the list's own click handling, which calls the child click
		// listener for a child row.
		boards.performItemClick(boards.getChildAt(flat), flat, boards.getItemIdAtPosition(flat));
	}

	private List<String> informationRows() {
		ViewGroup container = (ViewGroup) agenda.findViewById(R.id.informationRowContainer);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < container.getChildCount(); i++) {
			View row = container.getChildAt(i);
			// Each information row joins its title and its count with a space.
			rows.add(rowText(row, R.id.titleTextView) + " " + rowText(row, R.id.totalTextView));
		}
		return rows;
	}

	@Test
	public void agendaScreenShowsTheFirstAgendaTopicsByTypeAndTheMenu() {
		// The agenda shown right after login.
		assertEquals("ครั้งที่ 12/2569", text(agenda, R.id.mainTitleTextView));
		assertEquals(asList("Approval", "1) Budget plan 2027", "2) Staff training plan", "Information",
				"1) Network upgrade report"), topicRows(agenda));
		// A header row takes the colour of its topic type.
		assertEquals(Color.rgb(200, 60, 60),
				((ColorDrawable) topicRow(agenda, 0).findViewById(R.id.mainContainer).getBackground()).getColor());
		View budget = topicRow(agenda, 1);
		assertEquals("เจ้าของเรื่อง FIN", rowText(budget, R.id.txv_accountName));
		assertEquals("หน่วยงานที่เกี่ยวข้อง HR", rowText(budget, R.id.text3TextView));
		assertEquals("0%", rowText(budget, R.id.percentTextView));
		// An unread topic hides its check mark.
		assertEquals(View.INVISIBLE, budget.findViewById(R.id.checkImageView).getVisibility());

		// The menu starts hidden, and the menu button reveals it.
		assertFalse(shown(agenda, R.id.menuLayout));
		tap(agenda, R.id.mainMenuButton);
		assertTrue(shown(agenda, R.id.menuLayout));
		assertEquals("สมชาย ใจดี", text(agenda, R.id.userNameTextView));
		assertEquals("PIN Code Expired Date : 31/12/2099", text(agenda, R.id.menuExpireDateTextView));
		// Disk space depends on the host, so only the format is checked: a number with two
		// decimals followed by GB.
		assertTrue(text(agenda, R.id.menuDiskSpaceTextView).matches("Disk Space \\d+\\.\\d\\d GB"));
		ExpandableListAdapter boards = ((ExpandableListView) agenda.findViewById(R.id.menuAllAgendaListView))
				.getExpandableListAdapter();
		assertEquals(2, boards.getGroupCount());
		ViewGroup parent = (ViewGroup) agenda.findViewById(R.id.menuAllAgendaListView);
		// Board titles are indented with five leading spaces.
		assertEquals("     Executive Board", rowText(boards.getGroupView(0, false, null, parent), R.id.titleTextView));
		assertEquals("     Audit Committee", rowText(boards.getGroupView(1, false, null, parent), R.id.titleTextView));
		assertEquals(2, boards.getChildrenCount(0));
		View november = boards.getChildView(0, 1, false, null, parent);
		assertEquals("ครั้งที่ 11/2569", rowText(november, R.id.txv_orgName));
		assertEquals("จำนวน 1 เรื่อง", rowText(november, R.id.txv_accountName));
		// Before any download, this agenda's topic count is shown in red. DocumentTest checks that
		// it turns black once the documents are down.
		assertEquals(Color.RED, ((TextView) november.findViewById(R.id.txv_accountName)).getCurrentTextColor());

		// RoboMenu stands in for the system menu, so the options menu can be created and its
		// settings item selected directly.
		RoboMenu menu = new RoboMenu(agenda);
		agenda.onCreateOptionsMenu(menu);
		assertTrue(agenda.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
		// Back doesn't return to the login screens. It starts the home screen, which is seen here
		// as an intent with action MAIN and category HOME.
		agenda.onBackPressed();
		Intent home = Phone.peekStarted();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void infoShowsTheAgendaOnScreenAndTheMenuOpensAgain() {
		// Info opens an overlay that sums up the current agenda, and a tap on the overlay closes
		// it.
		tap(agenda, R.id.mainInfoButton);
		assertTrue(shown(agenda, R.id.mainInformationLayout));
		assertEquals("ครั้งที่ 12/2569", text(agenda, R.id.infoTextView1));
		// Gives the count for each topic type, then a total row: two approval topics plus one
		// information topic make 3.
		assertEquals(asList("Approval 2 เรื่อง", "Information 1 เรื่อง", "รวม 3 เรื่อง"), informationRows());
		tap(agenda, R.id.mainInformationLayout);
		assertFalse(shown(agenda, R.id.mainInformationLayout));

		// Choosing board 1's first agenda closes the menu and reloads the topics, which now
		// include the Other type.
		chooseAgenda(agenda, 1, 0);
		assertFalse(shown(agenda, R.id.menuLayout));
		assertEquals("ครั้งที่ 1/2569", text(agenda, R.id.mainTitleTextView));
		assertEquals(asList("Approval", "1) Audit review 2026", "Other", "1) Other matters"), topicRows(agenda));

		tap(agenda, R.id.mainInfoButton);
		assertEquals("ครั้งที่ 1/2569", text(agenda, R.id.infoTextView1));
		assertEquals("Annual audit review", text(agenda, R.id.infoTextView2));
		assertEquals("Meeting room 2", text(agenda, R.id.infoTextView3));
		// Information is listed with 0 even though this agenda has no such topic, and Other is
		// added for this agenda's own topic.
		assertEquals(asList("Approval 1 เรื่อง", "Information 0 เรื่อง", "Other 1 เรื่อง", "รวม 2 เรื่อง"),
				informationRows());

		tap(agenda, R.id.mainMenuButton);
		assertTrue(shown(agenda, R.id.menuLayout));
	}

	@Test
	public void searchFiltersTopicsIgnoringCase() {
		// The search matches more than the topic name, since HR finds both approval topics. A type
		// header is kept only when a topic under it matches.
		type(agenda, R.id.mainSearchEditText, "HR");
		assertEquals(asList("Approval", "1) Budget plan 2027", "2) Staff training plan"), topicRows(agenda));
		// Lowercase network still finds Network upgrade report.
		type(agenda, R.id.mainSearchEditText, "network");
		assertEquals(asList("Information", "1) Network upgrade report"), topicRows(agenda));
		type(agenda, R.id.mainSearchEditText, "");
		// Clearing the search brings back all five rows, headers included.
		assertEquals(5, topicRows(agenda).size());
	}

	@Test
	public void updateRefreshesOnlineAndTurnsRedWhenTheServerIsGone() {
		Phone.stopServer();
		// Login with the server down still reaches the agenda, with the header in the offline
		// colour.
		agenda = Phone.login(launch(), 0, "1234");
		assertEquals(agenda.getResources().getColor(R.color.offline_red), LoginTest.headerColor(agenda));

		// startServer throws a checked exception, which is wrapped so this test needs no throws
		// clause.
		try {
			Phone.startServer();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		tap(agenda, R.id.mainMenuButton);
		tap(agenda, R.id.menuUpdateButton);
		// The loading view shows while Update runs and is hidden again when it ends.
		assertTrue(shown(agenda, R.id.menuLoadingView));
		waitUntil(() -> !shown(agenda, R.id.menuLoadingView));
		assertEquals(agenda.getResources().getColor(R.color.online_green), LoginTest.headerColor(agenda));
		assertEquals(2, ((ExpandableListView) agenda.findViewById(R.id.menuAllAgendaListView))
				.getExpandableListAdapter().getGroupCount());
		// A successful Update leaves the user information in place.
		assertNotNull(agenda.getUserInformation());

		// A failed Update turns both the header and the background of the menu's user name offline
		// red again.
		Phone.stopServer();
		tap(agenda, R.id.menuUpdateButton);
		waitUntil(() -> !shown(agenda, R.id.menuLoadingView));
		assertEquals(agenda.getResources().getColor(R.color.offline_red), LoginTest.headerColor(agenda));
		assertEquals(agenda.getResources().getColor(R.color.offline_red),
				((ColorDrawable) agenda.findViewById(R.id.userNameTextView).getBackground()).getColor());
	}
}
