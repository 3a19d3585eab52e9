/*
 * Lists the audio files whose media-store path contains the app's music folder name, in the first
 * tab of the music picker. onCreateView inflates the layout, creates the empty list in findById
 * and starts loadCursordata. That task shows a blocking progress dialog and queries the media
 * store on a worker thread. It turns each row into an AudioData with formatted duration and size,
 * then sets an AudioAdapter on the list. The fragment also clears the shared image loader's caches
 * when it stops and when it is destroyed.
 */
package com.TikTok.VideoMaker.musictablayout;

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

import com.TikTok.VideoMaker.R;
import com.TikTok.VideoMaker.adapter.AudioAdapter;
import com.TikTok.VideoMaker.model.AudioData;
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
    /**
     * Set in newInstance and shared by all instances; initImageLoader builds its configuration
     * from it.
     */
    static Context context;
    ArrayList<AudioData> musicDataList;
    /**
     * The image loader is a process-wide singleton, so the cache clearing below affects every
     * screen that uses it.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    View rootView;
    ListView llAlbumlist;
    Button btnBack, btnNext;
    ListView listview;

    /**
     * The context is kept in a static field, so it holds whichever context was passed in last.
     */
    public static Fragment newInstance(int page, Context ctx) {
        Bundle args = new Bundle();
        context = ctx;
        args.putInt(ARG_PAGE, page);
        FragementChristmasMusic fragment = new FragementChristmasMusic();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_cristmasmusic, container, false);
        findById();
        new loadCursordata().execute();
        return rootView;
    }

    /**
     * Must run before the task starts, because doInBackground appends to musicDataList and
     * onPostExecute reads listview.
     */
    private void findById() {
        musicDataList = new ArrayList<AudioData>();
        listview = (ListView) rootView.findViewById(R.id.listview);


    }

    //Load the audio files of the app's music folder
    class loadCursordata extends AsyncTask<Void, Void, Boolean> {

        // Taken on the main thread: getActivity() may be null on the worker thread, and the static
        // context can be an activity already destroyed.
        Context ctx = getActivity();
        Cursor ecursor = null;
        ProgressDialog pd = null;

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user waits until onPostExecute dismisses it after every row
            // has been read.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading Audio...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The argument wraps the folder name in % wildcards, so any path containing that name
            // anywhere matches, including files in its subfolders.
            String selection = MediaStore.Audio.Media.DATA + " like ? ";
            String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID,
            };
            String[] selectionArgs = {
                    "%" + ctx.getResources().getString(R.string.Music_folder_name) + "%"
            };

            // No sort order is passed, so rows come in the provider's default order.
            ecursor = ctx
                    .getContentResolver()
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projection, selection, selectionArgs, null);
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
                    // Splits milliseconds into whole minutes and leftover seconds: 125000 ms gives
                    // 2 minutes and 125 - 120 = 5 seconds, so "02:05". Past 99 minutes the minutes
                    // field simply grows wider.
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


                    // Decimal units are used, so 1500000 bytes becomes "1.5 MB".
                    String formatted_file_size = humanReadableByteCount(size, true);
                    Long album_id = ecursor.getLong(ecursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));

                    // Every row gets position 0 and an unchecked state.
                    musicDataList.add(new AudioData(aName, aPath,
                            formattedduration, formatted_file_size, 0, false, album_id));

                } while (ecursor.moveToNext());

            }
            // Closed here because every needed value has already been copied into AudioData
            // objects.
            ecursor.close();

            return true;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Boolean result) {

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            listview.setAdapter(new AudioAdapter(ctx, musicDataList));
        }

    }

    /**
     * Picks the power of the unit that fits. With si, 1500000 gives log(1500000)/log(1000) ≈ 2.06,
     * so exp 2, prefix "M" and "1.5 MB". Without si, 2048 gives exp 1, prefix "Ki" and "2.0 KiB".
     * Values below the unit print as plain bytes, e.g. "999 B". The decimal separator follows the
     * default locale.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }


    @Override
    public void onStop() {
        super.onStop();

        // Clears both caches of the shared loader each time the tab stops, so images are fetched
        // again on the next display.
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
    }


    @Override
    public void onDestroy() {
        // Runs before super.onDestroy and acts on the host activity's window, so the
        // keep-screen-on flag is removed for the whole activity, not just this tab.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imageLoader == null) {
            initImageLoader();
        }

    }

    /**
     * Builds a weak-reference memory cache and default options that cache in memory and on disk,
     * scale images exactly and fade them in over 200 ms, then hands this configuration to the
     * singleton.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
                context);
        builder.memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .imageScaleType(ImageScaleType.EXACTLY)
                                .displayer(new FadeInBitmapDisplayer(200))
                                .build()
                );

        ImageLoaderConfiguration config = builder.build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }
}
