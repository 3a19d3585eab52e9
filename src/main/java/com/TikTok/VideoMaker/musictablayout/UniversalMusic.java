package com.TikTok.VideoMaker.musictablayout;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;

/**
 * Static holders shared across screens; they outlive any single activity instance.
 */
public class UniversalMusic {

	public static Bitmap Ringtone_Bitmap;

	public static ViewPager vobj;

	public static MusicSelaction.TabPagerAdapter fadt;
}
