package com.landerex.recorder;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.example.commonlibrary.ImageLoaderUtility;
import com.landerex.recorder.listener.PlayListener;

/**
 * 列表中的视频播放器：先显示封面和播放按钮，点击播放时通知 PlayListener 并在线播放视频，
 * 缓冲时显示进度圈，播完后回到封面。
 */
public class VideoPlayer extends FrameLayout implements View.OnClickListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	protected VideoView videoView;
	protected ImageView coverImage;
	protected ImageView playButton;
	protected ProgressBar loadingBar;
	private String videoUrl;
	private PlayListener playListener;
	private boolean loading;
	private boolean playOnResume = true;
	private int playTime;
	private int playPos = -1;
	private int currPos = -1;

	public VideoPlayer(Context context) {
		super(context);
		init(context);
	}

	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		videoView = new VideoView(context);
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		coverImage = new ImageView(context);
		coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		coverImage.setImageResource(R.drawable.video_default);
		addView(coverImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		playButton = new ImageView(context);
		playButton.setImageResource(R.drawable.video_play_ic);
		addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		loadingBar = new ProgressBar(context);
		loadingBar.setVisibility(View.GONE);
		addView(loadingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		playButton.setOnClickListener(this);
		coverImage.setOnClickListener(this);
		videoView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (videoView.isPlaying()) {
			pause();
		} else {
			if (playListener != null) playListener.onPlay();
			play();
		}
	}

	private void play() {
		if (videoUrl == null) return;
		playButton.setVisibility(View.GONE);
		if (coverImage.getVisibility() == View.VISIBLE) {
			// 第一次播放：加载视频
			loading = true;
			loadingBar.setVisibility(View.VISIBLE);
			videoView.setVideoURI(Uri.parse(videoUrl));
		}
		videoView.start();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		loading = false;
		loadingBar.setVisibility(View.GONE);
		coverImage.setVisibility(View.GONE);
		if (playTime > 0) videoView.seekTo(playTime);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		resetView();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		resetView();
		return true;
	}

	public void playVideoAuto() {
		play();
	}

	public void setVideoUrl(String url) {
		videoUrl = url;
	}

	public void setVideoImageUrl(String url) {
		ImageLoaderUtility.loadImage(coverImage, url);
	}

	public void setPlayListener(PlayListener listener) {
		playListener = listener;
	}

	/** 开始播放时所在的列表位置 */
	public void setPlayPos(int pos) {
		playPos = pos;
	}

	/** 当前绑定的列表位置 */
	public void setCurrPos(int pos) {
		currPos = pos;
	}

	public void setPlayTime(int time) {
		playTime = time;
	}

	public void setPlayOnResume(boolean play) {
		playOnResume = play;
	}

	public void setPaddingRight(int right) {
		setPadding(getPaddingLeft(), getPaddingTop(), right, getPaddingBottom());
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	public void pause() {
		if (videoView.isPlaying()) videoView.pause();
		playButton.setVisibility(View.VISIBLE);
	}

	public void stop() {
		resetView();
	}

	/** 停止播放，回到封面 */
	public void resetView() {
		videoView.stopPlayback();
		loading = false;
		loadingBar.setVisibility(View.GONE);
		coverImage.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);
	}

	public void onDestroy() {
		videoView.stopPlayback();
	}
}
