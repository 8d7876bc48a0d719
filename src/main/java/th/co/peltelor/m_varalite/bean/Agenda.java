/*
 * Parses one agenda record, a delimited string, into meeting details and the list of its topics.
 * The constructor splits the record on Constant.Spliter1String: field 0 holds every topic, fields
 * 1 to 20 and 22 fill the string fields and the two type arrays, and field 21 is not read. Missing
 * trailing fields leave their defaults. Once the type names and colours are known, field 0 is
 * split again and each piece is parsed into a Topic that receives both arrays, so each topic can
 * look up its colour by type.
 */
package th.co.peltelor.m_varalite.bean;

import java.io.Serializable;
import java.util.ArrayList;

import th.co.peltelor.m_varalite.share.Constant;

public class Agenda implements Serializable {

    /**
     * Every text field defaults to an empty string, so a record with fewer fields leaves the
     * missing ones empty rather than null.
     */
    private String user = "";
    private String confNum = "";
    private String confNumTH = "";
    private String cabinetName = "";
    private String descriptionFull = "";
    private String meetingType = "";
    private String meetingDate = "";
    private String meetingPlace = "";
    /**
     * The totals are kept as the raw text of their fields; nothing here parses them as numbers.
     */
    private String totalAll = "";
    private String totalRegard = "";
    private String totalApprovel = "";
    private String totalInformation = "";
    private String totalStodd = "";
    private String totalOther = "";
    private String lastUpdateTH = "";
    private String lastUpdate = "";
    private String updateID = "";
    private String agendaTypesCount = "";
    /**
     * The constructor never fills boardNo; it stays empty until setBoardNo is called.
     */
    private String boardNo = "";
    private String boardId = "";

    /**
     * Type names and their colours are matched by index: the colour for agendaTypes[i] is
     * agendaTypesColor[i]. Both stay null when the record is too short to hold them.
     */
    private String[] agendaTypes;
    private String[] agendaTypesColor;

    /**
     * Filled by the constructor in the order the topics appear in field 0.
     */
    private ArrayList<Topic> topicList = new ArrayList<Topic>();

    public Agenda(String agendaRawData) {

        // String.split treats the separator as a regular expression and drops trailing empty
        // fields, so a record ending in empty fields yields a shorter array, and those fields keep
        // their defaults.
        String[] agendaDataList = agendaRawData.split(Constant.Spliter1String);

        if (agendaDataList.length > 1) {
            this.user = agendaDataList[1];
        }

        if (agendaDataList.length > 2) {
            this.confNum = agendaDataList[2];
        }

        if (agendaDataList.length > 3) {
            this.confNumTH = agendaDataList[3];
        }

        if (agendaDataList.length > 4) {
            this.cabinetName = agendaDataList[4];
        }

        if (agendaDataList.length > 5) {
            this.descriptionFull = agendaDataList[5];
        }

        if (agendaDataList.length > 6) {
            this.meetingType = agendaDataList[6];
        }

        if (agendaDataList.length > 7) {
            this.meetingDate = agendaDataList[7];
        }

        if (agendaDataList.length > 8) {
            this.meetingPlace = agendaDataList[8];
        }

        if (agendaDataList.length > 9) {
            // The group in "(,)" only wraps a literal comma; String.split does not return captured
            // text, so "A,B" yields A and B.
            this.agendaTypes = agendaDataList[9].split("(,)");
        }

        if (agendaDataList.length > 10) {
            // The pipe is escaped because an unescaped | means alternation in a regular
            // expression; "1-2-3|4-5-6" gives two colour entries.
            this.agendaTypesColor = agendaDataList[10].split("(\\|)");
        }

        if (agendaDataList.length > 11) {
            this.totalAll = agendaDataList[11];
        }

        if (agendaDataList.length > 12) {
            this.totalRegard = agendaDataList[12];
        }

        if (agendaDataList.length > 13) {
            this.totalApprovel = agendaDataList[13];
        }

        if (agendaDataList.length > 14) {
            this.totalInformation = agendaDataList[14];
        }

        if (agendaDataList.length > 15) {
            this.totalStodd = agendaDataList[15];
        }

        if (agendaDataList.length > 16) {
            this.totalOther = agendaDataList[16];
        }

        if (agendaDataList.length > 17) {
            this.lastUpdateTH = agendaDataList[17];
        }

        if (agendaDataList.length > 18) {
            this.lastUpdate = agendaDataList[18];
        }

        if (agendaDataList.length > 19) {
            this.updateID = agendaDataList[19];
        }

        if (agendaDataList.length > 20) {
            this.agendaTypesCount = agendaDataList[20];
        }

        // -- 21 skip

        if (agendaDataList.length > 22) {
            this.boardId = agendaDataList[22];
        }

        // Must run after fields 9 and 10 are read, because each Topic receives the type arrays.
        // Topic reads the type array's length, so the record needs at least ten fields for this
        // loop to succeed. A field 0 with no separator, even an empty one, still yields one Topic.
        String[] topicRawDataList = agendaDataList[0].split(Constant.Spliter2String);

        for (String topicRawData : topicRawDataList) {
            Topic topic = new Topic(topicRawData, agendaTypes, agendaTypesColor);
            topicList.add(topic);
        }

    }


    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getConfNum() {
        return confNum;
    }

