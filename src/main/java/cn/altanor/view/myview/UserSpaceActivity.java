/*
 * Shows the profile page of the user whose id arrives in the launching intent, and lets the viewer
 * add or delete that user as a friend, message, block, unblock or report them. onCreate reads
 * relationship flags from local database tables once and uses them to choose which bottom buttons
 * appear. onResume paints the cached profile and then asks the server for a fresh copy. Server
 * replies come back through mHandler, keyed by msg.what with the result code in arg1; it updates
 * local tables, flags and the screen, then re-queries the friend and black lists. Block-and-report
 * runs as a chain: the report request is sent only after the block reply succeeds.
 */
package cn.altanor.view.myview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.ImageLoaderUtil;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.BuddyInventReqAdapter;
import cn.altanor.db.ClubInfoAdapter;
import cn.altanor.db.LatestMessageAdapter;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.db.UserMessageAdapter;
import cn.altanor.entity.UserInfo;
import cn.altanor.entity.UserTags;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.common.NetworkHelper;
import cn.altanor.net.request.IMRequest;
import cn.altanor.net.request.UserRequest;
import cn.altanor.view.BaseActivity;
import cn.altanor.view.ChatActivity;
import cn.altanor.view.GreetActivity;
import cn.altanor.view.component.CustomAlert;
import cn.altanor.view.component.PullToRefreshView;
import cn.tornenia.party.R;

