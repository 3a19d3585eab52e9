/*
 * Shows audio entries as list rows with their name and length. Tapping a row's inner layout marks
 * music as chosen in PreferenceManager and passes that entry's path and name to the hosting
 * context, which must be a MusicSelaction. The adapter keeps its own copy of the list it was built
 * with. A static helper formats milliseconds as minutes and seconds.
 */
package com.TikTok.VideoMakerpro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TikTok.VideoMakerpro.R;
import com.TikTok.VideoMakerpro.model.AudioData;
import com.TikTok.VideoMakerpro.musictablayout.MusicSelaction;
import com.LanroRio.VideoMaker.util.PreferenceManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class AudioAdapter extends BaseAdapter {

    boolean isPlay = false;
    MediaPlayer mp = null;
    int seekTime = 0;
    Context ctx;
    LayoutInflater inflater;
    ArrayList<AudioData> audioList;
    String musicFile;
    Typeface type;
    static RelativeLayout prel_rlview;

    /**
     * Copies the entries into a new list, so later adds or removes on the caller's list do not
     * change what the adapter shows.
     */
    public AudioAdapter(Context context, ArrayList<AudioData> values) {
        this.ctx = context;
        audioList = new ArrayList<AudioData>();
        audioList.addAll(values);
        inflater = LayoutInflater.from(ctx);
        type = Typeface.createFromAsset(ctx.getAssets(), "rob.ttf");
    }

    public int getCount() {
        return audioList.size();
    }

    public AudioData getItem(int position) {
        return audioList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row through the ViewHolder stored in its tag. The click listener is set
     * again on every bind so that it captures this row's current position.
     */
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.row_music_select, null);
            holder.audioName = (TextView) view.findViewById(R.id.row_title);
            holder.fileduration = (TextView) view.findViewById(R.id.row_Duration);
            holder.llmusic = (LinearLayout) view.findViewById(R.id.llmusic);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.audioName.setText(audioList.get(position).getAudioName());
        holder.fileduration.setText("Length : " + audioList.get(position).getDuration());
        holder.llmusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast that follows needs ctx to be a MusicSelaction; any other context fails
                // with a ClassCastException only when a row is tapped.
                PreferenceManager.setisMusic(true);
                ((MusicSelaction) ctx).CallGalleryAudioIntent(audioList.get(position).Audiopath, audioList.get(position).Audioname);
            }
        });
        return view;
    }

    public class ViewHolder {

         TextView audioName;
         TextView fileduration;
         LinearLayout llmusic;

    }

    /**
     * Takes whole minutes, then subtracts their seconds from the total to get the rest. For
     * example, 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so the result is "02:05".
     * Values of 100 minutes or more print with more than two digits.
     */
    public static String formatTimeUnit(long millis) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

}