    public void setConfNum(String confNum) {
        this.confNum = confNum;
    }

    public String getConfNumTH() {
        return confNumTH;
    }

    public void setConfNumTH(String confNumTH) {
        this.confNumTH = confNumTH;
    }

    public String getCabinetName() {
        return cabinetName;
    }

    public void setCabinetName(String cabinetName) {
        this.cabinetName = cabinetName;
    }

    public String getDescriptionFull() {
        return descriptionFull;
    }

    public void setDescriptionFull(String descriptionFull) {
        this.descriptionFull = descriptionFull;
    }

    public String getMeetingType() {
        return meetingType;
    }

    public void setMeetingType(String meetingType) {
        this.meetingType = meetingType;
    }

    public String getMeetingDate() {
        return meetingDate;
    }

    public void setMeetingDate(String meetingDate) {
        this.meetingDate = meetingDate;
    }

    public String getMeetingPlace() {
        return meetingPlace;
    }

    public void setMeetingPlace(String meetingPlace) {
        this.meetingPlace = meetingPlace;
    }

    /**
     * May be null when the record lacked field 9.
     */
    public String[] getAgendaTypes() {
        return agendaTypes;
    }

    public void setAgendaTypes(String[] agendaTypes) {
        this.agendaTypes = agendaTypes;
    }

    /**
     * Same index order as getAgendaTypes; may be null when the record lacked field 10.
     */
    public String[] getAgendaTypesColor() {
        return agendaTypesColor;
    }

    public void setAgendaTypesColor(String[] agendaTypesColor) {
        this.agendaTypesColor = agendaTypesColor;
    }

    public String getTotalAll() {
        return totalAll;
    }

    public void setTotalAll(String totalAll) {
        this.totalAll = totalAll;
    }

    public String getTotalRegard() {
        return totalRegard;
    }

    public void setTotalRegard(String totalRegard) {
        this.totalRegard = totalRegard;
    }

    public String getTotalApprovel() {
        return totalApprovel;
    }

    public void setTotalApprovel(String totalApprovel) {
        this.totalApprovel = totalApprovel;
    }

    public String getTotalInformation() {
        return totalInformation;
    }

    public void setTotalInformation(String totalInformation) {
        this.totalInformation = totalInformation;
    }

    public String getTotalStodd() {
        return totalStodd;
    }

    public void setTotalStodd(String totalStodd) {
        this.totalStodd = totalStodd;
    }

    public String getTotalOther() {
        return totalOther;
    }

    public void setTotalOther(String totalOther) {
        this.totalOther = totalOther;
    }

    public String getLastUpdateTH() {
        return lastUpdateTH;
    }

    public void setLastUpdateTH(String lastUpdateTH) {
        this.lastUpdateTH = lastUpdateTH;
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
     * Raw text of field 20; nothing checks it against the length of agendaTypes.
     */
    public String getAgendaTypesCount() {
        return agendaTypesCount;
    }

    public void setAgendaTypesCount(String agendaTypesCount) {
        this.agendaTypesCount = agendaTypesCount;
    }

    /**
     * Returns the internal list itself, so changes made by the caller affect this agenda.
     */
    public ArrayList<Topic> getTopicList() {
        return topicList;
    }

    /**
     * Stores the given list reference in place of the topics parsed by the constructor.
     */
    public void setTopicList(ArrayList<Topic> topicList) {
        this.topicList = topicList;
    }

    public String getBoardNo() {
        return boardNo;
    }

    public void setBoardNo(String boardNo) {
        this.boardNo = boardNo;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

}
