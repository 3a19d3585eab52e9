/*
 * Holds one picked image: an index, image id, crop index, position and its Uri kept as a string,
 * each read through a getter.
 */
package com.LanroRio.VideoMaker.model;

public class ImageSelect {
    public int indexId;
    public int imgId;
    public int cropIndex;
    public int imgPos;
    public String imgUri;

    public int getindexId() {
        return indexId;
    }


    public int getImgId() {
        return imgId;
    }

    public String getImgUri() {
        return imgUri;
    }

    public int getCropIndex() {
        return cropIndex;
    }

    public int getImgPos() {
        return imgPos;
    }
}
