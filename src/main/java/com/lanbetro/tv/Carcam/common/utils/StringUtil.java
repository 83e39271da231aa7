/*
 * Trims SSIDs and MP4 names, and returns the input unchanged, null included, when a rule does not
 * apply.
 */
package com.lanbetro.tv.Carcam.common.utils;

public class StringUtil {
    /** Android puts quotes around an SSID that is valid UTF-8. */
    public static String formatSSID(String ssid) {
        // A lone quote has length 1 and would make substring(1, 0) throw, so it is returned as is.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\""))
            return ssid.substring(1, ssid.length() - 1);
        return ssid;
    }

    public static String getNameWithoutMP4(String name) {
        // Lower-casing also matches ".MP4", so "a.MP4" gives "a".
        if (name != null && name.toLowerCase().endsWith(".mp4"))
            return name.substring(0, name.length() - 4);
        return name;
    }
}
