/*
 * Turns Base64 server responses into UTF-8 text and cuts it into fields with the separators in
 * Constant. Status, error message, new app version and board list are fields 0, 1, 2 and 6 of a
 * split on Spliter1String. User information is the first Spliter0String group and the agendas are
 * the remaining groups. parseDocumentList takes text that is already decoded, as
 * MVaraService.documentList returns it, and splits it on Spliter3String. Errors are caught and
 * printed: status becomes -99, strings "", and lists null, except the board list, which comes back
 * empty or partial.
 */
package th.co.peltelor.m_varalite.service;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import th.co.peltelor.m_varalite.bean.Agenda;
import th.co.peltelor.m_varalite.bean.UserInformation;
import th.co.peltelor.m_varalite.bean.VaraDocument;
import th.co.peltelor.m_varalite.bean.passcode.BoardInformation;
import th.co.peltelor.m_varalite.share.Constant;

/**
 * Parse raw response from bond server to string/predefined bean
 * 
 */
public class ResponseParser {

	/**
	 * Status code of the response
	 * 
	 * @param rawHttpResp
	 *            Raw response
	 * @return response status, or -99 if it cannot be parsed
	 */
	public static int parseResponseStatus(byte[] rawHttpResp) {
		// Returned when decoding fails, the text has no leading segment or that segment is not an
		// integer.
		int status = -99;
		try {
			String decodedData = decodeRawHttpResp(rawHttpResp);
			// String.split reads the separator as a regular expression, so Constant's separator
			// strings are matched as patterns.
			String respSegment = decodedData.split(Constant.Spliter1String)[0];
			status = Integer.parseInt(respSegment);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Error message
	 * 
	 * @param rawHttpResp
	 *            Raw response
	 * @return errorString
	 */
	public static String parseErrorMessage(byte[] rawHttpResp) {
		String message = "";
		try {
			String decodedData = decodeRawHttpResp(rawHttpResp);
			// A response with a single segment throws ArrayIndexOutOfBoundsException here, which
			// is caught and leaves "".
			String respSegment = decodedData.split(Constant.Spliter1String)[1];
			message = respSegment;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}

	public static String parseAppNewVersion(byte[] rawHttpResp) {
		String newAppVersion = "";
		try {
			String decodedData = decodeRawHttpResp(rawHttpResp);
			String respSegment = decodedData.split(Constant.Spliter1String)[2];
			newAppVersion = respSegment;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newAppVersion;
	}

	/**
	 * Parse response after logging to bond server
	 * 
	 * @param rawHttpResp
	 *            Raw response
	 * @return ArrayList<BoardInformation> Board list
	 */
	public static ArrayList<BoardInformation> parseBoardList(byte[] rawHttpResp) {
		ArrayList<BoardInformation> listBoard = null;
		try {
			// The list exists before any parsing, so a failure returns what was built so far,
			// never null; if the fifth board throws, the first four come back.
			listBoard = new ArrayList<BoardInformation>();
			String decodedData = decodeRawHttpResp(rawHttpResp);

			String respSegment = decodedData.split(Constant.Spliter1String)[6];

			// split drops trailing empty strings, so a segment ending in the separator adds no
			// empty board.
			String[] arrBoard = respSegment.split(Constant.Spliter2String);
			for (int indexBoard = 0; indexBoard < arrBoard.length; indexBoard++) {

				String stringBoard = arrBoard[indexBoard];

				BoardInformation board = new BoardInformation(stringBoard);
				listBoard.add(board);

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return listBoard;
	}

	/**
	 * Parse response after logging to bond server
	 * 
	 * @param rawHttpResp
	 *            Raw response
	 * @return UserInformation User information
	 */
	public static UserInformation parseUserInformation(byte[] rawHttpResp) {

		UserInformation userInformation = null;

		try {
			String decodedData = decodeRawHttpResp(rawHttpResp);

			String[] groupList = decodedData.split(Constant.Spliter0String);

			// split always yields at least one element, so index 0 exists even when no
			// Spliter0String is present.
			String respUserInformation = groupList[0];

			userInformation = new UserInformation(respUserInformation);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return userInformation;
	}

	/**
	 * Parse response after logging to bond server
	 * 
	 * @param rawHttpResp
	 *            Raw response
	 * @return ArrayList<Agenda> agenda list
	 */
	public static ArrayList<Agenda> parseAgendaList(byte[] rawHttpResp) {
		ArrayList<Agenda> agendaList = new ArrayList<Agenda>();

		try {
			String decodedData = decodeRawHttpResp(rawHttpResp);

			String[] groupList = decodedData.split(Constant.Spliter0String);
			// Starts at 1 because group 0 is the user information parsed by parseUserInformation.
			for (int i = 1; i < groupList.length; i++) {
				String aAgendaRaw = groupList[i];
				Agenda agenda = new Agenda(aAgendaRaw);
				agendaList.add(agenda);
			}

		} catch (Exception e) {
			e.printStackTrace();
			agendaList = null;
		}

		return agendaList;
	}

	public static ArrayList<VaraDocument> parseDocumentList(String decodeResp) {
		ArrayList<VaraDocument> documentList = new ArrayList<VaraDocument>();

		try {

			// A null argument throws NullPointerException here, which is caught and returns null.
			String[] groupList = decodeResp.split(Constant.Spliter3String);
			for (String aDocCode : groupList) {
				VaraDocument document = new VaraDocument(aDocCode);
				documentList.add(document);
			}

		} catch (Exception e) {
			e.printStackTrace();
			documentList = null;
		}

		return documentList;

	}

	// ** Private **

	private static String decodeRawHttpResp(byte[] rawHttpResp)
			throws UnsupportedEncodingException {
		// NO_WRAP matches how the request keys are encoded; decoding bad Base64 throws
		// IllegalArgumentException, which each caller catches.
		byte[] respByte = Base64.decode(rawHttpResp, Base64.NO_WRAP);
		String resp = new String(respByte, "UTF-8");
		return resp;
	}

}
