package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and saved values, in one preferences file.
 */
public class PreferencesUtil {
    private SharedPreferences sp;

    public PreferencesUtil(Context context) {
        sp = context.getSharedPreferences("carcam", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void setString(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    /** The sign-in screen (not in this project) stores this flag. */
    public boolean ifUserIsLogined() {
        return sp.getBoolean("isLogined", false);
    }
}
