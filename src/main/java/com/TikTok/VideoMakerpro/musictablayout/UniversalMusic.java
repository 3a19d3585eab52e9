/*
 * Static slots for the music picker's pager adapter, its ViewPager and a bitmap, shared across
 * classes.
 */
package com.TikTok.VideoMakerpro.musictablayout;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;

public class UniversalMusic {
    public static MusicSelaction.TabPagerAdapter fadt;
    public static ViewPager vobj;
    public static Bitmap Ringtone_Bitmap;
}
