/*
 * Turns yyyyMMdd strings into dd/MM/yyyy display text and checks them against the current time;
 * both methods share the same two static formatters.
 */
package th.co.peltelor.m_varalite.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
	private static SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyyMMdd");
	private static SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy");

	public static String getDisplayDate(String sourceDateString) {
		String displayDateString;
		try {
			Date sourceDate = sourceFormat.parse(sourceDateString);
			displayDateString = displayFormat.format(sourceDate);
		} catch (Exception e) {
			// Any input that fails to parse, including null, is returned unchanged.
			displayDateString = sourceDateString;
		}
		return displayDateString;
	}

	public static Boolean isExpiredDate(String expiredDateString) {
		try {
			Date expiredDate = sourceFormat.parse(expiredDateString);
			Date nowDate = new Date();
			// The parsed date is the local midnight that starts that day, so the expiry day counts
			// as expired once it begins; unparseable input also counts as expired.
			return nowDate.compareTo(expiredDate) > 0;
		} catch (Exception e) {
			return true;
		}
	}
}
