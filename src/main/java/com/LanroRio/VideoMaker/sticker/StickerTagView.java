/*
 * A plain pair of public fields, stored as given and open to change afterwards.
 */
package com.LanroRio.VideoMaker.sticker;

/**
 * The tag a sticker view carries: its position and its text.
 */
public class StickerTagView {
    public int position;
    public String text;

    public StickerTagView(int position, String text) {
        this.position = position;
        this.text = text;
    }
}
