/*
 * Carries one audio track for the music lists: name, path, and duration and size already formatted
 * as text, plus a list position, a selection flag and the media-store album id.
 */
package com.TikTok.VideoMaker.model;

public class AudioData 
{
	public String Audioname, Audiopath,ADuration,ASize;
	public int Aposition;
    public Long album_id;
    /**
     * Read by isSelected; the constructor overwrites this default with its isChecked argument, and
     * setSelected changes it later.
     */
    public boolean AChecked=false;
	
	public AudioData(String Audioname, String Path, String Duration,String Size, int position,boolean isChecked,Long album_id) 
	{
		this.Audioname = Audioname;
		this.Audiopath = Path;
		this.ADuration = Duration;
		this.ASize=Size;
		this.Aposition=position;
		this.AChecked=isChecked;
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
	
	public String getSize() {
		return ASize;
	}
	
	public int getPosition() {
		return Aposition;
	}

	public boolean isSelected() {
		return AChecked;
	}

	public void setSelected(boolean isSelected) {
		this.AChecked = isSelected;
	}

    public Long getAlbumid(){ return album_id; }

}
