/*
 * Keeps everything in public static fields, so values last for the process and every screen reads
 * and writes the same objects. Screens must run in order for values to exist; for example, HomeTab
 * fills width, height and imageUri before the album screen reads them. Tests reset the lists and
 * imgCount by hand before each case.
 */
package com.LanroRio.VideoMaker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;

import com.LanroRio.VideoMaker.R;
import com.LanroRio.VideoMaker.model.ImageSelect;
import com.LanroRio.VideoMaker.model.SelectBucketImage;
import com.LanroRio.VideoMaker.sticker.StickerData;

import java.util.ArrayList;

/**
 * State the screens share: screen size, the albums, the picked photos, the slides made from
 * them, and the editor's current choices.
 */
public class Utils {
    public static int width;
    public static int height;
    /**
     * adjustImageOrientationUri reads and replaces this bitmap, so it must be set before that
     * call.
     */
    public static Bitmap bitmap;
    /** Paths of the picked photos, in pick order. */
    public static ArrayList<String> myUri = new ArrayList<String>();
    /** One entry per album of the device. */
    public static ArrayList<SelectBucketImage> imageUri = new ArrayList<SelectBucketImage>();
    /** Paths of the slides made from the picked photos. */
    public static ArrayList<String> createImageList = new ArrayList<String>();
    /** Photos queued for the album screen's save chain. */
    public static ArrayList<ImageSelect> selectImageList = new ArrayList<ImageSelect>();
    /**
     * StickerData.index is a position in this list.
     */
    public static ArrayList<StickerData> clgstickerviewsList = new ArrayList<StickerData>();
    public static int selectedPos;
    /** -1: no filter. */
    public static int filterIndex = -1;
    /** -1: no frame. */
    public static int framePostion = -1;
    public static int audioSelected = -1;
    public static boolean isFromOnlineFrame;
    public static String onlineFramePath;
    /** Number of the next slide file; slide_00000 is kept for the video's cover. */
    public static int imgCount = 1;
    public static Typeface tf;

    /** The app's folder on storage; the editor reads the slides from its temp folder. */
    public static String getPath(Context context) {
        // The result has no trailing slash: storage at /storage/emulated/0 gives
        // /storage/emulated/0/ plus the app name, and callers such as the tests add "/temp/"
        // themselves.
        return Environment.getExternalStorageDirectory().getPath() + "/"
                + context.getString(R.string.app_name);
    }
}
