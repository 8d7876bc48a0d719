/*
 * Renders each page of a PDF file into a bitmap and stacks the bitmaps in a vertical container,
 * with the selected topic's documents listed beside them. onCreate reads the user, the topic and
 * the agenda title from the launching intent, then shows the file whose path is the intent's data.
 * A tap on the list resolves the tapped document's path through DocumentUtil for the same user and
 * calls the same showDocument, so the new document replaces the old one in place. A file that
 * can't be opened or rendered brings up the no-document alert.
 */
package th.co.peltelor.m_varalite.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import th.co.peltelor.m_varalite.R;
import th.co.peltelor.m_varalite.adapter.DocumentListAdapter;
import th.co.peltelor.m_varalite.bean.Topic;
import th.co.peltelor.m_varalite.bean.UserInformation;
import th.co.peltelor.m_varalite.utilities.DocumentUtil;
import th.co.peltelor.m_varalite.utilities.WindowUtil;

/**
 * Shows the pages of a downloaded document, and the topic's documents to switch to another one.
 */
public class PDFViewerActivity extends Activity {

	/**
	 * Kept from the intent because a tapped document's path is built under this user's folder.
	 */
	private UserInformation userInformation;
	private LinearLayout pageContainer;
	private DocumentListAdapter documentListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdfviewer);

		userInformation = (UserInformation) getIntent().getSerializableExtra("userInformation");
		Topic topic = (Topic) getIntent().getSerializableExtra("selectedTopic");

		((TextView) findViewById(R.id.agendaTitleTextView)).setText(getIntent().getStringExtra("selectedAgendaTitle"));
		((TextView) findViewById(R.id.topicNameTextView)).setText(topic.getTopicName());
		pageContainer = (LinearLayout) findViewById(R.id.pageContainer);

		ListView documentListView = (ListView) findViewById(R.id.documentListView);
		documentListAdapter = new DocumentListAdapter(this, topic.getVaraDocumentList());
		documentListView.setAdapter(documentListAdapter);
		documentListView.setOnItemClickListener(documentItemOnClick);

		// The launching intent carries the first file as its data URI, and only its path part is
		// used.
		showDocument(getIntent().getData().getPath());
	}

	/**
	 * Built as a field initializer, so it already exists when onCreate attaches it to the list.
	 */
	private AdapterView.OnItemClickListener documentItemOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showDocument(DocumentUtil.getDestinationFilePath(PDFViewerActivity.this, userInformation,
					documentListAdapter.getItem(position)));
		}
	};

	private void showDocument(String filePath) {
		// Clears the previous document's pages, so switching documents replaces them rather than
		// adding to them.
		pageContainer.removeAllViews();
		try {
			PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(filePath),
					ParcelFileDescriptor.MODE_READ_ONLY));
			for (int i = 0; i < renderer.getPageCount(); i++) {
				// PdfRenderer allows only one open page at a time, so each page is closed after
				// rendering and before the next one is opened.
				PdfRenderer.Page page = renderer.openPage(i);
				Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
				// A new ARGB bitmap starts out transparent, so filling it white first makes areas
				// the page leaves blank appear white.
				bitmap.eraseColor(Color.WHITE);
				// A null clip and a null transform map the whole page onto the whole bitmap at one
				// pixel per page point, so the A4 test page becomes 595 by 842.
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				page.close();

				ImageView pageImageView = new ImageView(this);
				// Makes the view keep the bitmap's aspect ratio when the container's width scales
				// it.
				pageImageView.setAdjustViewBounds(true);
				pageImageView.setPadding(0, 4, 0, 4);
				pageImageView.setImageBitmap(bitmap);
				pageContainer.addView(pageImageView);
			}
			renderer.close();
		} catch (Exception e) {
			e.printStackTrace();
			WindowUtil.showAlertMessageBoxDefault(this, "", getString(R.string.error_message_no_document_file),
					getString(R.string.default_alert_default_positivebutton_title));
		}
	}
}
