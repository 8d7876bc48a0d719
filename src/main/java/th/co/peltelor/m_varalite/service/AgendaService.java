/*
 * Static helpers that merge newer agenda, board and topic lists with earlier ones, check and
 * measure download completion, and find a board by ID. Each merge walks the new items and removes
 * the first old item with the same key from the caller's old list. Topics also need an unchanged
 * update ID, and leftover old topics have their folders deleted.
 */
package th.co.peltelor.m_varalite.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import th.co.peltelor.m_varalite.bean.Agenda;
import th.co.peltelor.m_varalite.bean.Topic;
import th.co.peltelor.m_varalite.bean.UserInformation;
import th.co.peltelor.m_varalite.bean.VaraDocument;
import th.co.peltelor.m_varalite.bean.passcode.BoardInformation;
import th.co.peltelor.m_varalite.utilities.DocumentUtil;

public class AgendaService {
	
	/* =========================================================== *
	 * Comparator initialization 
	 * =========================================================== */
	private static Comparator<Agenda> comparatorSortAgendaList = new Comparator<Agenda>() {
		// Orders agendas by conference number string, descending, since the second is compared to
		// the first.
		public int compare(Agenda item1, Agenda item2) {
			String conferenceNo1 = item1.getConfNum();
			String conferenceNo2 = item2.getConfNum();
			return conferenceNo2.compareTo(conferenceNo1);
		}
	};
	
	private static Comparator<Agenda> comparatorSortAgendaList_borad = new Comparator<Agenda>() {
		// Orders agendas by board number string, ascending.
		public int compare(Agenda item1, Agenda item2) {
			String borad1 = item1.getBoardNo();
			String borad2 = item2.getBoardNo();
			return borad1.compareTo(borad2);
		}
	};
	
	/**
	 * Returns newAgendaList in its given order; oldAgendaList is changed in place, so afterwards
	 * it holds only old agendas with no matching conference number, whose topics are not touched
	 * here.
	 */
	public static ArrayList<Agenda> syncAgendaWithNewAgenda(Context context, UserInformation userInformation,
			ArrayList<Agenda> newAgendaList, ArrayList<Agenda> oldAgendaList) {
		for (Agenda newAgenda : newAgendaList) {
			String newConfNum = newAgenda.getConfNum();
			for (Agenda oldAgenda : oldAgendaList) {
				String oldConfNum = oldAgenda.getConfNum();
				if (newConfNum.equals(oldConfNum)) {
					syncTopicWithNewTopic(context, userInformation, newAgenda.getTopicList(), 
							oldAgenda.getTopicList());
					// The break right after remove ends the for-each before its iterator is used
					// again; continuing the loop after a removal could throw
					// ConcurrentModificationException.
					oldAgendaList.remove(oldAgenda);
					break;
				}
			}
		}
		
		return newAgendaList;
	}
	
	
	/**
	 * Returns newBoardList; the effect falls on oldBoardList, which loses, for each new board, the
	 * first old board with the same ID.
	 */
	public static ArrayList<BoardInformation> syncBoardWithNewBoard(
			ArrayList<BoardInformation> newBoardList, ArrayList<BoardInformation> oldBoardList) {
		
		for (BoardInformation newBoardObj : newBoardList) {
			String newBoardId = newBoardObj.getBoardId();
			for (BoardInformation oldBoardObj : oldBoardList) {
				String oldBoardId = oldBoardObj.getBoardId();
				if (newBoardId.equals(oldBoardId)) {
					oldBoardList.remove(oldBoardObj);
					break;
				}
			}
		}
		
		return newBoardList;
	}
	
	/**
	 * Keeps the downloaded documents of unchanged topics and deletes the folders
	 * of old topics that were not matched.
	 */
	private static void syncTopicWithNewTopic(Context context, UserInformation userInformation, 
			ArrayList<Topic> newTopicList, ArrayList<Topic> oldTopicList) {
		for (Topic newTopic : newTopicList) {
			String newTopicNum = newTopic.getTopicNum();
			for (Topic oldTopic : oldTopicList) {
				String oldTopicNum = oldTopic.getTopicNum();
				if (newTopicNum.equals(oldTopicNum)) {
					String lastUpdateID = oldTopic.getLastUpdateID();
					// Documents carry over only when the new update ID equals the old
					// lastUpdateID, ignoring case: old "A" with new "a" keeps them, while old "A"
					// with new "B" leaves the old topic in the list, so its folder is deleted
					// below.
					if (newTopic.getUpdateID().equalsIgnoreCase(lastUpdateID)) {
						newTopic.setVaraDocumentList(oldTopic.getVaraDocumentList());
						newTopic.setIsReadedTopic(oldTopic.getIsReadedTopic());
						oldTopicList.remove(oldTopic);
						break;
					}
				}
			}
		}
		
		if (oldTopicList != null && oldTopicList.size() > 0) {
			DocumentUtil.deleteFolderTopic(context, userInformation, oldTopicList);
		}
	}
	
