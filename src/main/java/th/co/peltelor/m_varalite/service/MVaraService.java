package th.co.peltelor.m_varalite.service;

import android.content.Context;
import android.os.StrictMode;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import th.co.peltelor.m_varalite.bean.UserInformation;
import th.co.peltelor.m_varalite.bean.VaraDocument;
import th.co.peltelor.m_varalite.bean.passcode.OrganizationInformation;
import th.co.peltelor.m_varalite.utilities.DeviceInformationUtil;
import th.co.peltelor.m_varalite.utilities.DocumentUtil;

/**
 * Builds the request keys for the registration and bond servers and sends them. The login,
 * change-PIN, refresh and registration calls return at once and report through the handler.
 * documentList and downloadDocument block until the transfer ends.
 */
public class MVaraService {

	public static final int LoginSourcePasscode = 1;

	public static final int LoginSourceRefresh = 2;

	private Context context;

	public MVaraService(Context context) {
		this.context = context;
	}

	/**
	 * Start connecting to Registration (i.e., Push) server
	 * 
	 * @param organizationCode
	 *            Organization name sent for registration
	 * @param pushToken
	 *            Push notification token
	 * @param zncResponseHandler
	 *            A http handler handling result from registration server
	 * @return AsyncHttpClient
	 */
	public AsyncHttpClient connectZNCServer(String organizationCode,
			String pushToken, AsyncHttpResponseHandler zncResponseHandler) {
		// Seven '#'-separated fields with no trailing '#'. Fields are read by position, so a '#'
		// inside any value would shift every later field.
		String key = String.format("%s#%s#%s#%s#%s#%s#%s", organizationCode,
				DeviceInformationUtil.getDeviceModel(), // device_name
				DeviceInformationUtil.getDeviceID(this.context), // device_udid
				DeviceInformationUtil.getAppVersion(this.context), // app_version
				DeviceInformationUtil.getSystemVersion(), // os_version
				DeviceInformationUtil.getDeviceOS(), // os_name
				pushToken);

		// NO_WRAP keeps the Base64 text on one line; the default flags would put line breaks into
		// the URL.
		String keyEncode = Base64.encodeToString(key.getBytes(), Base64.NO_WRAP);

		String registrationServerURL = "http://push-registry.example/servlet/register?key="
				+ keyEncode;

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this.context, registrationServerURL, zncResponseHandler);

