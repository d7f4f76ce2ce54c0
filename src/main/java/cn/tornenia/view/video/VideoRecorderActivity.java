/*
 * Records a short video in segments. Holding the record button starts a MediaRecorder segment on
 * the open camera, and releasing it stops the segment; its file and duration go onto parallel
 * lists and to VideoHelper. "Next" runs AsyncStopRecording, which merges or copies the segments
 * into finalVideoPath, extracts frames and opens VideoPreviewActivity. initCameraLayout opens the
 * camera off the main thread, and the preview surface, the recorder and the flash toggle all share
 * it. recording, isFinalizing and initSuccess decide which actions are allowed at any moment.
 */
package cn.tornenia.view.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.party.R;

import com.landerex.recorder.CameraHelper;
import com.landerex.recorder.FileUtil;
import com.landerex.recorder.MessageProgressView;
import com.landerex.recorder.VideoCst;
import com.landerex.recorder.VideoHelper;
import com.landerex.recorder.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * 动态视频录制：按住录制一段，松开暂停，可删除最后一段；满 8 秒后下一步合成视频、截图，
 * 再把视频路径（extra "path"）交给 VideoPreviewActivity。
 */
public class VideoRecorderActivity extends Activity implements View.OnClickListener {
	private final static String TAG = "VideoRecorderActivity";
	/**
	 * Encoded frame size, kept separate from the camera preview size chosen in
	 * handleSurfaceChanged.
	 */
	private static final int videoWidth = 320;
	private static final int videoHeight = 240;
	private static final int videoEncodingBitRate = 512000;
	/**
	 * Target of the merge or copy, fixed once in onCreate from the start timestamp.
	 */
	private String finalVideoPath;
	private String strVideoPath;
	private String segmentPath;
	private CameraView cameraView;
	private Camera mCamera;
	private Camera.Parameters cameraParameters;
	/**
	 * Compared against Camera.CameraInfo.facing, so 0 is the back camera and 1 the front camera.
	 */
	private int cameraSelection = 0;
	private boolean flashOn = false;
	private MediaRecorder videoRecorder;
	private VideoHelper videoHelper;
	private MessageProgressView progressView;
	private ImageView flashImage;
	/**
	 * Requested preview size; it is replaced by the size CameraHelper picks and then sets the
	 * preview's on-screen height.
	 */
	private int previewWidth = 640;
	private int previewHeight = 480;
	private int screenWidth = 480;
	/**
	 * True only between a completed initCameraLayout and the next releaseCamera; startSegment
	 * refuses to record while it is false.
	 */
	private boolean initSuccess;
	private boolean recording = false;
	private boolean isFinalizing = false;
	/**
	 * Wall-clock start of the current segment; stopSegment measures the segment's duration from
	 * here.
	 */
	private long firstTime = 0;
	/**
	 * Sum of the kept segment durations in milliseconds, checked against VideoCst's minimum and
	 * maximum.
	 */
	private long totalTime = 0;
	// 每段的时长，删除最后一段时从总时长里减去
	private LinkedList<Long> segmentTimes = new LinkedList<Long>();
	/**
	 * Kept in step with segmentTimes: both gain an entry only on a successful stop, and both lose
	 * their last entry together.
	 */
	private LinkedList<String> segmentPaths = new LinkedList<String>();

