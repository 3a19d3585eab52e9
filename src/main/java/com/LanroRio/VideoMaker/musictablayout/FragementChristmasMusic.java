/*
 * Lists the audio files whose stored path contains a folder name taken from a string resource, as
 * the first tab of the music picker. onCreateView inflates the tab, creates an empty list and
 * finds the ListView, then starts a background task. The task shows a blocking progress dialog,
 * queries the media store, and turns each row into an AudioData with formatted duration and size.
 * On the main thread it then hands the finished list to an AudioAdapter. The shared ImageLoader's
 * disk and memory caches are wiped when the fragment stops and again when it is destroyed.
 */
package com.LanroRio.VideoMaker.musictablayout;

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

import com.LanroRio.VideoMaker.R;
import com.LanroRio.VideoMaker.adapter.AudioAdapter;
import com.LanroRio.VideoMaker.model.AudioData;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class FragementChristmasMusic extends Fragment {

    /**
     * Bundle key under which newInstance stores the tab index.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    View rootView;
    ListView listview;
    ArrayList<AudioData> musicDataList;
    ListView llAlbumlist;
    Button btnNext;
    Button btnBack;
    /**
     * Starts as the library's process-wide instance, shared with every other caller of
     * ImageLoader.getInstance().
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set by newInstance and read by initImageLoader; being static, it holds the context from the
     * most recent newInstance call for every instance of this fragment.
     */
    static Context context;

    public FragementChristmasMusic() {
    }

    /**
     * Stores ctx in the static field before building the fragment, then puts the page index in the
     * arguments bundle, which the fragment manager keeps when it re-creates the fragment.
     */
    public static Fragment newInstance(int page, Context ctx) {
        Bundle args = new Bundle();
        FragementChristmasMusic.context = ctx;
        args.putInt(ARG_PAGE, page);
        FragementChristmasMusic fragement = new FragementChristmasMusic();
        fragement.setArguments(args);
        return fragement;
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
        // findById must run first: the task fills musicDataList from its worker thread and fills
        // listview in onPostExecute.
        new loadCursordata().execute();
        return rootView;
    }

    /**
     * A one-shot load: onPreExecute and onPostExecute run on the main thread and doInBackground on
     * a worker thread; an AsyncTask instance can execute only once, so onCreateView makes a new
     * one each time the view is built.
     */
    class loadCursordata extends AsyncTask<Void, Void, Boolean> {
        Cursor ecursor = null;
        ProgressDialog pd = null;
        // Taken on the main thread at creation: a turned screen can detach the fragment first.
        Context ctx = getActivity();

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot dismiss it; only onPostExecute closes it.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading Audio...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The loop below reads DISPLAY_NAME, DATA, DURATION, SIZE and ALBUM_ID from these
            // columns.
            String[] MEDIA_PROJECTION = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID};
            // The % on both sides of the argument makes LIKE match the folder name anywhere in the
            // file path, not only at its start or end.
            String SelectionClause = MediaStore.Video.Media.DATA + " like ? ";
            String selectArgs[] = {"%" + ctx.getResources().getString(R.string.Music_folder_name) + "%"};
            // No sort order is given, so rows arrive in whatever order the media store returns
            // them.
            ecursor = ctx.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MEDIA_PROJECTION, SelectionClause, selectArgs, null);

            // moveToFirst returns false for an empty result, so no AudioData is added and the
            // adapter later gets an empty list.
            if (ecursor.moveToFirst()) {
                do {
                    String audioName = ecursor.getString(ecursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    String AudioPath = ecursor.getString(ecursor
                            .getColumnIndex(MediaStore.Audio.Media.DATA));
                    long duration = ecursor.getLong(ecursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    // Minutes are whole minutes of the milliseconds, and seconds are what remains
                    // after them: 185000 ms gives 3 and 185 - 180 = 5, so "03:05"; 100 minutes or
                    // more prints three digits, as in "100:00".
                    String Audioduration = String.format(
                            "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(duration),
                            TimeUnit.MILLISECONDS.toSeconds(duration)
                                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                    .toMinutes(duration)));
                    int AudioSize = ecursor.getInt(ecursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    // Decimal units, so 1500000 bytes gives "1.5 MB" and 999 bytes gives "999 B".
                    String sAudioSize = humanReadableByteCount(AudioSize, true);

                    // Each row becomes an unselected AudioData with position 0 and its album id.
                    musicDataList.add(new AudioData(audioName,
                            AudioPath, Audioduration, sAudioSize,
                            0, false, ecursor
                            .getLong(ecursor
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))));
                } while (ecursor.moveToNext());
            }
            // Closed after the last read, before the result goes back to the main thread.
            ecursor.close();
            return true;
        }

        /**
         * Runs on the main thread after the query; the adapter gets the activity the task was
         * created in.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // doInBackground has returned by now, so the adapter gets the list whole and never
            // half-filled.
            listview.setAdapter(new AudioAdapter(ctx, musicDataList));
        }
    }

    /**
     * Creates the empty list the worker fills and finds the ListView that onPostExecute fills, so
     * it must run before the task starts.
     */
    private void findById() {
        musicDataList = new ArrayList<AudioData>();
        listview = (ListView) rootView.findViewById(R.id.listview);
    }

    /**
     * With si, units step by 1000 with prefixes k, M, G...; without si, they step by 1024 with Ki,
     * Mi, Gi.... Below one unit it prints raw bytes. Otherwise exp is the floor of the log of
     * bytes to base unit, the prefix is the letter at exp - 1, and the value is bytes / unit^exp:
     * 1500000 with si gives exp 2, "M" and "1.5 MB". String.format uses the default locale, so the
     * decimal mark may be a comma.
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
        if (imageLoader != null) {

            // Clears both caches of the process-wide ImageLoader, which affects every other screen
            // that uses the same instance.
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the keep-screen-on flag from the host activity's window.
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
     * Builds a configuration with a weakly referenced memory cache and default options that cache
     * in memory and on disk, use ImageScaleType.EXACTLY and fade images in over 200 ms. It uses
     * the static context set by newInstance, then initializes the shared instance with it.
     */
    private void initImageLoader() {

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .displayer(new FadeInBitmapDisplayer(200))
                            .build()).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

    }
}
