/*
 * Callbacks PrefetchData uses to deliver the list or the offline state.
 */
package com.LanroRio.VideoMaker.webservice;

public interface onDataLoad {
	public void onlistLoaded(String[] imageUrls);
	public void isInternetAvailable(boolean onlineFlag);
}
