/*
 * Saves and loads the app's state in Android SharedPreferences, turning beans and lists into JSON
 * with Gson. Organization information and the latest-login user each live in a fixed-name file.
 * User information, agenda list and board list live in a file made per organization code. A GCM
 * registration id is stored with the app's code version, so a stale id reads as empty. Each setter
 * commits at once and returns whether the write succeeded; each getter returns null, or "" for the
 * GCM id, when nothing is stored.
 */
package th.co.peltelor.m_varalite.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import th.co.peltelor.m_varalite.bean.Agenda;
import th.co.peltelor.m_varalite.bean.UserInformation;
import th.co.peltelor.m_varalite.bean.passcode.BoardInformation;
import th.co.peltelor.m_varalite.bean.passcode.OrganizationInformation;
import th.co.peltelor.m_varalite.utilities.DeviceInformationUtil;

public class PreferenceService {

	/**
	 * Key for the app code version saved beside the registration id; getGCMRegistrationID checks
	 * it against the running code version.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String prefNameGCMServicie = "PREF_GCM_SERVICE";

	/**
	 * Only one organization record is kept, since the key takes no organization code and each set
	 * overwrites it; returns null when nothing has been saved.
	 */
	public static OrganizationInformation getOrganizationInformation(
			Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				prefNameOrganization, Context.MODE_PRIVATE);
		String strJsonOrganizationInformation = prefs.getString(
				keyOrganiztionInfo, null);

		OrganizationInformation organizationInformation = null;

		if (strJsonOrganizationInformation != null) {
			Gson gson = new Gson();
			// For a non-generic class this token is the same as passing
			// OrganizationInformation.class; Gson maps the JSON fields onto a new instance.
			Type listType = new TypeToken<OrganizationInformation>() {
			}.getType();
			organizationInformation = gson.fromJson(
					strJsonOrganizationInformation, listType);

		}

