/*
 * Records one selected image: its URI as text, image id and position, plus an index and a crop
 * index, each readable through a getter.
 */
package com.TikTok.VideoMakerpro.model;

public class ImageSelect {
    public String imgUri;
    public int imgId, imgPos;
    public int indexId, cropIndex;

    public int getindexId() { return indexId; }

    public int getImgId() { return imgId; }

    public String getImgUri() { return imgUri; }

    public int getCropIndex() { return cropIndex; }

    public int getImgPos() {
        return imgPos;
    }
}
