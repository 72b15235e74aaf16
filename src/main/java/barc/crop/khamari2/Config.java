/*
 * Holds static base URLs that other classes join with request paths.
 */
package barc.crop.khamari2;

public class Config {
    public static String apiBaseUrl1 = "http://203.0.113.10:81";

    public static String infoGraphBaseUrl1 = "http://203.0.113.10:81";

    public static String portalBaseUrl1 = "https://portal.example:4432";
}
