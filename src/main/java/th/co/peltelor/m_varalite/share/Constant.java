/*
 * Holds regular expressions that each match one literal delimiter token, from |^0^| through
 * |^3.1^|.
 */
package th.co.peltelor.m_varalite.share;

public class Constant {
    /**
     * Pipes, carets and dots are escaped so they match literally, and each pattern is one
     * capturing group.
     */
    public static final String Spliter0String = "(\\|\\^0\\^\\|)";
    public static final String Spliter1String = "(\\|\\^1\\^\\|)";
    public static final String Spliter2String = "(\\|\\^2\\^\\|)";
    public static final String Spliter2_1String = "(\\|\\^2\\.1\\^\\|)";
    public static final String Spliter3String = "(\\|\\^3\\^\\|)";
    public static final String Spliter3_1String = "(\\|\\^3\\.1\\^\\|)";
}
