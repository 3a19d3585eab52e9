/*
 * Plain rectangle: left and top offsets plus width and height.
 */
package com.TikTok.VideoMakerpro.model;

public class FramePointSet {
	public int left;
	public int top;
	public int width;
	public int height;
}