		return client;
	}

	/**
	 * Login with PIN
	 * 
	 * @param organizationInformation
	 *            Organization the user logs in to
	 * @param pin
	 *            PIN user defined
	 * @param pushToken
	 *            Push notification token
	 * @param responseHandler
	 *            A http handler handling result from bond server
	 * @return AsyncHttpClient
	 */
	public AsyncHttpClient login(
			OrganizationInformation organizationInformation, String pin,
			String pushToken, AsyncHttpResponseHandler responseHandler) {
		// Name, conference and topic are sent empty, so those fields show up as adjacent '#'
		// separators.
		String keyEncode = getEncodeServiceKey(organizationInformation, "", pin,
				pushToken, "", "");

		String bondServerURL = organizationInformation.getServerUrl()
				+ "/servlet/login_v3?key=" + keyEncode + "&org="
				+ organizationInformation.getOrganizationName();

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this.context, bondServerURL, responseHandler);

		return client;
	}

	public AsyncHttpClient changePin(UserInformation userInformation,
			OrganizationInformation organizationInformation, String pin,
			String newPin, String pushToken,
			AsyncHttpResponseHandler responseHandler) {
		// The encoded key always has at least 16 characters, since the twelve '#' alone make 12
		// bytes. So the rotation below never goes out of range. Example: "ABCDEFGHIJ" becomes
		// "HIJABCDEFG".
		String keyEncode = getEncodeChangePinKey(
				organizationInformation.getAccountName(), pin, newPin,
				pushToken);

		// move the first 7 characters of the encoded key to its end
		keyEncode = keyEncode.substring(7)
				+ keyEncode.substring(0, 7);

		String bondServerURL = organizationInformation.getServerUrl()
				+ "/servlet/changepin_v3?key=" + keyEncode + "&org="
				+ organizationInformation.getOrganizationName();

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this.context, bondServerURL, responseHandler);

		return client;
	}

	/**
	 * Sends the same login_v3 request as login, but with the PIN already stored in userInformation
	 * rather than one passed in.
	 */
	public AsyncHttpClient refresh(
			OrganizationInformation organizationInformation,
			UserInformation userInformation, String pushToken,
			AsyncHttpResponseHandler responseHandler) {

		String keyEncode = getEncodeServiceKey(organizationInformation, "",
				userInformation.getPin(), pushToken, "", "");

		String bondServerURL = organizationInformation.getServerUrl()
				+ "/servlet/login_v3?key=" + keyEncode + "&org="
				+ organizationInformation.getOrganizationName();

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(this.context, bondServerURL, responseHandler);

		System.out.println("in refresh");

		return client;
	}

	/**
	 * Get document list
	 * 
	 * @return Decoded response, or null on failure
	 */
	public String documentList(
			OrganizationInformation organizationInformation,
			UserInformation userInformation, String confNum, String topicNum) {

		String keyEncode = getEncodeServiceKey(organizationInformation,
				userInformation.getNameFullEN(), userInformation.getPin(), "",
				confNum, topicNum);

		String bondServerURL = organizationInformation.getServerUrl()
				+ "/servlet/agendadoc_v3?key=" + keyEncode + "&org="
				+ organizationInformation.getOrganizationName();

		// permitAll lets this thread run the blocking request below even when it is the main
		// thread, where Android would otherwise throw NetworkOnMainThreadException. The policy
		// stays set on the thread after this method returns.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(bondServerURL);
		String s = null;

		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			// The body is Base64 text and is decoded as UTF-8. Any network, Base64 or charset
			// error lands in the catch and leaves s null.
			String strResult = EntityUtils.toString(httpEntity);

			byte[] decodeResp = Base64.decode(strResult, Base64.NO_WRAP);
			s = new String(decodeResp, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;

	}

	/**
	 * Download document
	 * 
	 * @param organizationInformation
	 * @param userInformation
	 * @param varaDocument
	 * @param confID
	 * @return true if the file was written, false on failure
	 */
	public Boolean downloadDocument(
			OrganizationInformation organizationInformation,
			UserInformation userInformation, VaraDocument varaDocument,
			String confID) {

		String keyEncode = getEncodeDownloadKey(
				userInformation.getNameFullEN(), userInformation.getPin(),
				confID, varaDocument.getDocID());

		String bondServerURL = organizationInformation.getServerUrl()
				+ "/servlet/loadfile_v3?key=" + keyEncode + "&org="
				+ organizationInformation.getOrganizationName();

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// fileName stays null until just before the output file is opened, and output is set only
		// once the file exists. The catch block relies on this so it deletes only a file this call
		// opened.
		String fileName = null;
		InputStream input = null;
		OutputStream output = null;
		try {
			URL url = new URL(bondServerURL);
			URLConnection conection = url.openConnection();
			conection.connect();
			conection.getContentLength();

			// input stream to read file - with 8k buffer
			input = new BufferedInputStream(url.openStream(), 8192);

			DocumentUtil.prepareDocumentFolder(context, userInformation,
					varaDocument.getTopicNum());

			fileName = DocumentUtil.getDestinationFilePath(context,
					userInformation, varaDocument);

			// Output stream to write file
			output = new FileOutputStream(fileName);

			// Copies in 1 KB chunks until read returns -1 at end of stream.
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;

				// writing data to file
				output.write(data, 0, count);
			}

			// flushing output
			output.flush();

			// closing steams
			output.close();
			// If a close here throws, the catch below still runs and deletes the fully written
			// file. So true comes back only when both streams closed cleanly.
			input.close();

		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (output != null) { output.close(); }
				if (input != null) { input.close(); }
			} catch (Exception closeException) { }
			// a file cut off part way is dropped, so that the next pass fetches it again
			if (output != null) { new File(fileName).delete(); }
			return false;
		}

		return true;

	}

	/**
	 * Get service request key for bond server, Encode + Base64
	 * 
	 * @param organizationInformation
	 *            Organization information
	 * @param performerName
	 *            Username
	 * @param pin
	 *            PIN user-defined
	 * @param pushToken
	 *            Push notification token
	 * @param confNum
	 *            Conference Number
	 * @param topicNum
	 *            Topic Number
	 * @return A string for serviceKey
	 */

	private String getEncodeServiceKey(
			OrganizationInformation organizationInformation,
			String performerName, String pin, String pushToken,
			String confNum, String topicNum) {
		// Twenty positional fields, each followed by '#'. The last field is empty, so the key ends
		// in "##". performerName fills both username and user_id. The storage figures take two
		// decimals, e.g. 12.5 prints as "12.50".
		String key = String
				.format("%s#%s#%s#%s#%s#%s#%s#%s#%s#%s#%d#%s#%s#%s#%.2f#%.2f#%.2f#%s#%s#%s#",
						pin, DeviceInformationUtil.getDeviceModel(), // device_model
						DeviceInformationUtil.getDeviceID(this.context), // device_udid
						DeviceInformationUtil.getMacAddress(this.context), // mac
						// address
						performerName, // username
						confNum, // conf_num
						topicNum, // topic_num
						DeviceInformationUtil.getAppVersion(this.context), // app_version
						DeviceInformationUtil.getSystemVersion(), // os_version
						DeviceInformationUtil.getDeviceOS(), // os_name
						1, // device_type
						pushToken, // device_token
						DeviceInformationUtil.getIPAddress(true), // device_ip
						DeviceInformationUtil.getAppPackage(this.context), // owner_package_name
						DeviceInformationUtil.getPhoneStorageUsed(true), // memory_used
						DeviceInformationUtil.getPhoneStorageFree(true), // memory_free
						DeviceInformationUtil.getPhoneStorageTotal(true), // memory_total
						performerName, // user_id
						organizationInformation.getAccountName(), "");

		// getBytes uses the platform charset, UTF-8 on Android, so non-ASCII names are encoded as
		// UTF-8 before Base64.
		String keyEncode = Base64.encodeToString(key.getBytes(),
				Base64.NO_WRAP);
		return keyEncode;
	}

	/**
	 * Get download request key for bond server, Encode + Base64
	 * 
	 * @param performerName
	 *            Username user-defined
	 * @param pin
	 *            PIN user-defined
	 * @param confNum
	 *            Conference Number
	 * @param docID
	 *            Document ID (see resp of loading doc list)
	 * @return A string for downloadKey
	 */
	private String getEncodeDownloadKey(String performerName, String pin,
			String confNum, String docID) {
		// Eleven positional fields, each followed by '#'. Unlike the service key, the conference
		// number comes before the username here.
		String key = String.format(
				"%s#%s#%s#%s#%s#%s#%s#%s#%s#%s#%s#", pin,
				DeviceInformationUtil.getDeviceModel(), // device_name
				DeviceInformationUtil.getDeviceID(this.context), // device_udid
				DeviceInformationUtil.getMacAddress(this.context), // mac
																	// address
				confNum, // conf_num
				performerName, // username
				docID, // doc_id
				DeviceInformationUtil.getAppVersion(this.context), // app_version
				DeviceInformationUtil.getSystemVersion(), // os_version
				DeviceInformationUtil.getDeviceOS(), // os_name
				DeviceInformationUtil.getAppPackage(this.context)); // owner_package_name

		String keyEncode = Base64.encodeToString(key.getBytes(),
				Base64.NO_WRAP);

		return keyEncode;
	}

	private String getEncodeChangePinKey(String performerName,
			String currentPin, String newPin, String pushToken) {

		// Twelve positional fields, each followed by '#'. The literal "(null)" values fill the
		// tenth and twelfth places.
		String key = String.format(
				"%s#%s#%s#%s#%s#%s#%s#%s#%s#%s#%s#%s#", currentPin, newPin,
				DeviceInformationUtil.getDeviceModel(), // device_name
				DeviceInformationUtil.getDeviceID(this.context), // device udid
				DeviceInformationUtil.getAppVersion(this.context), // app version
				DeviceInformationUtil.getSystemVersion(), // os version
				DeviceInformationUtil.getDeviceOS(), // os name
				pushToken, // device token
				performerName, // username
				"(null)",
				DeviceInformationUtil.getMacAddress(this.context), // mac address
				"(null)");

		String keyEncode = Base64.encodeToString(key.getBytes(),
				Base64.NO_WRAP);
		return keyEncode;
	}

}
