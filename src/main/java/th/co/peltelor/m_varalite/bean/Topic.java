/*
 * Parses one topic record into its fields and the colour of its type. The constructor splits the
 * record on Constant.Spliter2_1String, fills fields 1 to 14 when present (field 0 is not read),
 * then finds the topic's type in the given type array and takes the matching colour entry, split
 * into parts on hyphens. Parsing does not set indexOrder, the read flag or the document list.
 * TopicListAdapter numbers topics with setIndexOrder and reads the documents and the read flag
 * when it draws a row.
 */
package th.co.peltelor.m_varalite.bean;

import java.io.Serializable;
import java.util.ArrayList;

import th.co.peltelor.m_varalite.share.Constant;

public class Topic implements Serializable {

    /**
     * Position of the topic inside its type group; starts at 1 and is overwritten when the adapter
     * builds its rows.
     */
    int indexOrder = 1;
    String confNum = "";
    String topicNum = "";
    String user = "";
    String topicType = "";
    String ownDeptCode = "";
    String ownDeptCodeFull = "";
    String topicName = "";
    String coDeptCode = "";
    /**
     * Kept as text; TopicListAdapter sorts on it by length first and then by characters.
     */
    String topicOrder = "";
    String publicGroup = "";
    String lastUpdate = "";
    /**
     * updateID and lastUpdateID both come from field 12 but are separate fields, so the setters
     * can make them differ.
     */
    String updateID = "";
    Long fileSize = 0L;
    String docGroups = "";

    /**
     * Three empty parts by default, so a topic whose type has no colour entry still has an array
     * of length three.
     */
    String[] topicTypeColor = {"", "", ""};
    String lastUpdateID = "";

    int totalDownloaded = 0;

    /**
     * Boxed Boolean that the adapter unboxes when drawing, so setting it to null would make that
     * unboxing throw.
     */
    private Boolean isReadedTopic = false;

    /**
     * Null until set; the adapter shows 0% for a null list.
     */
    ArrayList<VaraDocument> varaDocumentList = null;

    public Topic(String topicRawData, String[] topicTypeList, String[] topicTypeColorList) {

        // As in Agenda, the separator is a regular expression and trailing empty fields are
        // dropped, so a short record leaves later fields at their defaults.
        String[] topicDataList = topicRawData.split(Constant.Spliter2_1String);

        if (topicDataList.length > 1) {
            this.confNum = topicDataList[1];
        }

        if (topicDataList.length > 2) {
            this.topicNum = topicDataList[2];
        }

        if (topicDataList.length > 3) {
            this.user = topicDataList[3];
        }

        if (topicDataList.length > 4) {
            this.topicType = topicDataList[4];
        }

        if (topicDataList.length > 5) {
            this.ownDeptCode = topicDataList[5];
        }

        if (topicDataList.length > 6) {
            this.ownDeptCodeFull = topicDataList[6];
        }

        if (topicDataList.length > 7) {
            this.topicName = topicDataList[7];
        }

        if (topicDataList.length > 8) {
            this.coDeptCode = topicDataList[8];
        }

        if (topicDataList.length > 9) {
            this.topicOrder = topicDataList[9];
        }

        if (topicDataList.length > 10) {
            this.publicGroup = topicDataList[10];
        }

        if (topicDataList.length > 11) {
            this.lastUpdate = topicDataList[11];
        }

        if (topicDataList.length > 12) {
            this.updateID = topicDataList[12];
            this.lastUpdateID = topicDataList[12];
        }

        if (topicDataList.length > 13 && !"".equals(topicDataList[13])) {
            // An empty field keeps fileSize at 0; other text that is not an integer throws
            // NumberFormatException, so the whole Topic and its Agenda fail to parse.
            this.fileSize = Long.valueOf(topicDataList[13]);
        }

        if (topicDataList.length > 14) {
            this.docGroups = topicDataList[14];
        }

        // Linear search by exact, case-sensitive match; the first matching type wins, and a type
        // not in the list keeps the default colour.
        for (int i = 0; i < topicTypeList.length; i++) {
            String type = topicTypeList[i];

            if (topicType.equals(type)) {
                // The colour array needs an entry at every index where a type can match. Example:
                // the entry "255-128-0" gives the parts "255", "128" and "0".
                this.topicTypeColor = topicTypeColorList[i].split("\\-");
                break;
            }
        }

    }


    public int getIndexOrder() {
        return indexOrder;
    }

    public void setIndexOrder(int indexOrder) {
        this.indexOrder = indexOrder;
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

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public String getOwnDeptCode() {
        return ownDeptCode;
    }

    public void setOwnDeptCode(String ownDeptCode) {
        this.ownDeptCode = ownDeptCode;
    }

    public String getOwnDeptCodeFull() {
        return ownDeptCodeFull;
    }

    public void setOwnDeptCodeFull(String ownDeptCodeFull) {
        this.ownDeptCodeFull = ownDeptCodeFull;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getCoDeptCode() {
        return coDeptCode;
    }

    public void setCoDeptCode(String coDeptCode) {
        this.coDeptCode = coDeptCode;
    }

    public String getTopicOrder() {
        return topicOrder;
    }

    public void setTopicOrder(String topicOrder) {
        this.topicOrder = topicOrder;
    }

    public String getPublicGroup() {
        return publicGroup;
    }

    public void setPublicGroup(String publicGroup) {
        this.publicGroup = publicGroup;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getUpdateID() {
        return updateID;
    }

    public void setUpdateID(String updateID) {
        this.updateID = updateID;
    }

    /**
     * Boxed Long that defaults to 0 and is replaced only when field 13 is present and non-empty.
     */
    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getDocGroups() {
        return docGroups;
    }

    public void setDocGroups(String docGroups) {
        this.docGroups = docGroups;
    }

    /**
     * Parts of the type's colour string, still as text; the array is returned as it is stored.
     */
    public String[] getTopicTypeColor() {
        return topicTypeColor;
    }

    public void setTopicTypeColor(String[] topicTypeColor) {
        this.topicTypeColor = topicTypeColor;
    }

    public String getLastUpdateID() {
        return lastUpdateID;
    }

    public void setLastUpdateID(String lastUpdateID) {
        this.lastUpdateID = lastUpdateID;
    }

    public ArrayList<VaraDocument> getVaraDocumentList() {
        return varaDocumentList;
    }

    public void setVaraDocumentList(ArrayList<VaraDocument> varaDocumentList) {
        this.varaDocumentList = varaDocumentList;
    }

    public int getTotalDownloaded() {
        return totalDownloaded;
    }

    public void setTotalDownloaded(int totalDownloaded) {
        this.totalDownloaded = totalDownloaded;
    }

    public Boolean getIsReadedTopic() {
        return isReadedTopic;
    }

    public void setIsReadedTopic(Boolean isReadedTopic) {
        this.isReadedTopic = isReadedTopic;
    }

}