	/**
	 * 5：录满 60 秒自动停；13：生成缩略图失败
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 5) {
				stopSegment();
			} else if (msg.what == 13) {
				UIHelper.showToast(getApplicationContext(), "非常抱歉，生成缩略图失败，请重新录制");
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_recorder);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
		strVideoPath = FileUtility.getVideoPath().getAbsolutePath();
		String videoName = System.currentTimeMillis() + "_output.mp4";
		finalVideoPath = new File(strVideoPath, videoName).getPath();
		Util.createFinalPath(this, finalVideoPath, videoName);
		videoHelper = new VideoHelper();
		videoHelper.contronlVolume(this, true);
		videoHelper.setVideoPath(finalVideoPath);
		// VideoPreviewActivity 从 videoImage 目录读截图，旧截图在这里清掉
		videoHelper.setImagePath(new File(strVideoPath, "videoImage").getPath() + File.separator);
		videoHelper.setVideoProgressListener(new VideoHelper.VideoProgressListener() {
			@Override
			public void progress(int progress) {
				LogUtil.debug(TAG, "progress>>>" + progress);
			}
		});
		progressView = (MessageProgressView) findViewById(R.id.recorder_progress);
		flashImage = (ImageView) findViewById(R.id.recorder_flashlight);
		flashImage.setOnClickListener(this);
		findViewById(R.id.recorder_close).setOnClickListener(this);
		findViewById(R.id.recorder_frontcamera).setOnClickListener(this);
		findViewById(R.id.recorder_cancel).setOnClickListener(this);
		findViewById(R.id.recorder_next).setOnClickListener(this);
		findViewById(R.id.recorder_video).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch down starts a segment, and both up and cancel stop it, so a gesture taken
				// over by a parent still ends the recording.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startSegment();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					stopSegment();
				}
				// Consuming every event keeps the up event coming to this listener.
				return true;
			}
		});
		initCameraLayout();
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		// Buttons do nothing while a segment is recording or the final video is being built.
		if (recording || isFinalizing) {
			return;
		}
		if (i == R.id.recorder_close) {
			videoHelper.reset();
			finish();
		} else if (i == R.id.recorder_cancel) {
			// 删除最后录的一段
			if (!segmentTimes.isEmpty() && videoHelper.deleteData()) {
				// The lists are trimmed only after VideoHelper confirms it dropped its last
				// segment, which keeps all three in step; subtracting the duration frees that
				// recording time again.
				totalTime -= segmentTimes.removeLast();
				segmentPaths.removeLast();
			}
		} else if (i == R.id.recorder_next) {
			if (totalTime < VideoCst.MIN_RECORD_TIME) {
				UIHelper.showToast(this, "请至少录制" + VideoCst.MIN_RECORD_TIME / 1000 + "秒");
			} else {
				new AsyncStopRecording().execute();
			}
		} else if (i == R.id.recorder_frontcamera) {
			// Flips between 0 and 1; the old camera must be released before initCameraLayout opens
			// the other one.
			cameraSelection = 1 - cameraSelection;
			releaseCamera();
			initCameraLayout();
		} else if (i == R.id.recorder_flashlight) {
			if (mCamera != null && cameraParameters != null) {
				// flashOn and the icon toggle even without a torch mode, and in that case only the
				// icon changes.
				flashOn = !flashOn;
				List<String> modes = cameraParameters.getSupportedFlashModes();
				if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					cameraParameters.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(cameraParameters);
				}
				flashImage.setImageResource(flashOn ? R.drawable.icn_flashlight_on : R.drawable.icn_flashlight_off);
			}
		}
	}

	private void startSegment() {
		if (recording || isFinalizing) {
			return;
		}
		// Blocks recording until the asynchronous camera setup has finished.
		if (!initSuccess || mCamera == null) {
			UIHelper.showToast(getApplicationContext(), "正在初始化摄像头...");
			return;
		}
		if (totalTime >= VideoCst.MAX_RECORD_TIME) {
			UIHelper.showToast(this, "最多录制" + VideoCst.MAX_RECORD_TIME / 1000 + "秒");
			return;
		}
		// Each segment gets its own timestamped file beside the final video.
		segmentPath = new File(strVideoPath, System.currentTimeMillis() + "_part.mp4").getPath();
		if (startRecorder(segmentPath)) {
			recording = true;
			firstTime = System.currentTimeMillis();
			progressView.setCurrentState(MessageProgressView.State.START);
			// Message 5 stops the segment when the remaining allowance runs out; e.g. with a 10000
			// ms maximum and 6000 ms already kept, it fires after 4000 ms.
			mHandler.sendEmptyMessageDelayed(5, VideoCst.MAX_RECORD_TIME - totalTime);
		}
	}

	private void stopSegment() {
		// The pending auto-stop is cleared on every call, even when nothing is recording.
		mHandler.removeMessages(5);
		if (!recording) {
			return;
		}
		recording = false;
		progressView.setCurrentState(MessageProgressView.State.PAUSE);
		long space = System.currentTimeMillis() - firstTime;
		try {
			videoRecorder.stop();
			videoHelper.addData(segmentPath);
			segmentTimes.add(space);
			segmentPaths.add(segmentPath);
			totalTime += space;
		} catch (RuntimeException e) {
			// stop() 紧跟 start() 时得不到有效文件，这一段作废
			e.printStackTrace();
			new File(segmentPath).delete();
		}
		releaseMediaRecorder();
		if (mCamera != null) {
			// The recorder held the camera unlocked; locking it again returns control to this
			// process for the preview and the flash.
			mCamera.lock();
		}
		LogUtil.debug(TAG, "totalTime>>>" + totalTime);
	}

	/**
	 * Builds a fresh MediaRecorder for one segment, calling its setters in the order MediaRecorder
	 * requires: sources before the output format, encoders and the file after it, prepare before
	 * start. On failure it releases the recorder, relocks the camera and returns false.
	 */
	private boolean startRecorder(String path) {
		videoRecorder = new MediaRecorder();
		videoRecorder.setOnErrorListener(onErrorListener);
		// The camera must be unlocked before setCamera so that the recorder can take it over.
		mCamera.unlock();
		videoRecorder.setCamera(mCamera);
		videoRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		videoRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		videoRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		videoRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		videoRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
		videoRecorder.setOutputFile(path);
		if (cameraView != null) {
			videoRecorder.setPreviewDisplay(cameraView.getHolder().getSurface());
		}
		// 前置摄像头画面需转 270 度
		videoRecorder.setOrientationHint(cameraSelection == 0 ? 90 : 270);
		videoRecorder.setVideoSize(videoWidth, videoHeight);
		try {
			videoRecorder.setVideoEncodingBitRate(videoEncodingBitRate);
			videoRecorder.prepare();
			videoRecorder.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			releaseMediaRecorder();
			mCamera.lock();
			return false;
		}
	}

