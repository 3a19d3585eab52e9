/*
 * Static holders for the music pager and its adapter, stored by MusicSelaction.onCreate, plus a
 * shared bitmap.
 */
package com.LanroRio.VideoMaker.musictablayout;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;

public class UniversalMusic {
    public static ViewPager vobj;
    public static MusicSelaction.TabPagerAdapter fadt;
    public static Bitmap Ringtone_Bitmap;
}
