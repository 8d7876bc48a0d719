/*
 * Keeps app-wide static state, a push token and the last activity time, and decides whether that
 * time is more than 30 minutes in the past.
 */
package th.co.peltelor.m_varalite.share;

import java.util.Date;

public class ShareData {
    public static String pushTokenKey = "";
    public static Date lastActiveDateTime = null;
    private static final long MAX_SESSION_TIME_MS = 1800000L; //30mins

    public static Boolean isAutoLogout() {
        // lastActiveDateTime must be set before this is called, because getTime is called on it
        // directly.
        long lastActiveDateTimeMill = lastActiveDateTime.getTime();
        Date lastAdd30Mins = new Date(lastActiveDateTimeMill + MAX_SESSION_TIME_MS);
        Date nowDate = new Date();
        // Returns true only when now is strictly later than the last activity time plus 1,800,000
        // ms.
        return nowDate.compareTo(lastAdd30Mins) > 0;
    }
}
