/*
 * Callbacks DownloadData invokes on its activity; DownloadData never calls onDownloadStarted.
 */
package com.LanroRio.VideoMaker.webservice;

public interface MyDownloadListener {
 public void onDownloadStarted(String url);

 public void onDownloadCompleted(String path);

 public void onDownloadInterrupted();

 public void isInternetNotAvailable();
}
