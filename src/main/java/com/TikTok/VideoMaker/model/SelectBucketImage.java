/*
 * Groups a bucket id with its list of AlbumImages and a count.
 */
package com.TikTok.VideoMaker.model;

import java.util.ArrayList;

public class SelectBucketImage {

    public String bucketid;
    public ArrayList<AlbumImages> imgUri;
    public int count;
}
