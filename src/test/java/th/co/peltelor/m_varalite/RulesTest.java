package th.co.peltelor.m_varalite;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.util.Base64;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import th.co.peltelor.m_varalite.adapter.TopicListAdapter;
import th.co.peltelor.m_varalite.bean.Topic;
import th.co.peltelor.m_varalite.bean.VaraDocument;
import th.co.peltelor.m_varalite.bean.passcode.OrganizationInformation;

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

	private static Topic topic(String name, String order) {
		return new Topic("x|^2.1^|C1|^2.1^|T" + order + "|^2.1^|u|^2.1^|Approval|^2.1^|FIN|^2.1^|Finance|^2.1^|" + name
				+ "|^2.1^|HR|^2.1^|" + order, new String[] { "Approval" }, new String[] { "10-20-30" });
	}

	@Test
	public void topicsAreNumberedInTheOrderOfTheirOrderNumbers() {
		TopicListAdapter adapter = new TopicListAdapter(RuntimeEnvironment.getApplication(),
				asList(topic("Tenth", "10"), topic("Second", "2")), new String[] { "Approval" });
		TextView first = (TextView) adapter.getView(1, null, null).findViewById(R.id.txv_orgName);
		assertEquals("1) Second", first.getText().toString());
	}

	@Test
	public void aTopicWithAnEmptyFileSizeStillReadsTheFieldsAfterIt() {
		Topic topic = new Topic("x|^2.1^|C1|^2.1^|T1|^2.1^|u|^2.1^|Approval|^2.1^|FIN|^2.1^|Finance|^2.1^|Budget"
				+ "|^2.1^|HR|^2.1^|1|^2.1^||^2.1^||^2.1^|u1|^2.1^||^2.1^|G1", new String[] { "Approval" },
				new String[] { "10-20-30" });
		assertEquals("G1", topic.getDocGroups());
		assertEquals(Long.valueOf(0), topic.getFileSize());
	}

	@Test
	public void theOrganisationServerKeepsAPortThatTheRegistrationGives() throws Exception {
		String answer = "1|^1^|Office|^1^|http://mvara-org.example:8080/mvara|^1^|MOF|^1^|logo/MOF";
		OrganizationInformation organization = new OrganizationInformation(
				Base64.encodeToString(answer.getBytes("UTF-8"), Base64.NO_WRAP));
		assertEquals("http://mvara-org.example:8080", organization.getServerUrl());
	}
}
