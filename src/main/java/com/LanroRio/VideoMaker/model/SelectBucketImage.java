/*
 * Groups a bucket id and count with that bucket's list of AlbumImages.
 */
package com.LanroRio.VideoMaker.model;

import java.util.ArrayList;

public class SelectBucketImage {
    public String bucketid;
    public int count;
    public ArrayList<AlbumImages> imgUri;
}
