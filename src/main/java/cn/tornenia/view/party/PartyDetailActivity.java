/*
 * Shows one party: an ActivityInfo passed in the "activityid" extra is drawn at once, then
 * refreshed from the server while the current user is read from the local database. Server replies
 * come back through mHandler, which tells them apart by msg.what and updates activityInfo and the
 * screen. The sign-up button sends the user to a review page, a group-join prompt, the pay screen,
 * a free sign-up dialog or the refund screen, depending on the activity's status, order, open type
 * and cost type and on the user's sex. Pay and refund screens report back through
 * onActivityResult, which changes the stored order id, the button and the sign-up count. The share
 * and invite boards are built from the same activityInfo and userInfo fields, so both must be
 * loaded first.
 */
package cn.tornenia.view.party;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.ActivityUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityData;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CustomListView;
import cn.tornenia.view.component.CustomShareBoard;
import cn.tornenia.view.component.PartyInfoView;
import cn.tornenia.view.component.PartyInviteBoard;
import cn.tornenia.view.group.GroupDetailActivity;
import cn.tornenia.view.homeview.HomeBannerActivity;
import cn.tornenia.view.homeview.overlay.MarkerActivity;
import cn.tornenia.view.party.adapter.PartyGroupAdapter;
import cn.tornenia.view.party.bean.ActivityInviteData;
import cn.tornenia.view.party.service.PartyDynamicService;

import com.landerex.recorder.util.ScreenManager;

import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * 招募详情
 * </p>
 * 
 */
