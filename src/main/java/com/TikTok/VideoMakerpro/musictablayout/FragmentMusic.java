/*
 * Shows the tab listing every audio file on external storage, newest first. onCreateView
 * configures the shared image loader, makes an empty list, finds the ListView and starts
 * loadCursordata. The task shows a blocking progress dialog, turns MediaStore rows into AudioData
 * entries off the main thread, and attaches an AudioAdapter in onPostExecute. newInstance also
 * stores the context statically and works out a per-item width for three columns across the
 * screen.
 */
package com.TikTok.VideoMakerpro.musictablayout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.TikTok.VideoMakerpro.R;
import com.TikTok.VideoMakerpro.adapter.AudioAdapter;
import com.TikTok.VideoMakerpro.model.AudioData;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class FragmentMusic extends Fragment {
	public static final String ARG_PAGE = "ARG_PAGE";
	private Cursor cursor;
	ListView listview;
	ArrayList<AudioData> musicDataList;
	static Context context;
	ImageLoader imgLoader;
	private LayoutInflater inflater;

	/**
	 * Shared by all instances and overwritten by each newInstance call.
	 */
	static int width = 0;

	int imgData;
	int imgId;
	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static Fragment newInstance(int page, Context ctx) {
		Bundle args = new Bundle();
		context = ctx;
		args.putInt(ARG_PAGE, page);
		FragmentMusic fragment = new FragmentMusic();
		fragment.setArguments(args);
		// 8 dp in pixels, taken once from the screen width before it is split into three: a 1080
		// px screen at density 3 gives (1080 - 24) / 3 = 352.
		int paddingPx = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources()
						.getDisplayMetrics());
		width = (context.getResources().getDisplayMetrics().widthPixels - paddingPx) / 3;
		return fragment;
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.e("","on attch");
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View rootView  = inflater.inflate(R.layout.tab_music, container, false);
		// Hands the current activity to the singleton ImageLoader's configuration each time the
		// view is built.
		initImageLoader();
		// Created before the task starts, since doInBackground appends to it.
		musicDataList = new ArrayList<AudioData>();
		listview = (ListView) rootView.findViewById(R.id.listview);
		new loadCursordata().execute();
		return rootView;
	}

	/**
	 * Same formatter as in the other music tab: powers of 1000 when si is true, 1024 otherwise;
	 * 4,200,000 with si gives exp 2 and "4.2 MB".
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit)
			return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? ""
				: "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
	private void initImageLoader() {

		// Images cache in memory with weak references and on disk, decode as RGB_565 and fade in
		// over 400 ms.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity())
				.memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(
						new DisplayImageOptions.Builder()
								.cacheInMemory()
								.cacheOnDisc()
								.bitmapConfig(Bitmap.Config.RGB_565)
								.displayer(
										new FadeInBitmapDisplayer(400))
								.build()).build();
		this.imgLoader = ImageLoader.getInstance();
		this.imgLoader.init(config);
	}
	class loadCursordata extends AsyncTask<Void, Void, Boolean> {
		Cursor ecursor = null;
		ProgressDialog pd = null;
		// Taken on the main thread when the task is made: the fragment may be detached, or
		// restored without newInstance, by the time the background work runs.
		Context ctx = getActivity();
		protected void onPreExecute() {
			// The non-cancelable dialog blocks the screen until onPostExecute dismisses it.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading Audio...");
			pd.setCancelable(false);
			pd.show();
		}
		protected Boolean doInBackground(final Void... unused) {
			String[] proj = { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.SIZE,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.DATE_ADDED,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.ALBUM_ID};

			// With no selection, every row of the external audio table comes back, newest
			// DATE_ADDED first.
			ecursor = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					proj, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");

			// An empty result skips the loop and leaves musicDataList empty.
			if (ecursor.moveToFirst()) {

				do {
					String name = ecursor
							.getString(ecursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
					String path = ecursor.getString(ecursor
							.getColumnIndex(MediaStore.Audio.Media.DATA));
					long duration = ecursor
							.getLong(ecursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

					// mm:ss from milliseconds: 65000 ms gives 1 minute and 65 - 60 = 5 seconds, so
					// "01:05".
					String time =
							String.format("%02d:%02d",
									TimeUnit.MILLISECONDS.toMinutes(duration),
									TimeUnit.MILLISECONDS.toSeconds(duration) -
											TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
							);

					int size = ecursor
							.getInt(ecursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
					// Each entry starts at position 0 and unselected; the size is read as int and
					// formatted in SI units.
					musicDataList
							.add(new AudioData(name, path, time, humanReadableByteCount(size, true), 0,false, ecursor.getLong(ecursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))));


				} while (ecursor.moveToNext());

			}
			// Closed before returning, so the cursor is released once all rows are copied.
			ecursor.close();
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if (pd != null) {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
			// Attaches the filled list only now, on the main thread, so the adapter never sees it
			// while the background loop is still adding.
			listview.setAdapter(new AudioAdapter(ctx, musicDataList));
		}
	}
}
