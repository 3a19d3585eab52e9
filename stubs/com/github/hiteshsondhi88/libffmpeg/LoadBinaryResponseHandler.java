// Stand-in for the ffmpeg-android library's binary-load callbacks (see FFmpeg.java).
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onSuccess() {
    }

    public void onFailure() {
    }
}
