/*
 * Shows and edits the signed-in user's own profile page as a LinearLayout. The constructors
 * inflate the layout, load the province and city tables from a bundled asset, read the cached user
 * from the local database and wire the click listeners. Edits change the shared userInfo field and
 * go to the server through request objects that reply to mHandler, which saves userInfo to the
 * database and redraws it with updateUI. Images pass from a gallery pick or camera shot to a crop
 * (request 1004), then to scaling and a background upload thread. The host activity must forward
 * its onActivityResult and onNewIntent calls, and upload_flag decides whether a crop becomes the
 * head or the background.
 */
package cn.tornenia.view.myview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.entity.UserIndustry;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.UserSpaceImpress;
import cn.tornenia.entity.UserVehicle;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.ChoiseMorePictures.ImgFileListActivity;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.dynamic.TargetDynamicActivity;
import cn.tornenia.view.myview.account.MeAccountActivity;
import cn.tornenia.view.myview.adapter.MeViewGroupAdapter;
import cn.tornenia.view.myview.adapter.MeViewPartyAdapter;
import cn.tornenia.view.setting.SettingActivity;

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

@SuppressLint("NewApi")
public class MeView extends LinearLayout {

	private final String Tag = "MeView";
	/**
	 * Serves both as an upload_flag value and as the what of the message that the head upload
	 * thread sends to mHandler.
	 */
	private static final int UPLOAD_HEAD = 100;
	/**
	 * Used only as an upload_flag value; the background upload reports back through
	 * updateUserInfo(key, value), not through a message with this code.
	 */
	private final int UPLOAD_BGPIC = 101;
	/**
	 * AQuery bound to this view; aq.id(x) selects the child with that id, and the chained calls
	 * act on it.
	 */
	private AQuery aq = null;
	/**
	 * The profile being shown and edited. initData reads it from the database, the ID_getUserInfo
	 * reply replaces it, and listeners and upload threads change it in place. It stays null if the
	 * city asset fails to parse, because the database read comes after the parsing inside the same
	 * try.
	 */
	private UserInfo userInfo = null;
	private Context mContext = null;

	private LinearLayout tagSignl = null;
	private LinearLayout tagFirst = null;
	private LinearLayout tagSecond = null;
	private RelativeLayout relativeSign = null;
	private ImageView scaleBg = null;
	/**
	 * Holds the TextViews of both tag rows, first row then second, in child order; updateUI fills
	 * entry i from impression i.
	 */
	private List<TextView> tagsTvList = new ArrayList<TextView>();
	/**
	 * Holds the five vehicle rows; in each row child 1 is the icon, child 2 the name and child 3
	 * the approval label.
	 */
	private List<RelativeLayout> vehicleRelaList = new ArrayList<RelativeLayout>();
	/**
	 * Indexed by province; cityNameList[i][j] and cityCodeList[i][j] are parallel, so the address
	 * picker's pair of indexes picks the same city in both.
	 */
	private String[] provNameList = null;
	private String[][] cityNameList = null;
	private String[][] cityCodeList = null;
	// Static, as is upload_flag, so both outlive an activity recreated while the camera is open.
	private static String camaraImagFilePath = null;
	/**
	 * Labels indexed by the user's emotion value, both when it is picked and when it is drawn.
	 */
	private String[] state_array = null;

	// 个人信息里数据库
	private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(getContext());

	/**
	 * Request objects are looked up by bean name; each takes mHandler and replies to it.
	 */
	private UserRequest userReq = (UserRequest) ApplicationContext
			.getBean("userRequest");
	/**
	 * The upload threads look up their own WSRequest by the same bean name instead of using this
	 * field.
	 */
	private WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
	private RecommAndDynamicRequest recAndDynReq = (RecommAndDynamicRequest) ApplicationContext
			.getBean("reommAndDynaRequest");

	/**
	 * File names returned by ImageUtils.generateScaleImageToSD after cropping. The upload threads
	 * resolve them against FileUtility.getLocalMsgImagePath().
	 */
	private String smallhead_uuid = "";
	private String bighead_uuid = "";
	private String bigpic_uuid = "";
	/**
	 * Set when a head or background choice is made, and read when the crop result (1004) arrives,
	 * to pick which upload runs.
	 */
	private static int upload_flag = UPLOAD_HEAD;
	/**
	 * Row of dynamic-photo slots; each slot is a RelativeLayout whose child 0 is the image and
	 * child 1 the video marker.
	 */
	private LinearLayout ll_dynamic;
	/**
	 * Both adapters are created on the first non-empty list in updateUI and only refreshed after
	 * that.
	 */
	MeViewGroupAdapter groupAdapter;
	MeViewPartyAdapter partyAdapter;


