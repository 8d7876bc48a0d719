/*
 * Holds one document's metadata, filled by the constructor from one delimited record and
 * afterwards changed only through plain accessors. Record fields are taken by position, and each
 * missing field leaves the initial value; isDownloaded and docPageCount are never read from the
 * record and start as false and 0.
 */
package th.co.peltelor.m_varalite.bean;

import java.io.Serializable;

import th.co.peltelor.m_varalite.share.Constant;

public class VaraDocument implements Serializable {
	
	/**
	 * Every field starts as an empty string, zero or false, so a short record leaves no String
	 * field null.
	 */
	private String confNum = "";
	private String topicNum = "";
	private String user = "";
	private String docID = "";
	private String docName = "";
	private int docNum = 0;
	private String docOrder = "";
	private String docTypeCode = "";
	private String docTypeCodeName = "";
	private int docPageCount = 0;
	private String lastUpdate = "";
	private Long fileSize = 0L;
	private String groupName = "";
	private Boolean isDownloaded = false;
	
	public VaraDocument(String rawData) {
		// String.split drops trailing empty fields, so a record ending in empty values gives a
		// shorter array and those fields keep their initial values.
		String[] detailList = rawData.split(Constant.Spliter3_1String);
		if(detailList.length > 0) { confNum = detailList[0]; }
		if(detailList.length > 1) { topicNum = detailList[1]; }
		if(detailList.length > 2) { user = detailList[2]; }
		if(detailList.length > 3) { docID = detailList[3]; }
		if(detailList.length > 4) { docName = detailList[4]; }
		// Integer.parseInt throws NumberFormatException when field 5 is empty or not a whole
		// number, so this field must be numeric whenever it is present.
		if(detailList.length > 5) { docNum = Integer.parseInt(detailList[5]); }
		if(detailList.length > 6) { docOrder = detailList[6]; }
		if(detailList.length > 7) { docTypeCode = detailList[7]; }
		if(detailList.length > 8) { docTypeCodeName = detailList[8]; }
		// Fields 9 and 10 are skipped; field 11 fills lastUpdate.
		if(detailList.length > 11) { lastUpdate = detailList[11]; }
		if(detailList.length > 12) 
		{ 
			// An empty field 12 keeps fileSize at 0; otherwise Long.valueOf parses it, e.g.
			// "204800" gives 204800.
			if(!"".equals(detailList[12])) {
				fileSize = Long.valueOf(detailList[12]); 
			}
		}
		if(detailList.length > 13) { groupName = detailList[13]; }
	}
	
	public String getConfNum() {
		return confNum;
	}
	public void setConfNum(String confNum) {
		this.confNum = confNum;
	}
	public String getTopicNum() {
		return topicNum;
	}
	public void setTopicNum(String topicNum) {
		this.topicNum = topicNum;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getDocID() {
		return docID;
	}
	public void setDocID(String docID) {
		this.docID = docID;
	}
	public String getDocName() {
		return docName;
	}
	public void setDocName(String docName) {
		this.docName = docName;
	}
	public int getDocNum() {
		return docNum;
	}
	public void setDocNum(int docNum) {
		this.docNum = docNum;
	}
	public String getDocOrder() {
		return docOrder;
	}
	public void setDocOrder(String docOrder) {
		this.docOrder = docOrder;
	}
	public String getDocTypeCode() {
		return docTypeCode;
	}
	public void setDocTypeCode(String docTypeCode) {
		this.docTypeCode = docTypeCode;
	}
	public String getDocTypeCodeName() {
		return docTypeCodeName;
	}
	public void setDocTypeCodeName(String docTypeCodeName) {
		this.docTypeCodeName = docTypeCodeName;
	}
	public int getDocPageCount() {
		return docPageCount;
	}
	public void setDocPageCount(int docPageCount) {
		this.docPageCount = docPageCount;
	}
	public String getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public Long getFileSize() {
		return fileSize;
	}
	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public Boolean getIsDownloaded() {
		return isDownloaded;
	}
	public void setIsDownloaded(Boolean isDownloaded) {
		this.isDownloaded = isDownloaded;
	}
}
