/*
 * Opens or creates VideoMaker.db at schema version 1, with one image_detail table of auto-numbered
 * paths. addImageDetail appends to that table.
 */
package com.LanroRio.VideoMaker.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: one row per slide saved by the album screen.
 */
public class AssetsDataBaseHelper extends SQLiteOpenHelper {

    public AssetsDataBaseHelper(Context context) {
        super(context, "VideoMaker.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE image_detail (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addImageDetail(String path) {
        // The path is a bound argument, so quotes in it need no escaping. Each call adds a row,
        // even for a path already stored.
        getWritableDatabase().execSQL("INSERT INTO image_detail (path) VALUES (?)", new Object[]{path});
    }
}
