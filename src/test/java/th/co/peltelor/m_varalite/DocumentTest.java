package th.co.peltelor.m_varalite;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.co.peltelor.m_varalite.AgendaTest.chooseAgenda;
import static th.co.peltelor.m_varalite.AgendaTest.rowText;
import static th.co.peltelor.m_varalite.AgendaTest.topicRow;
import static th.co.peltelor.m_varalite.Phone.dialogMessage;
import static th.co.peltelor.m_varalite.Phone.next;
import static th.co.peltelor.m_varalite.Phone.tap;
import static th.co.peltelor.m_varalite.Phone.text;
import static th.co.peltelor.m_varalite.Phone.waitUntil;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import th.co.peltelor.m_varalite.activity.AgendaActivity;
import th.co.peltelor.m_varalite.activity.PDFViewerActivity;
import th.co.peltelor.m_varalite.bean.Agenda;
import th.co.peltelor.m_varalite.bean.Topic;
import th.co.peltelor.m_varalite.service.PreferenceService;

/** Jobs 8 and 10: refresh and download the documents, read a document. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

	/** Every document of the server replacement that has a file, under its topic's folder. */
	private static final List<String> DOCUMENTS = asList("T1201/budget-plan.pdf", "T1201/budget-annex.pdf",
			"T1202/network-report.pdf", "T1203/training-plan.pdf", "T1101/november-minutes.pdf",
			"TA101/audit-review.pdf");

	private AgendaActivity agenda;

	@Rule
	public final Phone.Server server = new Phone.Server();

	@Before
	public void login() {
		agenda = Phone.loginAsSomchai();
	}

	private Button refreshButton() {
		return (Button) agenda.findViewById(R.id.menuRefreshAndDownloadButotn);
	}

	/** Opens the menu, taps refresh and waits until every document is down. */
	private void refreshAndDownload() {
		tap(agenda, R.id.mainMenuButton);
		// Refresh is enabled only while there is something to download.
		assertTrue(refreshButton().isEnabled());
		tap(agenda, R.id.menuRefreshAndDownloadButotn);
		// While the download runs, the button is disabled and shows the status background.
		assertFalse(refreshButton().isEnabled());
		assertEquals(R.drawable.refresh_status_button, shadowOf(refreshButton().getBackground()).getCreatedFromResId());
		// The download counts as finished only when the label is empty and the background is the
		// disabled one.
		waitUntil(() -> "".equals(refreshButton().getText().toString())
				&& shadowOf(refreshButton().getBackground()).getCreatedFromResId() == R.drawable.refresh_disable_button);
	}

	private File document(String topicNum, String docName) {
		// Builds paths the same way DocumentUtil does: the user's English name, then the topic
		// number, then the file name.
		return new File(agenda.getFilesDir(), "Somchai Jaidee/" + topicNum + "/" + docName);
	}

	private void tapTopic(int position) {
		ListView topics = (ListView) agenda.findViewById(R.id.mainTopicListView);
		waitUntil(() -> topics.getChildCount() > position);
		// Clicks the row through the list, so the app's item click handler runs as it would for a
		// finger tap.
		topics.performItemClick(topics.getChildAt(position), position, position);
	}

	@Test
	public void refreshDownloadsEveryDocumentIntoTheTopicFoldersAndUpdateKeepsThem() {
		refreshAndDownload();

		for (String path : DOCUMENTS) {
			File file = new File(agenda.getFilesDir(), "Somchai Jaidee/" + path);
			assertTrue(path, file.isFile());
			// Each file must exist and begin with the PDF header %PDF, which shows that real
			// content was saved.
			assertTrue(new String(readAll(file)).startsWith("%PDF"));
		}
		// TA102 has no file to download, yet its topic folder exists.
		assertTrue(document("TA102", "").isDirectory());
		// A topic's percentage text is cleared once its documents are down.
		assertEquals("", rowText(topicRow(agenda, 1), R.id.percentTextView));
		View november = ((ExpandableListView) agenda.findViewById(R.id.menuAllAgendaListView))
				.getExpandableListAdapter().getChildView(0, 1, false, null, null);
		// Once its documents are downloaded, the November agenda's count turns black instead of
		// red.
		assertEquals(0xFF000000, ((TextView) november.findViewById(R.id.txv_accountName)).getCurrentTextColor());
		for (Agenda stored : PreferenceService.getAgendaList(agenda, "Somchai Jaidee")) {
			for (Topic topic : stored.getTopicList()) {
				// The first document of every stored topic is flagged as downloaded.
				assertTrue(topic.getTopicNum(), topic.getVaraDocumentList().get(0).getIsDownloaded());
			}
		}

		// Update after a full download keeps refresh disabled, because nothing is left to fetch.
		tap(agenda, R.id.menuUpdateButton);
		waitUntil(() -> agenda.findViewById(R.id.menuLoadingView).getVisibility() == View.GONE);
		assertFalse(refreshButton().isEnabled());
		assertEquals(R.drawable.refresh_disable_button, shadowOf(refreshButton().getBackground()).getCreatedFromResId());
	}

	@Test
	public void refreshCanBeRetriedAfterAFailureAndRefetchesWhatBrokeOff() throws Exception {
		// With no server, the refresh fails, enables the button again and leaves the label empty.
		Phone.stopServer();
		tap(agenda, R.id.mainMenuButton);
		tap(agenda, R.id.menuRefreshAndDownloadButotn);
		waitUntil(() -> refreshButton().isEnabled());
		assertEquals("", refreshButton().getText().toString());

		// The server is restarted so that it breaks off some transfers, which means the retry has
		// to fetch partly written files again.
		Phone.startServerBreakingOff(2, "agendadoc_v3", "loadfile_v3");
		refreshAndDownload();
		for (String path : DOCUMENTS) {
			// Dropping the six-character topic prefix turns T1201/budget-plan.pdf into
			// budget-plan.pdf, and each file is then compared with the server's copy.
			String name = path.substring(6);
			assertEquals(path, new String(readAll(new File("stubs/host/server/files/" + name))),
					new String(readAll(new File(agenda.getFilesDir(), "Somchai Jaidee/" + path))));
		}
	}

	@Test
	public void updateAfterATopicChangedDropsItsDocumentsAndKeepsTheOthers() throws Exception {
		refreshAndDownload();
		File changed = new File("target/changed");
		changed.mkdirs();
		String data = new String(readAll(new File("stubs/host/server/data.tsv")), "UTF-8");
		// Writes changed data in which only the budget topic's update id changes, from u1 to u2.
		java.nio.file.Files.write(new File(changed, "data.tsv").toPath(),
				data.replace("Budget plan 2027\tHR\t1\tu1", "Budget plan 2027\tHR\t1\tu2").getBytes("UTF-8"));
		File files = new File(changed, "files");
		if (!files.exists()) {
			// Links the files folder, so the restarted server serves the same documents as before.
			java.nio.file.Files.createSymbolicLink(files.toPath(), new File("stubs/host/server/files").getAbsoluteFile().toPath());
		}
		Phone.stopServer();
		Phone.startServer(new File(changed, "data.tsv"));

		tap(agenda, R.id.menuUpdateButton);
		waitUntil(() -> agenda.findViewById(R.id.menuLoadingView).getVisibility() == View.GONE);
		// Update deletes the changed topic's files but keeps other topics' files, and enables
		// refresh again because a file is now missing.
		assertFalse(document("T1201", "budget-plan.pdf").exists());
		assertTrue(document("T1202", "network-report.pdf").exists());
		assertTrue(refreshButton().isEnabled());
		Topic budget = PreferenceService.getAgendaList(agenda, "Somchai Jaidee").get(0).getTopicList().get(0);
		assertEquals("u2", budget.getUpdateID());
		// The stored topic takes the new update id and has no document list until it is fetched
		// again.
		assertNull(budget.getVaraDocumentList());
	}

	private static byte[] readAll(File file) {
		try {
			return java.nio.file.Files.readAllBytes(file.toPath());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void tappingADownloadedTopicMarksItReadAndOpensTheViewer() {
		tapTopic(1);
		// Before any download, tapping a topic starts nothing.
		assertNull(Phone.peekStarted());

		refreshAndDownload();
		tapTopic(1);
		// Opening a topic marks it read, both by the row's check mark and in the stored agenda.
		assertEquals(View.VISIBLE, topicRow(agenda, 1).findViewById(R.id.checkImageView).getVisibility());
		assertTrue(PreferenceService.getAgendaList(agenda, "Somchai Jaidee").get(0).getTopicList().get(0)
				.getIsReadedTopic());

		PDFViewerActivity viewer = next(PDFViewerActivity.class);
		// The viewer gets the first document's file path as its intent data.
		assertEquals(document("T1201", "budget-plan.pdf").getAbsolutePath(), viewer.getIntent().getData().getPath());
		assertEquals("ครั้งที่ 12/2569", text(viewer, R.id.agendaTitleTextView));
		assertEquals("Budget plan 2027", text(viewer, R.id.topicNameTextView));
		LinearLayout pages = (LinearLayout) viewer.findViewById(R.id.pageContainer);
		// The budget plan has two pages, and each is rendered at its page size in points, 595 by
		// 842.
		assertEquals(2, pages.getChildCount());
		BitmapDrawable page = (BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable();
		assertEquals(595, page.getBitmap().getWidth());
		assertEquals(842, page.getBitmap().getHeight());

		ListView documents = (ListView) viewer.findViewById(R.id.documentListView);
		assertEquals(2, documents.getAdapter().getCount());
		waitUntil(() -> documents.getChildCount() == 2);
		assertEquals("budget-annex.pdf", ((TextView) documents.getChildAt(1)).getText().toString());
		// Tapping the second document replaces the pages with its single page, which is 842 wide.
		documents.performItemClick(documents.getChildAt(1), 1, 1);
		assertEquals(1, pages.getChildCount());
		assertEquals(842, ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aTopicWhoseFirstDocumentHasNoFileShowsTheAlert() {
		refreshAndDownload();
		chooseAgenda(agenda, 1, 0);
		// Row 3 of board 1's first agenda is 1) Other matters, whose first document has no file.
		// The tap shows the no-file alert and starts no viewer.
		tapTopic(3);
		assertEquals(agenda.getString(R.string.error_message_no_document_file), dialogMessage());
		assertNull(Phone.peekStarted());
	}
}
