/*
 * A profile page for the signed-in user. On construction it loads a province and city table from
 * an asset JSON file and the cached user record from the local database, then inflates its layout
 * and wires the click listeners. Each edit changes the shared userInfo field and is sent to the
 * server through userReq. Replies come back through mHandler, which saves the record to the
 * database and redraws through updateUI. The hosting activity must forward its onActivityResult
 * here, because picking, cropping and editing are started on that activity with request codes
 * 1001, 1002, 1004 and 1006.
 */
package cn.altanor.view.myview;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.DateUtility;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.ImageLoaderUtil;
import cn.altanor.common.util.ImageUtils;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.DynamicInfo;
import cn.altanor.entity.UserInfo;
import cn.altanor.entity.UserLocation;
import cn.altanor.entity.UserTags;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.RecommAndDynamicRequest;
import cn.altanor.net.request.UserRequest;
import cn.altanor.net.request.WSRequest;
import cn.altanor.view.component.CustomAlert;
import cn.altanor.view.component.PullToRefreshView;
import cn.tornenia.party.R;

import com.amap.api.location.AMapLocation;
import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeView extends LinearLayout{
	private final String Tag = "MeView";
	private AQuery aq = null;
	private UserInfo userInfo = null;     //登录者个人信息
	private Context mContext = null;      //主Activity的容器，home页面
	/**
	 * The one dialog these handlers open. Each handler that opens a dialog returns early while
	 * this one is still showing, so only one picker or alert opens at a time.
	 */
	private Dialog dialog;
	private LinearLayout tagSignl = null;
	private LinearLayout tagFirst = null;
	private LinearLayout tagSecond = null;
	private RelativeLayout relativeSign = null;
	private List<TextView> tagsTvList = new ArrayList<TextView>();
	/**
	 * Indexed by province. The two tables below are indexed [province][city] and filled from each
	 * entry's parallel "cities" and "codes" arrays, so one index pair gives both a city's name and
	 * its code.
	 */
	private String[] provNameList = null;
	private String[][] cityNameList = null;
	private String[][] cityCodeList = null;
	private static String camaraImagFilePath = null;
	/**
	 * Labels for the emotion value. The value is the label's index in this array, the same array
	 * the state picker lists.
	 */
	private String[] state_array = null;
	/**
	 * Set just before the update request that follows a head upload. The 10102 branch of mHandler
	 * reads it once and then clears it.
	 */
	private boolean isUploadHead = false;
	
	private UserInfoAdapter dbUserInfoAdapter;
	private UserRequest userReq;
	private WSRequest wsReq;
	private RecommAndDynamicRequest recAndDynReq;
	
	public MeView(Context context, AttributeSet attrs) { 
		super(context, attrs);
		mContext = context;
		
		// The request beans are fetched by name from ApplicationContext. All their replies are
		// delivered to mHandler.
		dbUserInfoAdapter = new UserInfoAdapter(getContext());
        userReq = (UserRequest)ApplicationContext.getBean("userRequest");
        wsReq = (WSRequest)ApplicationContext.getBean("wsRequest");
        recAndDynReq = (RecommAndDynamicRequest)ApplicationContext.getBean("reommAndDynaRequest");
		
		//绑定布局资源文件
		LayoutInflater.from(context).inflate(R.layout.activity_user_space2, this,true);
		// AQuery is rooted on this view, so each aq.id(...) lookup searches this view's children.
		aq = new AQuery(this);
		
		//初始化数据
		initData();
		
		//初始化事件
		initView();
	}
	
	/**-----------------------------------定义手动刷新页面的方法----------------**/
	public void onRefresh() {
		//刷新绑定
		updateUI(userInfo);
		
		//获取ws中最新的我的用户信息
		getUserInfo(SysInfo.getUserid());
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view. Server
	 * replies and the runnables posted from the upload thread therefore run where the views may be
	 * touched.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			//获得服务器返回的结果
			int doneCode = msg.arg1;
			// A what of 10101 carries a UserInfo in obj and a done code in arg1. On success the
			// server copy replaces userInfo, is written to the database and is redrawn. The two
			// known error codes show a toast, and any other code is ignored.
			if(msg.what == 10101){
				if(doneCode == Constants.DONECODE_SUCCESS){
					userInfo = (UserInfo)msg.obj;
					dbUserInfoAdapter.open();
					dbUserInfoAdapter.update(userInfo, true);
					dbUserInfoAdapter.close();
					updateUI(userInfo);
				}else if(doneCode == 101011){//用户不存在
					UIHelper.showToast(MeView.this.mContext, R.string.errmsg_101011);
				}else if(doneCode == 101012){//userid不合法
					UIHelper.showToast(MeView.this.mContext, R.string.errmsg_101012);
				}
			}else if(msg.what == 10102){
				// The 10102 branch does not check arg1. When a head upload just finished, it posts
				// the head-change dynamic once and clears the flag. In every case it redraws and
				// saves the local userInfo.
				if(isUploadHead){
					createDynamicWithHead();
					isUploadHead = false;
				}
				updateUI(userInfo);
				dbUserInfoAdapter.open();
				dbUserInfoAdapter.update(userInfo, true);
				dbUserInfoAdapter.close();
			}
		};
	};
	
	/**
	 * 定义页面点击事件的监听器
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.bt_setting:
				Intent intent = new Intent();
				intent.setClass(v.getContext(), SettingActivity.class);
				v.getContext().startActivity(intent);
				break;
			case R.id.btn_user_small_head://更换头像
				final String[] alertItems = new String[] {
					v.getContext().getString(R.string.lb_image_from_gallery),
					v.getContext().getString(R.string.lb_image_from_camera)};
				
				if(dialog!=null&&dialog.isShowing())
					return;
				
				// Item 0 picks from the gallery under request 1001, and item 1 shoots with the
				// camera under 1002. Both results go on to cropping in onActivityResult.
				dialog = CustomAlert.showAlert(v.getContext(), "选择", alertItems,null, new CustomAlert.OnAlertSelectId() {
					@Override
					public void onClick(int which) {
						if(which<0 || which>=alertItems.length) return;
						switch(which){
						case 0:
							Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							innerIntent.setType("image/*");
							innerIntent.putExtra("return-data", true);
							// The chooser wraps the pick intent so the user can choose which
							// gallery app answers.
							Intent wrapperIntent = Intent.createChooser(innerIntent, null);
							((Activity)mContext).startActivityForResult(wrapperIntent, 1001);
							break;
						case 1:
							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The photo file is created in the user image directory, with the
							// current time in milliseconds as its name prefix and .jpg as its
							// suffix.
							File imagePath = FileUtility.getLocalUserImagePath();
							try {
								// The photo path is kept in a static field, which outlives an activity
								// recreated while the camera is open, because onActivityResult
								// rebuilds the URI from it for request 1002. With EXTRA_OUTPUT
								// set, the camera result intent need not carry the image.
								File camaraImagFile = File.createTempFile(System.currentTimeMillis()+"", ".jpg", imagePath);
								camaraImagFilePath = camaraImagFile.getAbsolutePath();
								Uri tmpuri = Uri.fromFile(camaraImagFile);
								cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
								((Activity)mContext).startActivityForResult(cameraIntent, 1002);
							} catch (IOException e) {
								// If the temp file cannot be made, the error is logged and the
								// camera is not started.
								Log.e("cn.paryGo", "error when get camera photo", e);
								break;
							}
							break;
						}
					}
				}, null);
				break;
			case R.id.btn_edit_sign:
				Intent intent1 = new Intent();
				intent1.putExtra("title", mContext.getString(R.string.lb_fix_sign));
				// The current sign goes in as content so the editor opens with it. The edited
				// value returns under 1006 in the "sign" extra.
				intent1.putExtra("content", userInfo.getSign());
				intent1.setClass(v.getContext(), ProfileEditActivity.class);
				((Activity)v.getContext()).startActivityForResult(intent1, 1006);
				break;
			case R.id.lbv_username:
				Intent intent2 = new Intent();
				intent2.putExtra("title", mContext.getString(R.string.lb_fix_username));
				intent2.putExtra("content", userInfo.getUsername());
				intent2.setClass(v.getContext(), ProfileEditActivity.class);
				((Activity)v.getContext()).startActivityForResult(intent2, 1006);
				break;
			case R.id.btn_user_dynamic:
				MobclickAgent.onEvent(mContext,"Event_MyDynamicList");
				Intent intent_ter = new Intent(mContext,TargetDynamicActivity.class);
				// The view passes its own user id as the target, so the dynamic list shows this
				// user's dynamics.
				intent_ter.putExtra("tuserid", SysInfo.getUserid());
				mContext.startActivity(intent_ter);
				break;
			case R.id.btn_edit_state:
				final String[] items = v.getContext().getResources().getStringArray(R.array.state_array);
				
				if(dialog!=null&&dialog.isShowing())
					return;
				
				dialog = CustomAlert.showAlert(v.getContext(), "状态", items,null, new CustomAlert.OnAlertSelectId() {
					@Override
					public void onClick(int which) {
						if(which<0 || which>=items.length) return;
						
						// The picked index is stored as the emotion value. The label is shown at
						// once, and then the record is sent to the server.
						userInfo.setEmotion(which);
						aq.id(R.id.lbv_state).text(state_array[which]);
						updateUserInfo();
					}
				}, null);
				
				break;
			case R.id.btn_edit_address:
				if(dialog!=null&&dialog.isShowing())
					return;
				
				dialog = CustomAlert.showAlertWheel(v.getContext(), provNameList, cityNameList, new CustomAlert.OnAlertWheelSelectedId() {
					@Override
					public void onSelected(int countryId, int cityid) {
						if(countryId<0 && cityid<0) return;
						if(userInfo!=null){
							// Code and name are read with the same indices. For example, countryId
							// 2 and cityid 0 store cityCodeList[2][0] as the city and
							// "provNameList[2]-cityNameList[2][0]" as prov.
							String code = cityCodeList[countryId][cityid];
							userInfo.setCity(code);
							String str = new StringBuilder(String.valueOf(provNameList[countryId])).append("-").append(cityNameList[countryId][cityid]).toString();
							userInfo.setProv(str);
							aq.id(R.id.lbv_address).text(str).toString();
							updateUserInfo();
						}
					}
				});
				break;
			}
			
		}
	};
	/**
	 * Shared by every tag text view, the tag label row and the sign container. Each one opens
	 * TagEditActivity under 1006, whose "tag" extra is applied in onActivityResult.
	 */
	private OnClickListener mTagsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(v.getContext(), TagEditActivity.class);
			((Activity)mContext).startActivityForResult(intent, 1006);
		}
	};
	
	//完成页面数据切换后的Activity回调
	public void onActivityResult(int requestCode, int resultCode, Intent intent, int resulOK){
		// Gallery and camera results both lead to the crop screen. The gallery returns its URI in
		// the intent data. The camera wrote to the file saved before launch, so its URI is rebuilt
		// from that path.
		if(requestCode==1002|| requestCode==1001){
			if (resultCode == resulOK) {
				Uri uri = null;
				if(requestCode==1001){
					uri = intent.getData();
				}else if(requestCode==1002){
					uri = Uri.fromFile(new File(camaraImagFilePath));
				}
				if(uri!=null){
	                // The crop size comes from Constants.PIC_CROP_SIZE. The crop result comes back
	                // as request 1004.
	                Intent cropIntent = UIHelper.buildPhotoCropIntent(uri, Constants.PIC_CROP_SIZE);
	                ((Activity)mContext).startActivityForResult(cropIntent, 1004);
				}
	        }
		}
		else if(requestCode==1004){
			// A successful crop with a result intent triggers the upload, which reads the file
			// returned by FileUtility.getTempCropedFile().
			if(resultCode == resulOK && intent != null){
				uploadHeadTo_WS();
			}
		}
		else if (requestCode == 1006) {	
			// The sign, username and tag editors all return under 1006. Each extra is applied only
			// when it is non-null and non-empty, so a blank value keeps the old one. Only the
			// local record and the screen change in this branch.
			if (resultCode == resulOK) {
				if(intent.getStringExtra("sign")!=null && !intent.getStringExtra("sign").equals("")){
					userInfo.setSign(intent.getStringExtra("sign"));
				}
				if(intent.getStringExtra("username")!=null && !intent.getStringExtra("username").equals("")){
					userInfo.setUsername(intent.getStringExtra("username"));
				}
				if(intent.getStringExtra("tag")!=null && !intent.getStringExtra("tag").equals("")){
					userInfo.setTags(intent.getStringExtra("tag"));
				}
				updateUI(userInfo);
			}
		}	
	}
	
	//初始化数据
	private void initData() {
		//初始化资源数据文件
		state_array = getResources().getStringArray(R.array.state_array);
		AssetManager assets = mContext.getAssets();
		try {
			// city.txt is parsed as an object whose "list" array holds entries with "name",
			// "cities" and "codes".
			InputStream inputStream = assets.open("city.txt");
			String city = readTextFile(inputStream);
			JSONObject obj = new JSONObject(city);
			JSONArray list = obj.getJSONArray("list");
			provNameList = new String[list.length()];
			cityNameList = new String[list.length()][];
			cityCodeList = new String[list.length()][];
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				provNameList[i] = o.getString("name");
				JSONArray cities = o.getJSONArray("cities");
				JSONArray codes = o.getJSONArray("codes");
				cityNameList[i] = new String[cities.length()];
				// The cities and codes arrays are sized separately, each from its own JSON array
				// length.
				cityCodeList[i] = new String[codes.length()];
				for (int j = 0; j < cities.length(); j++) {
					cityNameList[i][j] = cities.getString(j);
				}
				for (int k = 0; k < codes.length(); k++) {
					cityCodeList[i][k] = codes.getString(k);
				}
			}
			//获取本地数据库userInfo
			userInfo = getUserInfoFromDb(SysInfo.getUserid());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void initView() {
		//找到封面图，放大动画使用
		RelativeLayout scaleBg= (RelativeLayout) findViewById(R.id.big_scale_bg);
		PullToRefreshView pull_space = (PullToRefreshView) findViewById(R.id.pull_space_refresh);
		// The pull view has its location, header and footer turned off. It gets the cover
		// background, which it uses for its scaling effect.
		pull_space.setLocationNeed(false);
		pull_space.setHideFooter();
		pull_space.setHideHeader();
		pull_space.setScaleBg(scaleBg);
		
		tagSignl = (LinearLayout) findViewById(R.id.linear_sef_sign);
		tagFirst = (LinearLayout) findViewById(R.id.tag_first);
		tagSecond = (LinearLayout) findViewById(R.id.tag_second);
		relativeSign = (RelativeLayout) findViewById(R.id.tv_lable_relative);
		relativeSign.setOnClickListener(mTagsClickListener);
		// Tag views are collected from the first row and then the second, and updateUI fills them
		// by that order. Every child of both rows is cast to TextView.
		for (int i = 0; i < tagFirst.getChildCount(); i++) {
			TextView tv = (TextView) tagFirst.getChildAt(i);
			tv.setOnClickListener(mTagsClickListener);
			tagsTvList.add(tv);
		}
		for (int i = 0; i < tagSecond.getChildCount(); i++) {
			TextView tv = (TextView) tagSecond.getChildAt(i);
			tv.setOnClickListener(mTagsClickListener);
			tagsTvList.add(tv);
		}
		
		// The back button and the bottom operation bar are hidden on this page.
		aq.id(R.id.view_head_back).gone();
		aq.id(R.id.bt_setting).clicked(mClickListener);
		aq.id(R.id.btn_edit_state).clicked(mClickListener);
		aq.id(R.id.btn_user_small_head).clicked(mClickListener);
		aq.id(R.id.btn_edit_address).clicked(mClickListener);
		aq.id(R.id.btn_edit_sign).clicked(mClickListener);
		aq.id(R.id.btn_user_dynamic).clicked(mClickListener);
		aq.id(R.id.lbv_username).clicked(mClickListener);
		aq.id(R.id.linear_sef_sign).clicked(mTagsClickListener);
		aq.id(R.id.bottom_operation).gone();
	}
	
	//从本地db获取用户信息
	private UserInfo getUserInfoFromDb(long userid){
		// The adapter is opened and closed around each single read.
		dbUserInfoAdapter.open();
		UserInfo userInfo = dbUserInfoAdapter.getUserInfoById(userid);
		dbUserInfoAdapter.close();
		return userInfo;
	}
	
	//从ws中获取用户信息
	private void getUserInfo(long tuserid){
		try {
			// The reply is delivered to mHandler. A NetworkException shows the network-disabled
			// toast and nothing is sent.
			userReq.getUserInfo(tuserid, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}
	
	//更新ws中的userInfo
	private void updateUserInfo(){
		try {
			// The whole current userInfo is sent, and the reply goes to mHandler. A
			// NetworkException only shows a toast, so the local edit stays unsaved on the server.
			userReq.updateUserInfo(userInfo, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}
	
	private void createDynamicWithHead(){
		DynamicInfo dynInfo = new DynamicInfo();
		// Position and city code are taken from SysInfo's last location fix.
		dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
		dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
		UserLocation userLocation = UserHelper.getUserLocation(SysInfo.getLastLocation());
		String citycode = userLocation.getCitycode();
		dynInfo.setCitycode(citycode);
		// The resource is "shead|bhead", built from the head ids just stored by the upload.
		String res = new StringBuilder(String.valueOf(userInfo.getShead())).append("|").append(userInfo.getBhead()).toString();
		dynInfo.setContent("更新头像");
		dynInfo.setResource(res);
		// The size string is measured from the cropped temp file.
		String resize = ImageUtils.getImageViewWH(FileUtility.getTempCropedFile().getAbsolutePath());
		dynInfo.setRessize(resize);
		dynInfo.setType(12);
		System.out.println("res = "+res);
		//发送
		try {
			// The reply to the dynamic request also goes to mHandler.
			recAndDynReq.createDynamicInfo(dynInfo, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}
	
	private void uploadHeadTo_WS(){
		// The network upload runs on a new thread. userInfo and the views are changed only inside
		// runnables posted to mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					//上传新头像
					File temp = FileUtility.getTempCropedFile();
					WSRequest wsReq = (WSRequest)ApplicationContext.getBean("wsRequest");
					if(temp.exists()){
						// The cropped file is zipped twice and its name is sent as "name|name".
						// The reply's uuids are split on "|": "u1|u2" gives shead u1 and bhead u2.
						File[] files = new File[]{temp,temp};
						HashMap<String, String> headerParams = new HashMap<String, String>();
						String res = new StringBuilder(temp.getName()).append("|").append(temp.getName()).toString();
						headerParams.put("res", res);
						headerParams.put("src", "1");
						//压缩图片
						InputStream bs = FileUtility.getZipInputStream(files);
						
						JSONObject ret = wsReq.uploadMsgPictureZip(bs, headerParams);
						String uuids = ret.getString("uuids");
						final String[] uids = uuids.split("\\|");
						Log.i(Tag, "uids = "+uuids);
						int doneCode = ret.getInt("doneCode");
						// A non-success done code throws into the catch block below, which shows
						// the send-error toast. If the temp file does not exist, nothing happens
						// and no toast is shown.
						if (doneCode != Constants.DONECODE_SUCCESS) {
							throw new RuntimeException("error upload head image");
						}
						
						final String bhead = uids[1];
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								//更新userInfo中的head
								userInfo.setShead(uids[0]);
								userInfo.setBhead(bhead);
								// The new head becomes the first photo. With exactly three photos,
								// "a;b;c" becomes "u1;a;b", dropping the last. Otherwise "a"
								// becomes "u1;a", and a null or empty list becomes "u1".
								if (userInfo.getPhotoList()!=null && userInfo.getPhotoList().length==3) {//原来存在photo,且长度等于三
									String photos = userInfo.getPhotos();
									photos.indexOf(';');
									String[] split = photos.split(";");
									String _photos = new StringBuilder(uids[0]).append(";").append(split[0]).append(";").append(split[1]).toString();
									userInfo.setPhotos(_photos);
								}else{//新增photo
									String photos = userInfo.getPhotos();
									if (photos==null || photos.isEmpty()) {
										photos = uids[0];
									}else{
										photos = new StringBuilder(uids[0]).append(";").append(photos).toString();
									}
									userInfo.setPhotos(photos);
								}
								
								// Set on the main thread before the update request is sent, so the
								// next 10102 reply posts the head-change dynamic.
								isUploadHead = true;
								//更新WS
								updateUserInfo();
							}
						});
					}
				}catch (Exception e) {
					// Any exception in the upload, including JSON errors, is logged. The toast is
					// posted because this code runs off the main thread.
					Log.e("cn.altanor", "error", e);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							UIHelper.showToast(mContext,mContext.getText(R.string.errmsg_send_error));
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Reads the whole stream in 1 KB chunks and closes both streams. toString() decodes the bytes
	 * with the platform default charset.
	 */
	private String readTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
		}
		return outputStream.toString();
	}

	private void updateUI(UserInfo user){
		// A null user leaves the screen untouched. This happens when the record could not be
		// loaded.
		if(user == null) return;
		
		//设置动态图像列表
		if(user.getPhotoList()!=null){
			aq.id(R.id.btn_user_dynamic).visible();
			LinearLayout ll_dynamic = (LinearLayout) aq.id(R.id.ll_dynamic).getView();
			// There is one ImageView per photo slot. The first n slots load photos with FIT_XY,
			// and the rest become INVISIBLE so the row keeps its spacing.
			for(int i=0; i<ll_dynamic.getChildCount(); i++){
				ImageView iv = (ImageView) ll_dynamic.getChildAt(i);
				if(i<user.getPhotoList().length){
					iv.setVisibility(View.VISIBLE);
					
					String photoUrl = FileUtility.getFileURL(user.getPhotoList()[i],2);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					ImageLoaderUtil.loadImage(iv, null, new String[]{photoUrl});
				}else{
					iv.setVisibility(View.INVISIBLE);
				}
			}
		}else{
			aq.id(R.id.btn_user_dynamic).gone();
		}
		
		//设置head头像
		if(StringUtility.isBlank(user.getShead())){
			aq.id(R.id.user_item_head).image(R.drawable.mypic);
			aq.id(R.id.btn_user_small_head).image(R.drawable.mypic);
		}else{
			String headImgUrl = FileUtility.getFileURL(user.getShead(),2);
			ImageLoaderUtil.loadImageWithRound(aq.id(R.id.btn_user_small_head).getImageView(),userInfo.getSex(), headImgUrl);
		}

		//设置标签
		List<UserTags> userTagsList = user.getTaglist();
		// Tags fill the text views by index. With five views and three tags, the first three show
		// and the last two become GONE.
		for (int i = 0; i < tagsTvList.size(); i++) {
			if (userTagsList.size() > i) {
				tagsTvList.get(i).setVisibility(View.VISIBLE);
				tagsTvList.get(i).setText(userTagsList.get(i).getTag());
			}else {
				tagsTvList.get(i).setVisibility(View.GONE);
			}
		}
		if (StringUtility.isBlank(user.getTags())) {
			aq.id(R.id.tv_lable_relative).gone();
		}else{
			aq.id(R.id.tv_lable_relative).visible();
		}

		// Sex 1 shows male and 0 shows female. Any other value leaves the label unchanged.
		if (user.getSex() == 1) {
			aq.id(R.id.lbv_sex).text(R.string.lb_male);
		}else if(user.getSex() == 0){
			aq.id(R.id.lbv_sex).text(R.string.lb_female);
		}
		
		final String birthday = user.getBirthday();
		// The listener is replaced on every redraw. It reads userInfo's birthday at click time,
		// and the DateUtility value is multiplied by 1000, so it is taken as seconds.
		aq.id(R.id.lbv_date).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog!=null&&dialog.isShowing())
					return;
				
				Calendar calendar = Calendar.getInstance();
				long time = DateUtility.getLongDate(userInfo.getBirthday());
				Date myDate = new Date(time*1000);
				calendar.setTime(myDate);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				// The picker opens on the stored birthday. Calendar's zero-based month matches
				// DatePickerDialog's monthOfYear.
				dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Calendar cal = Calendar.getInstance();
						cal.set(year, monthOfYear, dayOfMonth);
						String birthday = DateUtils.formatDate(cal.getTime(),"yyyy-MM-dd");
						Log.i("birthday", birthday);
						int age = UserHelper.getAge(birthday);
						// A birthday giving an age under 17 only shows a toast and stores nothing.
						// Otherwise age and constellation update at once and the record is sent.
						if (age < 17) {
							Toast.makeText(mContext, R.string.lb_age_change,
									Toast.LENGTH_SHORT).show();
						} else {
							aq.id(R.id.lbv_age).text(new StringBuilder().append(UserHelper.getAge(birthday)).toString()).toString();
							aq.id(R.id.lbv_xingzuo).text(UserHelper.getConstellation(birthday));
							userInfo.setBirthday(birthday);
							updateUserInfo();
						}
						// Clearing the dialog lets the next click pass the showing check.
						dialog = null;
					}
				},year,month,day);
				dialog.show();
			}
		});
		
		aq.id(R.id.lbv_age).text(new StringBuilder().append(UserHelper.getAge(birthday)).toString()).toString();
		aq.id(R.id.lbv_xingzuo).text(UserHelper.getConstellation(user.getBirthday()));
		aq.id(R.id.lbv_id).text("ID " + user.getUserid());
		
		// Sign and username go through unicode2UTF before they are displayed.
		aq.id(R.id.lbv_sign).text(UserHelper.unicode2UTF(user.getSign()));
		aq.id(R.id.lbv_username).text(UserHelper.unicode2UTF(user.getUsername()));
		
		int state = user.getEmotion();
		// An emotion value outside the label array leaves the state label unchanged.
		if(state>=0 && state<state_array.length){
			aq.id(R.id.lbv_state).text(state_array[state]);
		}
		
		//设置常去的俱乐部
		String[] clubList = user.getClubList();
		// Club slots follow the photo pattern: extra slots become INVISIBLE, and a null club list
		// leaves them untouched.
		if(clubList!=null){
			LinearLayout ll_ofen_club = (LinearLayout) aq.id(R.id.ll_ofen_club).getView();
			for(int i=0; i<ll_ofen_club.getChildCount(); i++){
				TextView tv = (TextView) ll_ofen_club.getChildAt(i);
				if(clubList.length>i){
					tv.setVisibility(View.VISIBLE);
					tv.setText(clubList[i]);
				}else{
					tv.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		//设置地址，为空时使用最近一次定位
		if(user.getProv()==null || user.getProv().equals("")){
			AMapLocation location = SysInfo.getLastLocation();
			aq.id(R.id.lbv_address).text(new StringBuilder().append(location.getCity()).append("-").append(location.getDistrict()).toString());
			//更新userInfo
			userInfo.setProv(new StringBuilder().append(location.getCity()).append("-").append(location.getDistrict()).toString());
		}else{
			aq.id(R.id.lbv_address).text(user.getProv());
		}
	}
	
}
