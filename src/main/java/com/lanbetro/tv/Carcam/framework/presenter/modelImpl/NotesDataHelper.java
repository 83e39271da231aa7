/*
 * Stores finished trips in a SQLite table keyed by dateRaw, with every field kept as text;
 * GpsUtils adds one row per saved trip through insert.
 */
package com.lanbetro.tv.Carcam.framework.presenter.modelImpl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;

/** The saved trips, one row a dateRaw. */
public class NotesDataHelper extends SQLiteOpenHelper {

    public NotesDataHelper(Context context) {
        super(context, "notes.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE notes (dateRaw TEXT PRIMARY KEY, date TEXT, spend TEXT, distance TEXT, timeConsumeSeconds TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Saves a trip unless one with its dateRaw is saved already. */
    public void insert(NewNotesNodatabase n) {
        // No column list is given, so the five values must follow the table's column order; a
        // second trip with the same dateRaw is dropped by OR IGNORE, not updated.
        getWritableDatabase().execSQL("INSERT OR IGNORE INTO notes VALUES (?, ?, ?, ?, ?)",
                new Object[]{n.getDateRaw(), n.getDate(), n.getSpend(), n.getDistance(), n.getTimeConsumeSeconds()});
    }
}
