/*
 * Holds a rectangle as its left and top corner plus width and height.
 */
package com.LanroRio.VideoMaker.model;

public class FramePointSet {
    public int left;
    public int top;
    public int width;
    public int height;
}