@SuppressLint("InflateParams")
public class PartyDetailActivity extends BaseActivity implements
		OnClickListener,CustomShareBoard.onCompleteListener {
	
	/**
	 * Log tag passed to every LogUtil call in this class, including the one inside the phone click
	 * listener.
	 */
	private final String TAG = "PartyDetailActivity";

	/**
	 * Message code for a finished share; it only needs to differ from the other msg.what values
	 * tested in mHandler.
	 */
	private final int shareWhat = 3;

	/**
	 * Request codes for the pay and refund screens; onActivityResult compares against these same
	 * fields, so each pair has to stay in step.
	 */
	private final int payRequestCode = 1;
	private final int cancleOrderRequestCode = 2;
	/**
	 * Database helpers and the request bean are built at construction, so they already exist when
	 * onCreate and the click handlers run.
	 */
	private UserGroupAdapter groupAdapter = null;
	private PartyDynamicService dynamicService = null;

	private ActivityRequest activityRequest = null;
	private ActivityInfo activityInfo = null;
	private PartyGroupAdapter partyGroupAdapter = null;
	private UserInfoAdapter dbUserInfoAdapter = null;
	private UserInfo userInfo = null;
	
	/**
	 * Id of the shown activity, copied from activityInfo in handleIntentData and used for the
	 * server calls.
	 */
	private long activityid = 0;
	private ImageView activityLogo = null;
	private TextView signUpNum2 = null;
	private TextView intro = null;
	private TextView party_clubname = null;
	private TextView party_location = null;
	private TextView invite_friends = null;
	private Button signUpBt = null;
	private AlertDialog signUpDialog = null;
	private PartyInfoView partyView = null;
	
	/**
	 * Sex of the current user; it stays -3 until findCurrentUser runs, and signUp only treats the
	 * value 1 as its own case.
	 */
	private int userSex = -3;
	
	/**
	 * Each DB helper is handed this activity; they are opened and closed around every single
	 * query, never held open.
	 */
	public PartyDetailActivity() {
		groupAdapter = new UserGroupAdapter(this);
		dynamicService = new PartyDynamicService(this);
		activityRequest = (ActivityRequest) ApplicationContext.getBean("activityRequest");
		dbUserInfoAdapter = new UserInfoAdapter(this);
	}

	/**
	 * Called by CustomShareBoard after a share; it schedules a report to the server instead of
	 * sending it at once.
	 */
	@Override
	public void onComplete(int target) {
		//分享成功回调
		Message msg = new Message();
		// activityid is boxed to a Long here, which is why the shareWhat branch of mHandler can
		// cast msg.obj back to Long; arg1 carries the share target, and the report goes out 2000
		// ms later.
		msg.what = shareWhat;
		msg.obj = activityid;
		msg.arg1 = target;
		mHandler.sendMessageDelayed(msg, 2000);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_detail);
		initView();
		handleIntentData(getIntent());
	}

	/**
	 * The "activityid" extra holds a whole serialized ActivityInfo, not a number.
	 */
	private void handleIntentData(Intent intent) {
		activityInfo = (ActivityInfo) intent
				.getSerializableExtra("activityid");
		
		// Without that object nothing on the screen can be filled, so the activity closes at once.
		if (activityInfo == null) {
			LogUtil.error(TAG, "传入的activityInfo对象为空，请检查");
			finish();
		} else {
			// Draw the passed copy straight away, then load the user and ask the server for fresh
			// data, which setData will draw again.
			activityid = activityInfo.getActivityid();
			setData(activityInfo);
			loadData();
		}
	}
	
	/**
	 * A reused instance gets the new intent here and goes through the same load, replacing the
	 * shown activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntentData(intent);
	}

	/**
	 * 处理活动信息、报名、动态发布和分享的请求结果
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// For every reply handled here, arg1 carries the result code and obj carries the
			// payload.
			int doneCode = Integer.valueOf(msg.arg1);
			// Activity data reply: on success the payload replaces activityInfo and the whole
			// screen is drawn again; 106031 shows the not-exist toast.
			if (msg.what == 10603) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					// Later clicks, pay and refund results all read from this new object.
					activityInfo = (ActivityInfo) msg.obj;
					setData(activityInfo);
				} else if (doneCode == 106031) {
					UIHelper.showToast(getApplicationContext(), R.string.party_no_exist);
				} else {
					LogUtil.error(TAG, "请求服务器未知出错");
				}
			} else if (msg.what == 10605) {
				// Free sign-up reply: success turns the button into cancel, raises the count by
				// one, shows the invite row and posts a dynamic; each listed failure code maps to
				// its own toast.
				if (doneCode == Constants.DONECODE_SUCCESS) {
					// 更新UI，同时发布动态
					long orderid = Long.valueOf(JSONHelper.getLong((JSONObject) msg.obj, "orderid", 	0));
					// The count goes up before the order id is stored; updateDate only reads the
					// count, so this order is harmless.
					updateDate(activityInfo, 1);
					handleSignUpButton(orderid, getResources().getString(R.string.cancle_signup), R.drawable.party_sign_up_eable_cancle_order);
					UIHelper.showToast(getApplicationContext(), R.string.signup_success);
					aq.id(R.id.party_detail_invite_friends).visibility(View.VISIBLE);
					// Storing the order id makes the next sign-up click open the refund screen
					// instead of signing up again.
					activityInfo.setOrderid(orderid);
					String content = "我报名了'"
							+ activityInfo.getActivityname() + "'";
					ShareInfo shareInfo = new ShareInfo();
					shareInfo.setContent(content);
					// Type 62 is the same share type used by invite and thirdSharing.
					shareInfo.setType(62);
					shareInfo.setResource(activityInfo.getCover());
					shareInfo.setInfoid(activityInfo.getActivityid());
					ActivityData data = new ActivityData();
					data.setActivityid(activityid);
					data.setActivityname(activityInfo.getActivityname());
					data.setCover(activityInfo.getCover());
					// The result of posting the dynamic comes back through this same handler.
					dynamicService.publicPartyDynamic(shareInfo, data, mHandler);
				} else if (doneCode == 106051) {
					UIHelper.showToast(getApplicationContext(), R.string.past_due);
				} else if (doneCode == 106052) {
					UIHelper.showToast(getApplicationContext(), R.string.qualified_for_free);
				} else if (doneCode == 106053) {
					UIHelper.showToast(getApplicationContext(), R.string.has_signup);
				} else if (doneCode == 106054) {
					UIHelper.showToast(getApplicationContext(), R.string.has_full_sex);
				} else {
					LogUtil.error(TAG, "免费报名请求服务器未知出错");
				}
			}  else if (msg.what == 10804) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					LogUtil.debug(TAG, "动态发布成功");
				} else{
					LogUtil.error(TAG, "发送动态请求服务器未知出错");
				}
			} else if (msg.what == 1011) {
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(getApplicationContext(), R.string.network_disabled);
				}
			} else if (msg.what == shareWhat) {
				//分享成功回调
				try {
					// The delayed message from onComplete: report the share with the boxed
					// activity id and the target held in arg1.
					activityRequest.shareActivity(((Long)msg.obj).longValue(),msg.arg1, mHandler);
				} catch (NetworkException e) {
					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * 初始化信息
	 * 
	 * 
	 */
	private void loadData() {
		// The user must be loaded before anything that reads userInfo or userSex, such as signUp,
		// invite and thirdSharing.
		findCurrentUser();  // 获取当前用户的信息
		getActivityInfo_2();  //获取当前活动的信息
	}

	private void getActivityInfo_2() {
		// 根据活动id，获取活动信息
		try {
			// The reply is handled in mHandler; a NetworkException is only printed, and the screen
			// keeps the data passed in the intent.
			activityRequest.getActivityInfo(activityid, mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}

	private void findCurrentUser() {
		// One open/read/close cycle; the row is looked up by the logged-in user id from SysInfo.
		dbUserInfoAdapter.open();
		userInfo = dbUserInfoAdapter
				.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
		LogUtil.debug("userInfo>>", "userInfo>>>>"+userInfo.getShead());
		// Cache the sex once, so the sign-up branches do not read userInfo again.
		userSex = userInfo.getSex();
	}


	@Override
	public void onClick(View v) {
		// Every click on this listener is dropped until an activity is loaded.
		if (activityid == -1 || activityInfo == null) {
			LogUtil.error(TAG, "activityid值不正确或activityInfo == null，请检查");
			return;
		}
		
		// The header share icon and the share-rebates badge both lead to the same share board.
		switch (v.getId()) {
		case R.id.view_head_share:
		case R.id.party_sharerebates:
			thirdSharing();
			break;
		case R.id.party_detail_signup:
			// Sign-up button: with status 0 and a review URL, the review page opens; with order id
			// 0, sign-up starts; otherwise an order exists and the refund screen opens.
			int status = activityInfo.getStatus();
			long orderid = activityInfo.getOrderid();
			String review = activityInfo.getReview();
			// For example, status 0 and a non-empty review go to the web page no matter what the
			// order id is.
			if(!StringUtil.isNullOrEmpty(review) && status == 0){
				Intent intent = new Intent(this,
						HomeBannerActivity.class);
				intent.putExtra("webUrl",review);
				startActivity(intent);
			}else if (orderid == 0) {
				signUp();
			} else {
				// The refund screen gets the order and activity ids; a RESULT_OK return resets the
				// order in onActivityResult.
				Intent intent = new Intent(this, PartyRefundActivity.class);
				intent.putExtra("orderid",
						activityInfo.getOrderid());
				intent.putExtra("activityId",
						activityInfo.getActivityid());
				startActivityForResult(intent, cancleOrderRequestCode);
			}
			break;
		case R.id.party_detail_webview:
			// 打开webview
			String preview = activityInfo.getPreview();
			// The preview row is hidden by setData when the URL is empty, so this check only
			// covers a click that arrives anyway.
			if(!StringUtil.isNullOrEmpty(preview)){
				Intent intent = new Intent(this,
						HomeBannerActivity.class);
				intent.putExtra("webUrl",preview);
				startActivity(intent);
			}
			break;
		case R.id.party_detail_user_parent:
			// Opens the member list for this activity.
			Intent memberIntent = new Intent(this, PartyMemberActivity.class);
			memberIntent.putExtra("activityId",
					activityInfo.getActivityid());
			startActivity(memberIntent);
			break;
		case R.id.party_detail_chat_parent:
			// Opens the party chat with the activity id and name.
			Intent chatIntent = new Intent(this, PartyChatActivity.class);
			chatIntent.putExtra("activityid",
					activityInfo.getActivityid());
			chatIntent.putExtra("activityname",
					activityInfo.getActivityname());
			startActivity(chatIntent);
			break;
		case R.id.party_detail_location:
			// Opens the map marker at the activity's coordinates, with the club name as the
			// destination label.
			Intent intent = new Intent(this, MarkerActivity.class);
			intent.putExtra("lat", activityInfo.getLat());
			intent.putExtra("lng", activityInfo.getLng());
			intent.putExtra("destination",
					activityInfo.getClubname());
			startActivity(intent);
			break;
		case R.id.party_detail_invite_friend_parent:
			// activityInfo was already checked at the top of onClick, so this branch cannot return
			// here.
			if(activityInfo == null){
				LogUtil.error(TAG,
						"partyGroupAdapter == null || partyGroupAdapter.getCount() == 0 || activityInfo == null，请检查");
				return;
			}
			invite();
			break;
		default:
			break;
		}
	}

	private void invite() {
		// Builds the invite card from the activity and the current user's profile; a null cover
		// becomes an empty string.
		ActivityInvite activityInvite = new ActivityInvite();
		activityInvite.setActivityid(activityInfo.getActivityid());
		activityInvite.setActivityname(activityInfo.getActivityname());
		activityInvite
				.setBlogo(StringUtil.isNullOrEmpty(activityInfo
						.getCover()) ? "" : activityInfo.getCover());
		activityInvite.setTheme(activityInfo.getTheme());
		activityInvite.setStarttime(activityInfo.getStarttime());
		activityInvite.setUsername(userInfo.getUsername());
		activityInvite.setSex(userInfo.getSex());
		activityInvite.setShead(userInfo.getShead());
		activityInvite.setBirthday(userInfo.getBirthday());
		ActivityInviteData data = new ActivityInviteData();
		data.setActivityInvite(activityInvite);
		// Checks in the local database whether the current user has joined any group; if not, the
		// board hides its group choice.
		groupAdapter.open();
		boolean isJoin = groupAdapter.isUserJoinGroup(SysInfo.getUserid());
		groupAdapter.close();
		String content = null;
		ShareInfo shareInfo = new ShareInfo();
		// Users without an order get a sign-up call to action; users with an order share the
		// activity intro instead.
		if(activityInfo.getOrderid() == 0){
			content = "'" + activityInfo.getActivityname() + "'，快和小伙伴一起报名吧！" ;
		}else{
			content = activityInfo.getIntro();
		}
		shareInfo.setContent(content);
		shareInfo.setResource(StringUtil.isNullOrEmpty(activityInfo
				.getCover()) ? "" : activityInfo.getCover());
		shareInfo.setInfoid(activityInfo.getActivityid());
		shareInfo.setType(62);
		// The theme is stored in the username field of this board's share info, while thirdSharing
		// stores the user's name there.
		shareInfo.setUsername(activityInfo.getTheme());
		// The board opens at the bottom of the window's decor view.
		PartyInviteBoard shareBoard = new PartyInviteBoard(this,shareInfo);
		if(!isJoin){
			shareBoard.setGroupVisibility(false);
		}
		shareBoard.setActivityInvite(data);
		shareBoard.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	private void thirdSharing() {
		// Builds the public share text and shows CustomShareBoard; registering this activity as
		// its listener is what leads to onComplete and the share report.
		ShareInfo shareInfo = new ShareInfo();
		String content = null;
		// Example: with order id 0 and name "X", the text is "'X'，快和小伙伴一起报名吧！".
		if(activityInfo.getOrderid() == 0){
			content = "'" + activityInfo.getActivityname() + "'，快和小伙伴一起报名吧！" ;
		}else{
			content = "我报名参加了\"" + activityInfo.getActivityname() + "\"";
		}
		shareInfo.setContent(content);
		shareInfo.setResource(StringUtil.isNullOrEmpty(activityInfo
				.getCover()) ? "" : activityInfo.getCover());
		shareInfo.setInfoid(activityInfo.getActivityid());
		shareInfo.setType(62);
		// Reads userInfo, so findCurrentUser must have run before the first click.
		shareInfo.setUsername(userInfo.getUsername());
		CustomShareBoard shareBoard = new CustomShareBoard(this,shareInfo);
		shareBoard.setPartySharing(false);
		shareBoard.setOnCompleteListener(this);
		shareBoard.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 弹出对话框
	 */
	protected void dialog() {
		// Prompt to join the activity's group first; OK opens the detail page of the first listed
		// group.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.join_group));
		builder.setTitle(getResources().getString(R.string.instruction));
		builder.setPositiveButton(getResources().getString(R.string.lb_OK),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// signUp calls this only when partyGroupAdapter is non-null and holds at
						// most one group.
						GroupInfo groupInfo = partyGroupAdapter.getItem(0);
						toGroupDetail(groupInfo);
					}
				});

		builder.setNegativeButton(getResources().getString(R.string.lb_CANCEL),
				null);
		builder.create().show();
	}

	private void signUp() {
		// 私密活动且用户不在活动所属的组里时，先引导加入组
		boolean isInGroup = isJoinGroup();
		LogUtil.debug("activityInfo.getOpentype()", "activityInfo.getOpentype()>>>"+activityInfo.getOpentype());
		// Open type 0 with the user in none of the listed groups blocks sign-up; this only applies
		// once the group adapter exists.
		if (activityInfo.getOpentype() == 0 && !isInGroup
				&& partyGroupAdapter != null) {
			// With several groups, only a toast is shown, because the dialog can open just one of
			// them.
			if (partyGroupAdapter.getCount() > 1) {
				UIHelper.showToast(getApplicationContext(), R.string.join_group);
			} else {
				dialog();
			}
		} else {
			// The branches below combine the cost type with the user's sex; a cost type other than
			// 0 to 3 does nothing.
			int costType = ActivityUtil.getCostType(activityInfo);
			if (costType == 2) {
				// 付费
				toPayPage();
			} else if (costType == 0) {
				// Example: cost type 0 with userSex 1 opens the pay page, while the same cost type
				// with any other sex value opens the free dialog; cost type 1 is the reverse.
				if (userSex == 1) {
					toPayPage();
				} else {
					showSignUpDialog();
				}
			} else if (costType == 1) {
				if (userSex == 1) {
					showSignUpDialog();
				} else {
					toPayPage();
				}
			} else if (costType == 3) {
				showSignUpDialog();
			}
		}
	}

	// 判断当前用户所在的组是否在活动
	private boolean isJoinGroup() {

		// Returns false when no groups were loaded or the id string is empty; otherwise it asks
		// the local database whether the user is in any of those groups.
		String groupids = null;
		if (partyGroupAdapter != null) {
			groupids = partyGroupAdapter.getGroupIds();
		} else {
			return false;
		}

		// An empty id string skips the database query entirely.
		if (StringUtil.isNullOrEmpty(groupids)) {
			return false;
		} else {
			groupAdapter.open();
			boolean isInUserGroups = groupAdapter.isInUserGroups(SysInfo.getUserid(),
					groupids);
			groupAdapter.close();
			return isInUserGroups;
		}
	}

	private void toPayPage() {
		// Sends everything the pay screen needs inside one ActivityData extra; the result comes
		// back to onActivityResult under payRequestCode.
		Intent intent_signup = new Intent(this, PartySignUpActivity.class);
		String groupids = null;
		ActivityData data = new ActivityData();
		data.setActivityid(activityid);
		// The group ids are set only when the activity came with a group list.
		if (partyGroupAdapter != null) {
			groupids = partyGroupAdapter.getGroupIds();
			data.setGroupids(groupids);
		}
		data.setActivityname(activityInfo.getActivityname());
		data.setOpentype(activityInfo.getOpentype());
		data.setSex(userSex);
		data.setUsecoupons(activityInfo.getUsecoupons());
		// The costs are divided by 100.0 before being passed on; for example, 5000 becomes 50.0.
		data.setCostfemale(activityInfo.getCostfemale() / 100.0);
		data.setCostmale(activityInfo.getCostmale() / 100.0);
		data.setCover(activityInfo.getCover());
		data.setRatefemale(activityInfo.getRatefemale());
		data.setRatemale(activityInfo.getRatemale());
		data.setPayonspot(activityInfo.getPayonspot());
		intent_signup.putExtra("activityData", data);
		// Started for a result, so a successful payment can update the button and the count.
		startActivityForResult(intent_signup, payRequestCode);
	}

	private void showSignUpDialog() {

		// The dialog is built once and cached; later calls only show it again, so the phone
		// prefill below runs only on the first call.
		if(signUpDialog == null){
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View view = layoutInflater.inflate(
					R.layout.activity_signup_free_dialog, null);
			// The field is final so the OK handler can read what the user typed.
			final EditText editText = (EditText) view
					.findViewById(R.id.sign_up_dialog_phone);
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			// Phone keyboard, with at most 13 characters accepted.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });
			String phone = SharedPreferencesUtility.getString(
					Constants.PREFERENCES_ACTIVITY_PHONE, "");
			// Prefill from the saved sign-up phone; if there is none, fall back to the login
			// username and save it as the phone.
			if(StringUtil.isNullOrEmpty(phone)){
				String mobile = SysInfo.getLoginUsername();
				if(!StringUtil.isNullOrEmpty(mobile)){
					editText.setText(mobile);
					SharedPreferencesUtility.putString(Constants.PREFERENCES_ACTIVITY_PHONE, mobile);
				}
			}else {
				editText.setText(phone);
			}
			
			// Build and show in one chain; show() returns the dialog, which is what gets cached.
			signUpDialog = new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.confirm_signup))
					.setView(view)
					.setPositiveButton(
							getResources().getString(R.string.confirm),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The number typed is saved for next time before the request
									// is sent, even if the request then fails.
									String mobile = editText.getText()
											.toString();
									SharedPreferencesUtility.putString(
											Constants.PREFERENCES_ACTIVITY_PHONE,
											mobile);
									LogUtil.debug(
											"PartyDetailActivity--------------",
											mobile);
									// The reply arrives in mHandler.
									takePartInActivityPayForFree(mobile);
								}

							})
					.setNegativeButton(
							getResources().getString(R.string.lb_CANCEL), null)
					.show();
		}else {
			signUpDialog.show();
		}
	}

	private void takePartInActivityPayForFree(String mobile) {
		// The free sign-up request for this activity id and phone; a NetworkException shows the
		// network toast.
		try {
			activityRequest.takePartInActivityPayForFree(activityid, mobile,
					mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
			UIHelper.showToast(getApplicationContext(), R.string.network_disabled);
		}
	}

	public void initView() {
		partyView = (PartyInfoView) findViewById(R.id.group_party_info);
		// Views are looked up once here; setData and the handlers write into these fields.
		activityLogo = aq.id(R.id.party_detail_logo).getImageView();
		signUpNum2 = aq.id(R.id.party_detail_user_size).getTextView();
		intro = aq.id(R.id.party_detail_intro).getTextView();
		party_clubname = aq.id(R.id.party_clubname).getTextView();
		party_location = aq.id(R.id.party_location).getTextView();
		invite_friends = aq.id(R.id.party_detail_invite_friends).getTextView();
		signUpBt = aq.id(R.id.party_detail_signup).getButton();
		setListener();
		ScreenManager.init(this);
		// Sizes the logo to the screen width with a 640:300 aspect ratio.
		int width = ScreenManager.getScreenWidth();
		int srcWidth = 640;
		int srcHeight = 300;
			// The product and division are done in int arithmetic; for example, a width of 1080
			// gives 1080*300/640 = 506.
			int toHeight = (int) Math.ceil(width * srcHeight / srcWidth);
			android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(width, toHeight);
			activityLogo.setLayoutParams(layoutParams);  
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Pay screen returned OK: store the new order id, switch the button to cancel and add one
		// to the count.
		if (requestCode == payRequestCode && resultCode == Activity.RESULT_OK) {
			// 支付成功,更新界面
			long orderid = data.getLongExtra("orderid", 0);
			// The order id is read from the returned intent, defaulting to 0 when the extra is
			// missing.
			activityInfo.setOrderid(orderid);
			setChatViewVisible(activityInfo.getOrderid());
			handleSignUpButton(orderid, getResources().getString(R.string.cancle_signup), R.drawable.party_sign_up_eable_cancle_order);
			updateDate(activityInfo, 1);
		}else if (requestCode == cancleOrderRequestCode && resultCode == Activity.RESULT_OK) {
			// 退票成功,更新界面
			activityInfo.setOrderid(0);
			// Refund returned OK: the order id is back to 0, so the next click starts sign-up
			// again, and the count goes down by one.
			handleSignUpButton(0, getResources().getString(R.string.signup), R.drawable.party_sign_up_eable);
			setChatViewVisible(activityInfo.getOrderid());
			updateDate(activityInfo, -1);
		}
	}

	private void updateDate(ActivityInfo activityInfo,int i) {
		partyView.setTicketNum(activityInfo, i);
		// Applies a change of i to the sign-up count and the ticket view; the count never goes
		// below zero.
		int total = activityInfo.getNum() + i;
		// Example: a count of 0 with i = -1 stays 0.
		total = total<0?0:total;
		activityInfo.setNum(total);
		signUpNum2.setText(String.format(getString(R.string.sign_up_num), total));
	}

	private void setData(ActivityInfo activityInfo) {
		// Redraws the whole screen from one ActivityInfo; it runs for the intent copy and again
		// for each server reply.
		int status = activityInfo.getStatus();
		long billing = activityInfo.getOrderid();
		String review = activityInfo.getReview();
		// Status 0: plain "N人" count and no invite row; the button only appears when there is a
		// review URL, labelled as a review.
		if (status == 0) {
			// Here the count is shown as the number plus 人, while other statuses use the
			// sign_up_num format.
			signUpNum2.setText(activityInfo.getNum()+"人");
			aq.id(R.id.party_detail_invite_friend_parent).gone();
			if(StringUtil.isNullOrEmpty(review)){
				signUpBt.setVisibility(View.GONE);
			}else{
				signUpBt.setVisibility(View.VISIBLE);
				handleSignUpButton(billing, "派对回顾", R.drawable.party_sign_up_review);
			}
		} else {
			signUpNum2.setText(String.format(getString(R.string.sign_up_num),
					activityInfo.getNum()));
			// Order id 0 shows the sign-up button, and the invite row is revealed only for status
			// 1 when it is hidden; any other order id shows the cancel button.
			if (billing == 0) {
				handleSignUpButton(billing, getResources().getString(R.string.signup), R.drawable.party_sign_up_eable);
				if(status == 1 && aq.id(R.id.party_detail_invite_friend_parent).getView().getVisibility() == View.GONE){
					aq.id(R.id.party_detail_invite_friend_parent).visible();
				}
			} else {
				handleSignUpButton(billing, getResources().getString(R.string.cancle_signup), R.drawable.party_sign_up_eable_cancle_order);
			}
		}
		// 设置门票信息
		partyView.setPartyData(activityInfo);
		// 活动介绍
		intro.setText(activityInfo.getIntro());

		// 俱乐部
		party_clubname.setText(activityInfo.getClubname());
		// 地址
		party_location.setText(activityInfo.getAddr());
		// 邀请语
		invite_friends.setText(activityInfo.getInviteslogan());
		// The call-center text comes from preferences; both parts default to empty.
		String phone = SharedPreferencesUtility.getString("callcenter","");
		String desc = SharedPreferencesUtility.getString("callcentershow","");
		aq.id(R.id.party_detail_phone).text(desc+" "+phone);

		View groupParent = aq.id(R.id.party_detail_group_parent).getView();
		String groupStr = activityInfo.getGroup();
		// The group section is hidden when the group string is empty or the parsed list is null or
		// empty.
		if (StringUtil.isNullOrEmpty(groupStr)) {
			groupParent.setVisibility(View.GONE);
		} else {
			List<GroupInfo> groupList = activityInfo.getGroupList();
			// Otherwise the list adapter is created on the first draw and given the new list on
			// later draws, so the list click handler keeps working with the same adapter.
			if (groupList == null
					|| (groupList != null && groupList.isEmpty())) {
				groupParent.setVisibility(View.GONE);
			} else {
				groupParent.setVisibility(View.VISIBLE);
				if (partyGroupAdapter == null) {
					partyGroupAdapter = new PartyGroupAdapter(this, groupList);
					aq.id(R.id.party_group_list).adapter(partyGroupAdapter);
				} else {
					partyGroupAdapter.updateData(groupList);
				}
			}
		}
		if(!StringUtil.isNullOrEmpty(activityInfo.getActivityname())){
			aq.id(R.id.party_detail_chat).text(String.format(getString(R.string.party_chat), activityInfo.getActivityname()));
		}
		//	webview
		if(StringUtil.isNullOrEmpty(activityInfo.getPreview())){
			aq.id(R.id.party_detail_webview).gone();
		}else {
			aq.id(R.id.party_detail_webview).visible();
		}
		//	share
		if(activityInfo.getSharerebates() == 0){
			// Without rebates the badge is hidden; with them it is clickable and bounces 15 px
			// down and back.
			aq.id(R.id.party_sharerebates).gone();
		}else {
			aq.id(R.id.party_sharerebates).clicked(this);
			aq.id(R.id.party_sharerebates).visible();
			// 700 ms per move; a repeat count of -1 with REVERSE mode makes it bounce forever.
			TranslateAnimation mAnimation = new TranslateAnimation(0, 0, 0, 15);
			mAnimation.setDuration(700);
			mAnimation.setRepeatCount(-1);
			mAnimation.setRepeatMode(Animation.REVERSE);
			Animation ani = mAnimation;
			aq.id(R.id.party_sharerebates).getView().setAnimation(ani);
			ani.start();
		}
		
		setChatViewVisible(activityInfo.getChat());
		
		// An empty cover passes an empty URL to the loader; otherwise the cover goes through
		// FileUtility.getFileURL with argument 2.
		ImageLoaderUtil.loadImageUseBigDefaultImage(activityLogo, null,
				StringUtil.isNullOrEmpty(activityInfo.getCover()) ? "" : FileUtility.getFileURL(activityInfo.getCover(), 2));
	}

	private void handleSignUpButton(long tag,String signText,int drawableId) {
		signUpBt.setText(signText);
		signUpBt.setBackgroundResource(drawableId);
		// The value -2 updates the text and background but leaves the button's current tag in
		// place.
		if(tag != -2){
			signUpBt.setTag(tag);
		}
		setChatViewVisible(tag);
	}

	private void setChatViewVisible(long tag) {
	}

	public void setListener() {
		// Most rows are handled by this activity's onClick; the back button and the phone row use
		// the separate listener below.
		signUpBt.setOnClickListener(this);
		aq.id(R.id.party_detail_invite_friend_parent).clicked(this);
		aq.id(R.id.party_detail_group_name_parent).clicked(this);
		aq.id(R.id.party_detail_location).clicked(this);
		aq.id(R.id.party_detail_user_parent).clicked(this);
		aq.id(R.id.party_detail_chat_parent).clicked(this);
		aq.id(R.id.party_detail_webview).clicked(this);
		aq.id(R.id.view_head_share).clicked(this);
		// The back button only closes the screen.
		aq.id(R.id.view_head_back).clicked(listener);
		aq.id(R.id.party_detail_phone).clicked(listener);
		((CustomListView) findViewById(R.id.party_group_list))
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Opens the detail page of the tapped group, reading it from the same
						// adapter setData keeps up to date.
						GroupInfo groupInfo = partyGroupAdapter.getItem(position);
						toGroupDetail(groupInfo);
					}
				});
	}

	private void toGroupDetail(GroupInfo groupInfo) {
		// The group is passed whole under the "groupinfo" key.
		Intent groupIntent = new Intent(this, GroupDetailActivity.class);
		groupIntent.putExtra("groupinfo", groupInfo);
		startActivity(groupIntent);
	}
	
	private OnClickListener listener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_head_back:
				finish();
				break;
			case R.id.party_detail_phone:
				// Unlike setData, this reads the number with a null default and stops when the
				// number is missing or empty.
				String phone = SharedPreferencesUtility.getString("callcenter",null);
				if(StringUtil.isNullOrEmpty(phone)){
					LogUtil.error(TAG,"电话号码为空，请检查");
					return;
				}
				// Hyphens become spaces and the ends are trimmed; for example, "12-34" becomes "12
				// 34".
				if(phone.contains(String.valueOf('-'))){
					phone = phone.replace('-',' ').trim();
				}
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + phone));
				startActivity(intent);
			// The phone case has no break of its own and falls into default, which only breaks.
			default:
				break;
			}
			
		}
	};

}