	/**
	 * On a recorder error the recorder is only reset; the recording flag and the lists are left
	 * for stopSegment to settle.
	 */
	private MediaRecorder.OnErrorListener onErrorListener = new MediaRecorder.OnErrorListener() {
		@Override
		public void onError(MediaRecorder mr, int what, int extra) {
			LogUtil.error(TAG, "onError.........");
			try {
				mr.reset();
			} catch (Exception e) {
				Log.w(TAG, "stopRecord", e);
			}
		}
	};

	/**
	 * Does nothing when no recorder exists, so onPause and stopSegment may both call it.
	 */
	private void releaseMediaRecorder() {
		if (videoRecorder != null) {
			videoRecorder.reset();
			videoRecorder.setOnErrorListener(null);
			videoRecorder.release();
			videoRecorder = null;
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		// Clearing initSuccess keeps startSegment refusing until the camera is set up again.
		initSuccess = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 合成期间切到后台时摄像头已释放，回来后重新打开
		if (cameraView != null && mCamera == null) {
			videoHelper.contronlVolume(this, true);
			initCameraLayout();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A segment still in progress is stopped and kept before the recorder and the camera are
		// released.
		if (recording) {
			stopSegment();
		}
		videoHelper.contronlVolume(this, false);
		releaseMediaRecorder();
		releaseCamera();
		// 合成期间不关闭页面
		if (!isFinalizing) {
			finish();
		}
	}

	/**
	 * Opens the last camera whose facing equals cameraSelection, or the default camera when none
	 * matches; any exception returns false.
	 */
	private boolean setCamera() {
		try {
			int cameraId = -1;
			int numberOfCameras = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			for (int i = 0; i < numberOfCameras; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == cameraSelection) {
					cameraId = i;
				}
			}
			mCamera = cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
			return mCamera != null;
		} catch (Exception e) {
			return false;
		}
	}

	private void initCameraLayout() {
		new AsyncTask<String, Integer, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				// Opening the camera can block, so it runs off the main thread, and views are
				// touched only in onPostExecute.
				return setCamera();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result && mCamera != null) {
					cameraParameters = mCamera.getParameters();
					// A new surface view replaces any earlier one, and its callbacks start the
					// preview once its surface exists.
					cameraView = new CameraView(VideoRecorderActivity.this);
					handleSurfaceChanged();
					RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.recorder_surface_parent);
					topLayout.removeAllViews();
					// 预览转成竖屏，宽高互换
					int layouth = (int) (screenWidth * (previewWidth / (previewHeight * 1.0f)));
					// Example: a screen width of 480 and a 640x480 preview give a 480x640 view.
					topLayout.addView(cameraView, new RelativeLayout.LayoutParams(screenWidth, layouth));
					initSuccess = true;
				} else {
					UIHelper.showToast(getApplicationContext(), "您好，请为［派对狗］开启访问摄像头的相关权限，以便更好使用");
					finish();
				}
			}
		}.execute("start");
	}

	/**
	 * Runs once per camera setup, before the surface view is added. It picks the preview size,
	 * turns the display to portrait, enables continuous video focus when supported, then applies
	 * all parameters in one call.
	 */
	private void handleSurfaceChanged() {
		if (mCamera == null) {
			return;
		}
		Camera.Size size = CameraHelper.getOptimalPreviewSize(mCamera, previewWidth, previewHeight);
		if (size != null) {
			previewWidth = size.width;
			previewHeight = size.height;
			cameraParameters.setPreviewSize(previewWidth, previewHeight);
		}
		mCamera.setDisplayOrientation(90);
		List<String> focusModes = cameraParameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
			cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}
		mCamera.setParameters(cameraParameters);
	}

	/**
	 * Hands its surface to the camera: it attaches the preview display on creation, starts the
	 * preview on every size change and stops it on destruction.
	 */
	class CameraView extends SurfaceView implements SurfaceHolder.Callback {

		public CameraView(Context context) {
			super(context);
			getHolder().addCallback(this);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				if (mCamera != null) {
					mCamera.setPreviewDisplay(holder);
				}
			} catch (IOException e) {
				// If the surface cannot be attached, the camera is released, which also clears
				// initSuccess.
				releaseCamera();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (mCamera != null) {
				mCamera.startPreview();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mCamera != null) {
				mCamera.stopPreview();
			}
		}
	}

	/**
	 * 多段时先合成，一段时直接复制成最终文件；再截图，成功后打开预览页。
	 */
	public class AsyncStopRecording extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// Set before the dialog shows, so button presses are ignored and onPause does not
			// finish the screen during the merge.
			isFinalizing = true;
			ProgressDialogUtil.showStyle2Progerss(VideoRecorderActivity.this);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// needCombine is read once and is also passed on to getBitmapsFromVideo.
				boolean combine = videoHelper.needCombine();
				if (combine) {
					if (videoHelper.combineFiles() == null) {
						// A null merge result counts as failure.
						return false;
					}
				} else {
					// When no combining is needed, the newest segment is copied to finalVideoPath.
					FileUtil.copyFile(segmentPaths.getLast(), new File(finalVideoPath));
				}
				videoHelper.getBitmapsFromVideo(combine);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			ProgressDialogUtil.closeDefalutProgerss();
			// Cleared before branching, so Next is accepted again after a failure.
			isFinalizing = false;
			if (success) {
				videoHelper.reset();
				Intent intent = new Intent(VideoRecorderActivity.this, VideoPreviewActivity.class);
				intent.putExtra("path", finalVideoPath);
				startActivity(intent);
				finish();
			} else {
				// Any failure in merging, copying or frame extraction shows message 13's toast and
				// keeps the recorded segments for another try.
				mHandler.sendEmptyMessage(13);
			}
		}
	}
}