	/**
	 * Created with no looper argument, so it runs on the thread that built the view. Server
	 * replies and the head upload thread reach the UI and database through it; msg.what picks the
	 * operation and arg1 holds the done code.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			final int doneCode = msg.arg1;
			if (msg.what == Command.ID_getUserInfo) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					// 从服务端获取用户信息
					userInfo = (UserInfo) msg.obj;
					// Status 0 is treated throughout this class as a blocked account: a toast is
					// shown, but the profile is still drawn.
					if (userInfo.getStatus() == 0) {
						UIHelper.showToast(mContext, R.string.errmsg_userid_forbiden);
					}
					updateUI(userInfo);
				} else if (doneCode == 101011) {
					// Only the two codes 101011 and 101012 get their own messages; any other
					// failure of this request passes silently.
					UIHelper.showToast(mContext,R.string.errmsg_101011);
				} else if (doneCode == 101012) {
					UIHelper.showToast(mContext,R.string.errmsg_101012);
				}
			} else if (msg.what == Command.ID_updateUserInfo) {
				// 从服务端更新用户信息
				dbUserInfoAdapter.open();
				// Any reply, whatever arg1 holds, writes the locally edited userInfo to the
				// database and redraws it.
				dbUserInfoAdapter.update(userInfo, true);
				dbUserInfoAdapter.close();
				updateUI(userInfo);
			} else if (msg.what == Command.ID_removeBgPic) {
				// A blank bgpic makes updateUI fall back to the default background for the user's
				// sex.
				if (doneCode == Constants.DONECODE_SUCCESS) {
					userInfo.setBgpic("");
					dbUserInfoAdapter.open();
					dbUserInfoAdapter.update(userInfo, true);
					dbUserInfoAdapter.close();
					updateUI(userInfo);
				}
			} else if (msg.what == UPLOAD_HEAD) {
				// By this point the upload thread has already put the new shead, bhead and
				// dynamic-photo list on userInfo, so the new dynamic and the saved row use them.
				if (doneCode == Constants.DONECODE_SUCCESS) {
					// 同时创建一条动态
					createDynamicWithHead();
					updateUI(userInfo);
					dbUserInfoAdapter.open();
					dbUserInfoAdapter.update(userInfo, true);
					dbUserInfoAdapter.close();
				} else if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(mContext,
							mContext.getString(R.string.network_disabled));
				}
			}
		};
	};

	

	/**
	 * One listener for most buttons, dispatched by view id. A blocked account (status 0) may only
	 * open settings; every other tap shows a toast.
	 */
	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			if(userInfo.getStatus() == 0 && v.getId() != R.id.bt_setting) {
				UIHelper.showToast(mContext,R.string.errmsg_userid_forbiden);
			} else {
				switch (v.getId()) {
				// 点击设置按钮
				case R.id.bt_setting:
					// Launched with request code 0, like several screens below; when any of them
					// returns, onActivityResult reloads the profile from the server.
					Intent intent = new Intent();
					intent.setClass(v.getContext(), SettingActivity.class);
	
					((Activity) mContext).startActivityForResult(intent, 0);
					break;
				// 上传大背景图片，选择或者拍照
				case R.id.btn_scale_bg:
					{
						// 得到当前是否有背景图
						ArrayList<String> list = new ArrayList<>();
						// The options are gallery (index 0) and camera (index 1), plus delete
						// (index 2) only when a background exists, so index 2 is reachable only in
						// that case.
						list.add(mContext.getString(R.string.lb_image_from_gallery));
						list.add(mContext.getString(R.string.lb_image_from_camera));
						if (!StringUtility.isBlank(userInfo.getBgpic()))
							list.add(mContext.getString(R.string.lb_image_delete));
						
						String[] items = list.toArray(new String[list.size()]);
						CustomAlert.showAlert(v.getContext(),
								mContext.getResources().getString(R.string.lb_select), items,
								null, new CustomAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								// The flag is set before the choice is known, so it holds even for
								// delete; it matters only when a crop result arrives.
								upload_flag = UPLOAD_BGPIC;
								switch (whichButton) {
								case 0: {
									// Started without a request code, so the picked file cannot
									// come back through onActivityResult; it arrives through
									// onNewIntent, as a from extra and a files list.
									Intent intent = new Intent();
									intent.setClass(mContext,ImgFileListActivity.class);
									intent.putExtra("maxChoice", 1);
									intent.putExtra("activity", 3);
									((Activity)mContext).startActivity(intent);
									break;
								}
								case 1: {
									// 摄像机
									Intent i = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									// The camera writes its full-size photo to the file passed as
									// EXTRA_OUTPUT. The file name is the current milliseconds
									// followed by a random suffix and .jpg, and its path is kept
									// in the static field so onActivityResult can find it. An
									// IOException is only logged, and the camera is not started.
									File imagePath = FileUtility
											.getLocalUserImagePath();
									try {
										File camaraImagFile = File
												.createTempFile(
														""
																+ System.currentTimeMillis(),
														".jpg", imagePath);
										camaraImagFilePath = camaraImagFile
												.getAbsolutePath();
										Uri photoUri = Uri
												.fromFile(camaraImagFile);
										i.putExtra(
												MediaStore.EXTRA_OUTPUT,
												photoUri);
										((Activity) mContext)
												.startActivityForResult(
														i,
														Constants.REQUEST_CAMERA_ACTIVITY);
									} catch (IOException e) {
										Log.e("cn.paryGo",
												"error when get camera photo",
												e);
									}
									break;
								}
								// Removal goes to the server; the handler clears bgpic only after
								// a success reply.
								case 2:
									// 删除大背景图
									removeBgPic();
									break;
								default:
									break;
								}
							}
						}, null);
					}
					break;
				// 选择大头像
				case R.id.btn_user_small_head:
					// The head dialog offers only gallery and camera, and indexes outside the list
					// are ignored.
					String[] items = { 
							v.getContext().getString(R.string.lb_image_from_gallery), 
							v.getContext().getString(R.string.lb_image_from_camera) };
					CustomAlert.showAlert(v.getContext(),
							mContext.getResources().getString(R.string.lb_select), items,
							null, new CustomAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							if (whichButton >= 0 && whichButton < items.length) {
								upload_flag = UPLOAD_HEAD;
								switch (whichButton) {
								case 0: {
									Intent intent = new Intent();
									intent.setClass(mContext,ImgFileListActivity.class);
									intent.putExtra("maxChoice", 1);
									intent.putExtra("activity", 1);
									((Activity)mContext).startActivity(intent);
									break;
								}
								case 1: {
									// 摄像机
									Intent i = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									File imagePath = FileUtility
											.getLocalUserImagePath();
									try {
										File camaraImagFile = File
												.createTempFile(
														""
																+ System.currentTimeMillis(),
														".jpg", imagePath);
										camaraImagFilePath = camaraImagFile
												.getAbsolutePath();
										LogUtil.debug(
												"camaraImagFilePath onClick",
												"camaraImagFilePath>>>>"
														+ camaraImagFilePath);
										Uri photoUri = Uri
												.fromFile(camaraImagFile);
										i.putExtra(
												MediaStore.EXTRA_OUTPUT,
												photoUri);
										((Activity) mContext)
												.startActivityForResult(
														i,
														Constants.REQUEST_CAMERA_ACTIVITY);
									} catch (IOException e) {
										Log.e("cn.paryGo",
												"error when get camera photo",
												e);
									}
									break;
								}
								default:
									break;
								}
							}
						}
					}, null);
					break;
				// 修改昵称
				case R.id.lbv_username:
					// Opens the shared text editor with request 1006; onActivityResult reads its
					// sign, username or tag extra.
					intent = new Intent();
					intent.putExtra("title",mContext.getString(R.string.lb_fix_username));
					intent.putExtra("content", userInfo.getUsername());
					intent.setClass(v.getContext(), ProfileEditActivity.class);
	
					((Activity) v.getContext()).startActivityForResult(intent,1006);
					break;
	
				//粉丝和关注的点击事件
				case R.id.lbv_fans:
				// Fans and followed users open the same screen and differ only in the isFans flag.
				case R.id.lbv_fans_num:
					intent = new Intent(mContext, MeFansActivity.class);
					intent.putExtra("tuserid", SysInfo.getUserid());
					intent.putExtra("which_in", 3);
					intent.putExtra("isFans", true);
					((Activity) mContext).startActivityForResult(intent, 0);
					break;
					
				case R.id.lbv_attention:
				case R.id.lbv_attention_num:
					intent = new Intent(mContext, MeFansActivity.class);
					intent.putExtra("tuserid", SysInfo.getUserid());
					intent.putExtra("which_in", 3);
					intent.putExtra("isFans", false);
					((Activity) mContext).startActivityForResult(intent, 0);
					break;
				
				case R.id.btn_my_account:
					// 打开我的账户
					Intent balanceIntent = new Intent(mContext, MeAccountActivity.class);
					// Started without a request code, so returning from it does not reload the
					// profile.
					mContext.startActivity(balanceIntent);
					break;
					
				case R.id.btn_edit_sign:
					
					intent = new Intent();
					intent.putExtra("title",mContext.getString(R.string.lb_fix_sign));
					intent.putExtra("content", userInfo.getSign());
					intent.setClass(v.getContext(), ProfileEditActivity.class);
	
					((Activity) v.getContext()).startActivityForResult(intent,1006);
	
					break;
					
				// 点击车美女勋章
				case R.id.lbv_medal_lovecar_tv:
				case R.id.lbv_medal_partygirl_tv:
				case R.id.lbv_medal_group_tv:
					// updateUI stores each medal view's MedalInfo as its tag.
					MedalInfo medal_info = (MedalInfo) v.getTag();
					showMedalInfo(medal_info);
					break;
					
				//点击我的动态
				case R.id.btn_user_dynamic:
					// Counts this tap as a Umeng analytics event.
					MobclickAgent.onEvent(mContext, "Event_MyDynamicList");//统计我的动态数量
					intent = new Intent(mContext, TargetDynamicActivity.class);
					intent.putExtra("tuserid", SysInfo.getUserid());
					((Activity) mContext).startActivityForResult(intent, 0);
					break;
					
				// 点击状态
				case R.id.btn_edit_state:
					String[] stateItems = v.getContext().getResources().getStringArray(R.array.state_array);
					CustomAlert.showAlert(v.getContext(),
							mContext.getResources().getString(R.string.lb_select), stateItems, null,
							new CustomAlert.OnAlertSelectId() {
								@Override
								public void onClick(int whichButton) {
									// The picked index is stored as the emotion, and the label is
									// set at once from the same array that updateUI reads.
									if (whichButton >= 0 && whichButton < stateItems.length) {
										userInfo.setEmotion(whichButton);
										aq.id(R.id.lbv_state)
												.text(state_array[whichButton]);
										// Sends the whole profile; the handler saves and redraws
										// it when the reply arrives.
										updateUserInfo();
									}
	
								}
	
							}, null);
					break;
	
				// 设置地址
				case R.id.btn_edit_address:
					// The wheel is filled from the asset tables and returns a province index and a
					// city index.
					CustomAlert.showAlertWheel(v.getContext(), provNameList, cityNameList,
							new CustomAlert.OnAlertWheelSelectedId() {
								@Override
								public void onSelected(int countryId, int cityid) {
									// Both indexes negative means nothing was chosen. Otherwise
									// the same pair reads the code and the names from the parallel
									// arrays.
									if (countryId < 0 && cityid < 0) {
										return;
									} else if (userInfo != null) {
										// Stores the city code in city and the display text in
										// prov. For example, indexes (2, 0) give provNameList[2] +
										// "-" + cityNameList[2][0], which updateUI later shows.
										String code = cityCodeList[countryId][cityid];
										userInfo.setCity(code);
										String address = provNameList[countryId] + "-"
												+ cityNameList[countryId][cityid];
										userInfo.setProv(address);
										aq.id(R.id.lbv_address)
												.text(address).toString();
										updateUserInfo();
									}
								}
	
							});
					break;
					
				case R.id.btn_edit_job:
					//设置行业界面
					intent = new Intent(mContext, JobMessageActivity.class);
					((Activity) mContext).startActivityForResult(intent, 0);
					break;
					
				// 点击拍车
				case R.id.btn_lovecar:
					intent = new Intent(mContext, CarApproveActivity.class);
					((Activity) mContext).startActivityForResult(intent, 0);
					break;
					
				default:
					break;
				}
			}
		}
	};
	/**
	 * Every impression tag, and the sign row, opens the praise screen for the signed-in user's own
	 * id.
	 */
	private OnClickListener mTagsClickListener = new OnClickListener() {
		// 用户标签点击事件
		public void onClick(View v) {
			if(userInfo.getStatus() == 0) {
				UIHelper.showToast(mContext,R.string.errmsg_userid_forbiden);
			} else {
				Intent intent = new Intent();
				intent.setClass(v.getContext(), UserPraiseActivity.class);
				intent.putExtra("tuserid", SysInfo.getUserid());
				((Activity)mContext).startActivityForResult(intent, 0);
			}
		};
	};
	private OnClickListener mLovecarClickListener = new OnClickListener() {
		// 爱车点击事件
		public void onClick(View v) {
			if(userInfo.getStatus() == 0) {
				UIHelper.showToast(mContext,R.string.errmsg_userid_forbiden);
			}else{
				Intent intent = new Intent(mContext, CarApproveActivity.class);
				((Activity)mContext).startActivityForResult(intent, 0);	
			}
		};
	};
	
	/**
	 * The tag is the vehicle status Integer that updateUI sets. Only status 0 opens the approval
	 * screen; other statuses do nothing.
	 */
	private OnClickListener mApprovecarClickListener = new OnClickListener() {
		// 车辆认证点击事件
		public void onClick(View v) {
			if(userInfo.getStatus() == 0) {
				UIHelper.showToast(mContext,R.string.errmsg_userid_forbiden);
			}else{
				int status = (Integer)v.getTag();
				Intent intent;
				if(status == 0) {//没有认证
					intent = new Intent(mContext, CarBookApproveActivity.class);
					((Activity)mContext).startActivityForResult(intent, 0);	
				} 
			}
		};
	};
	/**
	 * Kept as the same instances for the adapters' lifetime; updateUI clears and refills them
	 * rather than replacing them.
	 */
	ArrayList<GroupInfo> groupList ;
	ArrayList<ActivityInfo> partyList ;
	
	/**
	 * Title is the medal's display text, message its intro; OK only cancels the dialog.
	 */
	private void showMedalInfo(MedalInfo info) {
		Dialog medalDialog = new AlertDialog.Builder(mContext).setTitle(info.getDisplay())
		.setMessage(info.getIntro())
		.setPositiveButton(R.string.lb_OK,new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int arg1)
			{
				dialog.cancel();
			}
		}).create();
		medalDialog.show();
	}
	
	/**
	 * Turns a gallery pick delivered through onNewIntent into the same path a gallery result
	 * takes.
	 */
	private void fromImageGallery(Intent intent, int from) {
		// Returns without action when there are no extras or no files list.
		Bundle bundle = intent.getExtras();
		if(bundle == null || bundle.getStringArrayList("files") == null) return;
		List<String> photosList = bundle.getStringArrayList("files");
		if(photosList != null && !photosList.isEmpty()){
			String path = photosList.get(0);
			Uri uri  = Uri.parse("file://" + path);
			Intent result = new Intent();
			result.setData(uri);
			MainActivity mainActivity = (MainActivity) this.mContext;
			MainActivity mainActivity1 = (MainActivity) this.mContext;
			// Passing Activity.RESULT_OK as both the result and the expected success value makes
			// the success check pass, so the crop step starts.
			onActivityResult(Constants.REQUEST_IMAGE_ACTIVITY, Activity.RESULT_OK, result, Activity.RESULT_OK);
		}
	}
	/**
	 * Field initializers, including the database adapter that uses getContext(), run after
	 * super(context), so the context is already set. Inflation must come before AQuery and
	 * findViewById. Nothing is drawn here; doLoadMeFromServer draws the cached user first.
	 */
	public MeView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.activity_user_space2,
				this, true);
		aq = new AQuery(this);
		groupList = new ArrayList<GroupInfo>();
		partyList = new ArrayList<ActivityInfo>();
		initData();
		initView();
	}

	/**
	 * Constructor used for XML inflation; it takes the same steps as the one above.
	 */
	public MeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.activity_user_space2,
				this, true);
		aq = new AQuery(this);
		groupList = new ArrayList<GroupInfo>();
		partyList = new ArrayList<ActivityInfo>();
		initData();
		initView();
	}
	/**
	 * These lifecycle hooks, and onReceive below, have empty bodies and change nothing when
	 * called.
	 */
	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onDestory()
	{
	}
	
	public void onNewIntent(Intent intent) {
		// A missing from extra reads as -1, and the intent is ignored.
		int from = intent.getIntExtra("from", -1);
		LogUtil.debug(Tag, "onNewIntent>>>>>"+from); 
		if(from != -1){
			fromImageGallery(intent,from);
		}
	}
	public void onReceive(Context context, Intent intent)
	{
	}
	
	/**
	 * Draws the cached copy first (nothing if it is null), then asks the server; the
	 * ID_getUserInfo reply replaces userInfo and draws again.
	 */
	public void doLoadMeFromServer() {
		updateUI(userInfo);
		getUserInfo(SysInfo.getUserid());
	}

	/**
	 * The caller supplies the success value to compare against in the last argument. Request
	 * codes: camera or gallery goes to the crop step, 1004 is the crop result and starts an
	 * upload, 1006 is a text edit, and 0 reloads from the server.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent,int RESULT_OK) {
		// 图片来自图库或相机时，先进行裁剪
		if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY
				|| requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				Uri uri = null;
				if (requestCode == Constants.REQUEST_IMAGE_ACTIVITY) {
					uri = intent.getData();
				} else if (requestCode == Constants.REQUEST_CAMERA_ACTIVITY) {
					// Relies on the static camaraImagFilePath set when the camera was launched;
					// ImageUtils.rotateImage is applied to that file before it becomes the crop
					// source.
					ImageUtils.rotateImage(camaraImagFilePath, mContext);
					LogUtil.debug("camaraImagFilePath onActivityResult",
							"camaraImagFilePath>>>>" + camaraImagFilePath);
					uri = Uri.fromFile(new File(camaraImagFilePath));
				}
				LogUtil.debug(Tag, "MeView gallery image uri>>>>>>" + uri);
				if (uri != null) {
					// The crop result returns under request code 1004.
					Intent cropIntent = UIHelper.buildPhotoCropIntent(uri,
							Constants.PIC_CROP_SIZE);
					((Activity) mContext).startActivityForResult(cropIntent,
							1004);
				}
			}

		} else if (requestCode == 1004) {
			LogUtil.debug(Tag,
					"MeView gallery image CUT_PHOTO_REQUEST_CODE>>>>>>");
			// A crop result is used only with RESULT_OK and a non-null intent; upload_flag then
			// picks the head or the background upload.
			if (resultCode == RESULT_OK
					&& intent != null
					&& upload_flag == UPLOAD_HEAD) {
				// Both head sizes are scaled from the same cropped temp file, tempCropedImage.jpg,
				// and the returned names are what uploadHeadTo_WS reads.
				smallhead_uuid = ImageUtils.generateScaleImageToSD(
						FileUtility.getTempCropedFile(
								"tempCropedImage.jpg")
								.getAbsolutePath(), Constants.PIC_SMALL_SIZE);
				bighead_uuid = ImageUtils.generateScaleImageToSD(
						FileUtility.getTempCropedFile(
								"tempCropedImage.jpg")
								.getAbsolutePath(), Constants.PIC_BIG_SIZE);
				uploadHeadTo_WS();
		
			} else if (resultCode == RESULT_OK
					&& intent != null
					&& upload_flag == UPLOAD_BGPIC) {
				// The background uses only the big size.
				bigpic_uuid = ImageUtils.generateScaleImageToSD(
						FileUtility.getTempCropedFile(
								"tempCropedImage.jpg")
								.getAbsolutePath(), Constants.PIC_BIG_SIZE);
		
				uploadBgpicTo_WS();
			}

		} else if (requestCode == 1006) {
			// Each non-blank extra updates one field and redraws it. This branch sends nothing to
			// the server or the database.
			if (resultCode == RESULT_OK) {
				if (intent.getStringExtra("sign") != null
						&& !intent.getStringExtra("sign").equals("")) {
					userInfo.setSign(intent.getStringExtra("sign"));
					updateUI(userInfo);
				}
				if (intent.getStringExtra("username") != null
						&& !intent.getStringExtra("username").equals("")) {
					userInfo.setUsername(intent.getStringExtra("username"));
					updateUI(userInfo);
				}
				if (intent.getStringExtra("tag") != null
						&& !intent.getStringExtra("tag").equals("")) {
					userInfo.setTags(intent.getStringExtra("tag"));
					updateUI(userInfo);
				}
			}
		} else if(requestCode == 0)
		{
			// Request 0 is used by settings, fans, dynamics, job, vehicles and tags, so returning
			// from any of them refreshes the profile.
			doLoadMeFromServer();
		}
	}

	/**
	 * 初始化省份城市数据
	 */
	private void initData() {
		// Loaded before the try, so state labels exist even if the asset fails.
		state_array = getResources().getStringArray(R.array.state_array);
		// 获取所有的城市，省份信息
		AssetManager assets = mContext.getAssets();
		InputStream inputStream;
		try {
			// The asset is expected to hold {"list":[{"name":..,"cities":[..],"codes":[..]}]}. An
			// IOException or JSONException is swallowed, leaving the arrays partly filled and
			// userInfo unset.
			inputStream = assets.open("city.txt");
			String city = readTextFile(inputStream);
			JSONObject data = new JSONObject(city);
			JSONArray list = data.getJSONArray("list");
			provNameList = new String[list.length()];
			cityNameList = new String[list.length()][];
			cityCodeList = new String[list.length()][];
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				provNameList[i] = o.getString("name");
				JSONArray cities = o.getJSONArray("cities");
				JSONArray codes = o.getJSONArray("codes");
				// Names and codes are sized from separate arrays; the picker's lookups assume
				// equal lengths for each province.
				cityNameList[i] = new String[cities.length()];
				cityCodeList[i] = new String[codes.length()];
				for (int j = 0; j < cities.length(); j++) {
					cityNameList[i][j] = cities.getString(j);
				}
				for (int k = 0; k < codes.length(); k++) {
					cityCodeList[i][k] = codes.getString(k);
				}
			}
			// 进入space页面后，用userid获取个人数据，首先从数据库中获得
			userInfo = getUserInfoFromDb(SysInfo.getUserid());

		} catch (IOException e) {
		} catch (JSONException e) {
		}
	}

	/**
	 * 初始化页面布局
	 */
	private void initView() {
		// The pull-to-refresh container has its header, footer and location lookup turned off, and
		// it is given the background image view.
		scaleBg = (ImageView) findViewById(R.id.big_scale_bg);
		PullToRefreshView pull_space = (PullToRefreshView)findViewById(R.id.pull_space_refresh);
		pull_space.setLocationNeed(false);
		pull_space.setHideFooter(true);
		pull_space.setHideHeader(true);
		pull_space.setScaleBg(scaleBg);
		ll_dynamic = (LinearLayout)aq.id(R.id.ll_dynamic).getView();
		tagSignl = (LinearLayout) findViewById(R.id.linear_sef_sign);
		tagFirst = (LinearLayout) findViewById(R.id.tag_first);
		tagSecond = (LinearLayout) findViewById(R.id.tag_second);
		relativeSign = (RelativeLayout) findViewById(R.id.tv_lable_sign_relative);
		relativeSign.setOnClickListener(mTagsClickListener);
		// Each child of both tag rows is cast to TextView, and the child order sets the impression
		// index.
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
		//有5条车辆信息
		vehicleRelaList.add((RelativeLayout)aq.id(R.id.btn_lovecar_1).getView());
		vehicleRelaList.add((RelativeLayout)aq.id(R.id.btn_lovecar_2).getView());
		vehicleRelaList.add((RelativeLayout)aq.id(R.id.btn_lovecar_3).getView());
		vehicleRelaList.add((RelativeLayout)aq.id(R.id.btn_lovecar_4).getView());
		vehicleRelaList.add((RelativeLayout)aq.id(R.id.btn_lovecar_5).getView());
		// Child 3 of each vehicle row, the approval label, gets its own listener, so tapping it
		// does not trigger the row's listener.
		for(int i =0;i <vehicleRelaList.size();i ++) {
			RelativeLayout rela = vehicleRelaList.get(i);
			rela.setOnClickListener(mLovecarClickListener);
			TextView iView = (TextView) rela.getChildAt(3);
			iView.setOnClickListener(mApprovecarClickListener);
		}
		// The back button and bottom bar are hidden, the ID label gets no click action, and the
		// account button is shown.
		aq.id(R.id.view_head_back).gone();
		aq.id(R.id.bt_setting).clicked(mClickListener);
		aq.id(R.id.btn_edit_state).clicked(mClickListener);
		aq.id(R.id.btn_user_small_head).clicked(mClickListener);
		aq.id(R.id.btn_edit_address).clicked(mClickListener);
		aq.id(R.id.btn_edit_sign).clicked(mClickListener);
		aq.id(R.id.btn_user_dynamic).clicked(mClickListener);
		aq.id(R.id.lbv_username).clicked(mClickListener);
		aq.id(R.id.linear_sef_sign).clicked(mTagsClickListener);
		aq.id(R.id.btn_edit_job).clicked(mClickListener);
		aq.id(R.id.btn_lovecar).clicked(mClickListener);
		aq.id(R.id.lbv_fans).clicked(mClickListener);
		aq.id(R.id.lbv_fans_num).clicked(mClickListener);
		aq.id(R.id.lbv_attention).clicked(mClickListener);
		aq.id(R.id.lbv_attention_num).clicked(mClickListener);
		aq.id(R.id.btn_scale_bg).clicked(mClickListener);
		aq.id(R.id.bottom_operation).gone();
		aq.id(R.id.lbv_id).clicked(null);
		aq.id(R.id.btn_my_account).visible();
		aq.id(R.id.btn_my_account).clicked(mClickListener);
		// Leaves 148 dp plus 8 px beside the name. For example, a 1080 px screen where 148 dp is
		// 444 px gives 1080 - 444 - 8 = 628 px.
		int userNameMaxWidth = UIHelper.getScreenWidth(mContext) - UIHelper.dip2px(mContext, 148) -8;
		// 限制用户名的最大宽度
		aq.id(R.id.lbv_username).getTextView().setMaxWidth(userNameMaxWidth);
	}

	/**
	 * 从数据库中获取用户信息
	 */
	private UserInfo getUserInfoFromDb(long userid) {
		// The adapter is opened and closed around each use, here and in the handler.
		dbUserInfoAdapter.open();
		UserInfo userInfo = dbUserInfoAdapter.getUserInfoById(userid);
		dbUserInfoAdapter.close();
		return userInfo;
	}

	/**
	 * 服务端获取
	 */
	private void getUserInfo(long tuserid) {
		// Asynchronous: the reply goes to mHandler as ID_getUserInfo, and only a NetworkException
		// thrown at once shows a toast here.
		try {
			userReq.getUserInfo(tuserid, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	/**
	 * 服务端更新userinfo,更新整个userinfo
	 */
	private void updateUserInfo() {
		try {
			// Sends the whole userInfo; mHandler's ID_updateUserInfo branch saves and redraws it.
			userReq.updateUserInfo(userInfo, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}
	/**
	 * 服务端更新userinfo,更新仅其中的一项
	 */
	private void updateUserInfo(String key, String value) {
		try {
			// Single-field variant; the background upload thread calls it with the key bgpic.
			userReq.updateUserInfo(key,value,mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}
	/**
	 * 移除背景图
	 */
	private void removeBgPic() {
		try {
			userReq.removeBgPic(mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	/**
	 * 上传头像成功后立刻创建一条动态信息
	 */
	private void createDynamicWithHead() {
		// Called from the handler after a head upload succeeds. It uses the last known location
		// and the city code worked out from it.
		DynamicInfo dynInfo = new DynamicInfo();
		dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
		dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
		UserLocation userLocation = UserHelper.getUserLocation(SysInfo.getLastLocation());
		String citycode = userLocation.getCitycode();
		dynInfo.setCitycode(citycode);
		// Resource is the two head uuids joined by a pipe, for example s1|b1.
		String res = userInfo.getShead() + "|" + userInfo.getBhead();
		dynInfo.setContent("更新头像");
		dynInfo.setResource(res);
		// The size string comes from ImageUtils.getImageViewWH on the path of
		// FileUtility.createTempCropedFile().
		String resize = ImageUtils.getImageViewWH(FileUtility.createTempCropedFile().getAbsolutePath());
		dynInfo.setRessize(resize);
		dynInfo.setType(12);
		System.out.println("res = " + res);
		try {
			recAndDynReq.createDynamicInfo(dynInfo, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	/**
	 * 上传头像到服务端
	 */
	private void uploadHeadTo_WS() {
		// 上传这两个文件
		new Thread(new Runnable() {
			// Runs off the UI thread; it touches the UI only by sending or posting to mHandler.
			public void run() {
				try {
					File smallFile = new File(FileUtility.getLocalMsgImagePath()
							+ File.separator + smallhead_uuid);
					File bigFile = new File(FileUtility.getLocalMsgImagePath()
							+ File.separator + bighead_uuid);
					// Both scaled files must exist; otherwise the thread ends with no message and
					// no toast.
					if (smallFile.exists() && bigFile.exists()) {
						WSRequest wsReq = (WSRequest) ApplicationContext
								.getBean("wsRequest");
						File[] files = new File[] { smallFile, bigFile };
						HashMap<String, String> headerParams = new HashMap<String, String>();
						// The res header names the two local files, small first, matching the
						// order they are zipped in.
						String res = smallFile.getName()
						+ "|" + bigFile.getName();
						headerParams.put("res", res);
						headerParams.put("src", "1");
						InputStream bs = FileUtility.getZipInputStream(files); // 用户上传的本地的图像,
						// 进行打包
						JSONObject ret = wsReq.uploadMultifiles(bs, headerParams);
						// A missing doneCode raises a JSONException, which ends in the error toast
						// below.
						int doneCode = ret.getInt("doneCode");
						Message msg = mHandler.obtainMessage(UPLOAD_HEAD);
						msg.arg1 = doneCode;
						// On success the reply's uuids field is split into the small head uuid
						// (index 0) and the big one (index 1). userInfo is changed on this thread
						// before the message is sent, so the handler sees the new values.
						if (doneCode == Constants.DONECODE_SUCCESS) {
							// 上传成功，则需要解析返回结果
							String uuids = ret.getString("uuids"); // 是以|符合隔开的两个字符串
							// The pipe is escaped because split takes a regex where a bare | means
							// alternation; for example, "s1|b1" gives ["s1", "b1"].
							String[] uids = uuids.split("\\|");
							// 更新用户的头像、缩略头像
							userInfo.setShead(uids[0]);
							userInfo.setBhead(uids[1]);
							//创建新的dynamicPhoto Json串
							JSONArray newdynamicArray = new JSONArray();
							JSONObject tJsonObject;
							// The new head entry (type 2, small uuid) goes first, and the old
							// dynamic photos follow, so updateUI shows the new head in the first
							// slot.
							tJsonObject = new JSONObject();
							JSONHelper.putInt(tJsonObject, "type", 2);
							JSONHelper.putString(tJsonObject, "uuid", uids[0]);
							newdynamicArray.put(tJsonObject);
							JSONArray dynamicArray = JSONHelper.string2JSONArray(userInfo.getDynamicphoto());
							for (int i = 0; i < dynamicArray.length(); i++) {
								JSONObject jObject = (JSONObject) JSONHelper.getObject(dynamicArray, i);
								newdynamicArray.put(jObject);
							}
							userInfo.setDynamicphoto(newdynamicArray.toString());
							
						} else {
							// Any non-success code is replaced by -1 before the message is sent.
							msg.arg1 = -1;
						}
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Log.e("cn.altanor", "error", e);
					// Any exception, including a failed parse or a missing uuids field, shows the
					// send-error toast; it is posted so it runs on the handler's thread.
					mHandler.post(new Runnable() {
						public void run() {
							UIHelper.showToast(mContext,
									mContext.getText(R.string.errmsg_send_error));
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 将经过裁剪上传的大背景图uuid保存到用户信息的 bgpic 字段
	 * 首先要上传
	 */
	private void uploadBgpicTo_WS() {
		// Worker thread for the cropped background; on success it reports through
		// updateUserInfo(key, value) instead of its own message.
		new Thread(new Runnable() {
			public void run() {
				try {
					String path = FileUtility.getLocalMsgImagePath()
							+ File.separator + bigpic_uuid;
					if (StringUtility.isNotBlank(path)) {
						WSRequest wsReq = (WSRequest) ApplicationContext
								.getBean("wsRequest");
						InputObject bs = FileUtility.getInputObject(path);
						HashMap<String, String> headerParams = new HashMap<String, String>();
						headerParams.put("_piv", "0");
						headerParams.put("restype", "2");
						headerParams.put("src", "4");
						JSONObject ret = wsReq.uploadSinglefile(bs, headerParams);
						int doneCode = ret.getInt("doneCode");
						// A non-success code is turned into an exception so it reaches the same
						// error toast as other failures.
						if (doneCode != Constants.DONECODE_SUCCESS) {
							throw new RuntimeException("error upload bgpic image");
						} else {
							// userInfo is updated on this thread, and only the bgpic field is sent
							// to the server.
							String uuid = JSONHelper.getString(ret, "uuid");
							userInfo.setBgpic(uuid);
							updateUserInfo("bgpic", uuid);
						}
					}
				} catch (Exception e) {
					mHandler.post(new Runnable() {
						public void run() {
							UIHelper.showToast(mContext,
									mContext.getText(R.string.errmsg_send_error));
						}
					});
				}
			}
		}).start();
	}


	/*
	 * 从流中读取文本
	 */
	private String readTextFile(InputStream inputStream) {
		// Reads the stream in 1024-byte chunks until read returns -1, closing both streams at the
		// end. On an IOException it returns what was read so far, decoded with the platform
		// default charset.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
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

	/**
	 * 从数据库中加载用户信息，填充页面显示
	 * @param user
	 */
	private void updateUI(UserInfo user) {
		// Redraws every section from user and is called after each change. Several checks below
		// read the userInfo field for status and sex rather than the argument.
		if(user == null) return;
		// 动态的更新按钮图片
		if (user.getDynamicPhotoList().size() != 0) {
			aq.id(R.id.btn_user_dynamic).visible();
			// Slot i shows dynamic photo i, and slots past the list become INVISIBLE; for example,
			// 2 photos and 4 slots leave slots 2 and 3 blank but still taking up space. The whole
			// button is hidden when the list is empty.
			for (int i = 0; i < ll_dynamic.getChildCount(); i++) {
				RelativeLayout reLayout = (RelativeLayout) ll_dynamic.getChildAt(i);
				ImageView video_flag_image = (ImageView) reLayout.getChildAt(1);
				ImageView dynamic_image = (ImageView) reLayout.getChildAt(0);
				dynamic_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				if (i < user.getDynamicPhotoList().size()) {
					reLayout.setVisibility(View.VISIBLE);
					int type = JSONHelper.getInt(user
							.getDynamicPhotoList().get(i),"type");
					String uuid = JSONHelper.getString(user
							.getDynamicPhotoList().get(i),"uuid");
					// 区分视频和图片
					if (type == 4) {
						// Type 4 entries get the video marker; all others hide it.
						video_flag_image.setVisibility(View.VISIBLE);
					} else {
						video_flag_image.setVisibility(View.GONE);
					}
					String photoUrl = FileUtility.getFileURL(uuid, 2);
					ImageLoaderUtil.loadImage(dynamic_image, null, new String[]{photoUrl});
				} else {
					reLayout.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			aq.id(R.id.btn_user_dynamic).gone();
		}
		// 在个人界面中获取到空间背景图片
		if (StringUtility.isNotBlank(user.getBgpic())) {
			// A server background is loaded by URL; otherwise sex 1 or 0 picks a default drawable,
			// and any other value leaves the image as it was.
			String bigpicUrl = FileUtility.getFileURL(user.getBgpic(), 2);
			ImageLoaderUtil.loadImage(scaleBg, null, new String[]{bigpicUrl});
		} else {
			if (user.getSex() == 1)
				scaleBg.setImageResource(R.drawable.space_bg_male);
			else if (user.getSex() == 0)
				scaleBg.setImageResource(R.drawable.space_bg_femal);
		}
		// 大头像
		if (StringUtility.isBlank(user.getShead())) {// 我自己的上传按钮
			// A blank small-head uuid shows the upload placeholder.
			aq.id(R.id.btn_user_small_head).image(R.drawable.mypic);
		} else {
			//设置用户头像显示
			if (userInfo.getStatus() == 0) {//账户失效
				// A blocked account shows the circular forbidden image with 5 dp padding and no
				// background; status 1 loads the round head, and any other status leaves the view
				// unchanged.
				ImageView imageView = aq.id(R.id.btn_user_small_head).getImageView();
				imageView.setBackgroundResource(0);
				int padding = UIHelper.dip2px(AltaNorApplication.getAppContext(), 5);
				imageView.setPadding(padding, padding, padding, padding);
				ImageUtils.setHeadImageCircle(imageView,R.drawable.space_user_forbbien);
			} else if (userInfo.getStatus() == 1) {//账户正常
				// 用户头像
				String headImgUrl = FileUtility.getFileURL(user.getShead(), 2);
				ImageLoaderUtil.loadImageWithRound(aq.id(R.id.btn_user_small_head)
						.getImageView(), userInfo.getSex(), new String[]{headImgUrl});
			}
		}
		// 设置性别label
		if(user.getSex() == 1) {
			// Sex values other than 1 and 0 leave the label untouched.
			aq.id(R.id.lbv_sex).text(R.string.lb_male);
		}else if(user.getSex() == 0) {
			aq.id(R.id.lbv_sex).text(R.string.lb_female);
		}
		String birthday = user.getBirthday();
		// Reinstalled on every redraw; it reads userInfo's birthday when tapped, not the value
		// captured here.
		aq.id(R.id.lbv_date).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar calendar  = Calendar.getInstance();
				long time = DateUtility.getLongDate(userInfo.getBirthday());
				// The long from DateUtility.getLongDate is treated as seconds and multiplied by
				// 1000 for Date.
				Date myDate = new Date(time * 1000);
				calendar.setTime(myDate);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				
				final DatePickerDialog dig = new DatePickerDialog(mContext,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
								// cal.set changes only the date fields, and only yyyy-MM-dd is
								// kept. An age from 17 to 80 inclusive is stored and sent as the
								// whole profile; any other age shows a toast and changes nothing.
								Calendar cal = Calendar.getInstance();
								cal.set(year,monthOfYear,dayOfMonth);
								String birthday = DateUtils.formatDate(cal.getTime(), "yyyy-MM-dd");
								if(UserHelper.getAge(birthday) >= 17 && UserHelper.getAge(birthday) <= 80){
									aq.id(R.id.lbv_age).text(UserHelper.getAge(birthday) + "岁").toString();
									aq.id(R.id.lbv_xingzuo).text(UserHelper.getConstellation(birthday));
									userInfo.setBirthday(birthday);
									updateUserInfo();
								}else{
									Toast.makeText(mContext, R.string.lb_age_change, Toast.LENGTH_SHORT).show();	
								}
							}
						}, year, month, day);
				dig.show();
			}
		});
		if (StringUtility.isBlank(birthday)) {
			// A blank birthday shows -- instead of an age.
			aq.id(R.id.lbv_age).text("--");
		} else {
			// 用户年龄
			aq.id(R.id.lbv_age).text(UserHelper.getAge(birthday) + "岁");
		}
		// 用户星座
		aq.id(R.id.lbv_xingzuo).text(UserHelper
				.getConstellation(user.getBirthday()));
		// 用户id
		aq.id(R.id.lbv_id)
		.text("ID:" + user.getUserid());

		// 用户昵称
		aq.id(R.id.lbv_username).text(UserHelper.unicode2UTF(user.getUsername()));
		// 关注人数
		aq.id(R.id.lbv_attention_num).text(String.valueOf(user.getNattention()));
		// 粉丝人数
		aq.id(R.id.lbv_fans_num).text(String.valueOf(user.getNfans()));
		
		// 点赞数
		aq.id(R.id.tv_video_zan_num).text(String.valueOf(user.getNpraise()));
		UIHelper.setSexAndAgeWithBg(mContext, aq.id(R.id.lbv_user_sex)
				.getTextView(), user.getSex(), birthday);

		// All three medal views are hidden first, then each is shown only for a medal named
		// vehicle, girl or group; other names are ignored. Each shown view keeps its MedalInfo as
		// a tag for the click dialog.
		List<MedalInfo> labelList = user.getMedalList();
		// 个人信息中显示勋章
		if (labelList.size() > 0) {
			aq.id(R.id.btn_user_medal).visible();
			aq.id(R.id.lbv_medal_lovecar_tv).gone();
			aq.id(R.id.lbv_medal_partygirl_tv).gone();
			aq.id(R.id.lbv_medal_group_tv).gone();
			for (int i = 0; i < labelList.size(); i++) {
				if("vehicle".equals(labelList.get(i).getName())){
					aq.id(R.id.lbv_medal_lovecar_tv).visible();
					UIHelper.setLabelWithBg(
							mContext,
							aq.id(R.id.lbv_medal_lovecar_tv).getTextView(),
							labelList.get(i).getDisplay(),
							labelList.get(i).getColor()
							);
					 aq.id(R.id.lbv_medal_lovecar_tv).tag(labelList.get(i));
					aq.id(R.id.lbv_medal_lovecar_tv).clicked(mClickListener);
				}
				if("girl".equals(labelList.get(i).getName())){
					aq.id(R.id.lbv_medal_partygirl_tv).visible();
					UIHelper.setLabelWithBg(
							mContext,
							aq.id(R.id.lbv_medal_partygirl_tv).getTextView(),
							labelList.get(i).getDisplay(),
							labelList.get(i).getColor()
							);
					 aq.id(R.id.lbv_medal_partygirl_tv).tag(labelList.get(i));
					aq.id(R.id.lbv_medal_partygirl_tv).clicked(mClickListener);
				}
				if("group".equals(labelList.get(i).getName())){
					aq.id(R.id.lbv_medal_group_tv).visible();
					UIHelper.setLabelWithBg(
							mContext,
							aq.id(R.id.lbv_medal_group_tv).getTextView(),
							labelList.get(i).getDisplay(),
							labelList.get(i).getColor()
							);
					 aq.id(R.id.lbv_medal_group_tv).tag(labelList.get(i));
					aq.id(R.id.lbv_medal_group_tv).clicked(mClickListener);
				}
			}
		} else {
			aq.id(R.id.btn_user_medal).gone();
		}
		// 用户签名，没有签名的时候显示默认签名
		if (StringUtility.isNotBlank(user.getSign())) {
			// A blank sign shows the default text instead.
			aq.id(R.id.lbv_sign).text(UserHelper.unicode2UTF(user.getSign()));
		} else {
			aq.id(R.id.lbv_sign).text(mContext.getString(R.string.lb_sign_default));
		}
		// 用户状态
		int state = user.getEmotion();
		// An emotion outside the label range keeps the previous text.
		if (state >= 0 && state < state_array.length) {
			aq.id(R.id.lbv_state).text(state_array[state]);
		}
		// 经常去的俱乐部
		String[] clubList = user.getClubList();
		// A null club list leaves the club slots as they were.
		if(clubList != null) {
			LinearLayout ll_ofen_club = (LinearLayout)aq.id(R.id.ll_ofen_club).getView();
			for(int i = 0; i < ll_ofen_club.getChildCount(); i++) {
				 TextView tv =  (TextView) ll_ofen_club.getChildAt(i);
				 // Clubs beyond the layout's TextViews are dropped. Empty slots are made INVISIBLE
				 // rather than GONE, so they still take up space; a filled slot is shown again.
				 if(clubList.length > i) {
					 tv.setVisibility(View.VISIBLE);
					 tv.setText(clubList[i]);
				 } else {
					 tv.setVisibility(View.INVISIBLE);
				 }
			 }
		} 
		// 所在城市,需要区分，已经填写过城市，没有填写过城市
		if (!StringUtility.isBlank(user.getProv())) {
			// The literal prov value null-null is shown as the default address text.
			aq.id(R.id.lbv_address).text(user.getProv());
			if("null-null".equals(user.getProv())){
				aq.id(R.id.lbv_address).text(mContext.getResources().getString(R.string.lb_address_default));
			}
		} else {
			// Without a stored prov, the located city and district are shown and also written to
			// userInfo locally. Nothing is sent here; the next whole-profile update carries it.
			AMapLocation location = SysInfo.getLastLocation();
			String address;
			//没有填写过城市时，使用定位的城市和区县，都为空则填写默认的
			if (StringUtility.isNotBlank(location.getCity()) &&
					StringUtility.isNotBlank(location.getDistrict())) {
				address = location.getCity() + "-" + location.getDistrict();
				// 进入页面之后，也需要把这个信息保存
				userInfo.setProv(location.getCity() + "-" + location.getDistrict());
			} else {
				address = mContext.getResources().getString(R.string.lb_address_default);
			}
			
			aq.id(R.id.lbv_address).text(address);
		}
		//行业，需要区分，已经填写过行业，没有填写过行业
		
		if(user.getIndustry() == 0) {//未设置行业
			// Industry 0 means none is set: the icon is hidden, and the free-text job or a prompt
			// label is shown.
			aq.id(R.id.job_icon).gone();
			if (StringUtility.isBlank(user.getJob())) {
				aq.id(R.id.lbv_job_default).visible();
				aq.id(R.id.lbv_job).gone();
				aq.id(R.id.lbv_job_default).text(R.string.lb_industry);
			} else {
				aq.id(R.id.lbv_job_default).gone();
				aq.id(R.id.lbv_job).visible();
				aq.id(R.id.lbv_job).text(UserHelper.unicode2UTF(user.getJob()));
			}
		} else {//已经设置行业
			aq.id(R.id.job_icon).visible();
			// With an industry set, its icon and description come from the SysInfo table, and the
			// job is added on a second line when present.
			UserIndustry userIndustry = SysInfo.getUserIndustryById(user.getIndustry());
			String iconUrl = FileUtility.getFileURL(userIndustry.getIcon(), 3);
			ImageLoaderUtil.loadImage(aq.id(R.id.job_icon).getImageView(), null, new String[]{iconUrl});
			String job;
			if(StringUtility.isBlank(user.getJob())) {
				job = userIndustry.getDesc();
			} else {
				job = userIndustry.getDesc() + "\n" + UserHelper.unicode2UTF(user.getJob());
			}
			aq.id(R.id.lbv_job).text(job);
			aq.id(R.id.lbv_job_default).gone();
			aq.id(R.id.lbv_job).visible();
		}

		// An empty impression list shows a placeholder; more than three impressions also show the
		// second tag row.
		List <UserSpaceImpress> userimpressList = user.getSpaceImpresses();
		if (userimpressList.size() == 0) {
			aq.id(R.id.lbv_impress).visible();
			aq.id(R.id.user_impress_group).gone();
		} else {
			aq.id(R.id.lbv_impress).gone();
			aq.id(R.id.user_impress_group).visible();
			if (userimpressList.size() <= 3) {
				tagSecond.setVisibility(View.GONE);
			} else {
				tagSecond.setVisibility(View.VISIBLE);
			}
		}
		aq.id(R.id.lbv_impress).text(R.string.lb_my_default_impress);
		for (int i = 0; i < tagsTvList.size(); i++) {
			if (userimpressList.size() > i) {
				tagsTvList.get(i).setVisibility(View.VISIBLE);
				UserSpaceImpress useImpress = userimpressList.get(i);
				// The tag id is parsed as an int, so a non-numeric id throws
				// NumberFormatException.
				String tag = SysInfo.getUserImpressById(Integer.parseInt(useImpress.getTagid()));
				// A count above 1 is added to the text; for example, a count of 4 gives tag(4).
				if(useImpress.getNtag() > 1) {
					tag = tag + "(" + useImpress.getNtag() + ")";
				}
				tagsTvList.get(i).setText(tag);
			} else {
				tagsTvList.get(i).setVisibility(View.GONE);
			}
		}
		
		List<UserVehicle> userVehicleList = user.getVerhicleList();
		aq.id(R.id.tv_lovecar_tips).visible();
		aq.id(R.id.btn_lovecar).visible();
		// 1 shows up to five vehicle rows and hides the rest, 0 hides them all, and any other
		// value leaves the rows as they were.
		int vehicleshow = user.getVehicleshow();
		if(vehicleshow == 1) {//显示
			aq.id(R.id.tv_lovecar_tips).gone();
			//先都显示出来，之后赋值，然后将没有的不显示
			aq.id(R.id.btn_lovecar_1).visible();
			aq.id(R.id.btn_lovecar_2).visible();
			aq.id(R.id.btn_lovecar_3).visible();
			aq.id(R.id.btn_lovecar_4).visible();
			aq.id(R.id.btn_lovecar_5).visible();
			if(userVehicleList.size() == 0){
				aq.id(R.id.tv_lovecar_tips).visible();	
			} else {
				aq.id(R.id.tv_lovecar_tips).gone();
			}
			for(int i = 0; i<vehicleRelaList.size();i++) {
				RelativeLayout child = vehicleRelaList.get(i);
				if(i < userVehicleList.size()) {
					ImageView vehicelIcon = (ImageView) child.getChildAt(1);
					TextView vehicelName = (TextView) child.getChildAt(2);
					TextView approveCarTv = (TextView) child.getChildAt(3);
					String vehicelUrl =  FileUtility.getFileURL(userVehicleList.get(i).getIcon(), 3);
					ImageLoaderUtil.loadImage(vehicelIcon, null, new String[]{vehicelUrl});
					UserVehicle userVehicle = userVehicleList.get(i);
					vehicelName.setText(userVehicle.getBrand() + " " + userVehicle.getVehicleModel()); 
					// Statuses 0, 1 and 2 each get their own label and background; any other
					// status keeps whatever the view showed before.
					if(userVehicle.getStatus() == 0) {
						approveCarTv.setText(R.string.lb_approve_car);
						approveCarTv.setBackgroundResource(R.drawable.btn_car_audit);
						//没有认证
					} else if(userVehicle.getStatus() == 1) {
						approveCarTv.setText(R.string.lb_approved_car);
						approveCarTv.setBackgroundResource(R.drawable.btn_car_approved);
						//已经认证
					} else if(userVehicle.getStatus() == 2) {
						approveCarTv.setText(R.string.lb_approveing_car);
						approveCarTv.setBackgroundResource(R.drawable.btn_car_approving);
						//认证中
					}
					// The status is stored as the tag that mApprovecarClickListener reads.
					approveCarTv.setTag(userVehicleList.get(i).getStatus());
				} else {
					child.setVisibility(View.GONE);
				}
			}
		
		} else if(vehicleshow == 0) {//隐藏
			//全都隐藏掉
			aq.id(R.id.btn_lovecar_1).gone();
			aq.id(R.id.btn_lovecar_2).gone();
			aq.id(R.id.btn_lovecar_3).gone();
			aq.id(R.id.btn_lovecar_4).gone();
			aq.id(R.id.btn_lovecar_5).gone();
			aq.id(R.id.tv_lovecar_tips).visible();
		}
		
		//加载我的群
		if(groupList.size() > 0) {
			groupList.clear();
		}
		groupList.addAll(user.getGroupList());
		if (groupList.size() > 0) {
			aq.id(R.id.btn_mygroup).visible();
			// The preference groupmaxcount defaults to 0. The text gets the group count and the
			// remaining slots, never below 0; for example, max 5 with 3 groups gives 3 and 2.
			int maxSize = SharedPreferencesUtility.getInt("groupmaxcount", 0);
			String counttv = String.format(mContext.getString(R.string.userspace_group_count), 
					groupList.size(), maxSize - groupList.size() <= 0 ? 0 : maxSize - groupList.size());
			aq.id(R.id.tv_label_mygroup_count).text(counttv);
			ListView userspace_mygroup = aq.id(R.id.userspace_mygroup)
					.getListView();
			// The adapter holds groupList itself, so later redraws only call update and
			// notifyDataSetChanged.
			if (groupAdapter == null) {
				groupAdapter = new MeViewGroupAdapter(mContext, groupList, user);
				userspace_mygroup.setAdapter(groupAdapter);
			} else {
				groupAdapter.update(userInfo);
				groupAdapter.notifyDataSetChanged();
			}
			// Rows are given a fixed 70 dp height when sizing the list.
			setListViewHeightBasedOnChildren(userspace_mygroup, 70);
		} else {
			aq.id(R.id.btn_mygroup).gone();
		}
		
		//加载局。
		if(partyList.size() > 0) {
			partyList.clear();
		}
		partyList.addAll(user.getActivityList());
		if (partyList.size() > 0) {
			aq.id(R.id.btn_myparty).visible();
			ListView userspace_myparty = aq.id(R.id.userspace_myparty)
					.getListView();
			if (partyAdapter == null) {
				partyAdapter = new MeViewPartyAdapter(mContext, partyList, user);
				userspace_myparty.setAdapter(partyAdapter);
			} else {
				partyAdapter.update(userInfo);
				partyAdapter.notifyDataSetChanged();
			}
			// Party rows use 110 dp; the list is sized the same way as the group list.
			setListViewHeightBasedOnChildren(userspace_myparty, 110);
		} else {
			aq.id(R.id.btn_myparty).gone();
		}
		// The separator is hidden only when both the group and party sections are gone.
		if((aq.id(R.id.btn_mygroup).getView().getVisibility() == View.GONE) &&
				(aq.id(R.id.btn_myparty).getView().getVisibility() == View.GONE)) {
			aq.id(R.id.user_space_segline).gone();
		} else {
			aq.id(R.id.user_space_segline).visible();
		}
	}
	private void setListViewHeightBasedOnChildren(ListView listView,int itemHeight) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter the height is left unchanged.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
            //listAdapter.getCount()返回数据项的数目
        totalHeight = UIHelper.dip2px(mContext, itemHeight)*listAdapter.getCount() - UIHelper.dip2px(mContext, 1);
    ViewGroup.LayoutParams params = listView.getLayoutParams();
    // Height is count times itemHeight dp, minus 1 dp, plus one divider per row. For example, 3
    // rows of 70 dp at 2 px per dp with a 1 px divider give 420 - 2 + 3 = 421 px.
    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));
    listView.setLayoutParams(params);
	}
}
