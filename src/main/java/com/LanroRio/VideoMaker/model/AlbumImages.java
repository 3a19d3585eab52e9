/*
 * Holds one image's Uri, id and position; imgPos stays -1 unless the three-argument constructor
 * sets it.
 */
package com.LanroRio.VideoMaker.model;

import android.net.Uri;

public class AlbumImages {
    public Uri imgUri;
    public Integer imgId;
    public int imgPos = -1;

    public AlbumImages() {
        super();
    }

    public AlbumImages(Uri imgUri, Integer imgId, int imgPos) {
        super();
        this.imgUri = imgUri;
        this.imgId = imgId;
        this.imgPos = imgPos;
    }
}
