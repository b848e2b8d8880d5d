/*
 * Shared-preference key names; DeviceId holds the id saved after registration.
 */
package arek.malang.polresapp.util;

public class GlobalKey {
    public static String DeviceId="deviceId";
    public static String LastTimeServer="lastTimeServer";
}
