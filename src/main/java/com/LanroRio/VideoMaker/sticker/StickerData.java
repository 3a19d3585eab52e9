/*
 * The constructor stores the view and its list index as given; both fields stay public and
 * writable.
 */
package com.LanroRio.VideoMaker.sticker;

/**
 * A sticker on the preview and its place in Utils.clgstickerviewsList.
 */
public class StickerData {
    public StickerTouchSingleFingerView singlefview;
    public int index;

    public StickerData(StickerTouchSingleFingerView singlefview, int index) {
        this.singlefview = singlefview;
        this.index = index;
    }
}
