/*
 * Backs a list of audio tracks where each row shows the track name and "Length : " plus its
 * duration, and tapping a row sets the music flag in PreferenceManager and passes the track path
 * and name to the hosting MusicSelaction activity. Rows are recycled through a ViewHolder kept as
 * the view's tag. A static helper formats milliseconds as minutes and seconds.
 */
package com.LanroRio.VideoMaker.adapter;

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

import com.LanroRio.VideoMaker.R;
import com.LanroRio.VideoMaker.model.AudioData;
import com.LanroRio.VideoMaker.musictablayout.MusicSelaction;
import com.LanroRio.VideoMaker.util.PreferenceManager;

import java.util.ArrayList;

 public final class AudioAdapter extends BaseAdapter {
	
	boolean isPlay =false;
	Context ctx;
	ArrayList<AudioData> audioList;
	LayoutInflater inflater;
	MediaPlayer mp =null;
	int seekTime =0;
	Typeface type;
	String musicFile;
	static RelativeLayout prel_rlview;
	
	/**
	 * Copies the entries into a new list, so later adds or removes on the caller's list do not
	 * change the rows. The context must be a MusicSelaction, because the row click casts it to
	 * that type.
	 */
	public AudioAdapter(Context context, ArrayList<AudioData> listarray) 
	{
		ctx = context;
		audioList = new ArrayList<>();
		audioList.addAll(listarray);
		inflater = LayoutInflater.from(ctx);
		type = Typeface.createFromAsset(ctx.getAssets(), "rob.ttf");
	}

	@Override
	public int getCount() {
		return audioList.size();
	}
	public class ViewHolder {
		TextView audioName;
		TextView fileduration;
		
		LinearLayout llmusic;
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

		ViewHolder holder= null;
		// Child views are looked up only when a row is first inflated. Recycled rows reuse the
		// holder from the tag and skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.row_music_select, null);
			
			holder.audioName = (TextView) convertView.findViewById(R.id.row_title);
			holder.fileduration = (TextView) convertView.findViewById(R.id.row_Duration);
			holder.llmusic = (LinearLayout) convertView.findViewById(R.id.llmusic);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();

		}
		
	
		
		holder.audioName.setText(audioList.get(position).getAudioName());
		holder.fileduration.setText("Length : "+audioList.get(position).getDuration());
		
		// A new listener is set on every bind, so a recycled row reports the track at its current
		// position, not the one it was built for.
		holder.llmusic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// The flag is set before the activity receives the track, so it is already true
				// when that call runs.
				PreferenceManager.setisMusic(true);
				
				((MusicSelaction) ctx).CallGalleryAudioIntent(audioList.get(position).Audiopath, audioList.get(position).Audioname);
				
			}
		});
	
		return convertView;
	}

	 /**
	  * Builds "mm:ss" by taking whole minutes, then subtracting those minutes' seconds from the
	  * total seconds. For example, 125000 ms gives 2 minutes and 125-120=5 seconds, so "02:05".
	  * Minutes are not capped at 59, so 3700000 ms gives "61:40".
	  */
	 public static String formatTimeUnit(long millis) throws ParseException {
	        return String.format("%02d:%02d",
	                
	                java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(millis),
	                java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(millis) -
	                java.util.concurrent.TimeUnit.MINUTES.toSeconds(java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(millis)));
	    }


}
