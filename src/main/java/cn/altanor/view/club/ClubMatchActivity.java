/*
 * Shows a stack of opposite-sex user cards for one club and lets the user fling the top card right
 * or left to rate it as a like (type 1) or a dislike (type 0) on the server. onCreate reads the
 * club id and name, loads the own profile, and then either signs in or loads unmatched users
 * straight from the local match table. A successful sign-in posts a dynamic and queries heads, and
 * the reply reloads the stack from the database. mMatchHeadList and the children of mRelaHeadGroup
 * are kept in the same order, so the last index is the top card that touch handling moves and
 * setAnimation rates. Server responses come back through mHandler, which updates the counters, the
 * match table and, on a mutual match, the local chat records.
 */
package cn.altanor.view.club;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.MatchUserAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.UserMessage;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ClubRequest;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.party.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "ResourceAsColor"}) public class ClubMatchActivity extends BaseActivity{
	private final String Tag = "ClubMatchActivity";
	private int tsex = 0;// 当前用户所匹配的异性，sex==0?1:0
	private TextView mLooked_countTV;
	private TextView mLiked_countTV;
	private TextView mUnlike_countTV;
	private TextView msum_countTV;
	// Counters shown by updateUI. Looked counts every successful rating response, liked and
	// unliked split that count, and sum is the database count of unmatched users.
	private int mLookedCount = 0;
	private int mLikedCount = 0;
	private int mUnLikedCount = 0;
	private int mSumCount = 0;
	// Drag state: offsetX/Y add up pointer movement since ACTION_DOWN, lastloation holds the
	// previous pointer position, and all four are reset to 0 on ACTION_UP.
	private float offsetX = 0;
	private float offsetY = 0;
	private float lastloationY = 0;
	private float lastloationX = 0;
	// Position of the top card when the finger went down; a short drag animates back to it.
	private float startX = 0;
	private float startY = 0;
	private int screenHeight = 0;
	private int screenWidth = 0;
	// Card image size, set in onCreate to three quarters of the screen width by half the screen
	// height; createUserHead then clamps headHeight to headWidth.
	private int headWidth = 0;
	private int headHeight = 0;
	private ImageView mclub_match_learn;
	private RelativeLayout mClub_nobody_ui;
	private RelativeLayout mRelaHeadGroup;
	// Users still to rate, in the same order as the card views; the reference is kept and refilled
	// in place by checkNoMatchedUserInDb.
	private List<UserInfo> mMatchHeadList;
	private long mclubId; // 俱乐部Id
	private String mclubName;// 俱乐部名称
	private UserInfo mUserInfo;// 个人信息
	private ClubRequest mclubReq = (ClubRequest) ApplicationContext
			.getBean("clubRequest");
	private IMRequest mimReq = (IMRequest) ApplicationContext
			.getBean("imRequest");
	private RecommAndDynamicRequest recAndDynReq = (RecommAndDynamicRequest) ApplicationContext
			.getBean("reommAndDynaRequest");
	private ClubInfoAdapter mClubAdapter = new ClubInfoAdapter(this);
	private UserInfoAdapter mUserInfoAdapter = new UserInfoAdapter(this);
	private MatchUserAdapter mMatchUserAdapter = new MatchUserAdapter(this);

	private long mSelectHeadId;// 被选择的头像的ID
	private UserMessageAdapter dbUserAdapter = new UserMessageAdapter(this);

	// Receives the sign-in, head-query and rating responses, with the done code in arg1 and the
	// JSON body in obj on success; it also runs the delayed redirect posted by
	// autoDirecterToUserList.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 签到俱乐部的响应
			if (msg.what == 10402) {
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					//加入俱乐部后，直接定位到自己所在的俱乐部
					mClubAdapter.open();
					// Stores this club as the signed-in one, so a later launch of this screen for
					// the same club skips sign-in in initData.
					mClubAdapter.setSignIn(mclubId);
					mClubAdapter.close();
					SharedPreferencesUtility.putBoolean(
							Constants.PREFERENCES_ITEM_SHOW_RECOMMENDCLUB,
							false);
					// After sign-in succeeds, a dynamic naming the club is posted and the head
					// query is sent; its reply arrives as code 10406.
					createDynamicWithSign();
					queryUserHeadInSameClub();
				} else if (doneCode == 104011) {
					UIHelper.showToast(ClubMatchActivity.this,
							getText(R.string.msg_distance_beyonde));
				} else if (doneCode == 104012) {
					UIHelper.showToast(ClubMatchActivity.this,
							getText(R.string.msg_time_beyonde));
				}

			// 查询同一俱乐部用户头像的响应
			} else if (msg.what == 10406) {
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					JSONObject body = (JSONObject) msg.obj;
					try {
						// Saves the server's time under a per-club key; queryUserHeadInSameClub
						// sends it as lasttime on the next query instead of 0.
						SharedPreferencesUtility.putLong(
								Constants.PREFERENCES_ITEM_USER_HEADINSAMECLUB_REFRESH_TIME
										+ mclubId, body.getLong("time"));
						// The parsed entries are only counted here; the cards themselves are read
						// back from the local match table by checkNoMatchedUserInDb.
						List<UserInfo> groups = new ArrayList<UserInfo>();
						JSONArray list = body.getJSONArray("list");
						int cnt = list.length();
						for (int i = 0; i < cnt; i++) {
							String[] convertField = { "userid", "username",
									"sex", "shead", "bhead" };
							UserInfo userHeadInfo = JSONHelper.json2Bean(
									list.getJSONObject(i), UserInfo.class,
									convertField);
							groups.add(userHeadInfo);
						}
						
					Log.i(Tag, "size = " + groups.size());
					
						if (groups.size() > 0) {
							// 从数据库刷新该俱乐部的匹配用户列表
							checkNoMatchedUserInDb();
					
						
					}
					// Runs whatever the returned size is; with an empty list it shows the nobody
					// panel and schedules the redirect to the user list.
					autoDirecterToUserList();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			// 俱乐部内匹配用户的响应
			} else if (msg.what == 10407) {
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					// Counted for every successful rating response before the outcome is split
					// below; for example, one like and one dislike give looked 2, liked 1, unliked
					// 1.
					mLookedCount++;// 查看人数+1
					// update match user table
					JSONObject body = (JSONObject) msg.obj;
					long tuserid = JSONHelper.getLong(body, "userid");
					int match = JSONHelper.getInt(body, "match");
					int type = JSONHelper.getInt(body, "type");
					mMatchUserAdapter.open();
					// match==1 is checked before type, so a mutual match counts as a like and sets
					// both flags to 1.
					if (match == 1) {
						mLikedCount++;// 喜欢人数+1
						mMatchUserAdapter.updateMatchUser(mclubId, tuserid, 1,
								1);// 双向喜欢，注意isfind由0-->1
						try {
							// Friend and blacklist are requested again; a network failure here is
							// swallowed, so the local records below are still written.
							mimReq.queryFriendList(mHandler);
							mimReq.queryBlacklist(mHandler);
						} catch (NetworkException e) {

						}
						mUserInfoAdapter.open();
						// The matched user comes from the local user table; its name, head and sex
						// fill the chat entry and the alert.
						UserInfo matchUserInfo = mUserInfoAdapter
								.getUserInfoById(tuserid);
						mUserInfoAdapter.close();
						// 双向喜欢后，给对方发送一条消息（机器人）
						Date date = new Date(SysInfo.getCurrentTime() * 1000L);
						ChatEntity chatEntity = new ChatEntity();
						chatEntity.setContentType(0);
						chatEntity
								.setContent(AltaNorApplication.getAppContext()
										.getString(
												R.string.lb_club_match_success));
						chatEntity.setChatTime(date);
						chatEntity.setTargetUserId(tuserid);
						chatEntity.setUsername(matchUserInfo.getUsername());
						chatEntity.setShead(matchUserInfo.getShead());
						chatEntity.setSex(matchUserInfo.getSex());
						chatEntity
								.setComeMsg(true);
						// The message goes to the server first and is then stored locally; the row
						// id from createMessage is copied onto the entity before it updates the
						// latest-message entry and raises that user's unread count.
						sendMsgToFriend(chatEntity);
						dbUserAdapter.open();
						long rowid = dbUserAdapter.createMessage(chatEntity);
						chatEntity.setId(rowid);
						dbUserAdapter.close();
						LatestMessageAdapter lastMsgAdapter = new LatestMessageAdapter(
								AltaNorApplication.getAppContext());
						lastMsgAdapter.open();
						lastMsgAdapter
								.updateChatMessage(tuserid, chatEntity,
										0);
						lastMsgAdapter.increaseBuddyUnread(tuserid);
						lastMsgAdapter.close();

						CustomAlert.showAlert(ClubMatchActivity.this,
								matchUserInfo,
								new CustomAlert.OnChatStae() {
									@Override
									public void onIgnore() {
									
									}

									@Override
									public void onChat() {
								
									}
								});

					} else if (type == 1) { // 我喜欢对方
						// A one-sided like, type 1 without a match, counts as liked and leaves the
						// second flag at 0.
						mLikedCount++;// 喜欢人数+1
						mMatchUserAdapter.updateMatchUser(mclubId, tuserid,
								1, 0);
					} else if (type == 0) {
						// type 0 records a dislike; any other type without a match updates no row
						// but still counts as looked.
						mUnLikedCount++;// 不喜欢的人数
						mMatchUserAdapter.updateMatchUser(mclubId, tuserid,
								0, 0);
					}

					mMatchUserAdapter.close();
					// Only the counters are redrawn; mSumCount is not changed here.
					updateUI();

				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Any finger-down anywhere marks the swipe hint as learned and hides it before normal
		// dispatch, so the hint lasts at most until the first touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			SharedPreferencesUtility.putBoolean(
					"learn_match", true);
			mclub_match_learn.clearAnimation();
			mclub_match_learn.setVisibility(View.GONE);
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 双向喜欢后，给对方发送匹配成功的消息
	 * 
	 * @param chatEntity
	 */
	private void sendMsgToFriend(ChatEntity chatEntity) {
		// Builds the server copy of the match message from the own profile, so mUserInfo must
		// already be loaded, as initData does.
		final UserMessage msg = new UserMessage();
		msg.setOwer((int) SysInfo.getUserid());// who send message
		msg.setTuserid(chatEntity.getTargetUserId());// who receive
														// message
		msg.setType(0); // default is text
		msg.setTime(SysInfo.getCurrentTime());
		msg.setContent(getString(R.string.lb_club_match_success));
		msg.setUsername(mUserInfo.getUsername());
		msg.setShead(mUserInfo.getShead());
		msg.setSrc(0);
		msg.setSex(mUserInfo.getSex());
		msg.setIsFriend(1);
	
		// The first-chat flag is 1 when the local message count for this pair is 0 or 1.
		boolean isFirstChat = isFirstChat(SysInfo.getUserid(), chatEntity.getTargetUserId());
		if (isFirstChat)
			msg.setIsFirstChat(1);
		else
			msg.setIsFirstChat(0);
		try {
			// Network failures are swallowed; the caller writes the local chat record regardless.
			mimReq.sendMessage(1000, msg, msg,
					new AsynRequest(mHandler, new HashMap<String, String>()));
		} catch (NetworkException e) {
		}
	}

	private boolean isFirstChat(long userid, long tuserid) {
		dbUserAdapter.open();
		int count = dbUserAdapter.querySevenAfterMessage(userid, tuserid);
		dbUserAdapter.close();
		// Returns true for counts 0 and 1 and false for 2 or more.
		return count > 1 ? false : true;
	}

	/**
	 * 注册点击事件
	 * 
	 * @param view
	 */
	public void menuClicked(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.view_head_back:
			finish();
			break;
		case R.id.view_head_skip:
		
			// Clearing the handler first keeps the pending redirect and queued responses from
			// acting on this screen once it finishes.
			mHandler.removeCallbacksAndMessages(null);
			gotoClubUserList();
			break;
		case R.id.btn_colse:
			finish();
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		event.getY();
		event.getX();

		// Index of the top card: the last child is drawn on top and matches the last entry of
		// mMatchHeadList; it is -1 when the stack is empty, which the child-count checks guard.
		int mfront = mRelaHeadGroup.getChildCount() - 1;

		// 获取触屏动作;按下、抬起、移动
		switch (event.getAction()) {
		// 按下
		case MotionEvent.ACTION_DOWN:

			System.out.println("ACTION_DOWN");
			if (mRelaHeadGroup.getChildCount() != 0) {
				// Records the pointer and the card position at touch-down; the move case measures
				// its offsets from these.
				lastloationY = event.getY();
				lastloationX = event.getX();
				startX = mRelaHeadGroup.getChildAt(mfront).getX();
				startY = mRelaHeadGroup.getChildAt(mfront).getY();
			}
			break;
		// 抬起
		case MotionEvent.ACTION_UP:
			System.out.println("ACTION_UP");

			float endX = 0;
			float endY = 0;
			if (mRelaHeadGroup.getChildCount() != 0) {
				endX = mRelaHeadGroup.getChildAt(mfront).getX();
				endY = mRelaHeadGroup.getChildAt(mfront).getY();

				// A drag longer than a quarter of the screen on either axis counts as a fling. For
				// example, on a 1080-wide screen, ending 300 px right of startX passes the 270 px
				// limit and sends the card to x=2160, which setAnimation treats as a like.
				if (Math.abs(endX - startX) > screenWidth / 4
						|| Math.abs(endY - startY) > screenHeight / 4) {

					// The direction comes only from x, even when it was the vertical drag that
					// crossed the limit.
					if (endX - startX > 0) {
						setAnimation(mRelaHeadGroup.getChildAt(mfront), "x",
								endX, screenWidth * 2, 300, 0,
								new AccelerateInterpolator());
					} else {
						setAnimation(mRelaHeadGroup.getChildAt(mfront), "x",
								endX, -screenWidth * 2, 300, 0,
								new AccelerateInterpolator());
					}
				} else {
					// Short drag: x and y each animate back to the start; neither target is
					// ±2×screenWidth, so setAnimation sends no rating.
					setAnimation(mRelaHeadGroup.getChildAt(mfront), "x", endX,
							startX, 300, 0, new AccelerateInterpolator());
					setAnimation(mRelaHeadGroup.getChildAt(mfront), "y", endY,
							startY, 300, 0, new AccelerateInterpolator());

				}

				// Reset so that the next drag adds up from zero.
				offsetY = 0;
				offsetX = 0;
				lastloationY = 0;
				lastloationX = 0;

			}
			break;
		// 移动
		case MotionEvent.ACTION_MOVE:
			System.out.println("ACTION_MOVE");
			if (mRelaHeadGroup.getChildCount() != 0) {
				// Each event adds the step since the last one, so the card follows the finger
				// relative to where it was at touch-down.
				offsetY += event.getY() - lastloationY;
				offsetX += event.getX() - lastloationX;

				lastloationX = event.getX();
				lastloationY = event.getY();

				RelativeLayout fatherLayout = (RelativeLayout) mRelaHeadGroup
						.getChildAt(mfront);
				fatherLayout.setX(startX + offsetX);
				fatherLayout.setY(startY + offsetY);

				// Labels are found by their child index from createUserHead: 1 is the view built
				// as tvLike and 2 the one built as tvUnlike.
				TextView unlikeTV = (TextView) fatherLayout.getChildAt(2);
				TextView likeTV = (TextView) fatherLayout.getChildAt(1);

				int fatherX = (int) (fatherLayout.getX() + headWidth / 2);
				// Opacity grows with the pointer's distance from the screen centre: on a 1080
				// screen, x=810 gives |810-540|/540 = 0.5 and x=1080 gives 1.0.
				float alphaValue = Math.abs(event.getX() - screenWidth / 2)
						/ (screenWidth / 2);

				System.out.println("eventX = " + event.getX());
				System.out.println("fatherLayoutX = " + fatherX);
				System.out.println("alphaValue = " + alphaValue);

				// If the card centre is right of the screen centre, child 2 shows; otherwise, if
				// the pointer is left of centre, child 1 shows; else both are hidden.
				if (fatherX - screenWidth / 2 > 0) {
					unlikeTV.setAlpha(alphaValue);
					likeTV.setAlpha(0);
				} else if (event.getX() - screenWidth / 2 < 0) {
					likeTV.setAlpha(alphaValue);
					unlikeTV.setAlpha(0);
				} else {
					
					likeTV.setAlpha(0);
					unlikeTV.setAlpha(0);
				}
			}

			break;
		}
		return false;
	}

	/**
	 * 接收到俱乐部签到的通知，如果是可匹配的异性则更新界面
	 * 
	 * @param count
	 *            该夜店的签到人数
	 * @param userid
	 *            新加入的用户
	 * @param type
	 *            用户相关类型，如留宿，签到等
	 */
	protected void onSignInClubNotification(int count, long userid, int type) {

		// Only a user found in the local table with the sex being matched triggers a refresh;
		// unknown users are ignored.
		mUserInfoAdapter.open();
		UserInfo userInfo = mUserInfoAdapter.getUserInfoById(userid);
		mUserInfoAdapter.close();

		if (userInfo == null)
			return;

		if (userInfo.getSex() == tsex) {
			// 更新匹配列表
			checkNoMatchedUserInDb();
			// 更新可匹配的异性总人数
			mMatchUserAdapter.open();
			// Recounted after checkNoMatchedUserInDb, which has already set the same value.
			mSumCount = mMatchUserAdapter.queryNoMatchedUserCount(mclubId,
					tsex);
			mMatchUserAdapter.close();
			updateUI();

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView for the no-title flag to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_match);
		Bundle bundle = getIntent().getExtras();
		// The club id and name come from the launching intent; gotoClubUserList passes them on
		// under the same keys.
		mclubId = bundle.getLong("clubid");
		mclubName = bundle.getString("clubname");
		screenWidth = UIHelper.getDisplayWidth();
		screenHeight = UIHelper.getDisplayHeight();
		// For example, 1080×1920 gives an 810×960 card area, which is later clamped to 810×810.
		headWidth = screenWidth * 3 / 4;
		headHeight = screenHeight / 2;

		Log.i(Tag, "clubId = " + mclubId);
		Log.i(Tag, "clubName = " + mclubName);
		// initView runs first because initData and learnSwipeClub use the views it looks up.
		initView();
		initData();
		learnSwipeClub();
	}

	// Shows the bouncing swipe hint until the learn_match flag is set, either here when the
	// animation ends or in dispatchTouchEvent on the first touch.
	private void learnSwipeClub() {
		boolean isLearnedSignClub = SharedPreferencesUtility
				.getBoolean(
						"learn_match",
						false);

		if (isLearnedSignClub == false) {
			mclub_match_learn.setVisibility(View.VISIBLE);
			// Moves the hint 10 px down over 500 ms; 10 repeats make 11 runs, about 5.5 s in
			// total.
			TranslateAnimation mlearnAction = new TranslateAnimation(0f, 0f, 0f, 10f);
			mlearnAction.setDuration(500);
			mlearnAction.setRepeatCount(10);
			mclub_match_learn.startAnimation(mlearnAction);
			mlearnAction.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					mclub_match_learn.setVisibility(View.GONE);
					SharedPreferencesUtility
							.putBoolean(
									"learn_match",
									true);
				}

			});
		}

	}

	private void initView() {
		// The list is created here, before initData fills it.
		mMatchHeadList = new ArrayList<UserInfo>();
		mclub_match_learn = (ImageView) findViewById(R.id.club_match_learn);
		mLooked_countTV = (TextView) findViewById(R.id.looked_count);
		mLiked_countTV = (TextView) findViewById(R.id.liked_count);
		mUnlike_countTV = (TextView) findViewById(R.id.unlike_count);
		msum_countTV = (TextView) findViewById(R.id.club_sum_count);
		mRelaHeadGroup = (RelativeLayout) findViewById(R.id.head_group);
		mClub_nobody_ui = (RelativeLayout) findViewById(R.id.club_nobody_ui);

		aq.id(R.id.view_head_skip).clicked(this, "menuClicked");
		aq.id(R.id.btn_find_nearby).clicked(this, "menuClicked");
		aq.id(R.id.btn_find_dynamic).clicked(this, "menuClicked");
		aq.id(R.id.btn_colse).clicked(this, "menuClicked");
		aq.id(R.id.btn_like).clicked(this, "menuClicked");
	}

	private void initData() {
		mUserInfoAdapter.open();
		mUserInfo = mUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		// 赋值匹配俱乐部和当前客户端所匹配的异性
		tsex = mUserInfo.getSex() == 0 ? 1 : 0;
		mUserInfoAdapter.close();
		/*
		 * 首先判断是否已签到，未签到的情况下则先进行签到操作，此时如果有返回成功则查询该俱乐部对应所有匹配用户
		 * 如果已签到,则从本地获取该俱乐部对应已签到的异性列表
		 */

		mClubAdapter.open();
		// A stored sign-in of this club skips sign-in here and loads heads from the database.
		// Otherwise the heads are loaded only after the sign-in success response arrives.
		if (mClubAdapter.querySigninClubId() != mclubId) {
			signInClub();
		} else {
			checkNoMatchedUserInDb();
		}
		mClubAdapter.close();
	}

	/**
	 * 从数据库读取没有配对过的用户，更新匹配列表和总人数，更新UI
	 */
	private void checkNoMatchedUserInDb() {
		// Both the list and its count are filtered by club and tsex, and the adapter is closed
		// before the UI work.
		mMatchUserAdapter.open();
		List<UserInfo> userHeadList = mMatchUserAdapter.queryNoMatchedUser(
				mclubId, tsex);
		mSumCount = mMatchUserAdapter.queryNoMatchedUserCount(mclubId, tsex);
		mMatchUserAdapter.close();
		// Refilled in place so the shared list reference stays valid.
		mMatchHeadList.clear();
		mMatchHeadList.addAll(userHeadList);
		updateUI();
		// Rebuilds every card from the new list, so a card that is being dragged is replaced.
		updateClubHead();

	}

	// Returns the first index whose userid equals the given user's, or -1 when either input is
	// null or no entry matches.
	private int IndexOfUserHeadList(UserInfo userInfo) {
		int index = -1;
		if (mMatchHeadList == null || userInfo == null)
			return index;

		for (int i = 0; i < mMatchHeadList.size(); i++) {
			if (mMatchHeadList.get(i).getUserid() == userInfo.getUserid()) {
				index = i;
				return index;
			}
		}
		return index;
	}

	// Writes the four counters into their text views, using string templates for looked and sum,
	// and shows the nobody panel exactly when the list is empty.
	private void updateUI() {

		String strLookedCount = String.format(
				getString(R.string.lb_looked_count), mLookedCount);
		String strSumCount = String.format(
				getString(R.string.lb_sum_count), mSumCount);
		mLooked_countTV.setText(strLookedCount);
		mLiked_countTV.setText(mLikedCount + "");
		mUnlike_countTV.setText(mUnLikedCount + "");
		msum_countTV.setText(strSumCount + "");
		if (mMatchHeadList.size() != 0) {
			mClub_nobody_ui.setVisibility(View.GONE);
		} else {
			mClub_nobody_ui.setVisibility(View.VISIBLE);

		}

	}

	// Toggles the nobody panel as updateUI does, but when the list is empty it also schedules the
	// move to the user list.
	private void autoDirecterToUserList() {
		if (mMatchHeadList.size() != 0) {
			mClub_nobody_ui.setVisibility(View.GONE);
		} else {
			mClub_nobody_ui.setVisibility(View.VISIBLE);

			// After 3 seconds with no heads, the activity moves to the user list unless it was
			// closed by then. The skip button cancels this through removeCallbacksAndMessages.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing())
						gotoClubUserList();
				}
			}, 3000);
		}
	}

	// Child i is built from list entry i, so the last entry becomes the top card; the touch and
	// rating code depend on this matching order.
	private void updateClubHead() {
		mRelaHeadGroup.removeAllViews();
		int size = mMatchHeadList.size();

		for (int i = 0; i < size; i++) {
			UserInfo head = mMatchHeadList.get(i);
			mRelaHeadGroup.addView(createUserHead(head));
		}
	}

	private View createUserHead(UserInfo userInfo) {
		String imgUrl = FileUtility.getFileURL(userInfo.getShead(),
				2);

		RelativeLayout fatherLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layParam.addRule(RelativeLayout.CENTER_VERTICAL);
		fatherLayout.setLayoutParams(layParam);

		ImageView headImageView = new ImageView(this);
		// The generated id lets both labels align to the image with ALIGN_RIGHT and ALIGN_LEFT.
		headImageView.setId(UIHelper.generateViewId());
		// Clamps the shared field to the smaller side, so the card is never taller than it is
		// wide; the field keeps the clamped value for later cards.
		headHeight = headWidth < headHeight ? headWidth : headHeight;
		RelativeLayout.LayoutParams headParam = new RelativeLayout.LayoutParams(
				headWidth, headHeight);
		headImageView.setLayoutParams(headParam);
		headImageView.setBackgroundResource(R.drawable.match_shape_bg);
		headImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		TextView tvLike = new TextView(this);
		tvLike.setText("没感觉");
		tvLike.setBackgroundResource(R.drawable.match_shape_bg_unlike);
		tvLike.setTextColor(UIHelper.getColorStateList(this, R.color.blue_1));
		tvLike.setTextSize(30);
		tvLike.setGravity(Gravity.CENTER);
		tvLike.setRotation(-45);
		RelativeLayout.LayoutParams tvLikeParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvLikeParam.addRule(RelativeLayout.ALIGN_RIGHT, headImageView.getId());
		tvLikeParam.setMargins(20, 65, 30, 0);
		tvLike.setLayoutParams(tvLikeParam);
		// Labels start invisible; onTouchEvent raises their alpha during a drag, and setAnimation
		// resets it after a snap-back.
		tvLike.setAlpha(0);

		TextView tvUnlike = new TextView(this);
		tvUnlike.setText("喜  欢 ");
		tvUnlike.setBackgroundResource(R.drawable.match_shape_bg_like);
		tvUnlike.setTextColor(UIHelper.getColorStateList(this, R.color.red));
		tvUnlike.setTextSize(30);
		tvUnlike.setGravity(Gravity.CENTER);
		tvUnlike.setRotation(45);
		RelativeLayout.LayoutParams tvUnlikeParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvUnlikeParam.addRule(RelativeLayout.ALIGN_LEFT, headImageView.getId());
		tvUnlikeParam.setMargins(30, 65, 20, 0);
		tvUnlike.setLayoutParams(tvUnlikeParam);
		tvUnlike.setAlpha(0);

		// The add order fixes the child indices (0 image, 1 tvLike, 2 tvUnlike) that other methods
		// read through getChildAt.
		fatherLayout.addView(headImageView);
		fatherLayout.addView(tvLike);
		fatherLayout.addView(tvUnlike);

		// Image loading is handed off with the URL built above, and the layout is returned at
		// once.
		ImageLoaderUtil.loadImage(headImageView, null, imgUrl);
		return fatherLayout;
	}

	/*
	 * @param target 对象
	 * 
	 * @param propertyName 属性名
	 * 
	 * @param from 初值
	 * 
	 * @param to 终止值
	 * 
	 * @param duration 持续时间
	 * 
	 * @param delay 延迟时间
	 * 
	 * @param interpolator 插值器的类型
	 */
	private void setAnimation(final Object target, final String propertyName,
			float from, final float to, long duration, long delay,
			TimeInterpolator interpolator) {
		// AccelerateDecelerateInterpolator 加速_减速插值器
		// AccelerateInterpolator 加速插值器
		// AnticipateInterpolator 启动回退插值器，即开始稍快，然后倒推到负值,再以最快速度到尽头 动画执行比正常长。beck：后退，退
		// AnticipateOvershootInterpolator 启动回退插值器，即开始稍快，然后倒推到负值，再以最快速度扭转到尽头并通过几个来回
		// BounceInterpolator 弹跳插值器 ，最后碰撞（自由落体）一次 Pop
		// CycleInterpolator 循环插值器 ，按照加速度和减速度左右跳动 bounces the animation
		// DecelerateInterpolator 快速插值器 ，动画在最后才会急刹车 Sling
		// LinearInterpolator 动画以均匀的速率改变
		// OvershootInterpolator 回引插值器，即超过终点后倒退回
		// TimeInterpolator 一个插值的基本接口

		if (mRelaHeadGroup.getChildCount() == 0)
			return;

		// The rating and the end listener both act on the top card; its index is captured now
		// because the list shrinks before the animation ends.
		final int mfront = mRelaHeadGroup.getChildCount() - 1;

		// Rating happens only when a list entry exists for the top card.
		if (mfront < mMatchHeadList.size()) {
			final UserInfo userInfo = mMatchHeadList.get(mfront);

			int type = -1;
			// The target alone chooses the rating: +2×screenWidth is a like (1), -2×screenWidth is
			// a dislike (0), and any other target, such as a snap-back, stays -1 and sends
			// nothing.
			if (to == screenWidth * 2) {
				type = 1;// 喜欢
			} else if (to == -screenWidth * 2) {
				type = 0;// 不喜欢
			}

			Log.i(Tag, "type = " + type);

			if (userInfo != null && type != -1) {

				try {

					String username = mUserInfo.getUsername();
					String shead = mUserInfo.getShead();
					int sex = mUserInfo.getSex();
					Map<String, String> reqMap = new HashMap<String, String>();
					// reqMap travels with the AsynRequest on mHandler; the body read in the 10407
					// branch carries userid, match and type.
					reqMap.put("userid",userInfo.getUserid()+"");
					reqMap.put("type",type+"");
					mclubReq.sendMatchUserInClub(mclubId, userInfo.getUserid(),
							shead, username, sex, type,
							new AsynRequest(mHandler,reqMap));
					// The user leaves the list only after the request is handed off; on a network
					// exception the entry stays and a toast shows, while the animation below still
					// runs.
					mMatchHeadList.remove(mfront);
				} catch (NetworkException e1) {
					UIHelper.showToast(this, R.string.network_disabled);
				}
			}

			// Animates the named property, x or y, of the card view from its current value to the
			// target.
			ValueAnimator animator = ObjectAnimator.ofFloat(target,
					propertyName, from, to);

			animator.addListener(new ValueAnimator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator arg0) {

				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationEnd(Animator arg0) {
					// Snap-back end: both labels of the card are hidden again.
					if (Math.abs(to) != screenWidth * 2) {

						RelativeLayout fatherLayout = (RelativeLayout) mRelaHeadGroup
								.getChildAt(mfront);

						if (fatherLayout != null) {
							TextView unlikeTV = (TextView) fatherLayout
									.getChildAt(2);

							TextView likeTV = (TextView) fatherLayout
									.getChildAt(1);

							unlikeTV.setAlpha(0);
							likeTV.setAlpha(0);
						}

					} else {

						// Fling end: the card view at the captured index is removed, matching the
						// list entry removed earlier; both directions do the same thing.
						if (to == -screenWidth * 2) {
							mRelaHeadGroup.removeView(mRelaHeadGroup
									.getChildAt(mfront));

						} else if (to == screenWidth * 2) {

							mRelaHeadGroup.removeView(mRelaHeadGroup
									.getChildAt(mfront));
						}
					}

				}

				@Override
				public void onAnimationCancel(Animator arg0) {

				}

			});

			animator.setDuration(duration);
			animator.setStartDelay(delay);
			animator.setInterpolator(interpolator);
			animator.start();
		}

	}

	// 进入到俱乐部的用户列表主页
	private void gotoClubUserList() {
		// Opens the user list for the same club and finishes this screen, so back does not return
		// here.
		Intent intent = new Intent();
		intent.setClass(ClubMatchActivity.this, ClubUserListActivity.class);
		intent.putExtra("clubid", mclubId);
		intent.putExtra("clubname", mclubName);
		startActivity(intent);
		finish();
	}


	/**
	 * 签到当前夜店
	 */
	private void signInClub() {

		// Nothing is sent when the own profile was not found; a success response reaches mHandler
		// and leads to the head query.
		try {
			if (mUserInfo != null)
				mclubReq.signInClub(mclubId, 1, mUserInfo, mHandler);

		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	private void queryUserHeadInSameClub() {
		try {
			// 0 is used before any successful head query for this club.
			long lasttime = SharedPreferencesUtility.getLong(
					Constants.PREFERENCES_ITEM_USER_HEADINSAMECLUB_REFRESH_TIME
							+ mclubId, 0);

			mclubReq.queryUserHeadInSameClub(mclubId, lasttime, tsex, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
	
	private void createDynamicWithSign(){
		
		DynamicInfo dynInfo = new DynamicInfo();
		// Coordinates and city code all come from the last known location.
		dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
		dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
		UserLocation userLocation = UserHelper.getUserLocation(SysInfo
				.getLastLocation());
		String citycode = userLocation.getCitycode();
		dynInfo.setCitycode(citycode);
		String res = "";
		dynInfo.setContent("我在" + mclubName + ",快来加入这里吧");
		dynInfo.setResource(res);
		dynInfo.setType(11);
		try {
			recAndDynReq.createDynamicInfo(dynInfo, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

}
