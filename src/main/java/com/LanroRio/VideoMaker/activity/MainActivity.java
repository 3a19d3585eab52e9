/*
 * Plays the file at the "videourl" extra in a VideoView with playback controls, starting as soon
 * as the screen is created.
 */
package com.LanroRio.VideoMaker.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.LanroRio.VideoMaker.R;

/**
 * Plays the video the editor has just made ("videourl"). Opened without one, after a failed
 * run, it only says there is no video.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String videoUrl = getIntent().getStringExtra("videourl");
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // Without the extra the player is hidden and the no-video text is shown. The early return
        // keeps start from running without a path.
        if (videoUrl == null) {
            videoView.setVisibility(View.GONE);
            findViewById(R.id.tvNoVideo).setVisibility(View.VISIBLE);
            return;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(videoUrl);
        videoView.start();
    }
}
