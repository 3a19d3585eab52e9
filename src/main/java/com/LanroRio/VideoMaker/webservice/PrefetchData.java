/*
 * Fetches the frame name list for a folder through URLsearch off the main thread and hands it to
 * the hosting activity, which must implement onDataLoad. Connectivity is checked before the fetch
 * and again when the task finishes, and the later check alone decides which callback runs.
 */
package com.LanroRio.VideoMaker.webservice;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

public class PrefetchData extends AsyncTask<Void, Void, Void> {
	Activity activity;
	onDataLoad loadInterface;
	String[] imageUrls;
	String folderName;
	public PrefetchData(Activity activity, String folderName) {
		this.activity=activity;
		loadInterface=(onDataLoad)activity;
		this.folderName=folderName;
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

	}

	@Override
	protected Void doInBackground(Void... params) {
		if(Looper.myLooper() == null)
            Looper.prepare();

		if(isNetworkAvailable())
		{
			imageUrls = (new URLsearch()).get_url_as_asked(folderName);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// If the network drops after a successful fetch, the list is dropped and
		// isInternetAvailable(false) is called. If the network comes up after a skipped fetch,
		// onlistLoaded receives null.
		if(isNetworkAvailable())
			loadInterface.onlistLoaded(imageUrls);
		else
			loadInterface.isInternetAvailable(isNetworkAvailable());
	}
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
