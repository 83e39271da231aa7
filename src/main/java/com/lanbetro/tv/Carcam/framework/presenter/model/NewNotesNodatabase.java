/*
 * Holds one saved trip and cannot be changed. Every value is kept as text and none is parsed or
 * checked here, so readers must convert numbers and dates themselves.
 */
package com.lanbetro.tv.Carcam.framework.presenter.model;

/** One saved trip, as NotesDataHelper keeps it. */
public class NewNotesNodatabase {
    /**
     * dateRaw and date are stored separately; nothing here derives one from the other.
     */
    private final String dateRaw, date, spend, distance, timeConsumeSeconds;

    public NewNotesNodatabase(String dateRaw, String date, String spend, String distance, String timeConsumeSeconds) {
        this.dateRaw = dateRaw;
        this.date = date;
        this.spend = spend;
        this.distance = distance;
        this.timeConsumeSeconds = timeConsumeSeconds;
    }

    public String getDateRaw() {
        return dateRaw;
    }

    public String getDate() {
        return date;
    }

    public String getSpend() {
        return spend;
    }

    public String getDistance() {
        return distance;
    }

    public String getTimeConsumeSeconds() {
        return timeConsumeSeconds;
    }
}
