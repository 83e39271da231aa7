package com.lanbetro.tv.Carcam.ui.trace;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** A track read by GpsUtils.GetGaoDeLatLngList: its points and, when asked for, its distance (km) and time (s). */
public class GpsBeanSave {
    public List<LatLng> googlelatLngs = new ArrayList<LatLng>();
    public double distance;
    public long timeConsumeSeconds;
    /** The first point's time (ms), when the time is asked for. */
    public long startTime;
}
