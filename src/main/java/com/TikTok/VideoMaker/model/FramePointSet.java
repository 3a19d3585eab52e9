/*
 * Plain holder for a rectangle given as left, top, width and height.
 */
package com.TikTok.VideoMaker.model;

public class FramePointSet
{
	public int left;
	public int top;
	public int width;
	public int height;
}
