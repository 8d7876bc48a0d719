/*
 * Splits one board record on Constant.Spliter2_1String and keeps its first two fields, ignoring
 * any extra fields. A record with no separator fills only the id, and the number stays "".
 */
package th.co.peltelor.m_varalite.bean.passcode;

import java.io.Serializable;

import th.co.peltelor.m_varalite.share.Constant;

/**
 * One board of a login response, "boardId|^2.1^|boardNo". A missing field keeps "".
 */
public class BoardInformation implements Serializable {

	private String boardId = "";
	private String boardNo = "";

	public BoardInformation(String boardRawData) {
		String[] boardDataList = boardRawData.split(Constant.Spliter2_1String);

		if (boardDataList.length > 0) {
			this.boardId = boardDataList[0];
		}

		if (boardDataList.length > 1) {
			this.boardNo = boardDataList[1];
		}
	}

	public String getBoardId() {
		return boardId;
	}

	public String getBoardNo() {
		return boardNo;
	}
}
