/*
 * Holds a bucket's name, id and image count alongside one image's id and Uri.
 */
package com.LanroRio.VideoMaker.model;

import android.net.Uri;

public class GallaryAlbum {
    public int imgId;
    public Uri imgUri;
    public String bucketName;
    public String bucketId;
    public int count;
}
