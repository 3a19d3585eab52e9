/*
 * Holds one selected image's id, index, crop index, position and Uri string; getters read them
 * back, and only direct field writes set them.
 */
package com.TikTok.VideoMaker.model;

/**
 * Use : To store data of Selected images
 */
public class ImageSelect {

    public int imgId,indexId,cropIndex,imgPos;
    public String imgUri;

    public int getindexId(){
        return this.indexId;
    }
    public int getImgId() {
    	return this.imgId;
    }
    
    public String getImgUri(){
    	return this.imgUri;
    }
    
    public int getCropIndex() {
    	return this.cropIndex;
    }

    public int getImgPos(){
        return this.imgPos;
    }

}
