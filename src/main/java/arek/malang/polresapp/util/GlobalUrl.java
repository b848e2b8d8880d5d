/*
 * Server endpoint URLs, each built by appending an action name to one base URL that a system
 * property can override.
 */
package arek.malang.polresapp.util;

public class GlobalUrl {
    private static  String url = System.getProperty("polresapp.url", "http://203.0.113.10/system.php?act=");
    public static String REGISTER = url+"register";
    public static String SEND_MSG = url+"response_client";
    public static String GET_MSG = url+"listen_client";
    public static String SEND_IMAGE = url+"response_client_upload";

}
