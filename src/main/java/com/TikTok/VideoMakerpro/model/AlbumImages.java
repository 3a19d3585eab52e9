/*
 * Holds one gallery image: its content URI, an id, and a position the no-arg constructor leaves at
 * -1.
 */
package com.TikTok.VideoMakerpro.model;

import android.net.Uri;

public class AlbumImages {
    public Uri imgUri;
    public Integer imgId;;
    public  int imgPos = -1 ;

    public AlbumImages() {
    }

    public AlbumImages(Uri imgUri, Integer imgId, int imgPos) {
        this.imgUri=imgUri;
        this.imgId=imgId;
        this.imgPos = imgPos;
    }
}
