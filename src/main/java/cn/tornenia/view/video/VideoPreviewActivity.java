/*
 * Plays back a just-recorded video, lets the user pick a cover from the captured frame images, and
 * lets them write a description, choose a location and tick a recommend box before publishing. On
 * commit, AsyncUploadVideo copies the video and cover into a temporary "video/" folder, zips them,
 * uploads the zip with progress, and then sends the dynamic record through recAndDynReq.
 * Background results come back as messages to mHandler, which shows toasts or, on success, opens
 * DynamicActivity with the share data. The global SysInfo.isCancelled flag is shared by the task
 * and the cancel dialog. videoZipPath persists across commits, so a retry after a failed upload
 * reuses the existing zip.
 */
package cn.tornenia.view.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.ProgressListener;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.BroadCastHelper;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.VideoPreviewSoftUtil;
import cn.tornenia.common.util.ZipUtil;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.common.PoiSearchActivity;
import cn.tornenia.view.component.Expression.ExpressionLayout;
import cn.tornenia.view.dynamic.DynamicActivity;

import com.example.commonlibrary.ImageLoaderUtility;
import com.landerex.recorder.FileUtil;
import com.landerex.recorder.FullScreenVideoView;
import com.landerex.recorder.VideoHelper;
import com.landerex.recorder.adapter.VideoImageAdapter;
import com.landerex.recorder.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * ClassName: VideoPreviewActivity <br/>
 * Description: 视频预览界面. 可进行截图<br/>
 */
