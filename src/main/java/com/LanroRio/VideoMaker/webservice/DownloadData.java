/*
 * Downloads three fixed files (frame.png, thumb.png, dimen.txt) from a remote folder into
 * app-private storage under VideoFrame, while a non-cancelable progress dialog is shown. The
 * hosting activity must implement MyDownloadListener and receives the result. Connectivity is
 * checked once in the constructor and kept in available. A failed file clears that flag, and
 * onPostExecute reads it to choose between the completion and no-internet callbacks.
 */
package com.LanroRio.VideoMaker.webservice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class DownloadData extends AsyncTask<Void, Void, String> {
 String[] imageUrls;
 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
   .build();
 Activity activity;
 ProgressDialog pd;
 boolean available;
 MyDownloadListener mListener;
 String folderPath;
 

 public DownloadData(Activity activity, String folderPath) {
  StrictMode.setThreadPolicy(policy);
  this.activity = activity;
  // Availability is sampled only here, so a connection change after construction is not noticed
  // before the downloads start.
  available = isNetworkAvailable();
  // The cast throws ClassCastException if the activity does not implement MyDownloadListener.
  mListener = (MyDownloadListener) activity;
  this.folderPath = folderPath;
 }

 protected void onPreExecute() {
  pd = new ProgressDialog(activity);
  pd.setMessage("Downloading file(s)..");
  pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
  // A maximum of 3 matches the three files; the loop sets progress to i+1, giving 1, 2 and 3.
  pd.setMax(3);
  pd.setCancelable(false);
  pd.show();
  super.onPreExecute();
 }

 @Override
 protected String doInBackground(Void... params) {
  if (Looper.myLooper() == null)
   Looper.prepare();
  String newFolderPath = null;

  if (!available)
   return null;

  // For a folderPath ending in /f1, these are f1/frame.png, f1/thumb.png and f1/dimen.txt.
  imageUrls = new String[] { folderPath + "/frame.png",
    folderPath + "/thumb.png", folderPath + "/dimen.txt" };

  // File.getName takes the last path segment, so the same f1 example saves into VideoFrame/f1
  // under the files directory.
  newFolderPath = activity.getFilesDir() + "/VideoFrame/" + (new File(folderPath)).getName();
  File f = new File(newFolderPath);
  if (!f.exists()) {
	  f.mkdirs();
  }
  // The order matches imageUrls, because index i pairs each source with its target.
  String[] pathsToSave = {
		  f+"/frame.png",
		  f+"/thumb.png",
		  f+"/dimen.txt"
   };

  String url;
  String outputUrl;

  for (int i = 0, count = imageUrls.length; i < count; i ++) {
   try {
	   pd.setProgress(i+1);
     url = imageUrls[i];
     Log.d("main", "input url: " + url);
     URL input = new URL(url);
     URLConnection connection = input.openConnection();
     connection.connect();
     InputStream inputStream = new BufferedInputStream(input
       .openStream(), 8192);

     outputUrl = pathsToSave[i]; 
     Log.d("main", "output url: " + outputUrl);
     
     OutputStream output = new FileOutputStream(outputUrl);

     byte data[] = new byte[1024];
     int bytesRead;
     while ((bytesRead = inputStream.read(data)) != -1) {
      output.write(data, 0, bytesRead);

     }

     output.flush();
     output.close();
     inputStream.close();

    } catch (Exception e) {
     // A failure on one file reports the interruption and clears available. The loop still goes on
     // with the remaining files, and the folder path is still returned.
     mListener.onDownloadInterrupted();
     available = false;

    }

  }

  return newFolderPath;
 }

 @Override
 protected void onPostExecute(String result) {
  super.onPostExecute(result);
  // available is false both when the task started offline and when any file failed, so both cases
  // reach isInternetNotAvailable.
  if (available)
   mListener.onDownloadCompleted(result);
  else
   mListener.isInternetNotAvailable();
  pd.dismiss();
 }

 private boolean isNetworkAvailable() {
  ConnectivityManager connectivityManager = (ConnectivityManager) activity
    .getSystemService(Context.CONNECTIVITY_SERVICE);
  NetworkInfo activeNetworkInfo = connectivityManager
    .getActiveNetworkInfo();
  return activeNetworkInfo != null && activeNetworkInfo.isConnected();
 }
}
