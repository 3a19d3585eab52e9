/*
 * Holds one image's Uri, id and position; the no-argument constructor starts position at -1.
 */
package com.TikTok.VideoMaker.model;

import android.net.Uri;

public class AlbumImages {
    public Uri imgUri;
    public Integer imgId;
    public int imgPos;

    public AlbumImages(){
        imgPos=-1;
    }

    public AlbumImages(Uri imgUri, Integer imgId, int imgPos) {
        this.imgUri = imgUri;
        this.imgId = imgId;
        this.imgPos=imgPos;
    }
}
