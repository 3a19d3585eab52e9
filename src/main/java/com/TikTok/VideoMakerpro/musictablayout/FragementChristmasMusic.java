/*
 * Shows one tab of the music picker: device audio files whose path contains a folder name taken
 * from a string resource. onCreateView inflates the layout, then findById makes the empty list and
 * finds the ListView, and then loadCursordata starts. The task shows a blocking progress dialog,
 * fills musicDataList from a MediaStore query off the main thread, and hands the list to an
 * AudioAdapter only in onPostExecute. The static context set by newInstance is used only when the
 * image loader is configured. The shared ImageLoader caches are wiped whenever the fragment stops
 * or is destroyed.
 */
package com.TikTok.VideoMakerpro.musictablayout;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.TikTok.VideoMakerpro.R;
import com.TikTok.VideoMakerpro.adapter.AudioAdapter;
import com.TikTok.VideoMakerpro.model.AudioData;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class FragementChristmasMusic extends Fragment {
	public static final String ARG_PAGE = "ARG_PAGE";
	static Context context;

	ListView listview;
	ArrayList<AudioData> musicDataList;
	View rootView;
	Button btnBack,btnNext;
	ListView llAlbumlist;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * context is static, so the most recent call sets it for every instance. It later feeds the
	 * image loader config.
	 */
	public static Fragment newInstance(int page,Context ctx) {
		Bundle args = new Bundle();
		context = ctx;
		args.putInt(ARG_PAGE, page);
		FragementChristmasMusic fragment = new FragementChristmasMusic();
		fragment.setArguments(args);
		return fragment;
	}
	
	public void onStart() {		
		
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		rootView  = inflater.inflate(R.layout.tab_cristmasmusic, container, false);
		// Must run before the task starts: doInBackground appends to musicDataList and
		// onPostExecute uses listview.
		findById();
		new loadCursordata().execute();
		return rootView;
	}


	private void findById() {
		musicDataList = new ArrayList<AudioData>();
		listview = (ListView) rootView.findViewById(R.id.listview);
	}

	/**
	 * Formats a byte count with one decimal and a unit prefix; si picks powers of 1000 (k, M, ...)
	 * over 1024 (Ki, Mi, ...). exp is the largest power of unit not above bytes: 2,500,000 with si
	 * gives exp 2, prefix M and "2.5 MB"; 1536 without si gives "1.5 KiB"; anything under unit
	 * prints as plain bytes such as "999 B".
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
	
	public void onStop() {
		super.onStop();
		if (imageLoader != null) {
			// ImageLoader.getInstance() is a process-wide singleton, so this empties the caches
			// for every user of the loader, not only this tab.
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}
	}
	
	public void onDestroy() {
		// Clears keep-screen-on for the whole host activity window, not just this tab, while
		// getActivity() still returns the host.
		getActivity().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
		if (imageLoader != null) {
			imageLoader.clearDiskCache();
			imageLoader.clearMemoryCache();
		}
	}

	public void onResume() {
		super.onResume();
		if (imageLoader == null) {
			initImageLoader();
		}

	}
	
	private void initImageLoader() {
		   
		// Builds on the static context, so newInstance must have run in this process; images cache
		// in memory with weak references and on disk, scale to the exact target size and fade in
		// over 200 ms.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCache(new WeakMemoryCache())
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(200)).build())
				.build();
		this.imageLoader = ImageLoader.getInstance();
		this.imageLoader.init(config);
	}
	
	class loadCursordata extends AsyncTask<Void, Void, Boolean> {
		Cursor ecursor = null;
		ProgressDialog pd = null;
		// Taken on the main thread when the task is made: the fragment may be detached, or
		// restored without newInstance, by the time the background work runs.
		Context ctx = getActivity();

		protected void onPreExecute() {
			// Non-cancelable, so the user waits until onPostExecute dismisses it.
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
					MediaStore.Audio.Media.ALBUM_ID
			};
			// Matches rows whose file path contains the folder name anywhere; the % wildcards go
			// in the argument, not in the SQL. No sort order is given, so rows come in the
			// provider's default order.
			String name_filter = "_data like ? ";
			ecursor = ctx.
					getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					proj, name_filter, new String[]{"%" + ctx.getResources().getString(R.string.Music_folder_name) + "%"}, null);

			// An empty result skips the loop, and the adapter then shows an empty list.
			if (ecursor.moveToFirst()) {
				do {
					String name = ecursor.getString(ecursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
					String path = ecursor.getString(ecursor.getColumnIndex(MediaStore.Audio.Media.DATA));
					long duration = ecursor.getLong(ecursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));

					// Turns milliseconds into mm:ss: 185000 ms gives 3 minutes and 185 - 180 = 5
					// seconds, so "03:05". Minutes are not capped, so 100 minutes prints "100:00".
					String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
							TimeUnit.MILLISECONDS.toSeconds(duration) -
									TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
					);
					// Read as int, then widened to long for the formatter.
					int size = ecursor.getInt(ecursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
					musicDataList.add((new AudioData(name, path, time, humanReadableByteCount(size, true), 0, false,
							ecursor.getLong(ecursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)))));
				} while (ecursor.moveToNext());
			}
			// Closed after the loop, so the cursor does not outlive the task.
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
		// The list reaches the adapter only now, on the main thread, after the background fill has
		// finished.
		listview.setAdapter(new AudioAdapter(ctx, musicDataList));
	}
}
}
