/*
 * Holds app-wide constants and a few mutable static settings.
 */
package cn.sylatec.postgraduate;

public class Constants {
    /** Base URLs of the app's server and web pages; %s is the top-level domain ("cn" or "net"). */
    public static String apiBaseUrl = "https://api.study-app-%s.example/postgraduate/";
    public static String webBaseUrl = "https://www.study-app-%s.example/postgraduate/";

    /** Prices of activation and of renewal, as the server's init gives them. */
    public static float maxOffset = 60f;
    public static float minOffset = 18f;

    /** Lock shared by the writers of pulled records. */
    public static final String lockKey = "records_lock";

    /** The three top categories of the question bank. */
    public static final String pageCode201 = "00201";
    public static final String pageCode202 = "00202";
    public static final String pageCode203 = "00203";

    /** Subjects that random papers draw from: physiology, biochemistry, pathology, internal medicine, surgery. */
    public static final String pageCode0101 = "0020101";
    public static final String pageCode0102 = "0020102";
    public static final String pageCode0103 = "0020103";
    public static final String pageCode0201 = "0020201";
    public static final String pageCode0202 = "0020202";
}