		return organizationInformation;
	}

	public static Boolean setOrganizationInformation(Context context,
			final OrganizationInformation organizationInformation) {

		String jsonOrganizationInformationValue = new Gson()
				.toJson(organizationInformation);

		SharedPreferences prefs = context.getSharedPreferences(
				prefNameOrganization, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(keyOrganiztionInfo,
				jsonOrganizationInformationValue);
		// commit writes synchronously and reports success, which is why the caller gets a Boolean
		// rather than the fire-and-forget result of apply.
		return prefEditor.commit();
	}

	/**
	 * Reads from the per-organization file, so the same key under two organization codes holds two
	 * separate users.
	 */
	public static UserInformation getUserInformation(Context context,
			String organizationCode) {
		String strJsonUserInformation = getPreference(context,
				organizationCode, keyUserInformation);

		if (strJsonUserInformation == null) {
			return null;
		} else {
			Gson gson = new Gson();
			Type userInformationType = new TypeToken<UserInformation>() {
			}.getType();
			UserInformation userInformation = gson.fromJson(
					strJsonUserInformation, userInformationType);
			return userInformation;
		}

	}

	public static Boolean setUserInformation(Context context,
			String organizationCode, final UserInformation userInformation) {
		String strJsonUserInformation = new Gson().toJson(userInformation);
		return setPreference(context, organizationCode, keyUserInformation,
				strJsonUserInformation);
	}

	/**
	 * Kept in its own file, not keyed by organization, so there is one latest-login record across
	 * all organizations.
	 */
	public static UserInformation getLatestLoginUserInformation(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				prefNameLatestLogin, Context.MODE_PRIVATE);
		String strJsonLatestLoginUserInformation = prefs.getString(
				keyLatestLoginUserInformation, null);

		UserInformation userInformation = null;

		if (strJsonLatestLoginUserInformation != null) {
			Gson gson = new Gson();
			Type listType = new TypeToken<UserInformation>() {
			}.getType();
			userInformation = gson.fromJson(
					strJsonLatestLoginUserInformation, listType);

		}

		return userInformation;
	}

	public static Boolean setLatestLoginUserInformation(Context context,
			final UserInformation userInformation) {

		String jsonLatestLoginUserInformationValue = new Gson()
				.toJson(userInformation);

		SharedPreferences prefs = context.getSharedPreferences(
				prefNameLatestLogin, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(keyLatestLoginUserInformation,
				jsonLatestLoginUserInformationValue);
		return prefEditor.commit();
	}

	/**
	 * Read the AgendaList stored on the phone
	 * 
	 * @param context
	 * @param organizationCode
	 * @return Stored agenda list, or null if none
	 */
	public static ArrayList<Agenda> getAgendaList(Context context,
			String organizationCode) {
		String strJsonAgendaList = getPreference(context, organizationCode,
				keyAgendaList);

		if (strJsonAgendaList == null) {
			return null;
		} else {
			Gson gson = new Gson();
			// The TypeToken keeps the generic element type, so Gson builds Agenda objects rather
			// than generic maps for each element.
			Type agendaListType = new TypeToken<ArrayList<Agenda>>() {
			}.getType();
			ArrayList<Agenda> agendaList = gson.fromJson(
					strJsonAgendaList, agendaListType);
			return agendaList;
		}

	}

	public static ArrayList<BoardInformation> getBoardList(Context context,
			String organizationCode) {
		String strJsonBoardList = getPreference(context, organizationCode,
				keyBoardList);

		if (strJsonBoardList == null) {
			return null;
		} else {
			Gson gson = new Gson();
			Type boardListType = new TypeToken<ArrayList<BoardInformation>>() {
			}.getType();
			ArrayList<BoardInformation> boardList = gson
					.fromJson(strJsonBoardList, boardListType);
			return boardList;
		}

	}

	public static Boolean setAgendaList(Context context,
			String organizationCode, final ArrayList<Agenda> agendaList) {
		String strJsonAgendaList = new Gson().toJson(agendaList);
		return setPreference(context, organizationCode, keyAgendaList,
				strJsonAgendaList);
	}

	public static Boolean setBoardList(Context context,
			String organizationCode,
			final ArrayList<BoardInformation> boardList) {
		String strJsonBoardList = new Gson().toJson(boardList);
		// boardList must not be null: size() is called on it before anything is saved.
		System.out.println("setBoardList boardList.size()=[" + boardList.size()
				+ "]");
		return setPreference(context, organizationCode, keyBoardList,
				strJsonBoardList);
	}

	/**
	 * Get GCM registration ID, empty if missing or stored for another app
	 * version
	 * 
	 * @param context
	 * @return registration ID
	 */
	public static String getGCMRegistrationID(Context context) {

		// A missing stored version reads as Integer.MIN_VALUE, which fails the check below unless
		// getCodeVersion returns that same value.
		int registeredVersion = Integer.MIN_VALUE;
		String registrationID = "";

		final SharedPreferences prefs = context.getSharedPreferences(
				prefNameGCMServicie, Context.MODE_PRIVATE);

		registrationID = prefs.getString(PROPERTY_REG_ID, "");

		// No stored id means there is nothing to validate, so the version is not read.
		if (registrationID.isEmpty()) {
			return "";
		}

		registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);

		int currentVersion = DeviceInformationUtil.getCodeVersion(context);

		// For example, an id saved under version code 5 read after an update to code 6 returns "",
		// the same as having no id.
		if (registeredVersion != currentVersion) {
			return "";
		}

		return registrationID;
	}

	/**
	 * Writes the token and the current code version in one commit, so the pair that
	 * getGCMRegistrationID compares is saved together.
	 */
	public static Boolean setGCMRegistrationID(Context context, String tokenKey) {
		int currentVersion = DeviceInformationUtil.getCodeVersion(context);

		SharedPreferences prefs = context.getSharedPreferences(
				prefNameGCMServicie, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(PROPERTY_REG_ID, tokenKey);
		prefEditor.putInt(PROPERTY_APP_VERSION, currentVersion);
		return prefEditor.commit();
	}

	// Organization Information

	private static String prefNameOrganization = "PREF_ORGANIZATION_INFO";

	private static String keyOrganiztionInfo = "ORGANIZATIONKEY_INFORMATION";

	// User Information

	private static String prefNameLatestLogin = "PREF_LATESTLOGIN";
	private static String keyLatestLoginUserInformation = "USERKEY_LATESTLOGIN_USER_INFORMATION";

	/**
	 * Format pattern for per-organization files: organization code "ABC" gives the file
	 * "PREF_USER_ABC".
	 */
	private static String prefNameUser = "PREF_USER_%s";

	private static String keyUserInformation = "USERKEY_USER_INFORMATION";

	private static String keyAgendaList = "USERKEY_AGENDA_LIST";

	private static String keyBoardList = "USERKEY_BOARD_LIST";

	/**
	 * Returns null when the key is absent from that organization's file.
	 */
	private static String getPreference(Context context,
			String organizationCode, String preferenceNameKey) {
		SharedPreferences prefs = getSharePreference(context, organizationCode);
		return prefs.getString(preferenceNameKey, null);
	}

	private static Boolean setPreference(Context context,
			String organizationCode, String preferenceNameKey,
			final String preferenceValue) {
		SharedPreferences prefs = getSharePreference(context, organizationCode);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(preferenceNameKey, preferenceValue);
		return prefEditor.commit();
	}

	private static SharedPreferences getSharePreference(Context context,
			String organizationCode) {
		// A null organization code gives the file name "PREF_USER_null", as String.format prints
		// null that way.
		String preferenceName = String.format(prefNameUser, organizationCode);
		SharedPreferences prefs = context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		return prefs;
	}
}
