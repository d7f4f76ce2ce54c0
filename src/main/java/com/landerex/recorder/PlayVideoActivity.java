/*
 * Reads a video URL and a start time from the launching intent, shows a full-screen VideoPlayerBig
 * and starts playback at once; destroying the activity also tears down the player.
 */
package com.landerex.recorder;

import android.app.Activity;
import android.os.Bundle;

public class PlayVideoActivity extends Activity{
    private VideoPlayerBig videoPlayer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String videoUrl = getIntent().getStringExtra("videoUrl");
        // A missing "playTime" extra falls back to 0.
        int playTime = getIntent().getIntExtra("playTime", 0);
        videoPlayer = new VideoPlayerBig(this);
        setContentView(videoPlayer);
        videoPlayer.setPlayTime(playTime);
        videoPlayer.setVideoUrl(videoUrl);
        videoPlayer.playVideoAuto();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released and the reference dropped when the activity goes away.
        videoPlayer.onDestroy();
        videoPlayer = null;
    }
}
