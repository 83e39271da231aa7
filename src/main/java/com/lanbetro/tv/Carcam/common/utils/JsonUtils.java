/*
 * Turns JSON from the server and the camera into app data. The model list goes into Constant's
 * shared mDeviceData, firmware info into shared preferences, and camera updates into a map or a
 * list. Every parser catches JSONException and NullPointerException and returns false or null
 * instead of throwing, so callers must check the result.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.content.Context;

import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewFirmwareMp4json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    /** The server's model list into Constant.CarRecordContant.mDeviceData; false (list kept) when it does not parse or holds no model. */
    public static boolean parseHwList(String json) {
        try {
            JSONArray array = new JSONArray(json);
            List<DeviceInfo> list = new ArrayList<DeviceInfo>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                DeviceInfo d = new DeviceInfo();
                // getString makes "name" required for every entry, unlike the keys read through
                // str.
                d.set_name(o.getString("name"));
                d.setObjectName(str(o, "objectName"));
                d.set_icon(str(o, "icon"));
                d.set_icon_local(localPath(d.get_icon()));
                d.set_cnhelp(str(o, "cnhelp"));
                d.set_cnhelp_local(localPath(d.get_cnhelp()));
                d.set_enhelp(str(o, "enhelp"));
                d.set_enhelp_local(localPath(d.get_enhelp()));
                list.add(d);
            }
            if (list.isEmpty()) {
                return false;
            }
            Constant.CarRecordContant.mDeviceData = list;
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    private static String localPath(String url) {
        return url == null ? null : Constant.CarRecordContant.CONFIG_ICONPATH + "/" + url.substring(url.lastIndexOf('/') + 1);
    }

    private static String str(JSONObject o, String key) {
        // A missing key or a JSON null gives null, not optString's empty string.
        return o.isNull(key) ? null : o.optString(key);
    }

    /** Firmware info {"version","url"}: keeps the url as "download_url" in "ServiceHardVersionSP", returns the version. */
    public static String jsonProcessHardVersion(Context context, String json) {
        try {
            JSONObject o = new JSONObject(json);
            // Both keys are required. A missing "url" throws before commit, so nothing is saved.
            String version = o.getString("version");
            // commit writes synchronously and blocks the calling thread until it is done.
            context.getSharedPreferences("ServiceHardVersionSP", Context.MODE_PRIVATE).edit()
                    .putString("download_url", o.getString("url")).commit();
            return version;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static Map<String, String> parseAlermJsonUpdate(String json) {
        try {
            JSONObject o = new JSONObject(json);
            Map<String, String> map = new HashMap<String, String>();
            // Both keys are optional; a missing one is stored as null, not left out of the map.
            map.put("jpgfolder", str(o, "jpgfolder"));
            map.put("filename", str(o, "filename"));
            return map;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static List<NewFirmwareMp4json> parseNewFirmwareVideoJson(String json) {
        try {
            // The "files" array is required, and without it the method returns null.
            JSONArray files = new JSONObject(json).getJSONArray("files");
            List<NewFirmwareMp4json> list = new ArrayList<NewFirmwareMp4json>();
            for (int i = 0; i < files.length(); i++) {
                JSONObject o = files.getJSONObject(i);
                list.add(new NewFirmwareMp4json(str(o, "filename"), str(o, "mp4folder"), str(o, "titlefolder"), str(o, "relatedImageName")));
            }
            // An empty array also gives null, so null covers both bad input and no files.
            return list.isEmpty() ? null : list;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
