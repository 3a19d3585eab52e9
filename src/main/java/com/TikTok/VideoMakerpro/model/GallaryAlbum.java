/*
 * One image bucket: its name and id, an image URI and id, and a count.
 */
package com.TikTok.VideoMakerpro.model;

import android.net.Uri;

public class GallaryAlbum {
    public Uri imgUri;
    public int imgId;
    public String bucketName;
    public String bucketId;
    public int count;

}