import com.amap.api.location.AMapLocation;
import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserSpaceActivity extends BaseActivity {

	private final String Tag = "UserSpaceActivity";
	/**
	 * Request objects are looked up by bean name when the activity instance is constructed, before
	 * onCreate runs.
	 */
	private IMRequest imReq = (IMRequest) ApplicationContext.getBean("imRequest");
	private UserRequest userReq = (UserRequest) ApplicationContext.getBean("userRequest");
	/**
	 * Used for the relationship reads in initData, for cached profile reads and for saving server
	 * profiles; each use opens and closes it.
	 */
	private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(this);

	/**
	 * BLOCK and BLOCKANDREPORTER are stored in userOperation when a block request goes out, so the
	 * block reply can choose between a toast and sending the report.
	 */
	private final int BLOCK = 1;
	private final int BLOCKANDREPORTER = 2;
	/**
	 * Target user id from the intent extra "userid"; compared with SysInfo.getUserid() to tell
	 * whether the viewer is looking at their own space.
	 */
	private long tuserid;
	private TextView userNameView;
	private UserInfo userInfo = null;

	/**
	 * These flags are set in initData. initView is called only from onCreate, so later flag
	 * changes in mHandler do not rebuild the button layout.
	 */
	private boolean isYourSelf = false; // 查看自己空间
	private boolean isBlocked = false; // 是否被拉黑
	private boolean isFriend = false; // 是否为好友
	private boolean isClub = false; // 用户是否在你所在的俱乐部
	private boolean isFriendBlocked = false; // 好友是否被拉黑

	/**
	 * Stays 0 until a block request is sent; 0 matches neither case in the block reply switch, so
	 * that reply then only does the database work.
	 */
	private int userOperation = 0;
	/**
	 * Holds the report reason, 1-based (list index plus one), and is read by reportUser when the
	 * block reply arrives.
	 */
	private int reportReason = -1;

	private Context mContext = null;

	private LinearLayout tagFirst  = null;
	private LinearLayout tagSecond = null;
	/**
	 * Filled in initView with the children of the first tag row followed by the second, so index
	 * order matches display order for updateUI.
	 */
	private List<TextView> tagsTvList= new ArrayList<TextView>();
	
	/**
	 * A second adapter over the same user tables, used only inside mHandler for friend-relation
	 * writes.
	 */
	private UserInfoAdapter dbUserinfonAdapter = new UserInfoAdapter(this);
	private LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(this);
	private BuddyInventReqAdapter dbBiAdapter = new BuddyInventReqAdapter(this);
	private UserMessageAdapter bdMsgAdapter = new UserMessageAdapter(this);

	/**
	 * Built on the application context rather than this activity.
	 */
	private ClubInfoAdapter mClubAdapter = new ClubInfoAdapter(AltaNorApplication.getAppContext());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_space2);
		mContext = this;

		//获得传递过来的参数
		tuserid = this.getIntent().getExtras().getLong("userid");
		Log.i(Tag, "tuserid = "+tuserid);
		//初始化数据
		initData();
		//初始化视图
		initView();
	}

	@Override
	protected void onResume(){
		super.onResume();

		// The cached row is painted first so the page has content before the network answers; a
		// null row leaves the views untouched.
		userInfo = getUserInfoFromDb(tuserid);
		updateUI(userInfo);
		// Runs on every resume, so coming back from chat or greeting refetches the profile; the
		// reply (what 10101) saves and repaints it.
		getUserInfo(tuserid);
	}

	/**
	 * Collects tag views and sets the bottom buttons by precedence: own space hides the whole bar;
	 * user id 10000 gets only the message button; otherwise club membership wins over friendship,
	 * friendship over blocked, and a blocked former friend still gets a delete label. For example,
	 * a friend who is also in the viewer's signed-in club shows only the message button, since the
	 * isClub branch runs first.
	 */
	private void initView(){

		//初始化下拉刷新的区域
		RelativeLayout scaleBg = (RelativeLayout) this.findViewById(R.id.big_scale_bg);
		PullToRefreshView pull_space = (PullToRefreshView) this.findViewById(R.id.pull_space_refresh);
		pull_space.setHideFooter();
		pull_space.setHideHeader();
		pull_space.setScaleBg(scaleBg);

		//收集两行标签控件
		tagFirst = (LinearLayout) findViewById(R.id.tag_first);
		tagSecond = (LinearLayout) findViewById(R.id.tag_second);
		// Every child of both tag rows is cast to TextView, so the layout must hold only TextViews
		// there.
		for ( int i = 0; i < tagFirst.getChildCount(); i++) {
			TextView tv = (TextView) tagFirst.getChildAt(i);
			tagsTvList.add(tv);
		}
		for ( int i = 0; i < tagSecond.getChildCount(); i++) {
			TextView tv = (TextView) tagSecond.getChildAt(i);
			tagsTvList.add(tv);
		}
		// 隐藏设置按钮
		((AQuery)aq.id(R.id.bt_setting)).invisible();

		//如果是自己,则隐藏 底部的按钮和设置
		if (isYourSelf) {
			((AQuery)aq.id(R.id.bottom_operation)).gone();
		}
		//非自己，是派官方的ID就隐藏 “加为好友” 按钮
		else if(tuserid == 10000){
			((AQuery)aq.id(R.id.btn_addFriend)).gone();
			((AQuery)aq.id(R.id.btn_more)).gone();
			((AQuery)aq.id(R.id.btn_sendmsg)).visible();
		}
		else{
			//设置底部两个按钮均显示
			((AQuery)aq.id(R.id.bottom_operation)).visible();

			//如果是俱乐部人，则隐藏“加为好友按钮”
			if(isClub){
				((AQuery)aq.id(R.id.btn_sendmsg)).visible();
				((AQuery)aq.id(R.id.btn_addFriend)).gone();
			}
			//如果是好友，则显示“删除好友按钮”
			else if (isFriend) {
				((AQuery)aq.id(R.id.btn_sendmsg)).visible();
				((AQuery)aq.id(R.id.btn_addFriend)).text(getString(R.string.lb_deletefriend));
			}
			//如果是被拉黑的用户，则显示好友按钮
			else if(isBlocked){
				((AQuery)aq.id(R.id.btn_addFriend)).visible();

				//若果是被拉黑的好友，则按钮显示为“删除好友”
				if(isFriendBlocked){
					((AQuery)aq.id(R.id.btn_addFriend)).text(getString(R.string.lb_deletefriend));
					((AQuery)aq.id(R.id.btn_sendmsg)).visible();
				} 
				// 显示“加为好友”按钮，并将右边的按钮隐藏
				else{
					((AQuery)aq.id(R.id.btn_addFriend)).text(getString(R.string.lb_addfriend));
					((AQuery)aq.id(R.id.btn_sendmsg)).gone();
				}
			}
			//否则按钮显示为“加为好友”
			else{
				((AQuery)aq.id(R.id.btn_sendmsg)).gone();
				((AQuery)aq.id(R.id.btn_addFriend)).text(getString(R.string.lb_addfriend));
			}
		}

		//添加按钮的监听事件
		((AQuery)aq.id(R.id.view_head_back)).clicked(mClickListener);
		((AQuery)aq.id(R.id.btn_addFriend)).clicked(mClickListener);
		((AQuery)aq.id(R.id.btn_sendmsg)).clicked(mClickListener);
		((AQuery)aq.id(R.id.btn_more)).clicked(mClickListener);
		((AQuery)aq.id(R.id.btn_user_dynamic)).clicked(mClickListener);

	}

	/**
	 * Derives the relationship flags from local tables for the current user and target, and sends
	 * an analytics event that tells own space from another user's.
	 */
	private void initData(){
		//判断用户是否在你所在的俱乐部中
		mClubAdapter.open();
		// A club id of 0 or below is treated as not signed in to any club, which forces isClub to
		// false.
		long clubid = mClubAdapter.querySigninClubId();
		mClubAdapter.close();
		// Opened once for all four relationship queries and closed after the last one.
		dbUserInfoAdapter.open();
		if (clubid > 0) {
			isClub = dbUserInfoAdapter.isInTargetClub(tuserid, clubid);
		} else {
			isClub = false;
		}

		//indicate whether is blocked or friend
		isBlocked = dbUserInfoAdapter.isBlocked(tuserid, SysInfo.getUserid());
		isFriend = dbUserInfoAdapter.isFriend(tuserid, SysInfo.getUserid());
		//indicate relation between friend and target
		if(isBlocked){
			// Checked only when the target is blocked; otherwise isFriendBlocked is forced to
			// false.
			isFriendBlocked =  dbUserInfoAdapter.isFriendBlock(tuserid, SysInfo.getUserid());
		}else {
			isFriendBlocked = false;
		}
		dbUserInfoAdapter.close();

		isYourSelf = tuserid==SysInfo.getUserid()?true:false;

		if (tuserid == SysInfo.getUserid()) {
			MobclickAgent.onEvent(mContext, "Event_MySpace");
		} else {
			MobclickAgent.onEvent(mContext, "Event_OtherDynamicList");
		}

		Log.i(Tag, "tuserid "+tuserid);
		Log.i(Tag, "userid " + SysInfo.getUserid());
		Log.i(Tag, "isBlocked "+isBlocked);
		Log.i(Tag, "isFriend "+isFriend);
		Log.i(Tag, "isYourSelf "+isYourSelf);
		Log.i(Tag, "isFriendBlocked "+isFriendBlocked);

		Log.i(Tag, "isClub = " + isClub);
	}

	private UserInfo getUserInfoFromDb(long userid){
		dbUserInfoAdapter.open();
		UserInfo userInfo = dbUserInfoAdapter.getUserInfoById(userid);
		dbUserInfoAdapter.close();
		return userInfo;
	}

	/**
	 * Fills the profile views from the given user; a null user changes nothing, so a missing cache
	 * row keeps the layout defaults.
	 */
	private void updateUI(UserInfo user){

		if(user != null){

			//设置好友动态照片
			if(user.getPhotoList() != null){
				((AQuery)aq.id(R.id.btn_user_dynamic)).visible();
				LinearLayout ll_dynamic = (LinearLayout) aq.id(R.id.ll_dynamic).getView();
				// Photo slots are the children of ll_dynamic. With 2 photos and 4 slots, slots 0
				// and 1 load images and slots 2 and 3 are set GONE.
				for (int i = 0; i < ll_dynamic.getChildCount(); i++) {
					ImageView iv = (ImageView) ll_dynamic.getChildAt(i);
					if(i<user.getPhotoList().length){
						iv.setVisibility(View.VISIBLE);
						String photoUrl = FileUtility.getFileURL(user.getPhotoList()[i], 2);
						ImageLoaderUtil.loadImage(iv, null, new String[]{photoUrl});
						iv.setScaleType(ImageView.ScaleType.FIT_XY);
					}else {
						iv.setVisibility(View.GONE);
					}
				}
			}else{
				((AQuery)aq.id(R.id.btn_user_dynamic)).gone();
			}

			//设置头像
			if (StringUtility.isBlank(user.getShead())) {
				//设置大头像
				//设置小头像
				((AQuery)aq.id(R.id.user_item_head)).image(R.drawable.mypic);
				((AQuery)aq.id(R.id.btn_user_small_head)).image(R.drawable.mypic);
			} else {
				//设置小头像
				String headImgUrl = FileUtility.getFileURL(user.getShead(), 2);
				//设置头像按照性别区分
				int sex = userInfo.getSex();
				// The round head image is loaded with sex forced to 2 for user id 10000; other
				// users use their stored sex.
				if (userInfo.getUserid() == 10000) {
					sex = 2;
				}
				ImageLoaderUtil.loadImageWithRound(aq.id(R.id.btn_user_small_head).getImageView(), sex, headImgUrl);
			}

			List<UserTags> userTagsList = user.getTaglist();
			// Tag slots follow the same scheme as photos, but unused slots become INVISIBLE, not
			// GONE, so the rows keep their size; 3 tags over 6 slots fill slots 0 to 2.
			for (int i = 0; i < tagsTvList.size(); i++) {
				if (userTagsList.size() > i) {
					tagsTvList.get(i).setVisibility(View.VISIBLE);
					tagsTvList.get(i).setText(userTagsList.get(i).getTag());
				} else {
					tagsTvList.get(i).setVisibility(View.INVISIBLE);
				}
			}
			// The tag label row is hidden when the tags string is blank.
			if (StringUtility.isBlank(user.getTags())) {
				((AQuery)aq.id(R.id.tv_lable_relative)).gone();
			}

			//设置性别
			if(user.getSex() == 1){
				((AQuery)aq.id(R.id.lbv_sex)).text(R.string.lb_male);
			}else if(user.getSex() == 0){
				((AQuery)aq.id(R.id.lbv_sex)).text(R.string.lb_female);
			}


			String birthday = user.getBirthday();
			// User id 10000 gets fixed age, constellation, sex and status strings instead of
			// values derived from the birthday.
			if (user.getUserid() == 10000) {
				((AQuery)aq.id(R.id.lbv_age)).text(R.string.lb_tornenia_age);
				((AQuery)aq.id(R.id.lbv_xingzuo)).text(R.string.lb_tornenia_xingzuo);
				((AQuery)aq.id(R.id.lbv_sex)).text(R.string.lb_tornenia_sex);
				((AQuery)aq.id(R.id.lbv_state)).text(R.string.lb_tornenia_status);
			} else {
				((AQuery)aq.id(R.id.lbv_age)).text(new StringBuilder().append(UserHelper.getAge(birthday)).append("岁").toString());
				((AQuery)aq.id(R.id.lbv_xingzuo)).text(UserHelper.getConstellation(user.getBirthday()));

				//设置状态,如果状态在合法范围内
				int state = user.getEmotion();
				String[] state_array = getResources().getStringArray(R.array.state_array);
				// The emotion value indexes the state string array; out-of-range values leave the
				// status view as it was.
				if(state >=0 && state < state_array.length){
					((AQuery)aq.id(R.id.lbv_state)).text(state_array[state]);
				}

				String[] clubList = user.getClubList();
				LinearLayout ll_ofen_club = (LinearLayout) aq.id(R.id.ll_ofen_club).getView();
				// The frequent-club row is set INVISIBLE before its text views are filled.
				ll_ofen_club.setVisibility(View.INVISIBLE);
				if(clubList != null){
					// Club names fill text views in order; views beyond the list length are set
					// GONE.
					for (int i = 0; i < ll_ofen_club.getChildCount(); i++) {
						TextView tv = (TextView) ll_ofen_club.getChildAt(i);
						if(clubList.length > i){
							tv.setText(clubList[i]);
						}else{
							tv.setVisibility(View.GONE);
						}
					}
				}
			}

			//设置地址
			if(tuserid==SysInfo.getUserid()){
				// Own space shows the last located city and district as "city-district"; other
				// users show their province, or an empty string when it is null.
				AMapLocation location = SysInfo.getLastLocation();
				((AQuery)aq.id(R.id.lbv_address)).text(new StringBuilder().append(location.getCity()).append("-").append(location.getDistrict()).toString());
			} else {
				((AQuery)aq.id(R.id.lbv_address)).text(user.getProv()==null?"":user.getProv());
			}
			//设置签名
			((AQuery)aq.id(R.id.lbv_sign)).text(UserHelper.unicode2UTF(user.getSign()==null?"":user.getSign()));
			//设置id
			((AQuery)aq.id(R.id.lbv_id)).text("ID "+user.getUserid());
			//设置昵称
			((AQuery)aq.id(R.id.lbv_username)).text(UserHelper.unicode2UTF(user.getUsername()==null?"":user.getUsername()));

		}
	}

	/**
	 * 请求访问用户信息
	 * @param tuserid
	 */

	private void getUserInfo(long tuserid){
		// Only failure to send is handled here; the profile itself arrives later on mHandler.
		try {
			userReq.getUserInfo(tuserid, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	private void queryFriendList() {
		try {
			// Called after relation changes to refresh the friend list; it passes null instead of
			// mHandler.
			imReq.queryFriendList(null);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	private void queryBlackList() {
		try {
			imReq.queryBlacklist(null);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	/**
	 * 拉黑并举报将弹出拉黑和选择举报原因的选项
	 */
	private void blockAndReportAlert() {
		// The report reasons come from a string array; reportReason becomes the chosen index plus
		// one, so the first entry gives 1.
		final String[] items = getResources().getStringArray(R.array.array_reporter);
		CustomAlert.showAlert(UserSpaceActivity.this, "选择", items, null, new CustomAlert.OnAlertSelectId() {
			@Override
			public void onClick(int which) {
				if (which >= 0 && which < items.length) {//只有在选择类型合法时，才向服务器发送请求
	                reportReason = which+1;
					blockAndReportBuddy(userInfo, BLOCKANDREPORTER);
				}
			}
		}, null);
	}

	/**
	 * 拉黑
	 * @param buddyInfo
	 */
	private void blockAndReportBuddy(UserInfo buddyInfo, int oprateType) {
		// userOperation is set only after forbiddenUser returns without an exception, so a failed
		// send leaves the previous value in place.
		if (buddyInfo != null) {
			try {
				imReq.forbiddenUser(buddyInfo.getUserid(), mHandler);
				userOperation = oprateType;
			} catch (NetworkException e) {
				UIHelper.showToast(this, R.string.network_disabled);
			}
		}
	}	

	/**
	 * 解除黑名单
	 * @param buddyInfo
	 */
	private void removeBlacklist(UserInfo buddyInfo) {
		// A successful reply arrives as what 10210, which clears isBlocked and refreshes both
		// lists.
		if (buddyInfo != null) {
			try {
				imReq.removeBlacklist(buddyInfo.getUserid(), mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(this, R.string.network_disabled);
			}
		}
	}

	/**
	 * 发个招呼
	 * @param buddyInfo
	 */
	private void greet(UserInfo buddyInfo) {
		if (buddyInfo != null) {
			// Adding a friend opens GreetActivity with the target id; no friend request is sent
			// from this screen.
			Intent intent = new Intent(this, GreetActivity.class);
			intent.putExtra("userid", buddyInfo.getUserid());
			startActivity(intent);
		}
	}

	/**
	 * 删除好友
	 * @param buddyInfo
	 */
	private void deleteBuddy(final UserInfo buddyInfo) {
		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.lb_delete_friend)
		.setPositiveButton(R.string.lb_OK,new Dialog.OnClickListener(){

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				try {
					// A successful removal arrives as what 10207 on mHandler.
					imReq.removeFriend(buddyInfo.getUserid(), mHandler);
				} catch (NetworkException e) {
					UIHelper.showToast(UserSpaceActivity.this, R.string.network_disabled);
				}
			}
		})
		.setNegativeButton(R.string.lb_CANCEL,
				new Dialog.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
			}
		}).create();

		// Touching outside does not close the dialog; only the two buttons do.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 举报用户
	 * @param buddyInfo
	 */
	private void reportUser(UserInfo buddyInfo) {
		if (buddyInfo != null) {
			try {
				// Sends the reason saved earlier in reportReason; called only from the block reply
				// when userOperation is BLOCKANDREPORTER.
				userReq.complainUser(buddyInfo.getUserid(), reportReason, mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(this, R.string.network_disabled);
			}
		}
	}

	/**
	 * Created while the activity is constructed, so it binds to the main thread's looper and its
	 * replies can touch views.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the result code for every message type handled below.
			int doneCode = msg.arg1;
			// Profile reply: success saves the profile to the database and repaints; codes 101011
			// and 101012 show their own messages; other failures are silent.
			if ( msg.what == 10101) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					userInfo = (UserInfo)msg.obj;

					//存储用户记录
					dbUserInfoAdapter.open();
					dbUserInfoAdapter.update(userInfo,true);
					dbUserInfoAdapter.close();
					updateUI(userInfo);
				} else if (doneCode == 101011) {
					UIHelper.showToast(UserSpaceActivity.this, R.string.errmsg_101011);
				} else if (doneCode == 101012) {
					UIHelper.showToast(UserSpaceActivity.this, R.string.errmsg_101012);
				}
			} else if (msg.what == 10210 && doneCode == Constants.DONECODE_SUCCESS) {
				isBlocked = false;
				queryFriendList();
				queryBlackList();
				UIHelper.showToast(UserSpaceActivity.this, getString(R.string.unblack_user_success));
			} else if (msg.what == 10108) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					UIHelper.showToast(UserSpaceActivity.this, R.string.lb_report_success);
				} 
			} else if (msg.what == 10209) {
				// Block reply: on success, removes chat messages and the latest-message entry for
				// the target, marks the friend row blocked, refreshes both lists, then acts on
				// userOperation.
				if (doneCode == Constants.DONECODE_SUCCESS) {
					//删除和当前buddy所用的聊天内容
					bdMsgAdapter.open();
					bdMsgAdapter.deleteMessageByUserId(tuserid);
					bdMsgAdapter.close();

					//删除消息列表
					dbLmAdapter.open();
					dbLmAdapter.deleteByTargetId(tuserid);
					dbLmAdapter.close();

					dbUserinfonAdapter.open();
					dbUserinfonAdapter.blockUserFriend(tuserid, SysInfo.getUserid());
					dbUserinfonAdapter.close();
					queryFriendList();
					queryBlackList();
					isBlocked = true;
					// For BLOCK a toast confirms the block; for BLOCKANDREPORTER the report
					// request goes out now, for example with reportReason 1 if the first reason
					// was picked.
					switch (userOperation) {
					case BLOCK:
						UIHelper.showToast(UserSpaceActivity.this, getString(R.string.black_user_success));
						break;
					case BLOCKANDREPORTER:
						reportUser(userInfo);
						break;
					}

				}
			} else if (msg.what == 10207) {
				// Friend removal reply: clears all three relationship flags, relabels the add
				// button, then deletes the friend row, chat messages, the latest-message entry and
				// friend-invite records for the target.
				if (doneCode == Constants.DONECODE_SUCCESS) {
					isBlocked = false;
					isFriend = false;
					isFriendBlocked = false;
					((AQuery)aq.id(R.id.btn_addFriend)).text(getString(R.string.lb_addfriend));
					//删除当前buddy表项
					dbUserinfonAdapter.open();
					dbUserinfonAdapter.deleteUserFriend(tuserid, SysInfo.getUserid());
					dbUserinfonAdapter.close();

					//删除和当前buddy所用的聊天内容
					bdMsgAdapter.open();
					bdMsgAdapter.deleteMessageByUserId(tuserid);
					bdMsgAdapter.close();

					//删除消息列表
					dbLmAdapter.open();
					dbLmAdapter.deleteByTargetId(tuserid);
					dbLmAdapter.close();

					//删除当前的好友请求记录
					dbBiAdapter.open();
					dbBiAdapter.deleteinventByUserId(tuserid);
					dbBiAdapter.close();

					queryFriendList();
					queryBlackList();
					UIHelper.showToast(UserSpaceActivity.this, R.string.unremove_user_success);
				}
			}
			super.handleMessage(msg);
		}

	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_head_back:
				finish();
				break;
			case R.id.btn_more:
				try {
					// isConnected can throw NetworkException; that path and a false result both
					// show the same network toast.
					if (NetworkHelper.isConnected()) {
						String[] items = null;
						// The menu depends on isBlocked: entry 0 unblocks when blocked and blocks
						// otherwise; entry 1 always opens the block-and-report reason list.
						if (isBlocked) {
							items = getResources().getStringArray(R.array.array_cancle_block);
						} else {
							items = getResources().getStringArray(R.array.array_block);
						}
						CustomAlert.showAlert(UserSpaceActivity.this, "选择",
								items, null, new CustomAlert.OnAlertSelectId() {

							@Override
									public void onClick(int style) {
										switch (style) {
										case 0:
											if (isBlocked) {
												MobclickAgent.onEvent(mContext, "Event_RemoveFromBlackList");
												removeBlacklist(userInfo);
											} else {
												MobclickAgent.onEvent(mContext, "Event_PutInBlackList");
												blockAndReportBuddy(userInfo, BLOCK);
											}
											break;
										case 1:
											MobclickAgent.onEvent(mContext, "Event_PutInBlackListAndReport");
											blockAndReportAlert();
											break;
										default:
											break;
										}
									}
								}, null);
					} else {
						UIHelper.showToast(mContext, R.string.network_disabled);
					}
				} catch (NetworkException e) {
					UIHelper.showToast(mContext, R.string.network_disabled);
				}
				break;
			case R.id.btn_user_dynamic:
				// For user id 10000 with no photo list the tap does nothing; otherwise the
				// target's dynamic list opens.
				if(tuserid == 10000 && userInfo.getPhotoList() == null){
					break;
				}
				Intent intent = new Intent(UserSpaceActivity.this, TargetDynamicActivity.class);
				intent.putExtra("tuserid", tuserid);
				startActivity(intent);
				break;
			case R.id.btn_addFriend:
				try {
					if (NetworkHelper.isConnected()) {
						// A current friend or a blocked former friend gets the delete
						// confirmation; anyone else is sent to the greeting screen.
						if(isFriend || isFriendBlocked){
							deleteBuddy(userInfo);   //删除好友
						}else{
							greet(userInfo);
						}
					}else {
						UIHelper.showToast(mContext, R.string.network_disabled);
					}
				} catch (NetworkException e) {
					UIHelper.showToast(mContext, R.string.network_disabled);
				}
				break;
			case R.id.btn_sendmsg:
				// Ignored until a profile has loaded, since the chat needs the user's id and name.
				if (userInfo == null)
					break;
				try {
					if (NetworkHelper.isConnected()) {
						MobclickAgent.onEvent(mContext, "Event_SendMessage");
						Intent intent1 = new Intent(UserSpaceActivity.this,
								ChatActivity.class);
						intent1.putExtra("buddyid", userInfo.getUserid());
						intent1.putExtra("buddyname", userInfo.getUsername());
						// SRC is 0 for a blocked user and 1 for a club member; blocked wins when
						// both hold, and the extra is left out otherwise.
						if (isBlocked) {
							intent1.putExtra("SRC", 0);
						} else if (isClub) {
							intent1.putExtra("SRC", 1);
						}
						UserSpaceActivity.this.startActivity(intent1);
					}else{
						UIHelper.showToast(mContext, R.string.network_disabled);
					}
				} catch (NetworkException e) {
					UIHelper.showToast(mContext, R.string.network_disabled);
				}
				break;
			}
		}
	};
}
