/*
 * Lists audio entries for a music picker. getView binds each AudioData's name and duration into a
 * recycled row_music_select row. A tap on a row sets the music preference flag and passes that
 * entry's path and name to the hosting MusicSelaction activity. The adapter keeps its own copy of
 * the list given at construction, so positions index only that copy.
 */
package com.TikTok.VideoMaker.adapter;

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

import com.TikTok.VideoMaker.R;
import com.TikTok.VideoMaker.model.AudioData;
import com.TikTok.VideoMaker.musictablayout.MusicSelaction;
import com.LanroRio.VideoMaker.util.PreferenceManager;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public final class AudioAdapter extends BaseAdapter {

    Context ctx;
    Typeface type;

    static RelativeLayout prel_rlview;

    ArrayList<AudioData> audioList;
    LayoutInflater inflater;
    boolean     isPlay = false;
    MediaPlayer mp = null;
    int seekTime = 0;
    String musicFile;


    /**
     * The caller's list is copied into a fresh ArrayList, so later adds or removes on the caller's
     * list do not reach the adapter, while the AudioData objects themselves are shared.
     */
    public AudioAdapter(Context context, ArrayList<AudioData> list) {
        ctx = context;
        audioList = new ArrayList<AudioData> ();
        audioList.addAll(list);
        this.inflater = LayoutInflater.from(this.ctx);
        this.type = Typeface.createFromAsset(ctx.getAssets(), "rob.ttf");
    }

    @Override
    public int getCount() {
        return audioList.size();
    }

    @Override
    public AudioData getItem(int position) {
        return audioList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        // Rows are reused: a row is inflated and its views looked up only once, and the ViewHolder
        // kept in the tag spares later findViewById calls.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.row_music_select, null);

            viewHolder.audioName = (TextView) convertView.findViewById(R.id.row_title);
            viewHolder.fileduration = (TextView) convertView.findViewById(R.id.row_Duration);

            viewHolder.llmusic = (LinearLayout) convertView.findViewById(R.id.llmusic);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.audioName.setText(audioList.get(position).getAudioName());
        viewHolder.fileduration.setText("Length : "+audioList.get(position).getDuration());

        viewHolder.llmusic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This works only when ctx is a MusicSelaction activity; any other Context makes
                // the cast throw ClassCastException.
                PreferenceManager.setisMusic(true);
                ((MusicSelaction)ctx).CallGalleryAudioIntent(audioList.get(position).Audiopath,audioList.get(position).Audioname);
            }
        });

        return convertView;
    }

    public class ViewHolder {

        TextView audioName, fileduration;
        LinearLayout llmusic;

    }

    public static String formatTimeUnit(long millis) throws ParseException {

        // Seconds are the total seconds minus the whole minutes. For example, 125000 ms gives 2
        // minutes and 125 − 120 = 5 seconds, printed as "02:05". Past 99 minutes the minutes field
        // simply grows wider.
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

}
