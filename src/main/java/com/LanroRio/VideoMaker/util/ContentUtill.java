package com.LanroRio.VideoMaker.util;

import android.database.Cursor;
import android.provider.BaseColumns;

public class ContentUtill {
    /** The current row's _ID, as text. */
    public static String getLong(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID));
    }
}
