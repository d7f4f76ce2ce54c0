/*
 * Records a short video message while the user holds down a record button, then returns the saved
 * clip's file name and a thumbnail name to the calling activity. The camera is opened on a
 * background AsyncTask, its preview is shown through the inner CameraView, and touches on the
 * parent layout drive a main-thread Handler. Message 3 starts recording 300 ms after a press.
 * Message 4 stops and discards. Message 5 fires 6000 ms after the start and stops and saves.
 * Saving runs finishRecord(true) and then AsyncStopRecording, which extracts the thumbnail and
 * sets the result. The shared state is mCamera, videoRecorder, recbool and the firstTime/totalTime
 * timing, all read and written from these paths.
 */
package cn.tornenia.view.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.party.R;

import com.landerex.recorder.CameraHelper;
import com.landerex.recorder.MessageProgressView;
import com.landerex.recorder.VideoHelper;
import com.landerex.recorder.util.DeviceUtils;
import com.landerex.recorder.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class VideoRecorderMsgActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "VideoRecorderMsgActivity";
    /**
     * Full output path, built in onCreate from the video directory and a timestamped name;
     * MediaRecorder writes here and the thumbnail is extracted from here.
     */
    private String finalVideoPath = null;
    private CameraView cameraView;// 画面显示
    private ImageView recorderImage, down;
    private TextView recorderContent;
    private RelativeLayout recorderParent;
    private String imageName = null;
    private String videoName;
    /**
     * True from the moment message 3 actually starts recording until a stop path clears it;
     * ACTION_UP uses it to tell a running recording from a press that never started one.
     */
    private boolean recbool = false;
    boolean recording = false;// 录制状态位
    /**
     * Requested preview size; handleSurfaceChanged replaces both values with the closest supported
     * size, and the preview layout math in initCameraLayout uses their ratio.
     */
    private int previewWidth = 640;
    private int screenWidth = 480;
    private int previewHeight = 480;
    Camera.Parameters cameraParameters = null;
    private Camera mCamera;
    /**
     * Stays -1 when no camera matches cameraSelection, in which case setCamera falls back to
     * Camera.open() with no id.
     */
    private int defaultCameraId = -1;
    /**
     * Compared with CameraInfo.facing, where 0 is CAMERA_FACING_BACK, so the back camera is
     * selected.
     */
    private int cameraSelection = 0;
    private RelativeLayout topLayout = null;
    private LinearLayout recorderTip;
    private VideoHelper videoHelper;
    private String strVideoPath;
    private MediaRecorder videoRecorder;
    private View tipIc;
    private ImageView nodeImage;
    /**
     * Start time of the current recording; totalTime is the elapsed ms measured on release and
     * checked against the 3000 ms minimum.
     */
    private long firstTime = 0;
    private long totalTime = 0;
    /**
     * Encoded output is 320x240 at 512000 bits per second, independent of the preview size.
     */
    private static final int videoWidth = 320;
    private static final int videoHeight = 240;
    private static final int videoEncodingBitRate = 512000;
    private Handler mHandler;
    private RelativeLayout tipLayout;
    /**
     * Computed lazily on the first touch, because view positions are only valid after layout has
     * run.
     */
    private Rect tipRect, recorderRect;
    /**
     * Set while AsyncStopRecording runs so onPause does not finish the activity before the result
     * intent is set.
     */
    private boolean isFinalizing = false;
    private MessageProgressView progressView;

    /**
     * Builds the Handler that the touch listener, startRecorder and AsyncStopRecording post to;
     * its no-arg constructor binds it to the main looper, since this runs from onCreate.
     */
    private void initHandler() {
        mHandler = new Handler() {

            @Override
            public void dispatchMessage(Message msg) {

                switch (msg.what) {
                // Fires 300 ms after a press on the button, so a brief tap never starts recording;
                // the pending message 5 caps each clip at six seconds.
                case 3:
                    LogUtil.error(TAG, TAG+">>>>333");
                    // initSuccess is written by the background camera task, so a press before the
                    // camera opens only shows a toast.
                    if(initSuccess) {
                        LogUtil.error(TAG, TAG+">>>>3");
                        initiateRecording(true);
                        recbool = true;
                        progressView.setCurrentState(MessageProgressView.State.START);
                        mHandler.sendEmptyMessageDelayed(5, 6000);
                    }else {
                        UIHelper.showToast(getApplicationContext(), "正在初始化摄像头...");
                    }
                    break;
                // Stops without saving; it is sent for clips shorter than three seconds, for
                // cancelled gestures and when MediaRecorder fails to start.
                case 4:
                	LogUtil.error(TAG, TAG+">>>>4");
                    totalTime = System.currentTimeMillis() - firstTime;
                    progressView.setCurrentState(MessageProgressView.State.PAUSE);
                    recbool = false;
                    finishRecord(false);
                    break;
                // The six-second cap: stops and saves wherever the finger is, and reset clears the
                // cancel prompt left on screen.
                case 5:
                	LogUtil.error(TAG, TAG+">>>>5");
                    progressView.setCurrentState(MessageProgressView.State.PAUSE);
                    recbool = false;
                    reset();
                    finishRecord(true);
                    break;
                // Posted from AsyncStopRecording's background thread when thumbnail extraction
                // throws; the toast itself runs here on the main thread.
                case 13:
                    UIHelper.showToast(getApplicationContext(), "非常抱歉，生成缩略图失败，请选择其他视频");
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * Maps the integer codes 1 to 4 to states; mapIntToValue returns PRESS for any unknown code,
     * so 7 yields PRESS.
     */
    public enum RecorderState {
        PRESS(1), LOOSEN(2), CHANGE(3), SUCCESS(4);
        private int mIntValue;

        RecorderState(int intValue) {
            mIntValue = intValue;
        }

        int getIntValue() {
            return mIntValue;
        }

        static RecorderState mapIntToValue(final int stateInt) {
            for (RecorderState value : RecorderState.values()) {
                if (stateInt == value.getIntValue()) {
                    return value;
                }
            }
            return PRESS;
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View arg0, MotionEvent event) {
            // tipLayout is assigned only after the camera setup finishes in onPostExecute; until
            // then touches are consumed and ignored.
            if (tipLayout == null) {
                return true;
            }
            // recorderRect's vertical bounds sum the tops of the button, its bottom bar and the
            // parent, so it can be compared against raw screen coordinates; blankSpaceHeight marks
            // the top of the tip layout, and taps above it close the screen.
            if(recorderRect == null || tipRect == null) {
                blankSpaceHeight = tipLayout.getTop() ; 
                View recoderImageParent = findViewById(R.id.recorder_bottom) ;
                recorderRect = new Rect(recorderImage.getLeft(), recoderImageParent.getTop()
                        + recorderImage.getTop() + recorderParent.getTop(), recorderImage.getRight(),
                        recoderImageParent.getBottom() + recorderParent.getTop());
                tipRect = new Rect(recorderTip.getLeft(),recorderTip.getTop(),recorderTip.getRight(),recorderTip.getBottom()) ;
            }
            final int x = (int) event.getRawX();
            final int y = (int) event.getRawY();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.error(TAG, TAG + "  " + x + ":" + y);
                LogUtil.error(TAG, TAG + "  " + blankSpaceHeight);
                preX = (int) event.getRawX();
                preY = (int) event.getRawY();
                // Only a press inside the record button counts: it clears any pending start or
                // stop messages to avoid duplicates, then schedules message 3 after 300 ms. The
                // scale animation hides the button at its end, and ACTION_UP makes it visible
                // again.
                if (recorderRect.contains(x, y)) {
                    progressView.setProgressBackgroundColor("#3aefb7");
                    LogUtil.error(TAG, "recorderRect.contains(x, y))");
                    recorderImage.startAnimation(animation);
                    nodeImage.setImageResource(R.drawable.msg_recorder_node);
                    nodeImage.startAnimation(nodeAnimation);
                    mHandler.removeMessages(3);
                    mHandler.removeMessages(4) ;
                    mHandler.sendEmptyMessageDelayed(3, 300);
                    recorderTip.setVisibility(View.VISIBLE);
                }
                // prey holds the last y so ACTION_MOVE can tell the drag direction.
                prey = y;
                break;
            case MotionEvent.ACTION_UP:
                recorderImage.setVisibility(View.VISIBLE);
                // A tap that moves under 20 px on both axes and lands above the tip layout closes
                // the activity; e.g. a press at (100,150) released at (110,160) with
                // blankSpaceHeight 300 finishes it.
                if (Math.abs(preX - x) < 20 && Math.abs(preY - y) < 20 && y < blankSpaceHeight ) {
                    finish();
                    break;
                }
                // Release before the 300 ms delay, or before the camera was ready, only cancels
                // the pending start.
                if (!recbool) {
                    mHandler.removeMessages(3);
                    break;
                }
                nodeImage.setImageResource(R.drawable.msg_recorder_handle);
                nodeAnimation.reset();
                nodeAnimation.cancel();
                recorderImage.setVisibility(View.VISIBLE);
                LogUtil.error(TAG, TAG + "  " + x + ":" + y);
                totalTime = System.currentTimeMillis() - firstTime;

                // Released on the button: a clip under 3000 ms is discarded through message 4,
                // after removing the pending cap, and a longer one is saved. A release at 2500 ms
                // shows a toast and discards the clip; a release at 4000 ms saves it.
                if (recorderRect.contains(x, y)) {
                    LogUtil.error(TAG, "ACTION_UP finish");
                    recbool = false;
                    if (totalTime < 3000) {
                        UIHelper.showToast(VideoRecorderMsgActivity.this, "请按住，不要松开");
                        mHandler.removeMessages(5);
                        mHandler.sendEmptyMessage(4);
                    } else {
                        finishRecord(true);
                    }
                } else {
                    // Released in the tip area, the same three-second rule applies.
                    if (tipRect.contains(x, y)) {
                        if (totalTime >= 3000) {
                            finishRecord(true);
                        } else {
                            mHandler.removeMessages(5);
                            mHandler.sendEmptyMessage(4);
                        }
                    }else {
                        // canMove is set once the finger has entered the tip area during a drag.
                        // Releasing elsewhere after that cancels the clip whatever its length,
                        // because recbool is already known to be true here.
                        if (canMove) {
                            mHandler.removeMessages(3);
                            mHandler.removeMessages(4);
                            if (recbool) {
                                mHandler.removeMessages(5);
                                mHandler.sendEmptyMessage(4);
                            }
                        } else if (totalTime >= 3000) {
                            recbool = false;
                            finishRecord(true);
                        } else {
                            mHandler.removeMessages(5);
                            mHandler.sendEmptyMessage(4);
                        }
                    }
                }
                // Clears the prompt, padding and drag flags so the next press starts from a clean
                // state.
                reset();
                break;
                // 向上移产生变化
            case MotionEvent.ACTION_MOVE:
                // Screen y grows downward, so a smaller y than the previous event means the finger
                // moved up.
                isMoveUp  = ( prey - y) > 0 ;
                // Entering the tip area arms cancel mode and switches the prompt to the cancel
                // style.
                if (tipRect.contains(x, y)) {
                    canMove = true;
                    handleMoveEffect(isMoveUp);
                }
                // The tip's bottom padding equals the distance from tipRect.bottom to the finger,
                // so its content follows the finger upward; with a bottom of 800 and y at 700 the
                // padding is 100, and a finger below the bottom leaves the padding unchanged.
                if (canMove) {
                    int dy = tipRect.bottom - y;
                    if (dy > 0) {
                        recorderTip.setPadding(0, 0, 0, dy);
                    }
                }

                prey = y;
                break;
            default:
                break;
            }
            return true;
        }
    };
    
    // 影响滑动的变量
    private int preX, preY,prey,blankSpaceHeight;
    private boolean isMoveUp = true, canMove;
    private Animation animation;
    private Animation nodeAnimation;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_msg_recorder);
        strVideoPath = FileUtility.getVideoPath().getAbsolutePath();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The screen size drives the preview and tip layout sizes computed in initCameraLayout.
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        initHandler();
        initLayout();
        videoHelper = new VideoHelper();
        // Enabled here and switched off again in onPause.
        videoHelper.contronlVolume(this, true);
         // The millisecond prefix gives each launch a distinct output file name.
         videoName = System.currentTimeMillis() + "_output.mp4";
        finalVideoPath = new File(strVideoPath, videoName).getPath();
        LogUtil.error(TAG, "finalVideoPath>>>>" + finalVideoPath);
        videoHelper.setVideoPath(finalVideoPath);
        videoHelper.setMsgImagePath(FileUtility.getVideoPicPath().getAbsolutePath());
        Util.createFinalPath(this, finalVideoPath, videoName);
        initRecorderAnimation() ;
    }
    
    /**
     * Loads the button's scale animation, whose end hides the button, and the node's alpha
     * animation, which pulses while recording.
     */
    private void initRecorderAnimation() {
        animation = AnimationUtils.loadAnimation(this,
                R.anim.msg_recorder_scale);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recorderImage.setVisibility(View.GONE) ;
            }
        }) ;
        nodeAnimation = AnimationUtils.loadAnimation(this, R.anim.record_node_alpha) ;
    }

    private int screenHeight ;
    /**
     * Reads the width through the deprecated Display.getWidth, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context)
    {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    /**
     * Leaving the screen releases the recorder and camera and finishes the activity, unless
     * AsyncStopRecording still needs the activity to deliver its result.
     */
    @Override
    protected void onPause() {
        super.onPause();
        videoHelper.contronlVolume(this, false);
        releaseMediaRecorder();
        releaseCamera();
        if (!isFinalizing) {
            finish();
        }
    }

    /**
     * reset is called before release and the listener and preview surface are cleared; nulling the
     * field makes startRecorder build a fresh recorder. The progress view is paused even when no
     * recorder exists, so initLayout must run first.
     */
    private void releaseMediaRecorder() {

        if (videoRecorder != null) {
            videoRecorder.reset();
            videoRecorder.setOnErrorListener(null) ;
            videoRecorder.setPreviewDisplay(null);
            videoRecorder.release();
            videoRecorder = null;
        }
         progressView.setCurrentState(MessageProgressView.State.PAUSE);
    }

    /**
     * Releasing and nulling the field lets the null checks elsewhere treat the camera as gone.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Stops the preview before releasing, so the recorder and camera are freed even when onPause
     * was skipped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        recording = false;
        if (cameraView != null)
            cameraView.stopPreview();
        cameraView = null;
        releaseMediaRecorder();
        releaseCamera();

    }

    /**
     * On a recorder error it only resets the recorder; any exception from reset is logged and
     * swallowed.
     */
    private MediaRecorder.OnErrorListener onErrorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int arg1, int arg2) {
            Log.e("OnErrorListener", "onError.........");
            if (mr != null) {
                try {
                    mr.reset();
                } catch (IllegalStateException e1) {
                    Log.w("Yixia", "stopRecord", e1);
                } catch (Exception e1) {
                    Log.w("Yixia", "stopRecord", e1);
                }
            }
        }
    };

    /**
     * Binds the views and starts the asynchronous camera opening; the touch listener sits on the
     * parent so it sees every touch on the screen.
     */
    private void initLayout() {

        recorderTip = (LinearLayout) findViewById(R.id.video_msg_recorder_tip);
        recorderImage = (ImageView) findViewById(R.id.recorder_recording);
        progressView = (MessageProgressView) findViewById(R.id.recorder_progress) ;
        down = (ImageView) findViewById(R.id.recorder_next);
        nodeImage = (ImageView) findViewById(R.id.video_msg_recorder_imageview);
        down.setOnClickListener(this);
        initCameraLayout();
        recorderParent = (RelativeLayout) findViewById(R.id.video_msg_recorder_parent);
        tipIc = findViewById(R.id.video_msg_recorder_tip_ic) ;
        recorderContent = (TextView) findViewById(R.id.video_msg_recorder_content);
        recorderParent.setOnTouchListener(touchListener);
    }
    
    /**
     * Needs the focus-area API from Android 4.0 on. The same areas serve both focus and metering
     * where supported, and macro mode is preferred over auto. Returns true only when autoFocus was
     * actually issued.
     */
    @SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean manualFocus(Camera.AutoFocusCallback cb, List<Camera.Area> focusAreas) {
        if (mCamera == null || focusAreas == null) {
            return false;
        }

        if (cameraParameters == null) {
            return false;
        }

        if (DeviceUtils.hasICS()) {
            try {
                mCamera.cancelAutoFocus();
                if (cameraParameters.getMaxNumFocusAreas() > 0) {
                    cameraParameters.setFocusAreas(focusAreas);
                }

                if (cameraParameters.getMaxNumMeteringAreas() > 0) {
                    cameraParameters.setMeteringAreas(focusAreas);
                }

                List<String> focusModes = cameraParameters.getSupportedFocusModes();
                if (isSupported(focusModes, Camera.Parameters.FOCUS_MODE_MACRO)) {
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                } else if (isSupported(focusModes, Camera.Parameters.FOCUS_MODE_AUTO)) {
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                mCamera.setParameters(cameraParameters);
                mCamera.autoFocus(cb);
                return true;
            } catch (Exception e) {
                if (e != null) {
                    Log.e("Yixia", "autoFocus", e);
                }
            }
        }
        return false;
    }

    /**
     * Applies the mode from getAutoFocusMode when it is non-empty, then starts autofocus; returns
     * false when there is no camera or any call throws.
     */
    public boolean autoFocus(Camera.AutoFocusCallback cb) {
        if (mCamera != null) {
            try {
                mCamera.cancelAutoFocus();
                if (cameraParameters != null) {
                    String mode = getAutoFocusMode();
                    if (!StringUtil.isNullOrEmpty(mode)) {
                        cameraParameters.setFocusMode(mode);
                        mCamera.setParameters(cameraParameters);
                    }
                }
                mCamera.autoFocus(cb);
                return true;
            } catch (Exception e) {
                if (e != null) {
                    LogUtil.error(TAG, "autoFocus"+e.getMessage());
                }
            }
        }
        return false;
    }
    
    /**
     * A few listed device models get continuous-picture mode when supported; other devices get
     * continuous-video, then auto. Returns null when none is supported or no parameters are loaded
     * yet.
     */
    private String getAutoFocusMode(){
        String result=null;
        if (cameraParameters != null) {
            List<String> focusModes = cameraParameters.getSupportedFocusModes();
            if ((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") || Build.MODEL.endsWith("MEIZU MX3")) && 
                    isSupported(focusModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                result = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            } else if (isSupported(focusModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                result = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            } else if(isSupported(focusModes, Camera.Parameters.FOCUS_MODE_AUTO)){
                result = Camera.Parameters.FOCUS_MODE_AUTO;
            }
        }
        return result;
    }
    
    /**
     * Null-safe, because getSupportedFocusModes may return null.
     */
    private boolean isSupported(List<String> list, String key) {
        return list != null && list.contains(key);
    }

    /**
     * Opens the camera off the main thread; onPostExecute then builds the preview and sizes the
     * layouts on the main thread.
     */
    private void initCameraLayout() {
        new AsyncTask<String, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                boolean result = setCamera();
                // Published for handler message 3, which refuses to record until this is true.
                initSuccess = result;
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result && mCamera != null) {
                    cameraParameters = mCamera.getParameters();
                    cameraView = new CameraView(VideoRecorderMsgActivity.this, mCamera);
                    // Runs before the layout math so previewWidth and previewHeight already hold
                    // the supported size.
                    handleSurfaceChanged();
                    topLayout = (RelativeLayout) findViewById(R.id.recorder_surface_parent);
                    if (topLayout != null && topLayout.getChildCount() > 0)
                        topLayout.removeAllViews();
                    // The preview is rotated 90 degrees, so its height on screen is screenWidth
                    // times previewWidth/previewHeight; with a 720 px screen and 640x480 that is
                    // 960.
                    int layouth = (int) (screenWidth * (previewWidth / (previewHeight * 1.0f)));
                    RelativeLayout.LayoutParams lpCameraView = new RelativeLayout.LayoutParams(
                            screenWidth, layouth);
                    lpCameraView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    // A negative margin of -(screenWidth - screenWidth*previewHeight/previewWidth)
                    // pushes the preview below the parent's bottom; for 720 and 640x480 it is
                    // -(720 - 540) = -180.
                    int bottomMargin = (int) (-(screenWidth - screenWidth
                            * (previewHeight / (previewWidth * 1.0f))));
                    lpCameraView.bottomMargin = bottomMargin;
                    topLayout.addView(cameraView, lpCameraView);
            
                    // The tip layout is shifted by the rest of the screen plus the preview's
                    // offset; with a screen height of 1280 that is -(1280 - 960) + (-180) = -500.
                    int toplayMargin = screenHeight - layouth ;
                    tipLayout = (RelativeLayout) findViewById(R.id.video_msg_recorder01) ;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipLayout.getLayoutParams() ;
                    layoutParams.bottomMargin = -toplayMargin + bottomMargin;
                    tipLayout.setLayoutParams(layoutParams) ;
                    
                }else {
                    // A camera that cannot be opened, usually for lack of permission, closes the
                    // screen with a toast.
                    UIHelper.showToast(getApplicationContext(), "您好，请为［派对狗］开启访问摄像头的相关权限，以便更好使用");
                    finish() ;
                }
            }

        }.execute("start");
    }

    private boolean initSuccess;
    // set camera
    private boolean setCamera() {
        boolean success = false;
        try {
            // Camera.getNumberOfCameras and getCameraInfo exist only from API 9.
            if (Build.VERSION.SDK_INT > 8) {
                int numberOfCameras = Camera.getNumberOfCameras();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == cameraSelection) {
                        defaultCameraId = i;
                    }
                }
            }
            stopPreview();
            if (mCamera != null){
                mCamera.release();
            }
            if (defaultCameraId >= 0)
                mCamera = Camera.open(defaultCameraId);
            else
                mCamera = Camera.open();
            success = true;
        } catch (Exception e) {
        }

        return success;
    }

    /**
     * Reuses the recorder after reset or creates one. MediaRecorder needs this order: unlock the
     * camera before setCamera, set the sources before the output format, set the encoders after
     * it, and call prepare before start. If prepare or start fails, message 4 discards the clip.
     */
    private void startRecorder() {
        if (videoRecorder == null) {
            videoRecorder = new MediaRecorder();
            videoRecorder.setOnErrorListener(onErrorListener);

        } else {
            videoRecorder.reset();
        }
        // Without a camera the recorder is left configured but idle and the screen closes.
        if (mCamera == null) {
            UIHelper.showToast(getApplicationContext(), "正在初始化摄像头...");
            finish();
        } else {
            mCamera.unlock();
            videoRecorder.setCamera(mCamera);
            videoRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            videoRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            videoRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            videoRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            videoRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
            videoRecorder.setOutputFile(finalVideoPath);
            videoRecorder.setPreviewDisplay(cameraView.getHolder().getSurface());
            // Matches the 90-degree display orientation so the saved clip plays upright.
            videoRecorder.setOrientationHint(90);
            videoRecorder.setVideoSize(videoWidth, videoHeight);
            try {
                videoRecorder.setVideoEncodingBitRate(videoEncodingBitRate);
                videoRecorder.prepare();
                videoRecorder.start();
            } catch (Exception e) {
                e.printStackTrace();
                releaseMediaRecorder();
                mHandler.removeMessages(5);
                mHandler.sendEmptyMessage(4);
            }

        }

    }

    private void registerVideo() {

    }

    public void stopPreview() {
        if (mCamera != null)
            mCamera.stopPreview();
    }

    /**
     * The constructor writes the outer mCamera and cameraParameters; push buffers are set as the
     * surface type for older Android versions that need it for camera preview.
     */
    class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
        private SurfaceHolder mHolder;

        public CameraView(Context context, Camera camera) {
            super(context);
            mCamera = camera;
            cameraParameters = mCamera.getParameters();
            mHolder = getHolder();
            mHolder.addCallback(this);
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            mCamera.setPreviewCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                if (mCamera == null) {
                    setCamera();
                }

                stopPreview();
                mCamera.setPreviewDisplay(holder);
             
            } catch (IOException e) {
                mCamera.release();
                mCamera = null;
            }
            Log.e("surfaceCreated", "surfaceCreated>>>>");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            handleSurfaceChanged();
            startPreview();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {
                mHolder.addCallback(null);
                mCamera.setPreviewCallback(null);
            } catch (RuntimeException e) {
            }

        }

        public void startPreview() {
            if (mCamera != null) {
                mCamera.startPreview();
            }
        }

        public void stopPreview() {
            if (mCamera != null) {
                mCamera.stopPreview();
            }
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {

        }
    }

    @SuppressLint("InlinedApi")
    private void handleSurfaceChanged() {

        if (mCamera == null) {
            return;
        }
        cameraParameters.setPreviewFrameRate(frameRate);
        Camera.Size size = CameraHelper.getOptimalPreviewSize(mCamera, previewWidth, previewHeight);
        if (size != null) {
            previewWidth = size.width;
            previewHeight = size.height;
            cameraParameters.setPreviewSize(previewWidth, previewHeight);
        }
        mCamera.setDisplayOrientation(90);
        if (Build.VERSION.SDK_INT > 8) {
            List<String> supportedFocusModes = cameraParameters.getSupportedFocusModes();
            if (supportedFocusModes != null) {
                if(((Build.MODEL.startsWith("GT-I950") || Build.MODEL.endsWith("SCH-I959") || Build.MODEL.endsWith("MEIZU MX3")) 
                    && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))){
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                    // When neither continuous mode is supported, focus falls back to fixed where available.
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                }
            }
        }
        mCamera.setParameters(cameraParameters);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The next button only closes the screen and sets no result.
        if (i == R.id.recorder_next) {
            finish();
        }

    }

    /**
     * onPreExecute on the main thread releases the recorder and sets isFinalizing; doInBackground
     * extracts the thumbnail; onPostExecute sets the result and finishes.
     */
    public class AsyncStopRecording extends AsyncTask<Void, Integer, Void> {
        private boolean success = true;

        @Override
        protected void onPreExecute() {
            releaseMediaRecorder();
            isFinalizing = true;
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                imageName = videoHelper.getBitmapsFromVideo(finalVideoPath);
                LogUtil.error(TAG, "imagePath>>>>>>>>>>>>>" + imageName);
            } catch (Exception e) {
                success = false;
                // Any failure to extract clears success, so no result is set and the activity
                // stays open.
                mHandler.sendEmptyMessage(13);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            isFinalizing = false;
            if (success) {
                registerVideo();
                videoRecorder = null;
                setIntentResult();
            }
        }

        /**
         * Sends only the file name of the video, not finalVideoPath, along with whatever name the
         * thumbnail extraction returned.
         */
        private void setIntentResult() {
            Intent intent = new Intent();
            intent.putExtra("videoPath", videoName);
            intent.putExtra("imagePath", imageName);
            LogUtil.error(TAG, "pass videoPath>>>>>>" + videoName);
            LogUtil.error(TAG, "pass imagePath>>>>>>" + imageName);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    private int frameRate = 25;

    /**
     * Locks the camera again after the unlock in startRecorder, then stops the recorder. If less
     * than 2000 ms have passed since the start it first sleeps 1000 ms on the main thread, so stop
     * is not called right after start; a stop at 1500 ms therefore happens at about 2500 ms.
     * Exceptions are printed and swallowed.
     */
    private void finishRecord(boolean toSave) {
        nodeImage.setImageResource(R.drawable.msg_recorder_handle);
        nodeAnimation.reset();
        nodeAnimation.cancel();
        if (mCamera != null) {
            mCamera.lock();
        }
        if (videoRecorder != null) {
            videoRecorder.setOnErrorListener(null);
            try {
            	long space = System.currentTimeMillis() - firstTime;
            	LogUtil.error("VideoRecorderActivity", "space>>>"+space);
            	if(space < 2000){
            	    Thread.sleep(1000);
            	}
                videoRecorder.stop();
                releaseMediaRecorder();
            } catch (IllegalStateException e) {
            	e.printStackTrace() ;
                // It is possible that stop() is called immediately after
                // start() and the resulting output file is invalid
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
            	e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
         progressView.setCurrentState(MessageProgressView.State.PAUSE);
        // Clearing all three messages keeps a pending six-second cap or a duplicate stop from
        // running after this stop.
        mHandler.removeMessages(3);
        mHandler.removeMessages(4);
        mHandler.removeMessages(5);
        recording = false;
        // Only a save launches AsyncStopRecording; a discard leaves the file unprocessed and sets
        // no result.
        if(toSave)
        {
            new AsyncStopRecording().execute();
        }
    }

    /**
     * Moving up shows a red "release to cancel" prompt; otherwise the prompt returns to the green
     * "move up to cancel" style.
     */
    private void handleMoveEffect(boolean isMoveUp) {
        if (isMoveUp) {
            tipIc.setVisibility(View.GONE) ;
            recorderContent.setText("松开取消");
            recorderContent.setBackgroundResource(R.drawable.msg_recorder_tip);
            progressView.setProgressBackgroundColor("#e74746");
            recorderContent.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            tipIc.setVisibility(View.VISIBLE) ;
            recorderContent.setText("向上移取消");
            recorderContent.setBackgroundResource(R.color.transparent);
            progressView.setProgressBackgroundColor("#3aefb7");
            recorderContent.setTextColor(Color.parseColor("#4eb097"));
        }
    }
    
    /**
     * Also zeroes totalTime, so it must run after any check of the clip length.
     */
    public void  reset() {
        handleMoveEffect(false);
        recorderTip.setVisibility(View.INVISIBLE);
        recorderTip.setPadding(0, 0, 0, 0);
        prey = 0;
        isMoveUp = true;
        canMove = false;
        totalTime = 0 ;
    }
    /**
     * firstTime is taken after startRecorder returns, so prepare and start time are not counted
     * toward the three-second minimum. If the start failed, message 4 is already queued and ends
     * the clip once this returns.
     */
    private void initiateRecording(boolean isActionDown) {
        startRecorder();
        totalTime = 0;
        recording = true;
        firstTime = System.currentTimeMillis();
        LogUtil.error("initiateRecording", "initiateRecording startRecorder");
    }
}
