/*
 * Turns camera GPS text into tracks, saves trips and draws them on a Google map. parse is the
 * single reader behind GetGaoDeLatLngList and newProcessYIduanLuCheng; the latter stores the raw
 * track in the preferences and a summary row through NotesDataHelper, keyed by the first point's
 * time. getSpeed turns a saved row's seconds and kilometres back into a speed.
 */
package com.lanbetro.tv.Carcam.ui.trace.utils;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.trace.GpsBeanSave;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** GPS tracks: points "yyyyMMddHHmmss,latitude,longitude" joined by "!"; unreadable points are skipped. */
public class GpsUtils {
    private static final String POINT_TIME = "yyyyMMddHHmmss";

    /** The camera's gps list: "gpsfolder" (String) and "gpsdata" (HashSet of .dat names). */
    public static HashMap<String, Object> parseGpsJson(String json) throws JSONException {
        // A missing "gpsdata" or "gpsfolder" key throws JSONException out of here; repeated file
        // names collapse to one set entry.
        JSONObject o = new JSONObject(json);
        JSONArray data = o.getJSONArray("gpsdata");
        HashSet<String> names = new HashSet<String>();
        for (int i = 0; i < data.length(); i++) {
            names.add(data.getString(i));
        }
        HashMap<String, Object> hm = new HashMap<String, Object>();
        hm.put("gpsfolder", o.getString("gpsfolder"));
        hm.put("gpsdata", names);
        return hm;
    }

    /** Saves one trip: the track in the preferences under its dateRaw, a row in NotesDataHelper. Fewer than two points: skipped. */
    public static void newProcessYIduanLuCheng(PreferencesUtil pre, StringBuilder trip, NotesDataHelper notes) {
        // Worked case: with readable points only at 08:15:00 (31.0, 121.0) and 08:20:00 (31.0,
        // 121.1), the track spans 300 s and about 9.531 km, so the row gets "0h 5min" and "9.531".
        GpsBeanSave bean = parse(trip.toString(), true, true);
        if (bean.googlelatLngs.size() < 2) {
            return;
        }
        Date start = new Date(bean.startTime);
        String dateRaw = new SimpleDateFormat(POINT_TIME, Locale.US).format(start);
        long s = bean.timeConsumeSeconds;
        pre.setString(dateRaw, trip.toString());
        notes.insert(new NewNotesNodatabase(dateRaw, new SimpleDateFormat(DateUtil.TRIP_DATE, Locale.US).format(start),
                (s / 3600) + "h " + (s % 3600 / 60) + "min", String.format(Locale.US, "%.3f", bean.distance), String.valueOf(s)));
    }

    public static GpsBeanSave GetGaoDeLatLngList(Context context, byte[] track, boolean needTime, boolean needDistance) {
        return parse(new String(track), needTime, needDistance);
    }

    private static GpsBeanSave parse(String track, boolean needTime, boolean needDistance) {
        GpsBeanSave bean = new GpsBeanSave();
        SimpleDateFormat format = new SimpleDateFormat(POINT_TIME, Locale.US);
        format.setLenient(false);
        long first = 0, last = 0;
        for (String point : track.split("!")) {
            // Each point needs a time and two numbers; a missing field throws
            // ArrayIndexOutOfBoundsException, a bad one ParseException or NumberFormatException,
            // and the point is skipped without stopping the track. Empty text gives one empty
            // piece and so no points.
            String[] f = point.trim().split(",");
            try {
                long time = format.parse(f[0]).getTime();
                LatLng ll = new LatLng(Double.parseDouble(f[1]), Double.parseDouble(f[2]));
                // The first readable point sets the start time; later ones add their distance from
                // the previous kept point, so skipped points do not break the sum.
                if (bean.googlelatLngs.isEmpty()) {
                    first = time;
                } else if (needDistance) {
                    bean.distance += haversineKm(bean.googlelatLngs.get(bean.googlelatLngs.size() - 1), ll);
                }
                last = time;
                bean.googlelatLngs.add(ll);
            } catch (ParseException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
                // not a point: skipped
            }
        }
        if (needTime) {
            bean.startTime = first;
            // The time is the span from the first to the last kept point, truncated to whole
            // seconds.
            bean.timeConsumeSeconds = (last - first) / 1000;
        }
        return bean;
    }

    static double haversineKm(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        // Haversine formula with a mean Earth radius of 6371 km; 0.1 degree of longitude at
        // latitude 31 gives about 9.531 km.
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    /** Draws the track as a red line with start and end markers and fits the map to it. */
    public static void GoDrawLineAndMarkerGoogle(boolean b1, boolean b2, Context context, List<LatLng> points, GoogleMap map) {
        // Clearing first removes the previous track's line and markers; with no points the map
        // stays empty.
        map.clear();
        if (points == null || points.isEmpty()) {
            return;
        }
        map.addPolyline(new PolylineOptions().addAll(points).color(Color.RED).width(8));
        map.addMarker(new MarkerOptions().position(points.get(0)).title("start"));
        map.addMarker(new MarkerOptions().position(points.get(points.size() - 1)).title("end"));
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (LatLng p : points) {
            bounds.include(p);
        }
        // newLatLngBounds with padding needs the map view to have a size, so this must run after
        // the map is laid out.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 40));
    }

    /** The average speed (km/h) with one decimal. */
    public static String getSpeed(Context context, boolean b, String seconds, String km) {
        double s = Double.parseDouble(seconds);
        // A zero or negative time gives "0.0" instead of dividing by zero; 9.531 km in 300 s gives
        // "114.4".
        return String.format(Locale.US, "%.1f", s <= 0 ? 0 : Double.parseDouble(km) / (s / 3600));
    }
}