	public static ArrayList<Topic> getTopicListInAgendaList(ArrayList<Agenda> agendaList) {
		ArrayList<Topic> allTopicList = new ArrayList<Topic>();
		for (Agenda agendaObj : agendaList) {
			for (Topic topicObj : agendaObj.getTopicList()) {
				allTopicList.add(topicObj);
			}
		}
		return allTopicList;
	}
	
	/**
	 * Sorts the given list in place by fileSize, smallest first, and returns the same list object.
	 */
	public static ArrayList<Topic> sortTopicListByFileSizeASC(ArrayList<Topic> topicList) {
		Collections.sort(topicList, new Comparator<Topic>() {
			public int compare(Topic item1, Topic item2) {
				Long filesize1 = item1.getFileSize();
				Long filesize2 = item2.getFileSize();
				return filesize1.compareTo(filesize2);
			}
		});
		return topicList;
	}
	
	/**
	 * Calculate percent topic downloaded (Downloaded all document in topic)
	 */
	public static double calculatePercentTopicDownloaded(Context context, 
			UserInformation userInformation, ArrayList<Agenda> agendaList) {
		double totalTopicDownloaded = 0;
		ArrayList<Topic> allTopicList = AgendaService.getTopicListInAgendaList(agendaList);
		for (Topic topicObj : allTopicList) {
			if (topicObj.getVaraDocumentList() != null)
			{
				boolean allExist = true;
				for (VaraDocument docObj : topicObj.getVaraDocumentList())
				{
					// One missing file makes the whole topic count as not downloaded; a topic with
					// an empty document list counts as downloaded, and one with a null list does
					// not.
					if (!DocumentUtil.isExistDocument(context, userInformation, docObj)) { allExist = false; break; }
				}
				if (allExist) { totalTopicDownloaded++; }
			}
		}
		// The size check returns 0.0 where dividing by zero topics would give NaN; otherwise, for
		// example, 3 complete out of 4 topics gives 75.0.
		if (allTopicList.size() > 0)
				return (totalTopicDownloaded / allTopicList.size()) * 100;
		else return 0.0;
	}
	
	/**
	 * Reads isDownloaded flags only and downloads nothing: true when every topic in every agenda
	 * is complete or the list is empty, skipping null topic lists; false for a null agenda list.
	 */
	public static Boolean downloadAllTopicInAgenda(UserInformation userInformation, ArrayList<Agenda> agendaList) {
		if (agendaList != null) {
			for (Agenda agenda : agendaList) {
				ArrayList<Topic> topicList = agenda.getTopicList(); 
				if (topicList != null) {
					for (Topic topic : topicList) {
						if (!AgendaService.downloadAllDocumentInTopic(userInformation, topic)) {
							return false;
						}
					}
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Like the check above, but for one agenda; a null topic list or any null document list gives
	 * false, while an empty topic list gives true.
	 */
	public static Boolean verifyDownloadedAllTopicInAgendaItem(Agenda agenda) {
		ArrayList<Topic> topicList = agenda.getTopicList(); 
		if (topicList != null) {
			for (Topic topic : topicList) {
				ArrayList<VaraDocument> documentList = topic.getVaraDocumentList();
				if (documentList != null) {
					for (VaraDocument varaDocumentObj : documentList) {
						if (!varaDocumentObj.getIsDownloaded()) {
							return false;
						}
					}
				}
				else return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Checks flags only: a null document list gives false, an empty list gives true, and otherwise
	 * the result is true only if no document has isDownloaded false.
	 */
	public static Boolean downloadAllDocumentInTopic(UserInformation userInformation, Topic topic) {
		if (topic.getVaraDocumentList() != null) {
			for (VaraDocument varaDocument : topic.getVaraDocumentList()) {  // check all documents are downloaded
				if (!varaDocument.getIsDownloaded()) {
					return false;
				}
			}
			return true;
		}
		else return false;
	}
	
	/**
	 * Returns the first board whose ID equals boardId, else null; an exception, such as one from a
	 * null list, is printed and also gives null.
	 */
	public static BoardInformation getBoard(ArrayList<BoardInformation> boardList, String boardId) {
		try {
			if (boardList.size()>0) {
				for (int i=0; i< boardList.size() ; i++) {
					BoardInformation boardInformation = boardList.get(i);
					if (boardInformation.getBoardId().equals(boardId)) {
						return boardInformation;
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
