package com.landerex.recorder;

import android.content.Context;
import android.graphics.Color;
import android.widget.MediaController;

/**
 * 全屏播放器：黑底，带系统的播放控制条，可从 setPlayTime 给出的位置开始播放。
 */
public class VideoPlayerBig extends VideoPlayer {

	public VideoPlayerBig(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		MediaController controller = new MediaController(context);
		controller.setAnchorView(this);
		videoView.setMediaController(controller);
	}
}
