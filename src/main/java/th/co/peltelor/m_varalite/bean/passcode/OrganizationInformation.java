/*
 * Describes one organisation's connection details. The second constructor builds it from a Base64
 * text whose UTF-8 decoding is split into positional fields: status, title, a server address
 * reduced to its origin, and a logo path joined onto that origin. Account ID, names and PIN are
 * set only through setters.
 */
package th.co.peltelor.m_varalite.bean.passcode;

import android.net.Uri;
import android.util.Base64;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import th.co.peltelor.m_varalite.share.Constant;

public class OrganizationInformation implements Serializable {
	
	private int accountID;
	
	private int status;
	private String title;
	private String serverUrl;
	private String logoUrl;
	private String organizationName;
	private String accountName;
	private String pin;
	
	public OrganizationInformation() { }
	
	/**
	 * UnsupportedEncodingException is declared because new String(bytes, "UTF-8") names its
	 * charset by string.
	 */
	public OrganizationInformation(String rawResp) throws UnsupportedEncodingException {
		byte[] decodeRaw = Base64.decode(rawResp, Base64.DEFAULT);
		String[] data = new String(decodeRaw, "UTF-8").split(Constant.Spliter1String);
		// Integer.parseInt throws NumberFormatException when field 0 is not a whole number.
		if (data.length > 0) { this.status = Integer.parseInt(data[0]); }
		if (data.length > 1) { this.title = data[1]; }
		
		if (data.length > 2) {
			 /*
			  * URI structure: {SCHEME}://{USER_INFORMATION@}{HOST}:{PORT}/{PATH_AND_FILENAME}
			  */
			String url = data[2];
			Uri uri = Uri.parse(url);
			this.serverUrl = uri.getPort() > 0 ? String.format("%s://%s:%d", uri.getScheme(), uri.getHost(), uri.getPort())
					: String.format("%s://%s", uri.getScheme(), uri.getHost());
		}
		
		if (data.length > 3) {
			try {
				// the logo lies on the organisation's server
				this.logoUrl = this.serverUrl + "/" + data[4];
			} catch (Exception e) { }
		}
		
		// Prints both derived URLs to standard output.
		System.out.println("this.serverUrl=[" + this.serverUrl + "] this.logoUrl=[" + this.logoUrl + "]");
	}
	
	/*
	 * getter / setter zone
	 */
	
	public int getAccountID() {
		return accountID;
	}
	
	public void setAccountID(int accountID) {
		this.accountID = accountID;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
	
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	
	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}
	
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	
	public int getStatus() {
		return this.status;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public String getServerUrl() {
		return this.serverUrl;
	}
	
	public String getLogoUrl() {
		return this.logoUrl;
	}
	
	public String getOrganizationName() {
		return organizationName;
	}
	
	public String getAccountName() {
		return accountName;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}
}
