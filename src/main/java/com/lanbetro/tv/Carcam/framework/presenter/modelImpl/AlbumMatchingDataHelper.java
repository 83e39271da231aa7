/*
 * Keeps one row per camera photo file name, filling its path and download flag separately. Both
 * public writers go through set, which first makes sure the row exists and then updates one
 * column, so the path and the downloaded mark can be written in either order.
 */
package com.lanbetro.tv.Carcam.framework.presenter.modelImpl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The photos fetched from the camera: file name, local path and whether the download finished. */
public class AlbumMatchingDataHelper extends SQLiteOpenHelper {

    public AlbumMatchingDataHelper(Context context) {
        super(context, "album.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE album (filename TEXT PRIMARY KEY, path TEXT, downloaded INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void recordImageDownloaded(String filename) {
        set("downloaded", 1, filename);
    }

    public void insertOneImage(String path, String filename) {
        set("path", path, filename);
    }

    /**
     * column is joined into the SQL text rather than bound, so it must be one of the table's
     * column names; here only "path" and "downloaded" are passed.
     */
    private void set(String column, Object value, String filename) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("INSERT OR IGNORE INTO album (filename) VALUES (?)", new Object[]{filename});
        db.execSQL("UPDATE album SET " + column + " = ? WHERE filename = ?", new Object[]{value, filename});
    }
}
