/*
 * Holds one audio track for the music lists: name, file path, duration and size as ready-made
 * text, a position, a selection flag and a MediaStore album id. Only the selection flag can change
 * after construction. The music fragments build every entry with position 0 and unselected.
 */
package com.TikTok.VideoMakerpro.model;

public class AudioData {

	public String Audioname;
	public String Audiopath;
	/**
	 * The music fragments store mm:ss text here, e.g. "03:05".
	 */
	public String ADuration;
	public String ASize;
	public int Aposition;
	public boolean AChecked = false;
	public Long album_id;
	public AudioData(String name, String path, String duration,String size,
					 int position, boolean check,Long album_id) {
		super();
		this.Audioname = name;
		this.Audiopath = path;
		this.ADuration = duration;
		this.ASize=size;
		this.Aposition=position;
		this.AChecked=check;
		this.album_id=album_id;

	}

	public String getAudioName() {
		return Audioname;
	}

	public String getAudioPath() {
		return Audiopath;
	}

	public String getDuration() {
		return ADuration;
	}

	public String getSize() { return  ASize; }

	public int getPosition() {
		return Aposition;
	}

	public boolean isSelected() {
		return AChecked;
	}

	public void setSelected(boolean selected) {
		AChecked = selected;
	}

	public Long getAlbumid() {
		return  album_id;
	}

}
