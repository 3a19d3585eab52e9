/*
 * Lists every audio file in the device's external media store, newest first, in the second tab of
 * the music picker. onCreateView configures the shared image loader, creates the empty list and
 * starts loadCursordata. That task queries on a worker thread behind a progress dialog and
 * converts each row into an AudioData with formatted duration and size. It then sets an
 * AudioAdapter on the list. newInstance also stores the context and a column width in static
 * fields shared by all instances.
 */
package com.TikTok.VideoMaker.musictablayout;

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

import com.TikTok.VideoMaker.R;
import com.TikTok.VideoMaker.adapter.AudioAdapter;
import com.TikTok.VideoMaker.model.AudioData;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class FragmentMusic extends Fragment{
	ListView listview;
	public static final String ARG_PAGE = "ARG_PAGE";
	ArrayList<AudioData> musicDataList;
	static int width;
	/**
	 * Static, so it holds the context from the most recent newInstance call.
	 */
	static Context context;
	private Cursor cursor;
	int imgId;
	int imgData;
	ImageLoader imgLoader;


	public static Fragment newInstance(int page,Context ctx) {
		Bundle args = new Bundle();
		context=ctx;
		args.putInt(ARG_PAGE, page);
		FragmentMusic fragment = new FragmentMusic();
		fragment.setArguments(args);

		// Screen width minus 8 dp, split in three: on a 1080 px screen at density 3, 8 dp is 24
		// px, so width is (1080 - 24) / 3 = 352.
		width = (context.getResources().getDisplayMetrics().widthPixels - ((int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()))) / 3;

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Log.e("", "on attch");
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	private LayoutInflater inflater;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater=inflater;
		View view = inflater.inflate(R.layout.tab_music, container, false);
		// Runs on every view creation; calling init again on the already-initialized singleton
		// leaves its first configuration in place.
		initImageLoader();
		// Recreated before the task starts, so a rebuilt view reloads the list from scratch
		// instead of appending to the old one.
		musicDataList = new ArrayList<AudioData>();
		listview = (ListView) view.findViewById(R.id.listview);
		new loadCursordata().execute();
		return view;
	}	


	/**
	 * Same conversion as in FragementChristmasMusic: 1024 with si false gives exp 1, prefix "Ki"
	 * and "1.0 KiB".
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
		int unit = si ? 1000 : 1024;
		if (bytes < unit) return bytes + " B";
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	//Load all audio files of the device, newest first
	class loadCursordata extends AsyncTask<Void, Void, Boolean> {

		// Taken on the main thread: getActivity() may be null on the worker thread, and the static
		// context can be an activity already destroyed.
		Context ctx = getActivity();
		Cursor ecursor = null;
		ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			// Not cancelable; it stays on screen until onPostExecute dismisses it.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading Audio...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// A null selection and null arguments return every row of the external audio table.
			String selection = null;
			String[] selectionArgs = null;
			String[] projection = { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.SIZE,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.DATE_ADDED,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.ALBUM_ID,
			};

			ecursor = ctx
					.getContentResolver()
					.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							projection, selection, selectionArgs,MediaStore.Audio.AudioColumns.DATE_ADDED+" DESC");

			if (ecursor.moveToFirst()) {
				do {
					String aName = ecursor
							.getString(ecursor
									.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
					String aPath = ecursor
							.getString(ecursor
									.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
					Long duration = ecursor
							.getLong(ecursor
									.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION));
					// Same minutes:seconds split as the other tab: 61000 ms gives 1 minute and 61
					// - 60 = 1 second, so "01:01".
					String formattedduration = String.format(
							"%02d:%02d",
							TimeUnit.MILLISECONDS
									.toMinutes(duration),
							TimeUnit.MILLISECONDS
									.toSeconds(duration)
									- TimeUnit.MINUTES
									.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes(duration)));
					int size = ecursor.getInt(ecursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));


					// Decimal units: 2500 bytes gives exp 1, prefix "k" and "2.5 kB".
					String formatted_file_size=humanReadableByteCount(size,true);
					Long album_id=ecursor.getLong(ecursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));

					// Each row gets position 0 and an unchecked state.
					musicDataList.add(new AudioData(aName, aPath,
							formattedduration, formatted_file_size,0, false, album_id));

				} while (ecursor.moveToNext());

			}
			// Closed on the worker thread once all rows have been copied into musicDataList.
			ecursor.close();

			return true;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Boolean result) {

			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}

			// The adapter gets the activity the task was started from, not the static context.
			listview.setAdapter(new AudioAdapter(ctx, musicDataList));

		}
	}

	private void initImageLoader() {

		// Uses a weak-reference memory cache, memory and disk caching, RGB_565 bitmaps (no alpha,
		// two bytes per pixel) and a 400 ms fade-in.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
			getActivity()).memoryCache( new WeakMemoryCache())
			.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(400)).build()).build();
		imgLoader = ImageLoader.getInstance();
		imgLoader.init(config);
	}
}
