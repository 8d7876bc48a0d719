package th.co.peltelor.m_varalite;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import th.co.peltelor.m_varalite.adapter.TopicListAdapter;
import th.co.peltelor.m_varalite.bean.Topic;
import th.co.peltelor.m_varalite.bean.VaraDocument;

/** Rules the agenda screen rests on, apart from a server. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void aTopicRowShowsTheShareOfItsDocumentsDownloaded() {
		Topic topic = new Topic("x|^2.1^|C1|^2.1^|T1|^2.1^|u|^2.1^|Approval|^2.1^|FIN|^2.1^|Finance|^2.1^|Budget",
				new String[] { "Approval" }, new String[] { "10-20-30" });
		VaraDocument downloaded = new VaraDocument("C1|^3.1^|T1|^3.1^|u|^3.1^|D1|^3.1^|a.pdf");
		downloaded.setIsDownloaded(true);
		VaraDocument waiting = new VaraDocument("C1|^3.1^|T1|^3.1^|u|^3.1^|D2|^3.1^|b.pdf");
		topic.setVaraDocumentList(new ArrayList<VaraDocument>(asList(downloaded, waiting, waiting)));

		TopicListAdapter adapter = new TopicListAdapter(RuntimeEnvironment.getApplication(), asList(topic),
				new String[] { "Approval" });
		TextView percent = (TextView) adapter.getView(1, null, null).findViewById(R.id.percentTextView);
		assertEquals("Loading 33%", percent.getText().toString());
	}
}
