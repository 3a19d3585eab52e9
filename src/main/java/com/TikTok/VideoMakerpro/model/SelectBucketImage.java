/*
 * Groups a bucket id with a count and a list of AlbumImages entries.
 */
package com.TikTok.VideoMakerpro.model;

import java.util.ArrayList;

public class SelectBucketImage {
    public String bucketid;
    public int count;
    public ArrayList<AlbumImages> imgUri;


}
