/*
 * Lists every audio file in the device's external media store, newest first, as the second tab of
 * the music picker. newInstance records the context in a static field and computes a static width
 * of one third of the screen less 8 dp. onCreateView configures the shared ImageLoader, creates
 * the empty list and finds the ListView, then starts a background task. The task shows a blocking
 * progress dialog, queries the media store and turns each row into an AudioData with formatted
 * duration and size. On the main thread it then hands the list to an AudioAdapter.
 */
package com.LanroRio.VideoMaker.musictablayout;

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

import com.LanroRio.VideoMaker.R;
import com.LanroRio.VideoMaker.adapter.AudioAdapter;
import com.LanroRio.VideoMaker.model.AudioData;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class FragmentMusic extends Fragment {
    public static final String ARG_PAGE = "ARG_PAGE";
    /**
     * Shared by all instances and recomputed on each newInstance call.
     */
    static int width;
    ImageLoader imgLoader;
    static Context context;
    private Cursor cursor;
    private LayoutInflater inflater;
    int imgId, imgData;
    ListView listview;
    ArrayList<AudioData> musicDataList;



    public FragmentMusic() {
    }

    /**
     * width = (screen width in px - 8 dp converted to px) / 3, using integer division: on a 1080
     * px screen at density 3, 8 dp is 24 px, giving (1080 - 24) / 3 = 352.
     */
    public static Fragment newInstance(int page, Context cntxt) {
        Bundle args = new Bundle();
        context = cntxt;
        args.putInt(ARG_PAGE, page);
        FragmentMusic fragement = new FragmentMusic();
        fragement.setArguments(args);
        width = (context.getResources().getDisplayMetrics().widthPixels -
                ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        context.getResources().getDisplayMetrics())))
                / 3;
        return fragement;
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.tab_music, container, false);
        // Configures the shared ImageLoader with getActivity(), which is non-null here because a
        // fragment is attached while its view is created.
        initImageLoader();
        // A fresh list each time the view is built, so a rebuilt view does not show the previous
        // run's rows a second time.
        musicDataList = new ArrayList<AudioData>();
        listview = (ListView) rootView.findViewById(R.id.listview);
        new loadCursordata().execute();
        return rootView;
    }

    /**
     * Each instance runs once, since an AsyncTask cannot be executed again; onCreateView creates a
     * new one per view.
     */
    class loadCursordata extends AsyncTask<Void, Void, Boolean> {
        Cursor ecursor = null;
        ProgressDialog pd = null;
        // Taken on the main thread at creation: a turned screen can detach the fragment first.
        Context ctx = getActivity();

        @Override
        protected void onPreExecute() {
            // It cannot be cancelled, so it blocks the screen until onPostExecute dismisses it.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading Audio...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            String[] MEDIA_PROJECTION = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID};

            // With no selection, every external audio row is returned; DATE_ADDED DESC puts the
            // most recently added files first.
            ecursor = ctx.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MEDIA_PROJECTION, null, null,
                    MediaStore.Audio.Media.DATE_ADDED + " DESC");

            // An empty result skips the loop and leaves the list empty.
            if (ecursor.moveToFirst()) {
                do {
                    String audioName = ecursor.getString(ecursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    String AudioPath = ecursor.getString(ecursor
                            .getColumnIndex(MediaStore.Audio.Media.DATA));
                    long duration = ecursor.getLong(ecursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    // 61000 ms gives 1 minute and 61 - 60 = 1 second, so "01:01".
                    String Audioduration = String.format(
                            "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(duration),
                            TimeUnit.MILLISECONDS.toSeconds(duration)
                                    - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                    .toMinutes(duration)));
                    int AudioSize = ecursor.getInt(ecursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    // 2048 bytes in decimal units gives exp 1, "k", and 2048 / 1000, so "2.0 kB".
                    String sAudioSize = humanReadableByteCount(AudioSize, true);

                    // Every row gets position 0 and starts unselected.
                    musicDataList.add(new AudioData(audioName,
                            AudioPath, Audioduration, sAudioSize,
                            0, false, ecursor
                            .getLong(ecursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))));
                } while (ecursor.moveToNext());
            }
            // Closed after the last read, before onPostExecute runs.
            ecursor.close();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // ctx is the activity captured when the task was created, and the list is already
            // complete.
            listview.setAdapter(new AudioAdapter(ctx, musicDataList));
        }
    }

    /**
     * Without si, 2048 gives unit 1024, exp 1, prefix "K" plus "i", and 2048 / 1024, so "2.0 KiB";
     * the six prefix letters reach exa, which covers every long value.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Uses the cacheInMemory() and cacheOnDisc() builder calls, RGB_565 bitmaps (2 bytes per pixel
     * against 4 for ARGB_8888) and a 400 ms fade-in. It then initializes the process-wide
     * ImageLoader instance with this configuration.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getActivity()).memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(
                        new DisplayImageOptions.Builder().cacheInMemory()
                                .cacheOnDisc()
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .displayer(new FadeInBitmapDisplayer(400))
                                .build()).build();
        imgLoader = ImageLoader.getInstance();
        imgLoader.init(config);
    }

}
