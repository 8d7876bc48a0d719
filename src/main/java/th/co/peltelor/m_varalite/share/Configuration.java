/*
 * Holds two static constants: a GCM sender ID and the register server address.
 */
package th.co.peltelor.m_varalite.share;

public class Configuration {

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String serverURLZNC = "http://register.example/servlet/register";

}