@SuppressLint("NewApi")
public class VideoPreviewActivity extends Activity implements View.OnClickListener,
		DialogInterface.OnKeyListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {

	/** 视频path */
	private String videoPath;
	/** 视频预览窗口 */
	private FullScreenVideoView surfaceView;
	/** 图像播放暂停按钮 */
	private ImageView imagePlay;
	/**
	 * Shows the chosen cover over the video while it is paused. The play button hides it and
	 * touching the video shows it again.
	 */
	private ImageView previewImage;
	/** 动态描述 */
	private EditText mDynamicEditText;
	/** 文本指示器 */
	private TextView dynamicIndex;
	/** 截取的图片文件path */
	private File file = null;
	/** 异步视频上传 */
	private AsyncUploadVideo asyncUploadVideo;
	/** 发布进度框 */
	private Dialog creatingProgress;
	/** 增加推荐加动态 */
	private RecommAndDynamicRequest recAndDynReq = (RecommAndDynamicRequest) ApplicationContext
			.getBean("reommAndDynaRequest");
	/** wsrequest */
	private WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
	/** 截图IMAGE */
	private GridView gridView;
	/** 截图Adapter */
	private VideoImageAdapter iamgeAdapter;
	/** 推荐 */
	private CheckBox recommend;
	/**
	 * Used to hide the soft keyboard before the expression panel is shown.
	 */
	private InputMethodManager imm;
	/** 视频压缩包path */
	String videoZipPath = null;
	
	
	/**
	 * Playback restarts only when both flags are set: onPause paused a playing video, and the user
	 * left for the location picker. Returning from anywhere else leaves the video paused. Both
	 * flags are cleared on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(isResume&&isPause){
			surfaceView.start();
		}
		isResume = false;
		isPause = false;
		
	}
	private boolean isResume = false;
	private boolean isPause = false;
	@Override
	protected void onPause() {
		super.onPause();
		if(surfaceView.isPlaying()){
			surfaceView.pause();
			isPause = true;
		}
	}
	/**
	 * The listeners are set before setVideoPath, so the onPrepared callback reaches this activity
	 * and sets isPrepared, which the play button checks.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_preview);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Makes the video container square at the full screen width, e.g. a 1080-pixel-wide screen
		// gives a 1080x1080 area.
		RelativeLayout preview_video_parent = (RelativeLayout)findViewById(R.id.preview_video_parent);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) preview_video_parent.getLayoutParams();
		layoutParams.width = displaymetrics.widthPixels;
		layoutParams.height = displaymetrics.widthPixels;
		preview_video_parent.setLayoutParams(layoutParams);
		
		this.videoPath = getIntent().getStringExtra("path");
		this.recommend=(CheckBox)findViewById(R.id.video_recommend_checkbox);
		
		//预览
		this.surfaceView = (FullScreenVideoView)findViewById(R.id.preview_video);
		this.surfaceView.setOnCompletionListener(this);
		this.surfaceView.setOnPreparedListener(this);
		this.surfaceView.setOnErrorListener(this);
		this.surfaceView.setVideoPath(this.videoPath);
		
		this.location = findViewById(R.id.video_location);
		this.dynamicIndex = (TextView) findViewById(R.id.video_desc_text_num);
		this.mDynamicEditText = (EditText) findViewById(R.id.video_desc_text);
		this.mDynamicEditText.setOnClickListener(this);
		this.mDynamicEditText.addTextChangedListener(this.mDynamicTextWatcher);
		//预览按钮  图片两个按钮
		this.imagePlay = (ImageView) findViewById(R.id.previre_play);
		this.previewImage = (ImageView)findViewById(R.id.preview_video_image);
		this.imagePlay.setOnClickListener(this);
		
		findViewById(R.id.video_desc_text_pic).setOnClickListener(this);
		
		findViewById(R.id.commit_video).setOnClickListener(this);
		findViewById(R.id.video_preview_close).setOnClickListener(this);
		locationText = (TextView) findViewById(R.id.video_location_textView);
		locationText.setOnClickListener(this);
		//截图grid
		this.gridView = (GridView) findViewById(R.id.grid_video_images);
		// Frame images are read from videoImage under the video folder. After a successful upload
		// its children are deleted through the same field.
		this.file = new File(FileUtility.getVideoPath(),
				"/videoImage/");
		if (file.exists()) {
			File[] images = file.listFiles();
			LogUtil.debug("VideoPreviewActivity", "images>>>>" + images.length);
			if(images!=null&&images.length>0){
				int length = images.length;
				DisplayMetrics dm = new DisplayMetrics();  
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density; 
				// Sizes the grid as one row holding every frame: 80 dp per item, 78 dp per column
				// plus spacing. For example, 5 images at density 2 give an 800-pixel-wide grid
				// with 156-pixel columns and numColumns set to 5.
				int gridviewWidth = (int) (length * (80) * density);  
				int itemWidth = (int) (78 * density);  
				iamgeAdapter = new VideoImageAdapter(this, images);
				gridView.setAdapter(iamgeAdapter);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);  
			    gridView.setLayoutParams(params);
			    gridView.setColumnWidth(itemWidth);
			    gridView.setHorizontalSpacing(2);
			    gridView.setStretchMode(GridView.NO_STRETCH);
			    gridView.setNumColumns(length);
			    
			    // The first frame becomes the default cover, so a cover exists even if the user
			    // never taps a frame.
			    coverImagePath = iamgeAdapter.getItem(0);
			    if(coverImagePath!=null){
			    	ImageLoaderUtility.loadImage(previewImage,
							"file://" + coverImagePath.getAbsolutePath());
			    }
			    // Tapping a frame resets the previously tapped cell to black and highlights the
			    // new one. preView remembers that cell, and the tapped file becomes coverImagePath
			    // and is loaded with the no-cache loader.
			    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			        @Override
			        public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
			        	if(preView!=null){
			        		preView.setBackgroundColor(Color.parseColor("#000000"));
			        	}
			        	coverImagePath = iamgeAdapter.getItem(position);
			        	Log.d("VideoPreviewActivity", "VideoPreviewActivity>>>>"+coverImagePath);
			        	ImageLoaderUtility.loadImageNoCache(previewImage,
								"file://" + coverImagePath.getAbsolutePath());
		        		view.setBackgroundColor(Color.parseColor("#2cb5a9"));
			        	preView = view;
			        }
			    });
			}
		}
		
		
		initViewExpression();
		// Any touch on the video pauses it and shows the play button and cover. Returning true
		// consumes the touch, so playback can only be started from the play button.
		this.surfaceView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(surfaceView.isPlaying()){
					surfaceView.pause();
					imagePlay.setVisibility(View.VISIBLE);
					previewImage.setVisibility(View.VISIBLE);
					if(coverImagePath!=null){
				    	ImageLoaderUtility.loadImage(previewImage,
								"file://" + coverImagePath.getAbsolutePath());
				    }
					
				}
				return true;
			}
		});
		
		// Clears the global cancel flag so a cancel from an earlier upload does not stop this one.
		SysInfo.isCancelled = false;
		VideoPreviewSoftUtil.assistActivity(this);
	}
	private LinearLayout mexpressionlayout;// 表情
	/**
	 * Binds the face picker to the description box with the same 400 limit that the text watcher
	 * enforces.
	 */
	private void initViewExpression(){
		mexpressionlayout = (LinearLayout) findViewById(R.id.video_expressionlayout);
		ExpressionLayout btn_select_expression = (ExpressionLayout) findViewById(R.id.video_btn_select_expression);
		btn_select_expression.init(ExpressionUtil.Expression_Face);
		btn_select_expression.setFaceOpreateListener(mDynamicEditText, 400);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.previre_play) {
			if (surfaceView.isPlaying()) {
				surfaceView.pause();
				imagePlay.setVisibility(View.VISIBLE);
				previewImage.setVisibility(View.VISIBLE);
			} else {
				// Starting is allowed only after onPrepared; before that the user just gets a
				// toast.
				if(this.isPrepared){
					surfaceView.start();
					imagePlay.setVisibility(View.GONE);
					previewImage.setVisibility(View.GONE);
				}else{
					UIHelper.showToast(getApplicationContext(), "正在初始化视频...");
					
				}
			}
		} else if (v.getId() == R.id.commit_video) {
			if (surfaceView != null && surfaceView.isPlaying()) {
				surfaceView.pause();
				imagePlay.setVisibility(View.VISIBLE);
				previewImage.setVisibility(View.VISIBLE);
			}
			// Each commit tap starts a new task. The field keeps the latest one so the cancel
			// dialog can cancel it.
			this.asyncUploadVideo = new AsyncUploadVideo();
			this.asyncUploadVideo.execute();
		} else if (v.getId() == R.id.video_preview_close) {
		    stop();
		} else if (v.getId() == R.id.video_desc_text_pic) {
			if (mexpressionlayout.getVisibility() == View.GONE) {
				// Hides the keyboard first and shows the expression panel 400 ms later. Tapping
				// the button again while the panel is open hides it.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
				mexpressionlayout.postDelayed(new Runnable() {
					public void run() {
						mexpressionlayout.setVisibility(View.VISIBLE);
					}
				}, 400);
			} else {
				mexpressionlayout.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.video_desc_text) {
			if (mexpressionlayout.getVisibility() == View.VISIBLE) {
				mexpressionlayout.setVisibility(View.GONE);
			}
		} else if (v.getId() == R.id.video_location_textView) {
			// The picker receives the current label, with the placeholder R.string.location
			// replaced by lb_no_location. isResume is set so that playback paused by onPause
			// restarts on return.
			Intent i = new Intent(this, PoiSearchActivity.class);
			String text = locationText.getText().toString();
			if(getResources().getString(R.string.location).equals(text)){
				text = getResources().getString(R.string.lb_no_location);
			}
			i.putExtra("location", text);
			startActivityForResult(i, Constants.REQUEST_RESULT_LOCATION);
			isResume=true;
		}
		
	}
	private View location;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == Constants.REQUEST_RESULT_LOCATION ){
			if(resultCode==RESULT_OK && data!=null){
				if(!StringUtility.isBlank(data.getStringExtra("location"))){
					locationText.setText(data.getStringExtra("location"));
				}
			}
		}
	}
	/**
	 * Shared by the close button, back press and cancel dialog. Player exceptions are caught so
	 * the return to VideoRecorderActivity and finish() still happen.
	 */
	private void stop() {

		try {
			if (surfaceView != null) {
				surfaceView.pause();
				surfaceView.stopPlayback();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Intent intent = new Intent(this, VideoRecorderActivity.class);
		startActivity(intent);
		finish();
	}
	@Override
	protected void onDestroy() {
		// surfaceView is set to null here; the null checks in stop and commit guard against that.
		super.onDestroy();
		try {
			if (surfaceView != null) {
				surfaceView.pause();
				surfaceView.stopPlayback();
				surfaceView = null;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The first back press only closes an open expression panel and shows the location view
		// again. Otherwise it leaves the same way as the close button.
		if(this.mexpressionlayout.getVisibility()==View.VISIBLE){
		   this.mexpressionlayout.setVisibility(View.GONE);
		   this.location.setVisibility(View.VISIBLE);
		}else{
			  stop();
		}
	}

	/**
	 * Progress is reported in stages: 5 after the video copy, 10 after zipping, then the upload
	 * listener's values, 95 after the dynamic request, and 100 after cleanup.
	 */
	public class AsyncUploadVideo extends AsyncTask<Void, Integer, Void> {
		/** 进度条 */
		private ProgressBar bar;
		/** 进度显示框 */
		private TextView progress;

		/**
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {

			// The dialog is 240x80 dp and cannot be cancelled by touch or by the default back
			// handling. Back key events go to onKey, which asks for confirmation instead.
			creatingProgress = new Dialog(VideoPreviewActivity.this,
					R.style.Dialog_loading_noDim);
			Window dialogWindow = creatingProgress.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = (int) (240 * getResources().getDisplayMetrics().density); // 宽度
			lp.height = (int) (80 * getResources().getDisplayMetrics().density); // 高度
			lp.gravity = Gravity.CENTER;
			creatingProgress.setCancelable(false);
			dialogWindow.setAttributes(lp);
			creatingProgress.setOnKeyListener(VideoPreviewActivity.this);
			// 设置window属性
			creatingProgress.setCanceledOnTouchOutside(false);
			creatingProgress.setContentView(R.layout.activity_recorder_progress);
			this.progress = (TextView) creatingProgress
					.findViewById(R.id.recorder_progress_progresstext);
			this.bar = (ProgressBar) creatingProgress
					.findViewById(R.id.recorder_progress_progressbar);
			creatingProgress.show();
			super.onPreExecute();
		}

		/**
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			progress.setText(values[0] + "%");
			bar.setProgress(values[0]);
		}

		/**
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			// Each cancel check returns early with no message. Failures post what 10 (generic
			// failure) or 12 (network) to mHandler, so the toasts are shown on the thread that
			// created the handler, not on this worker thread.
			if (!SysInfo.isCancelled) {
				if (videoPath != null && !"".equals(videoPath)) {

					File videoDir = FileUtility.getVideoPath();
					File tempVideoDir=new File(videoDir,"video/");
					if(!tempVideoDir.exists()){
						tempVideoDir.mkdir();
					}
					// A zip is built only when videoZipPath is empty. After a failed upload the
					// field still holds the path, so the next commit skips straight to progress 10
					// and uploads the existing zip.
					if (StringUtil.isNullOrEmpty(videoZipPath)) {
						//如果没有选择截图，计算第一张
						if(iamgeAdapter!=null&&(coverImagePath==null||"".equals(coverImagePath))){
							coverImagePath = iamgeAdapter.getItem(0);
						}
						File video = new File(videoPath);
						try {
							FileUtil.copyFile(video, new File(tempVideoDir,
									"video.mp4"));
							if (SysInfo.isCancelled) {
								return null;
							}
							this.publishProgress(5);
							File coverFile = new File(tempVideoDir,
									"picture.jpg");
							FileUtil.copyFile(coverImagePath, coverFile);
							ImageUtils.generateScaleImageToSD(
									coverFile.getAbsolutePath(),
									Constants.PIC_BIG_SIZE);
							List<String> files = new ArrayList<String>();
							files.add("picture.jpg");
							files.add("video.mp4");
							if (SysInfo.isCancelled) {
								return null;
							}
							// The zip holds exactly picture.jpg and video.mp4. The code then
							// expects the result at video.zip in the same folder, and the
							// existence check below guards that expectation.
							ZipUtil.getZip(files, tempVideoDir.getAbsolutePath()
									+ "/", "video");
							videoZipPath = tempVideoDir.getAbsolutePath()
									+ "/video.zip";
							if (SysInfo.isCancelled) {
								return null;
							}
							this.publishProgress(10);
						} catch (Exception e1) {
							e1.printStackTrace();
							mHandler.sendEmptyMessage(10);
							return null;
						}
					} else {
						this.publishProgress(10);
					}
					if (!SysInfo.isCancelled) {
						if (videoZipPath != null && !"".equals(videoZipPath)
								&& new File(videoZipPath).exists()) {
							try {
								HashMap<String, String> headerParams = new HashMap<String, String>();
								// res names the two zip entries in the same order they were added,
								// joined by "|".
								headerParams.put("res", "picture.jpg|video.mp4");
								headerParams.put("src", "3");
								JSONObject json = wsReq.uploadMultifiles(
										videoZipPath,
										headerParams,
										new ProgressListener() {

											@Override
											public void progress(int progress) {
												publishProgress(progress);
											}
										});
								if (json == null) {
									mHandler.sendEmptyMessage(10);
									return null;
								}
								// doneCode 1 sends a force-leave broadcast and stops without a
								// toast. -1 posts the generic failure. Any other value goes on to
								// read uuids and _size.
								int doneCode = JSONHelper.getInt(json, "doneCode");
								LogUtil.debug("VideoPreviewActivity",
										"上传返回的donecode==" + doneCode);
								if (doneCode == 1) {
									BroadCastHelper.broadcastForceLeave(2,
											System.currentTimeMillis());
									return null;
								}
								if(doneCode== -1){
									mHandler.sendEmptyMessage(10);
									return null;
								}
								Log.e("VideoPreviewActivity",
										"JSONObject>>>>" + json.toString());
								try {
									String uuids = json.getString("uuids");
									int _size = json.getInt("_size");
									// The uploaded resource ids and size feed the dynamic request.
									// A missing key throws JSONException and posts the generic
									// failure.
									this.publicVideoDyanamic(uuids, _size);
									this.publishProgress(95);
								} catch (JSONException e) {
									e.printStackTrace();
									mHandler.sendEmptyMessage(10);
									return null;
								}
							} catch (NetworkException e) {
								e.printStackTrace();
								// Both catch blocks reset the cancel flag. A network exception
								// shows the network toast (what 12), while an IO error shows the
								// generic failure (what 10).
								SysInfo.isCancelled = false;
								mHandler.sendEmptyMessage(12);
								return null;
							}catch (IOException e) {
								e.printStackTrace();
								SysInfo.isCancelled = false;
								mHandler.sendEmptyMessage(10);
								return null;
							}
							// Cleanup runs only after a full success: the zip, the frame images
							// and the temporary folder contents are deleted.
							FileUtil.deleteFile(new File(videoZipPath));
							FileUtil.deleteChildren(file);
							FileUtil.deleteChildren(tempVideoDir);
							this.publishProgress(100);
						}
					}
				}

			}

			return null;
		}

		/**
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(Result)
		 */
		@Override
		protected void onPostExecute(Void result) {
			// Runs after every return from doInBackground, including early ones. A task cancelled
			// through cancel(true) skips this, so the cancel dialog dismisses the progress dialog
			// itself.
			creatingProgress.dismiss();
		}

		/**
		 * Description: 提交视频动态<br/>
		 * 
		 * @param res
		 *            资源
		 * @param fileSize
		 *            文件大小
		 */
		private void publicVideoDyanamic(String res, int fileSize) throws NetworkException {
			// An empty description falls back to a default word, and a trailing partial expression
			// code is trimmed. Location comes from SysInfo.getLastLocation, type is fixed at 4,
			// and recommend is 1 or 0 from the checkbox. ressize joins the video duration and file
			// size as "<duration>|<fileSize>". The address stays empty while the label still shows
			// either placeholder. Share data is prepared before the request, and mHandler is
			// passed in so the reply can be handled there.
			String content = mDynamicEditText.getText().toString();
			if (StringUtil.isNullOrEmpty(content)) {
				content = "视频";
			}
			content = getDyanamicText(content);

			DynamicInfo dynInfo = new DynamicInfo();
			dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
			dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
			UserLocation userLocation = UserHelper
					.getUserLocation(SysInfo.getLastLocation());
			dynInfo.setCitycode(userLocation.getCitycode());
			dynInfo.setType(4);
			dynInfo.setContent(content);
			dynInfo.setResource(res);
			if(recommend.isChecked())
				dynInfo.setRecommend(1);
			else dynInfo.setRecommend(0);
			dynInfo.setRessize(VideoHelper.getVideoDuration(videoPath) + "|"
					+ fileSize);
			String text = locationText.getText().toString();
			String address ="";
			if(!getResources().getString(R.string.location).equals(text)
					&&!getResources().getString(R.string.lb_no_location).equals(text)){
				address = text;
			} 
			dynInfo.setAddr(address);
			prepareShareData(dynInfo);
			recAndDynReq.createDynamicInfo(dynInfo, mHandler);
		}

		/**
		 * Description: 准备分享数据<br/>
		 * 
		 * @param dynamicInfo
		 *            动态信息
		 */
		private void prepareShareData(DynamicInfo dynamicInfo) {
			// Type 5 shares the link title; any other type shares the content. Since this task
			// always sets type 4, the content is shared.
			shareInfo = new ShareInfo();
			if (dynamicInfo.getType() == 5)
				shareInfo.setContent(dynamicInfo.getLinkTitle());
			else
				shareInfo.setContent(dynamicInfo.getContent());

			shareInfo.setResource(dynamicInfo.getResource());
			shareInfo.setType(dynamicInfo.getType());
		}
		/** 去掉文本末尾不完整的表情代码 */
		private String getDyanamicText(String dynamicText)
		{
			// A lone trailing "f" is kept because the length check needs at least two characters
			// from the last 'f'. For example, "a f:n b f" ends one character after its last 'f',
			// so it is unchanged.
			if (dynamicText != null && !dynamicText.equals("")
					&& dynamicText.contains("f:n"))
			{
				// If the text ends with a partial code ("f:" or "f:n"), that part is cut.
				// For example, "hello f:n" (length 9, last 'f' at 6, 9 - 6 = 3) becomes
				// "hello ".
				int lastIndex = dynamicText.lastIndexOf("f");
				if (dynamicText.length() - lastIndex >= 2 && "f:n".startsWith(dynamicText.substring(lastIndex)))
				{
					dynamicText = dynamicText.substring(0, lastIndex);
				}
			}
			return dynamicText;
		}
	}

	/** 动态文本监听 */
	private TextWatcher mDynamicTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Removes itself while editing so the deletions below do not call it again. Each pass
			// deletes the selection plus one character before it until UserHelper.calculateLength
			// is at most 400. The counter shows what remains, e.g. 380 used gives "20/400". The
			// cursor is then restored to the adjusted start.
			editStart = mDynamicEditText.getSelectionStart();
			editEnd = mDynamicEditText.getSelectionEnd();
			mDynamicEditText.removeTextChangedListener(mDynamicTextWatcher);
			while (UserHelper.calculateLength(s.toString(), 400) > 400) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			int number = UserHelper.calculateLength(s.toString(), 400);
			dynamicIndex.setText((400 - number) + "/400");
			mDynamicEditText.setSelection(editStart);
			mDynamicEditText.addTextChangedListener(mDynamicTextWatcher);
		}
	};

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the first key-up of the back key asks for confirmation, and only while the progress
		// dialog is showing. Returning true for that event keeps the dialog open.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (creatingProgress != null && creatingProgress.isShowing()) {
				showCancellDialog();
			}
			return true;
		}
		return false;
	}

	/**
	 * 取消动画框 Description:
	 */
	private void showCancellDialog() {

		// On message what 1, the global flag is set so the worker's checks return early, and the
		// task is cancelled with interruption. The activity then leaves through stop() and
		// dismisses the progress dialog.
		Util.showDialog(this, "提示框", "确定取消上传吗？",
				2, new Handler() {
					public void dispatchMessage(Message msg) {
						if (msg.what == 1) {
							if (asyncUploadVideo != null) {
								SysInfo.isCancelled = true;
								asyncUploadVideo.cancel(true);
								asyncUploadVideo = null;
							}
							stop();
							creatingProgress.dismiss();
						}
					}
				});
	}

	
	/** 动态请求返回成功 */
	protected final int ID_createDynamicInfo = 10804;
	/**
	 * Filled by prepareShareData on the worker thread. The server's infoid is added to it in the
	 * success branch before it is passed to DynamicActivity.
	 */
	private ShareInfo shareInfo;
	/** 消息处理 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// donecode 0 is the success path. It reads infoid from the JSON in msg.obj, hands
			// shareInfo to DynamicActivity and finishes this screen. The other known codes only
			// show a toast or send a force-leave broadcast.
			if (msg.what == ID_createDynamicInfo) {
				int donecode = msg.arg1;
				if (donecode == 0) {
					System.out.println("ID_createDynamicInfo = " + ID_createDynamicInfo);
					UIHelper.showToast(VideoPreviewActivity.this, "发布成功");
					SysInfo.isCancelled=false;
					Intent intent = new Intent(VideoPreviewActivity.this,DynamicActivity.class);
					long infoid = JSONHelper.getLong(((JSONObject) msg.obj),
							"infoid");
					shareInfo.setInfoid(infoid);
				   intent.putExtra("shareInfo", shareInfo);
				   startActivity(intent);
				   finish();
				}  else if (donecode == 108041) {
					UIHelper.showToast(VideoPreviewActivity.this,
							R.string.lb_publish_illgal);
				} else if (donecode == -1) {
					UIHelper.showToast(VideoPreviewActivity.this,
							"上传失败，请重新上传");
				} else if (donecode == 1) {
					BroadCastHelper.broadcastForceLeave(2,
							System.currentTimeMillis());
				}

			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				// A time-out message shows a toast only when arg1 is the network-failure code.
				if(msg.arg1 == Constants.DONECODE_FAILED_NETWORK){
					UIHelper.showToast(VideoPreviewActivity.this, R.string.network_disabled);
				}
			}
			else if(msg.what==10){
				UIHelper.showToast(VideoPreviewActivity.this.getApplicationContext(),
						"“上传失败，请重新上传");
			}
			else if(msg.what==11){
				UIHelper.showToast(VideoPreviewActivity.this.getApplicationContext(),
						"“服务器忙碌，请稍后重试");
			}
			else if(msg.what==12){
				UIHelper.showToast(VideoPreviewActivity.this.getApplicationContext(),
						R.string.network_disabled);
			}
		}
	};
	/** 截屏的图片 */
	private File coverImagePath = null;
	/** 当前选中的截图项 */
	private View preView;
	/** 地址 */
	private TextView locationText;
	/**
	 * Set once by onPrepared and never cleared; the play button checks it before starting
	 * playback.
	 */
	private boolean isPrepared = false;
	@Override
	public void onCompletion(MediaPlayer mp) {
		imagePlay.setVisibility(View.VISIBLE);
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		this.isPrepared = true;
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		surfaceView.pause();
		surfaceView.stopPlayback();
		imagePlay.setVisibility(View.VISIBLE); 
		return true;
	}

	public interface UploadProgress {
		void progress(int progress);
	}

}
