package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfo {
    private final TelephonyManager telephonyManager;

    public PhoneInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The SIM's line number, or null when the phone does not tell it. */
    public String getNativePhoneNumber() {
        try {
            return telephonyManager.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }
}
