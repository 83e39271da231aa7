package com.lanbetro.tv.Carcam.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /** How a saved trip's date is written (GpsUtils). */
    public static final String TRIP_DATE = "yyyy-MM-dd HH:mm";

    public static String getDays(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** This month in English, e.g. "December 2026". */
    public static String formatEnMMMMyyyy() {
        return new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(new Date());
    }

    /** A trip's date ("yyyy-MM-dd HH:mm") in English, e.g. "Dec 17, 2026 09:05"; other text as it is. */
    public static String toEnglishDateEx(String date) {
        try {
            Date d = new SimpleDateFormat(TRIP_DATE, Locale.US).parse(date);
            return new SimpleDateFormat("MMM d, yyyy HH:mm", Locale.ENGLISH).format(d);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }
}
