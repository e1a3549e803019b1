/*
 * Turns a device type number into the tail of an intercom address as its plain decimal digits,
 * with no padding; a negative number keeps its minus sign.
 */
package com.telvozo.cloud.intercom.common;

/**
 * Device types of the intercom addresses ("XXXX-YYYY?tail"); the app's own tail is "11".
 */
public class IntercomDeviceType {
    /**
     * A device's address tail: its type number in decimal, e.g. 774 (a door station that takes
     * voice messages) gives "774".
     */
    public static String getDeviceTypeTail(int deviceType) {
        return String.valueOf(deviceType);
    }
}
