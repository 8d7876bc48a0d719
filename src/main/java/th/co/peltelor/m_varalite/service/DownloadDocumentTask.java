/*
 * Works in the background through the topic list passed as params[0], in passes of at most five
 * topics. For each topic it fetches the document list, downloads documents not yet on storage and
 * removes the topic from the list once all its documents are present. Passes repeat until the list
 * is empty, which calls finishDownloadedDocument on the context, or until the task is cancelled,
 * which skips that call. The context must be an AgendaActivity for the casts to succeed.
 */
package th.co.peltelor.m_varalite.service;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import th.co.peltelor.m_varalite.activity.AgendaActivity;
import th.co.peltelor.m_varalite.bean.Topic;
import th.co.peltelor.m_varalite.bean.UserInformation;
import th.co.peltelor.m_varalite.bean.VaraDocument;
import th.co.peltelor.m_varalite.bean.passcode.OrganizationInformation;
import th.co.peltelor.m_varalite.utilities.DocumentUtil;

public class DownloadDocumentTask extends AsyncTask {

	/**
	 * Caps how many topics one pass handles; with 12 topics the first pass takes the first 5 in
	 * list order, and each later pass starts again from the front of what is left.
	 */
	private static int TOTAL_DOWNLOAD_TOPIC_COUNT = 5;
	
	/**
	 * Compares docOrder as strings, so "10" sorts before "2".
	 */
	private Comparator<VaraDocument> comparatorSortByDocumentOrder = new Comparator<VaraDocument>() {
		public int compare(VaraDocument item1, VaraDocument item2) {
			String documentOrder1 = item1.getDocOrder();
			String documentOrder2 = item2.getDocOrder();
			return documentOrder1.compareTo(documentOrder2);
		}
	};
	
	private Context context;
	private OrganizationInformation organizationInformation;
	private UserInformation userInformation;
	
	public DownloadDocumentTask(Context context, OrganizationInformation organizationInformation,
			UserInformation userInformation) {
		
		this.context = context;
		this.organizationInformation = organizationInformation;
		this.userInformation = userInformation;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		
		ArrayList<Topic> allTopicList = (ArrayList<Topic>) params[0];
		
		// A topic that fails stays in the list and is tried again on the next pass.
		while (allTopicList != null && allTopicList.size() > 0) {
			this.downloadDocument(allTopicList);
			if (isCancelled()) {
				return null;
			}
		}
		
		((AgendaActivity) context).finishDownloadedDocument();
		
		return null;
	}

	protected void onPostExecute(Object params) {
		super.onPostExecute(params);
	}

	protected void onProgressUpdate(Object[] values) {
		super.onProgressUpdate(values);
		
	}

	/* ============================================================ *
	 * Custom method zone
	 * ============================================================ */
	private void downloadDocument(ArrayList<Topic> topicList) {
		
    	// Call service
		MVaraService mVaraService = new MVaraService(context);
		
		ArrayList<Topic> removeList = new ArrayList<Topic>();
		int count = 0;
		for  (Topic topic : topicList ) {
			System.out.println("---> "+topic.getTopicName() + " ===== " +topic.getTotalDownloaded());
			
			if (count >= TOTAL_DOWNLOAD_TOPIC_COUNT) { break; }
			count++;
			
			// A topic already flagged complete is dropped without a server call; setting
			// lastUpdateID to updateID records which version its documents belong to, the value
			// syncTopicWithNewTopic later compares.
			if (AgendaService.downloadAllDocumentInTopic(userInformation, topic)) {
				topic.setLastUpdateID(topic.getUpdateID());
				removeList.add(topic);
				continue;
			}
			
			// Get document list in topic 
			String docResp = mVaraService.documentList(organizationInformation, 
					userInformation, topic.getConfNum(), topic.getTopicNum());
			ArrayList<VaraDocument> varaDocumentList = ResponseParser.parseDocumentList(docResp);
			// No answer, or one that can't be parsed: the topic stays in the list for the next pass.
			if (varaDocumentList == null) { continue; }
			Collections.sort(varaDocumentList, comparatorSortByDocumentOrder);
			topic.setVaraDocumentList(varaDocumentList);
			
			int countSuccessDoc = 0;
			for (VaraDocument varaDocument : varaDocumentList) {
				// On cancellation the method returns before removeAll, so topics finished earlier
				// in this pass stay in the list.
				if (!isCancelled()) { // stop when the task is cancelled
					
					if (DocumentUtil.isExistDocument(context, userInformation, varaDocument)) {
						countSuccessDoc++;
						varaDocument.setIsDownloaded(true);
						
					} else { 
						Boolean status = mVaraService.downloadDocument(
							organizationInformation, userInformation, varaDocument, topic.getConfNum());
						if (status) { 
							countSuccessDoc++;
							varaDocument.setIsDownloaded(true);
							
							((AgendaActivity) context).updateDocumentDownloadedInTopic();
						}
						else { System.out.println("----> Download Fail --- "+topic.getTopicNum() + " ++ "+varaDocument.getDocName()); }
					}
				} else { return; }
			}
			
			// A topic is dropped only when every document either already existed or was downloaded
			// in this pass.
			if (countSuccessDoc == topic.getVaraDocumentList().size()) {
				topic.setLastUpdateID(topic.getUpdateID());
				removeList.add(topic);
			}
			
			((AgendaActivity) context).updateTotalTopicDownloaded();
			publishProgress(1);
		}
		
		// Removal waits until after the loop because removing from topicList inside its for-each
		// would break the iteration.
		topicList.removeAll(removeList);
	}
}
