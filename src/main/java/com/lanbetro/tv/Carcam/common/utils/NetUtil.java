/*
 * Answers connectivity questions from ConnectivityManager's active network. The Wi-Fi checks are
 * the exception: they ask about the Wi-Fi network itself, whether or not it is the active one.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetUtil {
    private static NetworkInfo active(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /** A network is available. */
    public static boolean hasNet(Context context) {
        NetworkInfo info = active(context);
        // Available means a connection is possible, which can be true before it is connected;
        // hasNetEx checks isConnected.
        return info != null && info.isAvailable();
    }

    /** A network is connected. */
    public static boolean hasNetEx(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    /** The active network is Wi-Fi. */
    public static boolean isWifi(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean checkWifiIsConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks up Wi-Fi by type, so this can report connected while another network is active.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /** The Wi-Fi connection while Wi-Fi is connected, else null. */
    public static WifiInfo checkWifiSsd(Context context) {
        if (!checkWifiIsConnect(context))
            return null;
        // Taken from the application context, so the WifiManager is not bound to an activity's
        // context.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo();
    }
}
