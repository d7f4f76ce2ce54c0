/*
 * Runs a two-step registration screen: the first page collects a cropped head photo, nickname, sex
 * and birthday, and the second collects one to five interest tags. Pressing enter validates the
 * input, then asks for a location fix, and the first fix posts message 1 to mHandler. Message 1
 * uploads the head image on a worker thread, stores the returned ids in userInfo and submits the
 * profile. Each reply comes back through mHandler: a successful update saves the user locally,
 * posts a dynamic and requests the friend list, and a successful friend-list reply marks the
 * session logged in and opens the main screen. The progress dialog stays up from the upload until
 * a failure or the friend-list reply.
 */
package cn.altanor.view.loginReg;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.DateUtility;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.ImageUtils;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.DynamicInfo;
import cn.altanor.entity.UserInfo;
import cn.altanor.entity.UserLocation;
import cn.altanor.entity.UserTags;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.IMRequest;
import cn.altanor.net.request.RecommAndDynamicRequest;
import cn.altanor.net.request.UserRequest;
import cn.altanor.net.request.WSRequest;
import cn.altanor.view.BaseActivity;
import cn.altanor.view.MainActivity;
import cn.altanor.view.component.LimitedRangeDatePickerDialog;
import cn.tornenia.party.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONObject;

/**
 * 详细注册信息页面
 * 
 */
public class RegisterDetailActivity extends BaseActivity implements AMapLocationListener{

	private final int INNER_QUERY_LOCATION = 1;
	private ViewSwitcher viewSwitcher = null;
	private View page1 = null;
	private View page2 = null;
	private ProgressDialog prgDialog; 
	/**
	 * Absolute path of the temp file handed to the camera. It is set just before the camera
	 * starts, read back on result 1002, and deleted after a successful profile update.
	 */
	private String camaraImagFilePath = null;
	/**
	 * Scaled bitmap of the cropped head. Being non-null is what checkUserInput treats as "head
	 * chosen", and the upload thread does nothing without it.
	 */
	private Bitmap headBitMap = null;
	private ImageView my_head = null;
	private EditText txtName = null;
	private UserInfo userInfo = null;
	/**
	 * Set only from the date picker, and only for ages 17 and up. Null means no valid birthday has
	 * been picked yet.
	 */
	private Date birthday = null;
	private UserTagsManage muserTagsManage = null;
	private LocationManagerProxy locationManager = null;
	/**
	 * First location fix received after enter is pressed. updateUserInfo reads its city and
	 * district.
	 */
	private AMapLocation lastLocation = null;
	String smallhead_uuid = "", bighead_uuid = "";
	
	/******
	 * 请求数据
	 * *****/
	private UserRequest userReq = (UserRequest) ApplicationContext.getBean("userRequest");
	private WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
	private IMRequest imRequest = (IMRequest) ApplicationContext.getBean("imRequest");
	private RecommAndDynamicRequest recAndDynReq = (RecommAndDynamicRequest )ApplicationContext.getBean("reommAndDynaRequest");
		
