/*
 * Collects a new user's profile after account creation: a cropped head photo, a nickname, a sex
 * and a birthday. The enter button validates these and shows a confirm dialog. Confirming starts a
 * location request, and the first fix triggers a background upload of the head images. After the
 * upload, the handler sends the profile update, stores the profile locally, reloads the friend
 * list and opens the main screen. The steps pass control through mHandler messages, and userInfo
 * and the head-file fields carry the data between them.
 */
package cn.tornenia.view.loginReg;

import android.app.AlertDialog;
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

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.UserTags;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.ChoiseMorePictures.ImgFileListActivity;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.component.LimitedRangeDatePickerDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.androidquery.AQuery;
import com.landerex.recorder.FileUtil;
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

public class RegisterDetailActivity extends BaseActivity implements
		AMapLocationListener {
	private final String Tag="RegisterDetailActivity";
	/**
	 * Private message codes handled by mHandler next to the network Command ids; the location fix
	 * and the failed upload thread post them.
	 */
	private final int INNER_QUERY_LOCATION=100;
	private final int INNER_UPLOAD_FAILED=101;
	private ViewSwitcher viewSwitcher=null;
	private View page1,page2 = null;
	/**
	 * Set when the camera is launched and read when its result returns, to rotate the photo. It is
	 * deleted and cleared after the profile update succeeds.
	 */
	private String camaraImagFilePath = null;
	/**
	 * Only the crop result assigns this, and checkUserInput treats a non-null value as proof that
	 * a head image was chosen.
	 */
	private Bitmap headBitMap = null;
	private ImageView my_head = null;
	private EditText txtName=null;
	private UserInfo userInfo=null;
	private ProgressDialog prgDialog;
	/**
	 * Set to a default in handlePage1, replaced by a valid pick, and converted to seconds in
	 * updateUserInfo.
	 */
	private Date birthday=null;
	private UserTagsManage  muserTagsManage=null;
	private LocationManagerProxy locationManager=null;
	private AMapLocation lastLocation=null;
	/**
	 * These hold the values returned by generateScaleImageToSD, which upLoadHeadToWS uses as file
	 * names under the message image path when logtype is "0".
	 */
	String smallhead_uuid="";
	String bighead_uuid="";
	/**
	 * Replaced in onCreate by SysInfo.getLoginType(). upLoadHeadToWS parses it as an int to choose
	 * which files to upload.
	 */
	private String logtype="0";
	private UserRequest userReq = (UserRequest)ApplicationContext.getBean("userRequest");
	private WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");	
	private IMRequest imRequest = (IMRequest) ApplicationContext.getBean("imRequest");
	private RecommAndDynamicRequest recAndDynReq = (RecommAndDynamicRequest) ApplicationContext.getBean("reommAndDynaRequest");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_detail);
		viewSwitcher=(ViewSwitcher)findViewById(R.id.viewSwitcher1);
		// page1 is inflated without a parent and then attached to the switcher. All later lookups
		// on it depend on that attachment.
		page1=getLayoutInflater().inflate(R.layout.view_register_step_1, null);
		logtype=SysInfo.getLoginType();
		LogUtil.info(Tag, "logtype = "+logtype+" ---logtype");
		viewSwitcher.addView(page1);
		TextView btn_next=(TextView)page1.findViewById(R.id.btn_next);
		
		// This only advances the switcher and saves nothing.
		btn_next.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				viewSwitcher.showNext();
			}
			
		});
		// userInfo starts with only the user id. The page listeners and updateUserInfo fill in the
		// other fields before it is sent.
		userInfo=new UserInfo();
		userInfo.setUserid(SysInfo.getUserid());
		
		// This must run after addView, because handlePage1 finds the name field through the
		// activity's own view tree.
		handlePage1(page1);
	}
	/**
	 * 返回键处理
	 */
	@Override
	public void onBackPressed() {
		// The default back handling finishes this screen, and the login screen is then opened in
		// its place.
		super.onBackPressed();
		Intent intent=new Intent(this,LoginActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		// A screen left before the first fix still holds the location updates.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
			locationManager = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The picture picker is opened with startActivity rather than for a result, so the chosen
		// files come back here as a new intent.
		if (intent != null) {
			fromImageGallery(intent);
		}
	}
	
	/**
	 * Only the first path in the "files" list is used. An intent without extras or with an empty
	 * list does nothing.
	 */
	protected void fromImageGallery(Intent intent) {

		Bundle bundle = intent.getExtras();
		LogUtil.debug("MeView", "MeView gallery");
		if (bundle != null) {
			if (bundle.getStringArrayList("files") != null) {
				LogUtil.debug("MeView", "MeView gallery getStringArrayList not null");
				List<String> photosList = bundle.getStringArrayList("files");
				if (photosList != null && !photosList.isEmpty()) {
					String path = photosList.get(0);
					LogUtil.debug("MeView", "MeView gallery image path>>>>>>" + path);
					Uri uri = Uri.parse("file://" + path);

					Intent result = new Intent();
					result.setData(uri);
					// The pick is replayed as a local call to onActivityResult with request code
					// 1001 and RESULT_OK.
					onActivityResult(1001,
								RESULT_OK, result);
				}
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001: image from gallery, 1002: image from camera, 1004: cropped image
		if(requestCode==Constants.REQUEST_IMAGE_ACTIVITY||requestCode==Constants.REQUEST_CAMERA_ACTIVITY){
			// A cancelled gallery or camera result leaves the current head unchanged.
			if(resultCode==RESULT_OK){
				 Uri uri = null;
				  if (requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
						// For the camera branch, the Uri comes from the stored temp path instead,
						// because a capture with EXTRA_OUTPUT writes to that file.
						uri = data.getData();
					 } else if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
						// let's rotate the image
						 ImageUtils.rotateImage(camaraImagFilePath, this);
						// The rotation is done in place on the file before the Uri is built, so
						// the crop step sees the corrected image.
						uri=Uri.fromFile(new File(camaraImagFilePath));
					 }
				  if (uri != null) {
						// if we get big bitmap, we should clip it and mark what
						// we choose
					  Intent intent = UIHelper.buildPhotoCropIntent(uri,
								Constants.PIC_CROP_SIZE);
					  // Code 1004 brings the crop result back to the else-branch below.
					  startActivityForResult(intent, 1004);
				  }
			}
			
		}
		else if(requestCode == 1004){
			if(resultCode==RESULT_OK && data!=null){
				// All three images below are read from the same temp crop file. This step makes
				// the small bitmap that is shown on screen.
				headBitMap=ImageUtils.generateScalaInBitmap(FileUtility
						.getTempCropedFile("tempCropedImage.jpg")
						.getAbsolutePath(), Constants.PIC_HEAD_SMALL_SIZE);
				// These two calls write the small and big scaled copies, whose returned names
				// upLoadHeadToWS later uploads.
				smallhead_uuid = ImageUtils
						.generateScaleImageToSD(FileUtility
								.getTempCropedFile("tempCropedImage.jpg")
								.getAbsolutePath(),
								Constants.PIC_SMALL_SIZE);
				bighead_uuid = ImageUtils.generateScaleImageToSD(FileUtility
						.getTempCropedFile("tempCropedImage.jpg")
						.getAbsolutePath(), Constants.PIC_BIG_SIZE);
				// The displayed head is a round version of headBitMap. The stored files are the
				// unrounded scaled copies.
				my_head.setImageBitmap(ImageUtils.convertToRoundWithCircle(headBitMap));
			}
		}
	}
	
	/**
	 * Runs on the thread that created the activity. It receives both the network callbacks and the
	 * internal messages, and in that way drives each step of the submit sequence.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// connect callback
			if (msg.what == Command.ID_appReconnect) {
				// A reconnect result continues the sequence by sending the profile. A failure
				// closes the progress dialog.
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					updateUserInfo();
				} else {
					hideDialog();
					UIHelper.showToast(RegisterDetailActivity.this, R.string.network_disabled);
				}
			}
			
			// after login,update data successfully
			else if (msg.what == Command.ID_updateUserRegisterInfo) {
				int doneCode = msg.arg1;
				System.out.println("ID_updateUserInfo,donecode = " + doneCode);
				// doneCode 0 means the server accepted the profile, so the same userInfo is
				// written to the local user table.
				if (doneCode == 0) {
					UserInfoAdapter dbAdapter = new UserInfoAdapter(RegisterDetailActivity.this);
					dbAdapter.open();					
					dbAdapter.update(userInfo);
					dbAdapter.close();
					
					//delete image file			
					if(camaraImagFilePath != null)
					{
						File cameraFile = new File(camaraImagFilePath);
						if(cameraFile.exists()){cameraFile.delete();}
						camaraImagFilePath = null;
					}
					
					//update local friend list
					SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_FRIEND_VERSION, 0);
					// The friend-list version is reset to 0 before the query, so the list is
					// fetched again. The ID_queryFriendList reply finishes registration.
					try {
						imRequest.queryFriendList(mHandler);
					} catch (NetworkException ex) {
						UIHelper.showToast(RegisterDetailActivity.this, R.string.network_disabled);
					}
				}else if(doneCode == 101021){
					// Codes 101021 to 101023 each map to their own toast and close the dialog. Any
					// other non-zero code shows nothing.
					hideDialog();
					UIHelper.showToast(RegisterDetailActivity.this, R.string.errmsg_nickname_reduplicate);
				}
				else if(doneCode == 101022){
					hideDialog();
					UIHelper.showToast(RegisterDetailActivity.this, R.string.errmsg_account_sensitive);
				}else if(doneCode == 101023){
					hideDialog();
					UIHelper.showToast(RegisterDetailActivity.this, R.string.errmsg_account_sign_sensitive);
				}
				
			}
			
			// friend list queried
			else if (msg.what == Command.ID_queryFriendList) {
				int doneCode = msg.arg1;
				System.out.println("queryFriendList,donecode = " + doneCode);
				if (doneCode == 0) {
					// Marks the session as logged in, both in memory and under a "loginStatus" key
					// made with the user id, before the main screen opens.
					SysInfo.setLogined(true);					
					SharedPreferencesUtility.putInt("loginStatus" + SysInfo.getUserid(),1);
					gotoMain();
					hideDialog();
				} else {
					hideDialog();
					UIHelper.showToast(RegisterDetailActivity.this, R.string.network_disabled);
				}
			}
			
			else if (msg.what == INNER_QUERY_LOCATION) {
				// Sent by onLocationChanged. The upload starts only after a location fix has been
				// stored.
				upLoadHeadToWS();
			} else if (msg.what == INNER_UPLOAD_FAILED) {
				// Posted from the upload thread, so the dialog and toast run on the handler's
				// thread.
				hideDialog();
				UIHelper.showToast(RegisterDetailActivity.this,R.string.network_disabled);
			}else if (msg.what == Constants.REQUEST_TIME_OUT) {
				// A timeout only reacts when arg1 is DONECODE_FAILED_NETWORK. Other codes leave
				// the dialog open.
				int code=msg.arg1;
				if(code==Constants.DONECODE_FAILED_NETWORK){
					hideDialog();
					UIHelper.showToast(RegisterDetailActivity.this,R.string.network_disabled);
				}
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * Records the registration event with the analytics library, opens MainActivity and shows a
	 * success toast. This screen stays on the back stack.
	 */
	private void gotoMain(){
		//友盟统计注册平台统计接口
		MobclickAgent.onEvent(this, "Event_REGISTER");
		Intent intent=new Intent(this,MainActivity.class);
		startActivity(intent);
		UIHelper.showToast(this,getString(R.string.lb_register_success_main));
	}
	
	/**
	 * 创建头像动态
	 */
	private void createDynamicWithHead(){
		// Builds a type 12 post from SysInfo's last location and the server head ids already set
		// in userInfo. It expects that a location fix has been stored.
		DynamicInfo dynInfo = new DynamicInfo();
		dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
		dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
		UserLocation userLocation = UserHelper.getUserLocation(SysInfo.getLastLocation());

		String citycode = userLocation.getCitycode();
		
		// The resource string pairs the small and big head ids with "|", in the same order that
		// upLoadHeadToWS stores them.
		String res = userInfo.getShead() + "|"+userInfo.getBhead();
		dynInfo.setCitycode(citycode);
		dynInfo.setContent("TorneNia,玩个痛快!");
		dynInfo.setResource(res);
		// The size string is taken from the temp crop file's dimensions through ImageUtils.
		String resize = ImageUtils.getImageViewWH(FileUtility.createTempCropedFile().getAbsolutePath());
		dynInfo.setRessize(resize);
		dynInfo.setType(12);
		
		System.out.println("res = " + res);
		try {
			recAndDynReq.createDynamicInfo(dynInfo, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
	
	/**
	 * 创建头像动态
	 */
	private void createDynamicWithHead1() {
		
		// Runs on a new thread. It copies a bundled asset head image to local storage, uploads it
		// and then creates a post with the returned ids. Every exception is only printed.
		Runnable dynamicHeadRb = new Runnable(){
			@Override
			public void run() {
				try{
					String copyPath = FileUtility.getLocalUserImagePath().getAbsolutePath() + File.separator 
						+ "tornenia_head.jpg";
					File copyFile = new File(copyPath);
					// The asset is copied to the local user image folder first, because the zip
					// upload reads from files.
					FileUtil.copyFileFromAssert(RegisterDetailActivity.this, "tornenia_head.jpg", copyFile);
					if(copyFile == null || copyFile == null){return;}
					
					//1、上传头像
					File[] files = new File[] {copyFile,copyFile};
					
					HashMap<String, String> headerParams = new HashMap<String, String>();		
					String res = copyFile.getName() + "|" + copyFile.getName();
					headerParams.put("res", res);
					// Uses src "2", while the profile head upload uses "1".
					headerParams.put("src", "2");
					InputStream bs = FileUtility.getZipInputStream(files);
					JSONObject ret = wsReq.uploadMultifiles(bs, headerParams);

					System.out.println("Ret = " + ret);
					// The reply's "uuids" field is split on "|". Index 0 and index 1 become the
					// small and big resources.
					String[] uids = ret.getString("uuids").split("\\|");
					int doneCode = ret.getInt("doneCode");
					//2、创建动态
					if (doneCode == Constants.DONECODE_SUCCESS) {
						DynamicInfo dynInfo = new DynamicInfo();
						dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
						dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
						UserLocation userLocation = UserHelper.getUserLocation(SysInfo.getLastLocation());
						String citycode = userLocation.getCitycode();
						dynInfo.setCitycode(citycode);
						res = uids[0] + "|"+uids[1];
						dynInfo.setContent("TorneNia! 玩个痛快");
						dynInfo.setResource(res);
						
						// A fixed size is used here instead of one measured from the file.
						String resize = "640|640";
						
						dynInfo.setRessize(resize);
						dynInfo.setType(12);
						recAndDynReq.createDynamicInfo(dynInfo, mHandler);
					}
				}catch(Exception ex){ex.printStackTrace();}
			}
		};
		new Thread(dynamicHeadRb).start();
	}
	
	/**
	 * The progress dialog is indeterminate and cannot be cancelled. It stays up until hideDialog
	 * runs on a success or error path.
	 */
	private void ShowDialog()
    {
        prgDialog = ProgressDialog.show(this, null, 
        		getString(R.string.lb_commiting), true, false);
    }

    /**
     * It is safe to call this when no dialog was ever shown or it is already closed.
     */
    private void hideDialog()
    {
        if(prgDialog!=null && prgDialog.isShowing())
            prgDialog.dismiss();
    }
	
	/**
	 * 第一页事件处理
	 * @param page
	 */
	private void handlePage1(View page){
		// Sets up every control on the first page. Each listener writes straight into userInfo or
		// the activity fields, so nothing is gathered at submit time except the birthday and
		// location.
		final AQuery pageAQ=new AQuery(page);
		my_head=pageAQ.id(R.id.my_head).getImageView();
		my_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final CharSequence[] items = { getString(R.string.lb_image_from_gallery),
						getString(R.string.lb_image_from_camera)};
				UIHelper.showImageDialog(RegisterDetailActivity.this, items,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								// Item 0 is the gallery and item 1 is the camera, in the order of
								// the items array.
								switch (item) {
								case 1:
									Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
									File imagePath = FileUtility.getLocalUserImagePath();
									File camaraImagFile;
									try {
										 // The camera writes to a new, uniquely named temp jpg in
										 // the local user image folder. If the file cannot be
										 // created, only a log entry is made and the camera is not
										 // launched.
										 camaraImagFile = File.createTempFile(
												 ""+System.currentTimeMillis(), ".jpg", imagePath);
										 camaraImagFilePath=camaraImagFile.getAbsolutePath();
										 Uri photoUri = Uri.fromFile(camaraImagFile);
										  i.putExtra(
										  MediaStore.EXTRA_OUTPUT, photoUri);
										  startActivityForResult(i,
										  Constants.REQUEST_CAMERA_ACTIVITY);
									} catch (IOException e) {
										Log.e("cn.altanor","error when get camera photo", e);
									}
									break;
								case 0:
									Intent intent = new Intent();
									intent.setClass(RegisterDetailActivity.this, ImgFileListActivity.class);
									// Asks the picker for a single picture. Its result arrives
									// through onNewIntent.
									intent.putExtra("maxChoice", 1);
									intent.putExtra("activity",2);
									startActivity(intent);
									break;
								}
							}
						});
			}
		});
		
		// Looked up on the activity rather than on page, which works only because page1 is already
		// attached to the switcher.
		txtName=(EditText) findViewById(R.id.lb_name);
		txtName.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectonsEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit, including the trims below, is copied straight into userInfo.
				userInfo.setUsername(s.toString());
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// If the computed length exceeds 10, the text from position 10 to that value is
				// deleted and the cursor is placed at 10. The delete fires this watcher again,
				// which copies the shortened text.
				int number = UserHelper.calculateLength(s.toString(), 10);
				if (number > 10) {// 这里可以自定义输入字数
					s.delete(10, number);
					txtName.setCursorVisible(true);
					txtName.setSelection(10);
				}
			}
		});
		
		// Takes the starting sex from the layout's initial radio state, because the change
		// listener only fires on later changes.
		if(pageAQ.id(R.id.rd_male).isChecked()){
			userInfo.setSex(1);
		}else{
			userInfo.setSex(0);
		}
		RadioGroup radioGroup_sex=(RadioGroup)page.findViewById(R.id.radioGroup_sex);
		radioGroup_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				switch(id){
				case R.id.rd_male:
					userInfo.setSex(1);
					break;
				case R.id.rd_female:
					userInfo.setSex(0);
					break;
				}
				
			}
		});
		
		// default birthday: 21 years of 366 days before now
		pageAQ.id(R.id.lb_birthday_value).text(
				DateUtility.getStrDate(SysInfo.getCurrentTime()-21 * 366 * 24 * 3600, 0));
		// Same default as the label above, in milliseconds. 21 * 366 * 24 * 3600 = 664,070,400
		// seconds, about 7,686 days, which still fits in int arithmetic before the 1000L widening.
		birthday=new Date(1000L*(SysInfo.getCurrentTime()-21 * 366 * 24 * 3600));
		pageAQ.id(R.id.lb_birthday_value).clicked(new View.OnClickListener() {
					public void onClick(View v) {
						Calendar cal = Calendar.getInstance();
						Calendar minDate = Calendar.getInstance();
						// The dialog is limited to dates from 1 Jan 1900 up to today, and it opens
						// on today's date 21 years back.
						minDate.set(1900, 0, 1);
						Calendar maxDate = Calendar.getInstance();
						DatePickerDialog dpDialog = new LimitedRangeDatePickerDialog(
								RegisterDetailActivity.this,
								new DatePickerDialog.OnDateSetListener() {
									public void onDateSet(DatePicker view,
											int year, int month, int day) {
										Calendar cal = Calendar.getInstance();
										cal.set(year, month, day);
										Date picked = cal.getTime();
										try {
											// Only ages 21 to 99 inclusive are kept in birthday,
											// userInfo and the label. Anything else just shows a toast.
											if (UserHelper
													.getAge(picked) >= 21
													&& UserHelper
															.getAge(picked) <= 99) {
												birthday = picked;
												// This formatted value is later overwritten by
												// updateUserInfo, which rebuilds the birthday from
												// the birthday field.
												userInfo.setBirthday(DateUtils.formatDate(birthday,"yyyy-MM-dd"));
												pageAQ
														.id(R.id.lb_birthday_value)
														.text(DateUtils
																.formatDate(
																		birthday,
																		"yyyy-MM-dd"));
											} else {
												Toast.makeText(RegisterDetailActivity.this, R.string.lb_age_change,	Toast.LENGTH_SHORT).show();
											}
										} catch (Resources.NotFoundException e) {
										} catch (Exception e) {
										}
									}
								}, (cal.get(Calendar.YEAR)-21), cal
										.get(Calendar.MONTH), cal
										.get(Calendar.DAY_OF_MONTH), minDate,
								maxDate);
						dpDialog.show();
					}
				});
		// Submission is gated twice: first by checkUserInput and then by the confirm dialog.
		pageAQ.id(R.id.btn_enter).clicked(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(checkUserInput()){
					showEnterSelectDialog();
				}
			}
			
		});

	}
	
	/**
	 * 显示选择按钮
	 */
	private void showEnterSelectDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this)
		.setTitle(this.getResources().getString(R.string.lb_register_enter_tip_title))
		.setMessage(this.getResources().getString(R.string.lb_register_enter_tip))
		.setPositiveButton("立即注册", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The progress dialog is shown before the location request, because the fix,
				// upload and update that follow all end by closing it.
				RegisterDetailActivity.this.ShowDialog();
				RegisterDetailActivity.this.queryLocation();

			}
		}).setNegativeButton("继续编辑", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only closes the prompt, so the user can keep editing.
				dialog.dismiss();
				
			}
		});
		AlertDialog dialog=builder.create();
		dialog.show();
	}
	
	/**
	 * 第二页事件处理
	 * @param page
	 */
	private void handlePage2(View page){
		// Sets up the tag page. The selected-tag slots from both rows are merged into one list in
		// display order and passed to UserTagsManage, which fills the first window of tags.
		AQuery pageAQ=new AQuery(page);
		UserRequest re = (UserRequest) ApplicationContext.getBean("userRequest");
		LinearLayout tags_first=(LinearLayout)page.findViewById(R.id.tag_first_linear);
		LinearLayout tags_sencond=(LinearLayout)page.findViewById(R.id.tag_second_linear);
		LinearLayout selected_tags=(LinearLayout)page.findViewById(R.id.selected_tags);
		LinearLayout selected_tags_2=(LinearLayout)page.findViewById(R.id.selected_tags_2);
		List<RelativeLayout> selectedList=new ArrayList<RelativeLayout>();
		for(int i=0;i<selected_tags.getChildCount();i++){
			RelativeLayout rl=(RelativeLayout)selected_tags.getChildAt(i);
			selectedList.add(rl);
		}
		for(int i=0;i<selected_tags_2.getChildCount();i++){
			RelativeLayout rl=(RelativeLayout)selected_tags_2.getChildAt(i);
			selectedList.add(rl);
		}
		muserTagsManage=new UserTagsManage(tags_first, tags_sencond,selectedList);
		muserTagsManage.next();
		pageAQ.id(R.id.btn_next_tag).clicked(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				muserTagsManage.next();
			}
			
		});
		
		pageAQ.id(R.id.btn_enter).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(checkUserInput()){
					// Unlike page 1, this path starts the location request without showing the
					// progress dialog.
					queryLocation();
					
				}
			}
			
		});

	}
	
	/**
	 * 上传头像到WS
	 */
	private void upLoadHeadToWS(){
		// Network and file work runs on a new thread. Any exception, including a missing file or a
		// bad reply, is caught and posted as INNER_UPLOAD_FAILED.
		new Thread(new Runnable(){
			public void run(){
				File smallFile = null;
				File bigFile = null;
				try {
					// For logtype "0", the two scaled files saved from the crop are used. For "1",
					// a single temp image is sent as both. Any other value leaves smallFile null,
					// and the exists check then throws into the failure path.
					if(Integer.valueOf(logtype)==0){
						smallFile=new File(FileUtility.getLocalMsgImagePath()+File.separator+smallhead_uuid);
						bigFile=new File(FileUtility.getLocalMsgImagePath()+File.separator+bighead_uuid);
					}else if(Integer.valueOf(logtype)==1){
						File headFile=FileUtility.getTempCropedFile("tempthirdImAGE.jpg");
						smallFile=headFile;
						bigFile=headFile;
					}
					
					if(smallFile.exists() && bigFile.exists()){
						File[] files = new File[] {smallFile,bigFile}; 			
						HashMap<String, String> headerParams = new HashMap<String, String>();		
						// The "res" header lists the two file names with "|", in small-then-big
						// order.
						String res = smallFile.getName() + "|" + bigFile.getName();
						headerParams.put("res", res);
						headerParams.put("src", "1");
						InputStream bs = FileUtility.getZipInputStream(files);
						JSONObject ret = wsReq.uploadMultifiles(bs, headerParams);
						int doneCode = ret.getInt("doneCode");
						if(doneCode==Constants.DONECODE_SUCCESS){
							// The reply's uuids come back in the same order, so index 0 is the
							// small head and index 1 the big head.
							String[] uids = ret.getString("uuids").split("\\|");				
							userInfo.setShead(uids[0]);
							userInfo.setBhead(uids[1]);							
							// Called from the upload thread, with the head ids already set in
							// userInfo.
							appReconnect();
						}else{
							throw new Exception("error upload head image");
						}
					}else{
						throw new Exception("head image file missing");
					}
					
				} catch (Exception e) {
					Log.e("cn.altanor","error", e);
					Message msg = mHandler.obtainMessage(INNER_UPLOAD_FAILED);
					mHandler.sendMessage(msg);
				}
				
			}
		}).start();
	}
	
	/**
	 * Sends the profile right away if the connection is up. Otherwise it asks NetworkHelper to
	 * connect, and the ID_appReconnect reply in mHandler calls updateUserInfo.
	 */
	private void appReconnect(){
		try {
			if(NetworkHelper.isConnected()){
				updateUserInfo();
			}
			else{
				NetworkHelper.connect(mHandler);
			}
		} catch (NetworkException e1) {
			hideDialog();
			UIHelper.showToast(RegisterDetailActivity.this, R.string.network_disabled);
		}
	}
	
	/**
	 * 请求数据更新用户资料
	 * 
	 */
	private void updateUserInfo(){
		// The birthday field holds milliseconds, and getStrDate is given seconds here, the same
		// unit used for the default in handlePage1.
		String birthDay=DateUtility.getStrDate(birthday.getTime()/1000, 0);
		// prov is set to "city-district" only when both are present. For example, city "Hangzhou"
		// and district "Xihu" give "Hangzhou-Xihu". Otherwise it is empty.
		if (lastLocation != null
				&& StringUtility.isNotBlank(lastLocation.getCity())
				&& StringUtility.isNotBlank(lastLocation.getDistrict())) {
			userInfo.setProv(lastLocation.getCity()+"-"+lastLocation.getDistrict());
		}else{
			userInfo.setProv("");
		}
		userInfo.setSign(getString(R.string.lb_sign_default));
		// lastLocation is set by onLocationChanged before the upload that leads here starts.
		userInfo.setCity(lastLocation.getCityCode());
		userInfo.setBirthday(birthDay);

		try {
			// The reply arrives as ID_updateUserRegisterInfo in mHandler.
			userReq.updateUserRegisterInfo(userInfo, mHandler);
		} catch (NetworkException e) {
			hideDialog();
			UIHelper.showToast(RegisterDetailActivity.this, R.string.network_disabled);
		}
	}
	
	/**
	 * Checks head, nickname and birthday in that order. It shows a toast only for the first one
	 * that is missing and returns true only when all three are present.
	 */
	private boolean checkUserInput(){
		boolean valid=false;
		if(headBitMap==null){
			UIHelper.showToast(this, this.getText(R.string.errmsg_head_empty));
		}else if(StringUtility.isBlank(userInfo.getUsername())){
			UIHelper.showToast(this, this.getText(R.string.errmsg_nickname_empty));
		}else if(birthday==null){
			UIHelper.showToast(this, this.getText(R.string.errmsg_birthday_empty));
		}else{
			valid=true;
		}
		return valid;
	}
	
	/**
	 * Shows a sliding window of SysInfo's tags on two rows of CheckBoxes and keeps the user's
	 * picks, up to 5, in selectedTagsList. Each box's view tag holds the index of the tag it
	 * shows, and each selected-tag slot's view tag holds the UserTags it shows.
	 */
	private class UserTagsManage{
		private List<UserTags> usertagsList;
		private List<UserTags> selectedTagsList;
		private LinearLayout user_first_tags;
		private List<RelativeLayout>  selected_tags;
		private LinearLayout user_second_tag;
		/**
		 * maxTagsSize is the total number of tags, and index is the position of the next tag to
		 * show. next() wraps index to 0 when it reaches maxTagsSize.
		 */
		private int maxTagsSize;
		private int index;
		
		/**
		 * Works at touch-down, before the CheckBox toggles. Returning true takes the touch, so a
		 * sixth tag cannot be checked. Tags that are already picked return false, so they can
		 * still be unchecked.
		 */
		private View.OnTouchListener mOnTouchListener=new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if(ev.getAction()==MotionEvent.ACTION_DOWN){
					int tagIndex=(Integer)v.getTag();
					if(tagIndex>=0&&tagIndex<maxTagsSize){
						if(contains(usertagsList.get(tagIndex))){
							return false;
						}
						if(selectedTagsList.size()>=5){
							UIHelper.showToast(RegisterDetailActivity.this, getString(R.string.lb_max_tag_count));
							return true;
						}
					}
				}
				return false;
			}
		};
		
		private View.OnClickListener mdeleteListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserTags useTags=(UserTags)v.getTag();
				if(useTags!=null){
					// Unchecking the matching visible box fires checkListener, which removes the
					// tag. The explicit remove covers a tag whose box is not in the current
					// window.
					updateCheckBoxSelectedTagUI(useTags);
					if(contains(useTags)){
						selectedTagsList.remove(useTags);
					}
					updateSelectedTagUI();
				}
			}
		};
		private CheckBox.OnCheckedChangeListener checkListener=new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The index comes from the box's view tag, which next() sets before changing the
				// checked state. The listener therefore always looks up the tag the box now shows.
				int  tagIndex=(Integer)buttonView.getTag();
				System.out.println("tagIndex = "+tagIndex +" arg1 = "+isChecked);
				// A check adds the tag unless its id is already picked, and an uncheck removes it.
				// Indexes outside the list are ignored.
				if(isChecked){
					if(tagIndex>=0&&tagIndex<maxTagsSize){
						if(!contains(usertagsList.get(tagIndex))){
							selectedTagsList.add(usertagsList.get(tagIndex));
						}
					}
				}else{
					if(tagIndex>=0&&tagIndex<maxTagsSize && contains(usertagsList.get(tagIndex))){
						selectedTagsList.remove(usertagsList.get(tagIndex));
					}
				}
				updateSelectedTagUI();
			}
		};
		
		
		/**
		 * The constructor needs both tag rows and the slot list in display order. init() runs
		 * right away, before any window is filled.
		 */
		public UserTagsManage(LinearLayout tags1,LinearLayout tag2,List<RelativeLayout> selectedtag){
			user_first_tags=tags1;
			user_second_tag=tag2;
			selected_tags=selectedtag;
			init();
		}
		
		private void init(){
			// The selection always starts empty, and every slot is hidden until a tag fills it.
			usertagsList=SysInfo.getUsertagsList();
			selectedTagsList=new ArrayList<UserTags>();
			maxTagsSize=usertagsList.size();
			index=0;
			for(int i=0;i<selected_tags.size();i++){
				selected_tags.get(i).setOnClickListener(mdeleteListener);
				selected_tags.get(i).setVisibility(View.INVISIBLE);
			}
			for(int i=0;i<user_first_tags.getChildCount();i++){
				CheckBox box=(CheckBox)user_first_tags.getChildAt(i);
				// Every box in both rows gets the same two listeners, so boxes differ only by the
				// index stored in their tag.
				box.setOnCheckedChangeListener(checkListener);
				box.setOnTouchListener(mOnTouchListener);
			}
			for(int i=0;i<user_second_tag.getChildCount();i++){
				CheckBox box=(CheckBox)user_second_tag.getChildAt(i);
				box.setOnCheckedChangeListener(checkListener);
				box.setOnTouchListener(mOnTouchListener);
			}
			
		}
		
		/**
		 * Slot i shows the i-th picked tag when there is one. Otherwise it is hidden and reset to
		 * a placeholder text. Picks beyond the number of slots are not shown.
		 */
		private void updateSelectedTagUI(){
			for(int i=0;i<selected_tags.size();i++){
				RelativeLayout tagRela=selected_tags.get(i);
				TextView tagTv=(TextView)tagRela.getChildAt(0);
				if(selectedTagsList.size()>i){
					tagRela.setVisibility(View.VISIBLE);
					UserTags userTags=selectedTagsList.get(i);
					tagTv.setText(userTags.getTag());
					tagRela.setTag(userTags);
				}else{
					tagTv.setText("标签");
					tagRela.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		/**
		 * Matches boxes by their shown text, since a box's index points into usertagsList and not
		 * into the picks.
		 */
		private void updateCheckBoxSelectedTagUI(UserTags userTags){
			int i;
			if(userTags!=null){
				for(i=0;i<user_first_tags.getChildCount();i++){
					CheckBox box=(CheckBox)user_first_tags.getChildAt(i);
					if(box.getText().equals(userTags.getTag())){
						box.setChecked(false);
					}
				}
				for(i=0;i<user_second_tag.getChildCount();i++){
					CheckBox box=(CheckBox)user_second_tag.getChildAt(i);
					if(box.getText().equals(userTags.getTag())){
						box.setChecked(false);
					}
				}
			}
		}
		
		/**
		 * Fills the boxes from index onward, the first row and then the second, wrapping at the
		 * end of the list. For example, with 12 tags and 8 boxes, the first call shows 0 to 7 and
		 * the second shows 8 to 11 and then 0 to 3, leaving index at 4.
		 */
		private void next(){
			int i=0;
			for(i=0;i<user_first_tags.getChildCount();i++){
				if(index==maxTagsSize){
					index=0;
				}
				CheckBox box=(CheckBox)user_first_tags.getChildAt(i);
				UserTags tag=usertagsList.get(index);
				if(box!=null && tag!=null){
					box.setText(tag.getTag().toString());
					// The tag index is set before setChecked, so the checkListener fired by a
					// state change works on the newly shown tag. This keeps earlier picks from
					// being removed by paging.
					box.setTag(index);
					index++;
				}
				if(contains(tag)){
					box.setChecked(true);
				}else{
					box.setChecked(false);
				}
			}
			for(i=0;i<user_second_tag.getChildCount();i++){
				if(index==maxTagsSize){
					index=0;
				}
				CheckBox box=(CheckBox)user_second_tag.getChildAt(i);
				UserTags tag=usertagsList.get(index);
				if(box!=null && tag!=null){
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
		 * Compares by tag id, so a different UserTags object with the same id counts as already
		 * picked.
		 */
		private boolean contains(UserTags usertags){
			boolean iscontain=false;
			for(UserTags tag:selectedTagsList){
				if(tag.getTagid().equals(usertags.getTagid())){
					iscontain=true;
					break;
				}
			}
			return iscontain;
		}
		
		private int getSelectedTagCount(){
			return selectedTagsList.size();
		}
		
		/**
		 * Joins the picks as "id:tag;" and then drops the last separator. For example, (3,"a") and
		 * (7,"b") give "3:a;7:b".
		 */
		private String getSelectedStr(){
			String str="";
			for(int i=0;i<selectedTagsList.size();i++){
				UserTags tags=selectedTagsList.get(i);
				str+=tags.getTagid()+":"+tags.getTag()+";";
			}
			return str.substring(0, str.length()-1);
		}
		
		/**
		 * When more than one tag is picked, ";" follows every id, including the last. So ids 3 and
		 * 7 give "3;7;", and a single id 3 gives "3".
		 */
		private StringBuilder getSelectTags(){
			StringBuilder buildTags = new StringBuilder();
			UserTags tags = null;
			for(int i=0;i<selectedTagsList.size();i++){
				tags = selectedTagsList.get(i);
				if (tags != null) {
					buildTags.append(tags.getTagid());
					if (selectedTagsList.size() > 1) {
						buildTags.append(";");
					}
				}
				
			}
			return buildTags;
		}
		
	}
	
	/**
	 * The proxy is created only if none exists, so a second submit reuses it. onLocationChanged
	 * destroys and clears it after the first fix.
	 */
	private void queryLocation() {
		if(locationManager==null){
			locationManager = LocationManagerProxy.getInstance(this); //初始化定位，只需要初始化一次
		}
		// The provider is "lbs", with 60000 ms and 10 as the time and distance arguments. Fixes
		// are delivered to this activity's onLocationChanged(AMapLocation).
		locationManager.requestLocationData(
				"lbs", 60000L,
				10, this);
	}

	/**
	 * The platform Location overloads are required by the listener interface but do nothing here.
	 * Only the AMapLocation callback takes part in the flow.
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

	/**
	 * The first non-null fix is stored in both lastLocation and SysInfo, stops further updates and
	 * starts the upload step through mHandler.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null fix is ignored, and the updates stay active.
		if(location!=null){
			LogUtil.info(Tag, "location = "+location.getLatitude()+"--"+location.getLongitude());
			lastLocation=location;
			SysInfo.setLastLocation(location);
			// The manager is cleared after it is destroyed, so onDestroy and a later queryLocation
			// both see that no request is running.
			locationManager.removeUpdates(this);
			locationManager.destroy();
			locationManager = null;
			Message msg=mHandler.obtainMessage();
			msg.what=INNER_QUERY_LOCATION;
			mHandler.sendMessage(msg);
		}
		
	}
	
}
