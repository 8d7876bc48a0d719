package th.co.peltelor.m_varalite.bean;

import java.io.Serializable;

import th.co.peltelor.m_varalite.share.Constant;

/**
 * The logged-in user, parsed from group 0 of a login or change-PIN response: field 3 nameFullEN,
 * 4 nameFullTH, 5 expiredDate (yyyyMMdd). A missing field keeps "". PIN and account id are set
 * by the app.
 */
public class UserInformation implements Serializable {

	private String nameFullEN = "";
	private String nameFullTH = "";
	private String expiredDate = "";
	/**
	 * Stays null until the app sets it, and accountId stays 0 until then.
	 */
	private String pin;
	private int accountId;

	public UserInformation(String userRawData) {
		String[] userDataList = userRawData.split(Constant.Spliter1String);

		// The length checks let a short response keep the "" defaults instead of throwing. Fields
		// 0 to 2 are not read here.
		if (userDataList.length > 3) {
			this.nameFullEN = userDataList[3];
		}

		if (userDataList.length > 4) {
			this.nameFullTH = userDataList[4];
		}

		if (userDataList.length > 5) {
			this.expiredDate = userDataList[5];
		}
	}

	public String getNameFullEN() {
		return nameFullEN;
	}

	public String getNameFullTH() {
		return nameFullTH;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}
}