	/****数据返回的handler******/
	private Handler mHandler = new Handler(){
		// Runs on the main thread. Replies to requests that were given this handler arrive here
		// keyed by msg.what, with the result code in arg1.
		public void handleMessage(Message msg){
			if(msg.what == 10113){
				int doneCode = msg.arg1;
				System.out.println("ID_updateUserInfo,donecode = " + doneCode);
				// Success path, in order: persist userInfo, post the head dynamic, remove the
				// camera temp file, reset the stored friend-list version, then request the friend
				// list. The dialog stays open until that last reply arrives.
				if(doneCode == 0){
					/*保存用户信息*/
					UserInfoAdapter dbAdapter = new UserInfoAdapter(RegisterDetailActivity.this);
					dbAdapter.open();
					dbAdapter.update(userInfo);
					dbAdapter.close();
					
					/*发送一条动态,创建动态成功不做处理*/
					createDynamicWithHead();
					
					// Only a camera pick leaves a file behind. A gallery pick keeps this path
					// null, so nothing is deleted.
					if(camaraImagFilePath != null){
						File temp = new File(camaraImagFilePath);
						if(temp.exists()){
							temp.delete();
						}
						camaraImagFilePath = null;
					}
					
					/*请求好友列表*/
					SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_FRIEND_VERSION, 0);
					
					// The reply to this query comes back as code 10201 below, which finishes
					// registration.
					try {
						imRequest.queryFriendList(mHandler);
					} catch (NetworkException e) {
						UIHelper.showToast(RegisterDetailActivity.this, R.string.network_disabled);
					}
					
				}else if(doneCode == 101021){
					// Each of these three codes closes the dialog and shows its own error string
					// so the user can edit page 1 and resubmit.
					hideDialog();
					UIHelper.showToast(RegisterDetailActivity.this, R.string.errmsg_nickname_reduplicate);
				}else if(doneCode == 101022){
					hideDialog();
					UIHelper.showToast(RegisterDetailActivity.this, R.string.errmsg_account_sensitive);
				}else if(doneCode == 101023){
					hideDialog();
					UIHelper.showToast(RegisterDetailActivity.this, R.string.errmsg_account_sign_sensitive);
				}
			}else if(msg.what == 10201){
				int doneCode = msg.arg1;
				System.out.println("queryFriendList,donecode = " + doneCode);
				if(doneCode == 0){
					// The login flag is stored under a key built from the user id, e.g.
					// "loginStatus" followed by the id. The main screen is opened before the
					// dialog is dismissed.
					SysInfo.setLogined(true);
					SharedPreferencesUtility.putInt("loginStatus" + SysInfo.getUserid(), 1);

					gotoMain();
					hideDialog();
				}else{
					hideDialog();
					UIHelper.showToast(RegisterDetailActivity.this, R.string.network_disabled);
				}
			}else if(msg.what == 1){//上传头像文件
				// Sent by onLocationChanged once a fix has been stored, so the upload always runs
				// with a location available.
				upLoadHeadToWS();
			}else if(msg.what == 1011 ){//异常
				// Only the network-failure done code is acted on for message 1011.
				if(msg.arg1 == Constants.DONECODE_FAILED_NETWORK){//网络异常
					hideDialog();
					UIHelper.showToast(RegisterDetailActivity.this, R.string.network_disabled);
				}
			}
			super.handleMessage(msg);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_detail);
		// Both step pages are inflated into one ViewSwitcher. Next on page 1 shows page 2, and
		// previous on page 2 returns to page 1.
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher1);
		page1 = getLayoutInflater().inflate(R.layout.view_register_step_1, null);
		page2 = getLayoutInflater().inflate(R.layout.view_register_step_2, null);
		viewSwitcher.addView(page1);
		viewSwitcher.addView(page2);
		
		TextView btn_next = (TextView) page1.findViewById(R.id.btn_next);
		
		TextView btn_preous = (TextView) page2.findViewById(R.id.btn_preous);
		
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				viewSwitcher.showNext();
			}
		});

		btn_preous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				viewSwitcher.showPrevious();
			}
		});
		// userInfo exists with the user id before the page handlers run, because their listeners
		// write straight into it.
		userInfo = new UserInfo();
		userInfo.setUserid(SysInfo.getUserid());
		handlePage1(page1);
		handlePage2(page2);
	}
	@Override
	protected void onDestroy() {
		// Stops a location request that is still waiting for its first fix, which happens if the
		// screen closes before one arrives.
		if(locationManager != null){
			locationManager.removeUpdates(this);
			locationManager.destory();
			locationManager = null;
		}
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// The default back handling finishes this screen, and the login screen is then started in
		// its place.
		super.onBackPressed();
		Intent intent = new Intent(RegisterDetailActivity.this, LoginActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001: 相册, 1002: 拍照, 1004: 裁剪
		if((requestCode == 1001 
				|| requestCode == 1002) && resultCode == RESULT_OK){
			// Gallery results (1001) carry the picked image URI in the intent. Camera results
			// (1002) come from the file saved in camaraImagFilePath.
			File pictureFile = null;
			Uri uri = null;
			if(requestCode == 1001){
				uri = data.getData();
			}else if(requestCode == 1002 ){
				pictureFile = new File(camaraImagFilePath);
				uri = Uri.fromFile(pictureFile);
			}
			if(uri != null){
				// Both sources go through the crop step, so the head image is always the cropped
				// result (request 1004).
				Intent cropIntent = UIHelper.buildPhotoCropIntent(uri, 
						Constants.PIC_CROP_SIZE);
				startActivityForResult(cropIntent, 1004);
			}
		}else if(requestCode == 1004 
				&& resultCode == RESULT_OK && data != null){
			// The crop result is read from the shared temp crop file, not from the intent. The
			// same file is later zipped for upload and measured for the dynamic.
			headBitMap =  ImageUtils.generateScalaInBitmap(
					FileUtility.getTempCropedFile().getAbsolutePath(), Constants.PIC_HEAD_SMALL_SIZE);
			my_head.setImageBitmap(ImageUtils.toRoundBitmap(headBitMap));
		}
	}
	/***=====================业务处理方法==========================**/
	private void gotoMain(){
		// Records the registration analytics event, opens the main screen, and sets the preference
		// that shows recommended clubs on first entry.
		MobclickAgent.onEvent(this, "Event_REGISTER");

		Intent intent = new Intent(RegisterDetailActivity.this, MainActivity.class);
		startActivity(intent);
		
		//进行到主界面，初始化推荐俱乐部
		SharedPreferencesUtility.putBoolean(Constants.PREFERENCES_ITEM_SHOW_RECOMMENDCLUB, true);
		
		UIHelper.showToast(this, getString(R.string.lb_register_success_main));
		
	}
	
	private void createDynamicWithHead(){
    	// Depends on SysInfo's last location from onLocationChanged and on the head ids set by the
    	// upload thread. It is only called after a successful update.
    	DynamicInfo dynInfo = new DynamicInfo();
    	dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
    	dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
    	UserLocation userLocation = UserHelper.getUserLocation(SysInfo.getLastLocation());
    	String citycode = userLocation.getCitycode(); 
    	dynInfo.setCitycode(citycode);
    	// The resource is the two head ids joined by '|', e.g. small id "a1" and big id "b2" give
    	// "a1|b2".
    	String res = userInfo.getShead() +"|"+ userInfo.getBhead();
    	dynInfo.setContent("TorneNia! 玩个痛快");
		dynInfo.setResource(res);
		String resize = ImageUtils.getImageViewWH(FileUtility.getTempCropedFile().getAbsolutePath());
		dynInfo.setRessize(resize);
		dynInfo.setType(12);
		try {
			recAndDynReq.createDynamicInfo(dynInfo, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
	
	private void ShowDialog(){
		// Indeterminate and not cancelable. It closes on a network failure message, a failed
		// submit, or after the friend list loads.
		prgDialog = ProgressDialog.show(this,
				null,
				getString(R.string.lb_commiting),
				true,
				false);
	}
	private void hideDialog(){
		// Guards against dismissing a dialog that was never shown or is already closed, since
		// several failure paths call this.
		if(prgDialog != null && prgDialog.isShowing()){
			prgDialog.dismiss();
		}
	}
	
	private void handlePage1(View page){
		// Wires page 1 so that each input updates userInfo or the activity fields immediately.
		// Nothing is validated until enter is pressed on page 2.
		final AQuery pageAQ = new AQuery(page);
		my_head = pageAQ.id(R.id.my_head).getImageView();
		my_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				final CharSequence[] items = { getString(R.string.lb_image_from_gallery),
						getString(R.string.lb_image_from_camera) };

				// Item 0 picks from the gallery (request 1001) and item 1 takes a camera photo
				// (request 1002).
				UIHelper.showImageDialog(RegisterDetailActivity.this,items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0: {
							Intent innerIntent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							innerIntent.setType("image/*");
							innerIntent.putExtra("return-data", true);

							Intent wrapperIntent = Intent.createChooser(
									innerIntent, null);

							startActivityForResult(wrapperIntent, 1001);
							break;
						}
						case 1: {
							Intent i = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);

							File imagePath = FileUtility.getLocalUserImagePath();
							File camaraImagFile;
							try {
								// The file name comes from the current time in milliseconds and
								// sits in the local user image folder. Its path is kept because
								// the camera result intent does not carry it.
								camaraImagFile = File.createTempFile(
										System.currentTimeMillis() + "", ".jpg", imagePath);
								camaraImagFilePath = camaraImagFile.getAbsolutePath();
								Uri tmpuri = Uri.fromFile(camaraImagFile);
								i.putExtra(MediaStore.EXTRA_OUTPUT, tmpuri);
								startActivityForResult(i,1002);
							} catch (IOException e) {
								// If the temp file cannot be created, the camera is not started
								// and no result arrives.
								Log.e("cn.altanor", "error when get camera photo" , e);
							}
							break;
						}
						}

					}
				});
			
			}
		});
		
		// Looked up through the activity because page 1 is already attached to the content view
		// through the ViewSwitcher.
		txtName = (EditText) findViewById(R.id.lb_name);
		txtName.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectonsEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The nickname is mirrored on every edit, so checkUserInput and the update request
				// read it from userInfo.
				userInfo.setUsername(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// 昵称最多 10 个长度单位，超出部分删除
				int number = UserHelper.calculateLength(s.toString(),
						10);
				// If the computed length is 13, the text from position 10 to 13 is deleted and the
				// cursor is placed at 10.
				if (number > 10) {
					s.delete(10, number);
					txtName.setCursorVisible(true);
					txtName.setSelection(10);
				}

			}
		});
		// Seeds sex from the radio group's initial state (male 1, female 0), since the change
		// listener only fires on later changes.
		if(pageAQ.id(R.id.rd_male).isChecked()){
			userInfo.setSex(1);
		}else{
			userInfo.setSex(0);
		}
		
		RadioGroup radioGroup_sex = (RadioGroup) page.findViewById(R.id.radioGroup_sex);
		
		radioGroup_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				switch (id) {
				case R.id.rd_male:
					userInfo.setSex(1);
					break;
				case R.id.rd_female:
					userInfo.setSex(0);
					break;
				}
				
			}
		});
		
		
		pageAQ.id(R.id.lb_birthday_value).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The picker opens on today's date 17 years back and is limited to 1 January 1900
				// through today.
				Calendar cal = Calendar.getInstance();
				Calendar minDate = Calendar.getInstance();
				minDate.set(1900, 0, 1);
				Calendar maxDate = Calendar.getInstance();
				DatePickerDialog dpDialog = new LimitedRangeDatePickerDialog(
						RegisterDetailActivity.this, new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int month, int day) {
								Calendar cal = Calendar.getInstance();
								cal.set(year, month, day);
								Date picked = cal.getTime();
								try {
									// The date is stored and shown only for ages 17 and up;
									// younger picks get a toast instead.
									if (UserHelper.getAge(picked) < 17) {
										Toast.makeText(RegisterDetailActivity.this,
                                                R.string.lb_age_change,
                                                Toast.LENGTH_SHORT).show();
									} else {
										birthday = picked;
										// This yyyy-MM-dd value is replaced at submission by
										// updateUserInfo, which formats birthday again.
										userInfo.setBirthday(DateUtils.formatDate(birthday,
												"yyyy-MM-dd"));
										pageAQ.id(R.id.lb_birthday_value).text(DateUtils.formatDate(birthday,
												"yyyy-MM-dd"));
									}
								} catch (Resources.NotFoundException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
				}, Integer.valueOf(cal.get(Calendar.YEAR) - 17),
						cal.get(Calendar.MONTH), cal.get(Calendar.DATE), minDate,
						maxDate);
				dpDialog.show();
				
			}
		});
	}
	
	
	
	/**
	 * Collects the selected-tag slot layouts from both rows into one list in display order. Slot i
	 * then shows the i-th selected tag.
	 */
	private void handlePage2(View page){
		AQuery pageAQ = new AQuery(page);
		
		UserRequest bean = (UserRequest) ApplicationContext.getBean("userRequest");
		
		LinearLayout tags_first = (LinearLayout) page.findViewById(R.id.tag_first_linear);
		LinearLayout tags_sencond = (LinearLayout) page
				.findViewById(R.id.tag_second_linear);
		LinearLayout selected_tags = (LinearLayout) page
				.findViewById(R.id.selected_tags);
		LinearLayout selected_tags_2 = (LinearLayout) page
				.findViewById(R.id.selected_tags_2);
		
		List<RelativeLayout> selectedList = new ArrayList<RelativeLayout>();
		for (int i = 0; i < selected_tags.getChildCount(); i++) {
			RelativeLayout rl = (RelativeLayout) selected_tags.getChildAt(i);
			selectedList.add(rl);
		}
		for (int i = 0; i < selected_tags_2.getChildCount(); i++) {
			RelativeLayout rl = (RelativeLayout) selected_tags_2.getChildAt(i);
			selectedList.add(rl);
		}

		// The constructor hides the slots and attaches listeners, and next() fills the checkboxes
		// with the first batch of tags.
		muserTagsManage = new UserTagsManage(tags_first, tags_sencond, selectedList);
		muserTagsManage.next();
		
		pageAQ.id(R.id.btn_next_tag).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				muserTagsManage.next();
			}
		});
		pageAQ.id(R.id.btn_enter).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Validation happens first. Only after it passes is a location requested, and the
				// upload starts once the fix arrives.
				if (checkUserInput()) {
				  queryLocation();
				}
			}
		});
		
	}
	/**
	 * 上传头像
	 */
	private void upLoadHeadToWS(){
		// The dialog opens here on the main thread. The network work runs on a new thread so the
		// UI stays responsive.
		ShowDialog();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
                	if (headBitMap != null) {
                		File temp = FileUtility.getTempCropedFile();
                		if(temp.exists()){
                			// The same cropped file is zipped twice, and "res" names it twice, so
                			// the server returns two ids: small first, then big.
                			File[] files = new File[]{temp,temp};
                			HashMap<String, String> headerParams = new HashMap<String, String>();
                			String res = temp.getName() + "|" + temp.getName();
                			headerParams.put("res", res);
                			headerParams.put("src", "1");
    						
    						InputStream bs = FileUtility.getZipInputStream(files);
    						JSONObject ret = wsReq.uploadMsgPictureZip(bs, headerParams);
    						System.out.println("Ret = " + ret);
    						// For example, uuids "s1|b1" splits into s1 for the small head and b1
    						// for the big head.
    						String[] uids = ret.getString("uuids").split("\\|");
                            int doneCode = ret.getInt("doneCode");
                            // A non-success code is thrown into the catch below, which closes the
                            // dialog and shows the send error.
                            if(doneCode != Constants.DONECODE_SUCCESS){
                            	throw new RuntimeException("error upload head image");
                            }
                            userInfo.setShead(uids[0]);
                            userInfo.setBhead(uids[1]);
                            // Runs on this worker thread. The request's reply still comes back
                            // through mHandler on the main thread.
                            updateUserInfo();
                	    }else{
                	    	throw new RuntimeException("head image file missing");
                	    }
                    }
				}catch (Exception e) {
					Log.e("cn.altanor", "error", e);
					// Posted to the main thread because the dialog and toast must be handled on
					// the UI thread.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							hideDialog();
							UIHelper.showToast(RegisterDetailActivity.this, getText(R.string.errmsg_send_error));
						}
					});
				}
			}
       }).start();
	}
	/**
	 * 提交用户信息
	 * @throws NetworkException 
	 */
	private void updateUserInfo() throws NetworkException{
		
		// Requires a non-null birthday, which checkUserInput ensures, and a stored location fix
		// from onLocationChanged. The city code comes from SysInfo's copy of that fix.
		String cityCode = UserHelper.getUserLocation(SysInfo.getLastLocation()).getCitycode();
    	String birthDay = DateUtility.getStrDate(birthday.getTime() / 1000,
				0);
    	// Province text is city and district joined by '-', e.g. "CityA-DistrictB".
    	userInfo.setProv(lastLocation.getCity() + "-"+lastLocation.getDistrict());
    	userInfo.setSign(  "" );
    	userInfo.setCity(cityCode);
    	userInfo.setBirthday(birthDay);
		String selectedTags = muserTagsManage.getSelectedStr();
		// At least one tag is always selected here because checkUserInput rejects zero.
		if(selectedTags != null){
			System.out.println("tags = " + selectedTags.toString());
			userInfo.setTags(selectedTags.toString());
		}
		System.out.println(" tagids = " + userInfo.getTagIds());
		userReq.updateUserRegisterInfo(userInfo, mHandler);	
		
	}
	/**
	 * 是否能提交用户信息
	 * @return
	 */
	private boolean checkUserInput(){
		
        // Checks run in order (head, nickname, birthday, then 1 to 5 tags). Only the first failing
        // check shows a toast.
        boolean iscomplete = true;
		if (headBitMap == null) {
			UIHelper.showToast(this,getText(R.string.errmsg_head_empty));
        	iscomplete = false;
        }else if(StringUtility.isBlank(userInfo.getUsername())) {
        	UIHelper.showToast(this,getText(R.string.errmsg_nickname_empty));
        	iscomplete = false;
		}else if(birthday == null){
			UIHelper.showToast(this,getText(R.string.errmsg_birthday_empty));
			iscomplete = false;
		}else if(muserTagsManage != null){
			int selectedTagCount = muserTagsManage.getSelectedTagCount();
			if(selectedTagCount > 5) {
				UIHelper.showToast(this,getText(R.string.errmsg_usertags_most));
				iscomplete = false;
			}else if(selectedTagCount < 1){
				UIHelper.showToast(this,getText(R.string.errmsg_usertags_less));
				iscomplete = false;
			}
			
		}
        
        return iscomplete;
	}
	/**
	 * 查询地理位置
	 */
	private void queryLocation(){
		
		// The proxy is created once and reused. Updates keep arriving, at most every 5000 ms or 10
		// m, until onLocationChanged removes them on the first fix.
		if(locationManager == null){
			locationManager = LocationManagerProxy.getInstance(this);
		}
		locationManager.requestLocationData("lbs", 5000,10, this);
		
	}
	/**
	 * These platform callbacks are required by the listener interface. Only the AMapLocation
	 * overload below moves the flow forward.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
		
	}
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Only the first non-null fix is used. The proxy is torn down right away, so a second fix
		// cannot start another upload.
		if(location != null){
			lastLocation = location;
			SysInfo.setLastLocation(location);
			locationManager.removeUpdates(this);
			locationManager.destory();
			locationManager = null;
			// The upload is started through the handler as message 1 rather than directly from
			// this callback.
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * 标签管理
	 * 
	 */
	private class UserTagsManage {
		/**
		 * UserTagsManage pages through SysInfo's tag list across two checkbox rows, and keeps the
		 * chosen tags in selectedTagsList mirrored into the slot layouts.
		 */
		private LinearLayout user_first_tags;
		private LinearLayout user_second_tag;
		private List<RelativeLayout> selected_tags;
		private List<UserTags> usertagsList;
		private List<UserTags> selectedTagsList;
		/**
		 * maxTagsSize is the full tag count. index is the position of the next tag that next()
		 * will show, and it wraps to 0 at the end of the list.
		 */
		private int maxTagsSize;
		private int index;
		
		/**
		 * Consumes the touch on an unselected tag once five are already chosen, so that checkbox
		 * never becomes checked.
		 */
		private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					int tagIndex = (Integer) view.getTag();
					if(tagIndex >= 0 && tagIndex < maxTagsSize){
					
						// Returning false for a tag that is already selected lets the touch
						// through, so the box can be unchecked.
						if(contains(usertagsList.get(tagIndex))){//包含了就后面不做处理
							return false;
						}else if (selectedTagsList.size() >= 5) {//选满标签了
							UIHelper.showToast(RegisterDetailActivity.this, getString(R.string.lb_max_tag_count));
							return true;
						}
				    }
				}
				return false;
			}
		};
		
		private android.view.View.OnClickListener mdeleteListener = new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each slot's view tag holds its UserTags, set by updateSelectedTagUI. Hidden
				// slots keep whatever was set last, which the null check covers only for untouched
				// slots.
				UserTags useTags = (UserTags) v.getTag();
				if(useTags != null){
					// Unchecking a visible matching box already removes the tag through
					// checkListener. The direct removal after it covers tags whose box is not on
					// the current page.
					updateCheckBoxSelectedTagUI(useTags);
					if(contains(useTags)){
						selectedTagsList.remove(useTags);
					}
					updateSelectedTagUI();
					
				}
			}
		};
		
		private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// The checkbox's view tag is its index into usertagsList, assigned in next(). Adds
				// and removes go through contains, so repeated events never duplicate or drop a
				// tag.
				int tagIndex = (Integer) arg0.getTag();
				System.out.println("tagIndex = "  +tagIndex+" arg1 = " + isChecked);
				if(isChecked) {//选中了
					if(tagIndex >= 0 && tagIndex < maxTagsSize){
						if(!contains(usertagsList.get(tagIndex))){//不包含，选中了就加进去
							selectedTagsList.add(usertagsList.get(tagIndex));
						}
					}
				}else{//取消选中
					if(tagIndex >= 0 && tagIndex < maxTagsSize){
						//取消了选中的就从已列表中去除
						if(contains(usertagsList.get(tagIndex))){
							selectedTagsList.remove(usertagsList.get(tagIndex));
						}
					}
				}
			
				updateSelectedTagUI();
						
			}

		};

		public UserTagsManage(LinearLayout tags1, LinearLayout tags2,
				List<RelativeLayout> selectedtag) {
			user_first_tags = tags1;
			user_second_tag = tags2;
			selected_tags = selectedtag;
			init();
		}

		/**
		 * All slots start hidden, and every checkbox in both rows gets both the check and touch
		 * listeners.
		 */
		private void init() {
			
			usertagsList = SysInfo.getUsertagsList();
			
			selectedTagsList = new ArrayList<UserTags>();
			
			maxTagsSize = usertagsList.size();
			index = 0;
			
			for(int i = 0; i < selected_tags.size(); i++){
				selected_tags.get(i).setOnClickListener(mdeleteListener);
				selected_tags.get(i).setVisibility(View.INVISIBLE);
			}
			//第一行
		    for(int i = 0; i < user_first_tags.getChildCount(); i++){
		    	CheckBox box = (CheckBox) user_first_tags.getChildAt(i);
		        box.setOnCheckedChangeListener(checkListener);
		        box.setOnTouchListener(mOnTouchListener);
		    }
		    //第二行
		    for(int i = 0; i < user_second_tag.getChildCount(); i++){
		    	CheckBox box = (CheckBox) user_second_tag.getChildAt(i);
		        box.setOnCheckedChangeListener(checkListener);
		        box.setOnTouchListener(mOnTouchListener);
		    }
		}

		/**
		 * 更新已选标签状态，所有操作完成后都调用此方法
		 */
		private void updateSelectedTagUI() {
			// Slot i becomes visible with the i-th selected tag while i is less than the selection
			// size. Later slots are hidden.
			for (int i = 0; i < selected_tags.size(); i++) {
				RelativeLayout tagRela = selected_tags.get(i);
				TextView tagTv = (TextView) tagRela.getChildAt(0);
				if (selectedTagsList.size() > i) {
					tagRela.setVisibility(View.VISIBLE);
					UserTags userTags = selectedTagsList.get(i);
					tagTv.setText(userTags.getTag());
					tagRela.setTag(userTags);
				} else {
					// Hidden slots are reset to the placeholder text.
					tagTv.setText("标签");
					tagRela.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		/**
		 * 取消删除标签时，更新下面的标签
		 */
		private void updateCheckBoxSelectedTagUI(UserTags userTags){
			if(userTags!= null){
				// Boxes are matched by displayed text, so only boxes currently showing that tag
				// are unchecked.
				for(int i = 0; i < user_first_tags.getChildCount(); i++){
			    	CheckBox box = (CheckBox) user_first_tags.getChildAt(i);
			    	if(box.getText().equals(userTags.getTag())){
			    		box.setChecked(false);
			    	}
			    }
			    //第二行
			    for(int i = 0; i < user_second_tag.getChildCount(); i++){
			    	CheckBox box = (CheckBox) user_second_tag.getChildAt(i);
			        if(box.getText().equals(userTags.getTag())){
			    		box.setChecked(false);
			    	}
			    }
			}
			
		}

		private void next() {
			 //第一行
		    for(int i = 0; i < user_first_tags.getChildCount(); i++){
		    	// Wraps around before each read. For example, with 12 tags and 8 boxes, the first
		    	// call shows tags 0 to 7 and the second shows 8 to 11, then 0 to 3.
		    	if (index == maxTagsSize){
		    		index = 0;
		    	}
		    	CheckBox box = (CheckBox) user_first_tags.getChildAt(i);
		    	UserTags tag = usertagsList.get(index);
		    	if(box != null && tag != null){
			    	box.setText(tag.getTag().toString());
			    	// The new index is set before setChecked below, so the listener fired by
			    	// setChecked looks up the tag now shown and not the previous one.
			    	box.setTag(index);
			    	index++;
		    	}
		    	
			    // The check state follows the selection. Because contains is consulted in the
			    // listener too, these calls never change selectedTagsList.
			    if(contains(tag)){
			    	box.setChecked(true);
			    }else{
			    	box.setChecked(false);
			    }
		    }
		    //第二行
		    for(int i = 0; i < user_second_tag.getChildCount(); i++){
		    	if (index == maxTagsSize){
		    		index = 0;
		    	}
		    	CheckBox box = (CheckBox) user_second_tag.getChildAt(i);
		    	UserTags tag = usertagsList.get(index);
		    	if(box != null && tag != null){
		    		box.setText(tag.getTag().toString());
			    	box.setTag(index);
		    		index++;
		    	}
			    
			    if(contains(tag)){
			    	box.setChecked(true);
			    }else{
			    	box.setChecked(false);
			    }
		    }
		}
		/**
		 * 判断标签是否已存在
		 * @param userTags
		 * @return
		 */
		private boolean contains(UserTags userTags){
			// Matches by tag id, not by object identity, so tag objects with equal ids count as
			// the same tag.
			boolean iscontain = false;
			for(UserTags tag : selectedTagsList){
				if(tag.getTagid().equals(userTags.getTagid())){
					iscontain = true;
					break;
				}
			}
			return iscontain;
		}
		
		private int getSelectedTagCount(){
			return selectedTagsList.size();
		}
		
		private String getSelectedStr(){
			String str = "";
			for(int i = 0; i < selectedTagsList.size(); i++){
				UserTags tags = selectedTagsList.get(i);
				str += tags.getTagid()+":"+tags.getTag()+";";
			}
			// Drops the trailing ';'. For example, tags (3, "Music") and (7, "Golf") give
			// "3:Music;7:Golf". It needs at least one selected tag.
			return str.substring(0, str.length()-1);
		}
		
		/**
		 * Joins tag ids, adding ';' after each id only when more than one is selected. For
		 * example, [3, 7] gives "3;7;" and [3] gives "3".
		 */
		private StringBuilder getSelectTags() {
			StringBuilder buildTags = new StringBuilder();
			for(int i = 0; i < selectedTagsList.size(); i++){
		    	UserTags tags = selectedTagsList.get(i);
		    	if(tags != null){
			    	buildTags.append(tags.getTagid());
			    	if(selectedTagsList.size() > 1){
			    		buildTags.append(";");
			    	}
		    	}
			}
			return buildTags;
		}
	}
}
