/*
 * Holds one image bucket's id, name and count, plus an image Uri and id.
 */
package com.TikTok.VideoMaker.model;

import android.net.Uri;

public class GallaryAlbum {

    public Uri imgUri;
    public int imgId, count;
    public String bucketId, bucketName;
}
