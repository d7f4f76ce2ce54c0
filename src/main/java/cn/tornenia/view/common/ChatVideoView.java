/*
 * A compound layout that holds a VideoView, a cover image, a progress bar and a play icon for a
 * chat video. Callers give the cover through setVideoPic and the local path and URL through
 * setVideo before calling downloadMP4 or play. downloadMP4 runs LoadAsynk, which downloads
 * mVideoUrl to mVideoPath off the main thread. LoadAsynk then hides the progress bar and cover and
 * reports the result to the callback, playing first on success. play does nothing unless the file
 * exists, and it loops the video by restarting it on completion.
 */
package cn.tornenia.view.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import cn.tornenia.common.Constants;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.io.IOException;

/**
 * 聊天室视频类
 */
@SuppressLint("NewApi")
public class ChatVideoView extends LinearLayout {
	
	/**
	 * 视频加载状态
	 *
	 */
	public enum LoadingStatus {
		SUCCESS,
		TIMEOUT,
		UNKNOWN
	}
	/**
	 * 视频上传/下载
	 *
	 */
	public enum OpreateCatetory {
		UPLOAD,
		DOWNLOAD
	}
	
	private final String Tag = "ChatVideoView";
	private LoadingStatus mloadingStatus;
	
	private OpreateCatetory downloadCatetory = OpreateCatetory.UPLOAD;
	private VideoView  mVv_Video  						= null;
	private ImageView  mIv_VideoPic  					= null;
	private ProgressBar mPb_loading 					= null;
	private ImageView		 mIv_btnPlay				= null;	
	private String mVideoPath; 	// 视频文件名(sd卡上的路径)
	private String mVideoPicPath; 	// 视频封面(sd卡上的路径)
	private String mVideoUrl; 	// 视频路径
	private String mImageUrl; 	// 视频封面路径
	private Context mContext;
	private AQuery aq 									= null;
	
	public ChatVideoView(Context context) {
		super(context);
		initView(context);
	}

	public ChatVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public ChatVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Inflated with attachToRoot true, so the layout's views become children of this LinearLayout
	 * and aq looks them up inside it.
	 */
	private void initView(Context context) {
		mContext = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_chat_videoview, this, true);
		aq = new AQuery(view);
		mVv_Video 			= (VideoView)aq.id(R.id.vv_video).getView();
		mIv_VideoPic 		= aq.id(R.id.iv_video_pic).getImageView();
		mPb_loading 			= aq.id(R.id.pb_loading).getProgressBar();
		mIv_btnPlay				= aq.id(R.id.iv_btn_play).getImageView();
	}
	
	public ImageView getVideoPicIV(){
		return mIv_VideoPic;
	}
	public ProgressBar getVideoloadingPB(){
		return mPb_loading;
	}
	public VideoView getVideoVV(){
		return mVv_Video;
	}
	
	public ImageView getIvBtnPlay(){
		return mIv_btnPlay;
	}
	public void setVideoPic(String videoPicAbsPath,String videoPicUrl){
		mImageUrl = videoPicUrl;
		mVideoPicPath = videoPicAbsPath;
		String viewWHPX = ImageUtils.getImageViewWH(mVideoPicPath);
		// getImageViewWH returns "height|width". The pipe is escaped because split takes a regex.
		// For example, "480|640" gives height 480 and width 640. These values are only logged.
		int height =	Integer.valueOf(viewWHPX.split("\\|")[0]);
		int width		= Integer.valueOf(viewWHPX.split("\\|")[1]);
		LogUtil.info(Tag, "videoPicAbsPath = " +videoPicAbsPath+
				" height = " + height+" width = " + width);
		
		/**
		 * 统一大小720*720
		 */
		RelativeLayout.LayoutParams 	layp 						= new RelativeLayout.LayoutParams(720,720);
		// The cover and, below, the VideoView both get the same fixed 720 by 720 pixel params,
		// whatever the size measured above.
		mIv_VideoPic.setLayoutParams(layp);
		mIv_VideoPic.setScaleType(ImageView.ScaleType.FIT_XY);
		Bitmap bitmap = ImageUtils.generateScalaInBitmap(videoPicAbsPath, Constants.PIC_BIG_SIZE);
		mIv_VideoPic.setImageBitmap(bitmap);
		mVv_Video.setLayoutParams(layp);
	}
	
	public void setVideo(String videoAbsPath,String VideoUrl){
		LogUtil.info(Tag, "videoAbsPath = " + videoAbsPath);
		mVideoUrl = VideoUrl;
		mVideoPath = videoAbsPath;
		
	}
	/**
	 * 播放
	 */
	public void play(){
		// If the file is missing, play returns without any change or callback.
		if(FileUtility.isFileExist(mVideoPath)){
				LogUtil.info(Tag, "mVideoPath = " + mVideoPath);
				mVv_Video.setVisibility(View.VISIBLE);
				mVv_Video.setVideoPath(mVideoPath);
				mVv_Video.start();
				
				// Restarting on completion makes the video loop until something stops it.
				mVv_Video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
		        	@Override
		        	public void onCompletion(MediaPlayer mp) {  
		        	mVv_Video.start();  
		        	}  
		        });  
		}
	}
	
	public interface ILoadingCallBack{
		public void result(LoadingStatus status);
	}
	
	/**
	 * 下载MP4文件
	 */
	public void downloadMP4(ILoadingCallBack callBack) {
		// A new task is built on each call, because a single AsyncTask instance can only be
		// executed once.
		LoadAsynk loadAsynk = new LoadAsynk(callBack);	
		loadAsynk.execute(mVideoUrl);
	}
	
	public class LoadAsynk extends AsyncTask<String, Integer, String> {
		private ILoadingCallBack callBack;
		LoadAsynk(ILoadingCallBack callBack){
			this.callBack = callBack;
		}
		// 可变长的输入参数，与AsyncTask.execute()对应
		@Override
		protected String doInBackground(String... params) {
			// Returns the URL when the download succeeds and null when it throws IOException.
			// onPostExecute turns null into UNKNOWN and any other value into a call to play plus
			// SUCCESS.
			if(params == null) return null;
			String address = params[0];
			LogUtil.info(Tag, "address = " + address);
			try {
				FileUtility.downloadMP4(address,mVideoPath);
			} catch (IOException e) {
				address = null;
			}
			return address;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Both outcomes hide the progress bar and the cover before the callback runs.
			mPb_loading.setVisibility(View.GONE);
			mIv_VideoPic.setVisibility(View.GONE);
			if(result == null){
				callBack.result(LoadingStatus.UNKNOWN);
			}else {
				play();
				callBack.result(LoadingStatus.SUCCESS);
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download starts: it hides the play icon and shows
			// progress.
			mIv_btnPlay.setVisibility(View.GONE);
			mPb_loading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int vlaue = values[0];
		}
	}
	
}
