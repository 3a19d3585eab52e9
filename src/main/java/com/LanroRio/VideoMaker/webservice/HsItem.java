/*
 * Pairs a path with a flag that tells whether it is available.
 */
package com.LanroRio.VideoMaker.webservice;

public class HsItem {
	public String path;
	public boolean isAvailable;
	public HsItem(String path, boolean isAvailable)
	{
		this.path=path;
		this.isAvailable=isAvailable;
	}
}
