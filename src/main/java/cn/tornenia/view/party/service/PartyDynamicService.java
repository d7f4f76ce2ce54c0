/*
 * Publishes a party as a one-image dynamic post, announces it in the activity chat, and can
 * forward it to a group. publicPartyDynamic takes the share image from the image loader's disk
 * cache, or on a cache miss downloads it on a new thread to a time-named file. It then hands the
 * local path to publicDynamic, which uploads the photo in a small and a big size through
 * uploadResource and creates the post. Results and failures reach the caller's Handler. Upload
 * results sit in the mRes and mResize fields and the image path in iamgepath, so that state is
 * shared across calls and threads on one instance.
 */
package cn.tornenia.view.party.service;

import android.content.Context;
import android.os.Handler;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.db.UserActivityAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserActivity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.activity.ActivityData;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.view.group.helper.GroupMessageHelper;
import cn.tornenia.view.party.helper.ActivityMessageHelper;

import com.example.commonlibrary.ImageLoaderUtility;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PartyDynamicService {
	
	private Context context;
	/**
	 * Size string of the first uploaded image, sent as the post's ressize; it is reset at the
	 * start of every upload.
	 */
	private String mResize = "";
	/**
	 * Before upload, holds the resource names as small|big pairs joined by semicolons; after the
	 * upload call, it holds the server's uuids string.
	 */
	private String mRes = "";
	private WSRequest wsReq;
	private RecommAndDynamicRequest recAndDynReq;
	public PartyDynamicService(Context context) {
		super();
		wsReq =  (WSRequest) ApplicationContext.getBean("wsRequest");
		recAndDynReq =  (RecommAndDynamicRequest) ApplicationContext.getBean("reommAndDynaRequest");
		this.context = context;
	}
	 
	/**发表活动动态**/
	public void publicPartyDynamic(final ShareInfo shareInfo,final ActivityData acData,final Handler mHandler ){
		final List<String> list = new ArrayList<String>();

		final String imageUrl = FileUtility.getFileURL(shareInfo.getResource(), 2);
		
		// A cached copy is used directly; a download happens only when the cache has no path.
		iamgepath =  ImageLoaderUtility.getDiskCacheImagePath(imageUrl, context);
		if(StringUtil.isNullOrEmpty(iamgepath)) {
			// The file is named after the current time in milliseconds, so each download gets a
			// new file.
			iamgepath = FileUtility.getLocalDynamicImagePath()+"/"+new Date().getTime()+".jpg";
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					FileUtility.downloadImage(imageUrl, iamgepath);

					// Download success is judged only by whether the file exists afterwards; a
					// failure is logged and nothing is posted to mHandler.
					if(!new File(iamgepath).exists()) {
						LogUtil.error("PartyDynamicService", "无法下载图片");
 					} else {
						list.add(iamgepath);
						// This already runs on a background thread, so the blocking publicDynamic
						// is called directly.
						publicDynamic(list, shareInfo.getContent(),mHandler);
					}
				}
			}).start();
		} else {
			list.add(iamgepath);
			publicDynamicAsync(list, shareInfo.getContent(),mHandler);
		}
		// The chat announcement goes out right away, without waiting for the download or upload to
		// finish.
		sendActivityMessage(acData);
	}
	
	/**转发到聊天列表**/
	public void sendActivityMessage(ActivityData acData){
		// The activity is saved locally with config 1 so that ActivityMessageHelper can find it by
		// id when it updates the latest-message entry.
		UserActivity userActivity = new UserActivity();
		userActivity.setActivityid(acData.getActivityid());
		userActivity.setActivityname(acData.getActivityname());
		userActivity.setBlogo(acData.getCover());
		userActivity.setUserid(SysInfo.getUserid());
		userActivity.setConfig(1);
		
		UserActivityAdapter userActivityAdapter = new UserActivityAdapter(context);
		userActivityAdapter.open();
		userActivityAdapter.saveUserActivity(userActivity);
		userActivityAdapter.close();
        
        UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
        dbUserInfoAdapter.open();
        UserInfo selfInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
        dbUserInfoAdapter.close();
        
		ActivityMessageHelper activityMessageHelper = new ActivityMessageHelper();
		String content ="我是"+selfInfo.getUsername()+"，让我们派对见喽~!";
		activityMessageHelper.sendActivityMessage(acData.getActivityid(), content, 0, 3);
	}
	
	/**转发群Message**/
	public void sendGroupMessage(long groupId,ShareInfo shareInfo,boolean canSendGroupMsg){
		// When the flag is false, nothing is sent.
		if(canSendGroupMsg){ //如果转发到群消息选中，采发
			LogUtil.debug("PartyDynamicService>>>>>>>", "shareInfo.getResource()>>>>>"+shareInfo.getResource());
			GroupMessageHelper groupMessageHelper = new GroupMessageHelper();
			groupMessageHelper.sendGroupMessage(groupId, shareInfo);
		}
	}
	
	/** 发表一个非异步的图片或者无图动态 **/
	public void publicDynamic(List<String> mSelectedPhotosList,
			String content, Handler mHandler) {
		// Both a missing photo list and a missing handler end the call after logging, because
		// results can only be reported through the handler.
		if(mSelectedPhotosList == null || mHandler == null) {
			LogUtil.error("PartyDynamicService", "error mSelectedPhotosList == null || mHandler == null");
			return;
		}
		DynamicInfo dynInfo = new DynamicInfo();
		int ic = mSelectedPhotosList.size();
		dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
		dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
		UserLocation userLocation = UserHelper.getUserLocation(SysInfo.getLastLocation());
        
		dynInfo.setCitycode(userLocation.getCitycode());

		// With photos, empty content becomes the text 图片 and the type is 2; with no photos and
		// non-empty text, the type is 0 and the resource is empty.
		if (ic != 0) {
			dynInfo.setContent(StringUtil.isNullOrEmpty(content)?"图片":content);
			dynInfo.setType(2);
			if (!uploadResource(mSelectedPhotosList)) {
				// An upload failure is reported as REQUEST_TIME_OUT with DONECODE_FAILED_NETWORK,
				// the same message sent when the create request throws.
				mHandler.obtainMessage(Constants.REQUEST_TIME_OUT, Constants.DONECODE_FAILED_NETWORK, 0).sendToTarget();
				return;
			}else
			dynInfo.setResource(mRes);
		} else if (ic == 0 && !content.equals("")) {
			dynInfo.setContent(content);
			dynInfo.setType(0);
			dynInfo.setResource("");
		}
		dynInfo.setRessize(mResize);
		try {
			recAndDynReq.createDynamicInfo(dynInfo, mHandler);
		} catch (NetworkException e1) {
			e1.printStackTrace();
			mHandler.obtainMessage(Constants.REQUEST_TIME_OUT, Constants.DONECODE_FAILED_NETWORK, 0).sendToTarget();
		}
	}

	/**
	 * Runs publicDynamic on a new thread; the caller learns the result only through mHandler.
	 */
	public void publicDynamicAsync(final List<String> mSelectedPhotosList, final String content, final Handler mHandler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				publicDynamic(mSelectedPhotosList, content, mHandler);
			}
		}).start();
	}
	

	private Boolean uploadResource(List<String> mSelectedPhotosList) {
		// Both fields are cleared first so that only this upload's names and size are sent.
		mRes = "";
		mResize = "";
		File filepath = FileUtility.getLocalMsgImagePath();
		ArrayList<File> uploadFilesList = new ArrayList<File>();

		for (int i = 0; i < mSelectedPhotosList.size(); i++) {// 要上传的文件
			LogUtil.debug("mSelectedPhotosList.get(i)", "mSelectedPhotosList.get(i)>>>>"
					+ mSelectedPhotosList.get(i));

			//修改图片旋转问题
			ImageUtils.rotateImage(mSelectedPhotosList.get(i), context);
			
			String smallPhoto = ImageUtils.generateScaleImageToSD(
					mSelectedPhotosList.get(i), Constants.PIC_SMALL_SIZE);
			String bigPhoto = ImageUtils.generateScaleImageToSD(
					mSelectedPhotosList.get(i), Constants.PIC_BIG_SIZE);
			// 文件名作为res参数传递
			String smallPhotopath = filepath.getAbsolutePath() + File.separator
					+ smallPhoto;
			String bigPhotopath = filepath.getAbsolutePath() + File.separator
					+ bigPhoto;
			// For example, two photos give s1|b1;s2|b2, where each name is what
			// generateScaleImageToSD returned for that photo.
			if (mRes.equals("")) {
				mRes = smallPhoto + "|" + bigPhoto;
			} else {
				mRes += ";" + smallPhoto + "|" + bigPhoto;
			}
			if (i == 0)
				mResize = ImageUtils
						.getImageViewWH(mSelectedPhotosList.get(i));//上传第一张图大小

			File smallFile = new File(smallPhotopath);
			File bigFile = new File(bigPhotopath);// 得到该图片文件

			uploadFilesList.add(smallFile);
			uploadFilesList.add(bigFile);
		}
		File[] uploadArrayFile = new File[uploadFilesList.size()];
		uploadFilesList.toArray(uploadArrayFile);// ArrayList--->数组
		// All small and big files go into one zip stream, sent with the res list and src 2 as
		// header parameters.
		InputStream bs = FileUtility.getZipInputStream(uploadArrayFile);
		HashMap<String,String> headerParams  = new HashMap<String, String>();
		System.out.println("res = "+mRes);
		headerParams.put("res", mRes);
		headerParams.put("src", "2");
		Boolean isUploadSuccess = false;
		try {
			JSONObject ret = wsReq.uploadMultifiles(bs, headerParams);
			System.out.println("ret = "+ret);
			// mRes is replaced by uuids before doneCode is checked, so a reply with a nonzero code
			// still overwrites it.
			mRes=ret.getString("uuids");
			int donecode = ret.getInt("doneCode");
			// A nonzero doneCode, a missing key or a request exception all end in the catch and
			// return false.
			if (donecode != 0) {
				isUploadSuccess = false;
				throw new RuntimeException("上传失败");
			}
			isUploadSuccess = true;
		} catch (Exception e) {
			isUploadSuccess = false;
			e.printStackTrace();
		}
		System.out.println("isUploadSuccess = "+isUploadSuccess);
		return isUploadSuccess;
	}
	
	/**
	 * Set by publicPartyDynamic and read by its download thread once the download finishes.
	 */
	String iamgepath;
	
}
