package com.landerex.recorder;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.MediaController;

/**
 * 全屏播放器：黑底，带系统的播放控制条，可从 setPlayTime 给出的位置开始播放。
 */
public class VideoPlayerBig extends VideoPlayer {

	public VideoPlayerBig(Context context) {
		super(context);
		init(context);
	}

	public VideoPlayerBig(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.BLACK);
		MediaController controller = new MediaController(context);
		controller.setAnchorView(this);
		videoView.setMediaController(controller);
	}
}
