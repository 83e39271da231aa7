/*
 * Builds request URLs from two roots, the saved server address and the camera ip held by
 * VLCApplication. The requests are handed to xUtils HttpUtils, which runs them asynchronously and
 * reports through the given callbacks.
 */
package com.lanbetro.tv.Carcam.framework.net;

import android.content.Context;

import com.custom.kb.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.interf.LoadSystemIniListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import org.videolan.libvlc.VLCApplication;

/** Requests to the vendor server and the camera's HTTP side. */
public class ApiUtils {
    /** The vendor server's base URL, from the "server_url" setting. */
    public static String serverUrl() {
        Context context = VLCApplication.getAppContext();
        // Read on every call, so a changed "server_url" applies to the next request. The string
        // resource is the fallback when nothing is saved.
        return new PreferencesUtil(context).getString("server_url", context.getString(R.string.default_server_url));
    }

    public static void GetHwList(RequestCallBack<String> callBack) {
        new HttpUtils().get(serverUrl() + "/hwlist.json", callBack);
    }

    public static void GoDownloadSystemIni(final LoadSystemIniListener listener) {
        // The ip is placed in the URL as it is, so any port it carries is kept.
        String url = "http://" + VLCApplication.getInstrance().ip + "/system.ini";
        // The file is written to PATH_SYSTEM_INI. The listener learns only success or failure and
        // gets no file or error details.
        new HttpUtils().download(url, Constant.SDPath.PATH_SYSTEM_INI, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                listener.downloadSuccess();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                listener.downloadFail();
            }
        });
    }
}
