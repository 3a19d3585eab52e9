/*
 * Holds one audio track's display data: name, file path, duration and size as ready-made strings,
 * a position, an album id, and a selected flag read by isSelected and changed by setSelected.
 */
package com.LanroRio.VideoMaker.model;

public class AudioData {
    public String Audioname;
    public String Audiopath;
    public String ADuration;
    public String ASize;
    public int Aposition;
    public Long album_id;
    public boolean AChecked = false;

    /**
     * The music fragments pass position 0 and false here, duration as "mm:ss" text and size as
     * text such as "1.5 MB".
     */
    public AudioData(String mAudioname, String mAudiopath, String mADuration,
                     String mASize, int mAposition, boolean mAChecked, Long album_id) {
        Audioname = mAudioname;
        Audiopath = mAudiopath;
        ADuration = mADuration;
        ASize = mASize;
        Aposition = mAposition;
        AChecked = mAChecked;
        this.album_id = album_id;
    }

    public String getAudioName() {
        return Audioname;
    }

    public String getAudioPath() {
        return Audiopath;
    }

    public String getDuration() {
        return ADuration;
    }

    public String getSize() {
        return ASize;
    }

    public int getPosition() {
        return Aposition;
    }

    public boolean isSelected() {
        return AChecked;
    }

    public void setSelected(boolean isSelected) {
        AChecked = isSelected;
    }

    public Long getAlbumid() {
        return album_id;
    }
}
