/*
 * A swipe-to-match card view for a single club. It signs the user into the club, asks the server
 * for members, and loads unmatched opposite-sex members from the local match table into a stack of
 * head cards. The topmost card follows the finger. Releasing it past a threshold flings it off
 * screen and sends a like or dislike to the server. The Handler receives each server reply: it
 * updates the local tables, redraws the counters and, on a mutual match, creates a chat message
 * and shows an alert. The list mMatchHeadList and the children of mRelaHeadGroup stay aligned by
 * index, and both are removed from the top.
 */
package cn.tornenia.view.club;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.MatchUserAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserMessage;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ClubRequest;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.net.common.Command;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ClubMatchView extends LinearLayout {
	private final String Tag = "ClubMatchView";
	private Context mContext;
	private ImageView mclub_match_learn;
	private TextView mLooked_countTV;
	private TextView mLiked_countTV;
	private TextView mUnlike_countTV;
	private TextView msum_countTV;
	private RelativeLayout mClub_nobody_ui;
	
	/**
	 * Sex of the members to match against: 1 when the user's own sex is 0, otherwise 0; set in
	 * initData.
	 */
	private int tsex = 0;
	private int mLookedCount = 0;
	private int mLikedCount = 0;
	private int mUnLikedCount = 0;
	private int mSumCount = 0;
	/**
	 * Running drag distance since ACTION_DOWN. It is added to startX/startY to place the card
	 * during ACTION_MOVE.
	 */
	private float offsetX=0;		//偏移量
	private float offsetY=0;		//偏移量
	private float lastloationY=0;  //上次触摸位置
	private float lastloationX=0;  //上次触摸位置
	/**
	 * Position of the top card at ACTION_DOWN. A card that is not flung is animated back here on
	 * ACTION_UP.
	 */
	private float startX=0;		    
	private float startY=0;		
	private int screenHeight=0;
	private int screenWidth=0;
	/**
	 * Card image size. headHeight is later reduced to min(headWidth, headHeight) inside
	 * createUserHead.
	 */
	private int headWidth=0;
	private int headHeight=0;
	
	private RelativeLayout mRelaHeadGroup;
	
	private UserInfo mUserInfo;
	private List<UserInfo> mMatchHeadList;
	private long mClubId;
	private String mCLubName;
	
	private ClubRequest mClubReq = (ClubRequest) ApplicationContext.getBean("clubRequest");
	private IMRequest mimReq = (IMRequest) ApplicationContext.getBean("imRequest");
	
	private UserInfoAdapter mUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
	private MatchUserAdapter mMatchUserAdapter = new MatchUserAdapter(AltaNorApplication.getAppContext());
	private UserMessageAdapter dbUserAdapter = new UserMessageAdapter(AltaNorApplication.getAppContext());
	private ClubInfoAdapter dbclubAdapter = new ClubInfoAdapter(AltaNorApplication.getAppContext());
	private LatestMessageAdapter mdbLmAdapter = new LatestMessageAdapter(AltaNorApplication.getAppContext());
	private AQuery aq;

	/**
	 * initView must run before initData and learnSwipeClub, because both use the views and the
	 * list it creates. Field initializers, including mHandler, run right after super(), so the
	 * handler already exists when initData may send the sign-in request.
	 */
	public ClubMatchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		aq = new AQuery(mContext);
		LayoutInflater.from(mContext).inflate(R.layout.activity_club_match,this, true);
        screenWidth = UIHelper.getDisplayWidth();
        screenHeight = UIHelper.getDisplayHeight();
        
        //设置头像layout宽高
        headWidth = screenWidth*3/4;
        headHeight = screenHeight/2;
                
        initView();
        initData();
        learnSwipeClub();
	}

	/**
	 * Same setup as the attribute constructor, for creating the view in code.
	 */
	public ClubMatchView(Context context) {
		super(context);
		mContext = context;	
		aq = new AQuery(mContext);
		LayoutInflater.from(mContext).inflate(R.layout.activity_club_match,this, true);
		screenWidth = UIHelper.getDisplayWidth();
        screenHeight = UIHelper.getDisplayHeight();
        headWidth = screenWidth*3/4;
        headHeight = screenHeight/2;		
        initView();
	    initData();
	    learnSwipeClub();
	}

	
	/**
	 * Runs on the thread that created the view and dispatches on msg.what. A failed doneCode in
	 * any branch is ignored without a message to the user.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_signInClub) {  // 俱乐部签到结果
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {  
					JSONObject body = (JSONObject) msg.obj;
					int type = JSONHelper.getInt(body, "type", 0);
					int nmsg = JSONHelper.getInt(body, "nmsg", 0);
					// The count of recent club messages from the sign-in reply is stored globally
					// before the club list is touched.
					SysInfo.setClubRecentMsgNum(nmsg);  // 全局保存
					//更新俱乐部列表
					if(type == 1){
						mdbLmAdapter.open();
						ChatEntity chatEntity = new ChatEntity();
						chatEntity.setTargetUserId(SysInfo.getUserid());
						chatEntity.setContent("");
						chatEntity.setChatTime(new Date(SysInfo.getCurrentTime() * 1000L));
						mdbLmAdapter.updateClubMessage(mClubId, mCLubName, chatEntity);
						mdbLmAdapter.close();
						dbclubAdapter.open();
						dbclubAdapter.setSignIn(mClubId);
						dbclubAdapter.close();
					 
					}
					// 查询俱乐部成员
					queryUserHeadInSameClub();
				}		
				
			} else if (msg.what == Command.ID_queryUserHeadInSameClub) {  // 俱乐部成员查询结果
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {  
					// The member query has filled the local match table, so the card stack and
					// counters are rebuilt from it.
					checkNoMatchedUserInDb();
				}					
			}  else if (msg.what == Command.ID_SendMatchUserInClub) {  // 匹配结果
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {  
					// Every successful reply counts as one card looked at, whatever the result.
					mLookedCount++;
					JSONObject body = (JSONObject) msg.obj;
					long tuserid =  JSONHelper.getLong(body, "userid");
					int match =  JSONHelper.getInt(body, "match");
					int type =  JSONHelper.getInt(body, "type");
					mMatchUserAdapter.open();
					// A mutual match is stored with both flags set to 1, and the friend list and
					// blacklist are queried again. Then a club-match chat entity is built from the
					// other user's stored profile. A failure of those two queries is ignored.
					if(match == 1){  // 俱乐部匹配成功！！
						mLikedCount++;
						mMatchUserAdapter.updateMatchUser(mClubId, tuserid, 1, 1);
						try {
							mimReq.queryFriendList(mHandler);
							mimReq.queryBlacklist(mHandler);
						} catch (NetworkException e) {
						}
						mUserInfoAdapter.open();
						UserInfo matchUserInfo = mUserInfoAdapter.getUserInfoById(tuserid);
						mUserInfoAdapter.close();
						Date date = new Date(SysInfo.getCurrentTime() * 1000L);
						
						ChatEntity chatEntity = new ChatEntity();
						chatEntity.setContentType(0);
						chatEntity.setContent(AltaNorApplication.getAppContext().getString(R.string.lb_club_match_success));
						chatEntity.setChatTime(date);
						chatEntity.setTargetUserId(tuserid);
						chatEntity.setUsername(matchUserInfo.getUsername());
						chatEntity.setShead(matchUserInfo.getShead());
						chatEntity.setSex(matchUserInfo.getSex());
						chatEntity.setComeMsg(true);
						
						// The message is sent before it is saved locally, so the check inside
						// sendMsgToFriend does not yet count this new row.
						sendMsgToFriend(chatEntity);	
						dbUserAdapter.open();
						long rowid = dbUserAdapter.createMessage(chatEntity);
						chatEntity.setId(rowid);	
						dbUserAdapter.close();					
						LatestMessageAdapter lastMsgAdapter = new LatestMessageAdapter(AltaNorApplication.getAppContext());
						lastMsgAdapter.open();
						// The match also shows up in the latest-message list and raises that
						// user's unread badge by one.
						lastMsgAdapter.updateChatMessage(tuserid, chatEntity,0);
						lastMsgAdapter.increaseBuddyUnread(tuserid);
						lastMsgAdapter.close();
					    
						CustomAlert.showAlert(mContext,matchUserInfo,new CustomAlert.OnChatStae() {
							
							@Override
							public void onIgnore() {
							}

							@Override
							public void onChat() {
							}
						});
					}else if(type ==1){
						 //喜欢
						mLikedCount++;
						// A one-sided like (flags 1,0) and a dislike (0,0) are only recorded;
						// nothing is sent to the other user.
						mMatchUserAdapter.updateMatchUser(mClubId, tuserid, 1, 0);
					}else if(type ==0){
						 //不喜欢
						mUnLikedCount++;
						mMatchUserAdapter.updateMatchUser(mClubId, tuserid, 0, 0);
					}
					mMatchUserAdapter.close();
					// Redraws the counters and asks the hosting ClubDetailActivity to recount. The
					// context must be that activity, or the cast throws ClassCastException.
					updateUI();
					((ClubDetailActivity)mContext).queryNoMatchedUserCountInDb();
				}
		}
			super.handleMessage(msg);
		}
	};
    
	/**
	 * Returns true when the local store holds at most one counted message between the two users: 0
	 * or 1 gives true, 2 or more gives false.
	 */
	private boolean isFirstChat(long userid, long tuserid){
		dbUserAdapter.open();    
		int count = dbUserAdapter.querySevenAfterMessage(userid, tuserid);
		dbUserAdapter.close();
		
		return (count > 1) ? false:true; 
	}
	
	 /**
	  * Builds an outgoing message carrying the current user's own name, head and sex, addressed to
	  * the matched user, with the club-match text. It is sent with request code 1000 and an empty
	  * parameter map. A network failure is silently dropped.
	  */
	 private void sendMsgToFriend(ChatEntity chatEntity){
		 UserMessage msg = new UserMessage();
		 msg.setOwer((int) SysInfo.getUserid());
		 msg.setTuserid(chatEntity.getTargetUserId());
		 msg.setType(0);
		 msg.setTime(SysInfo.getCurrentTime());
		 msg.setLtime(SysInfo.getCurrentLTime());
		 msg.setContent(mContext.getString(R.string.lb_club_match_success));
		 msg.setUsername(mUserInfo.getUsername());
		 msg.setShead(mUserInfo.getShead());
		 msg.setSrc(0);
		 msg.setSex( mUserInfo.getSex());
		 msg.setIsFriend(1);
		 if(isFirstChat(SysInfo.getUserid(), chatEntity.getTargetUserId())){
			 msg.setIsFirstChat(1);
		 }
		 else{
			 msg.setIsFirstChat(0);
		 }
		 try {
			 mimReq.sendMessage(1000, msg, new AsynRequest(mHandler, new HashMap()));
		 } catch (NetworkException e) {
			 
		 }   
	 
	 }
	
	 /**
	  * 有用户签到俱乐部时刷新待匹配列表
	  * @param userid
	  */
	 public void onSignInClubNotification(long userid){
			mUserInfoAdapter.open();
			UserInfo userInfo = mUserInfoAdapter.getUserInfoById(userid);
			mUserInfoAdapter.close();
			if((userInfo != null) && (userInfo.getSex() == tsex)){
				checkNoMatchedUserInDb();
				mMatchUserAdapter.open();
				// This repeats the count already taken in checkNoMatchedUserInDb and then redraws
				// the counters.
				mSumCount = mMatchUserAdapter.queryNoMatchedUserCount(mClubId, tsex);
				mMatchUserAdapter.close();
				updateUI();
			}	
	 }
	
	/**
	 * Shows the swipe hint image only until the learn_match preference becomes true. That happens
	 * when the animation ends or on the first touch (see onTouchEvent).
	 */
	private void learnSwipeClub(){
		boolean isLearnedSignClub = SharedPreferencesUtility.getBoolean( "learn_match", false);
		// 判断是否已经出现
		if (!isLearnedSignClub) {
		    // 显示动画
			mclub_match_learn.setVisibility(View.VISIBLE);
		    // The hint moves 10 pixels downward on each pass.
		    TranslateAnimation mlearnAction=new TranslateAnimation(UIHelper.getViewX(mclub_match_learn),UIHelper.getViewX(mclub_match_learn),UIHelper.getViewY(mclub_match_learn),UIHelper.getViewY(mclub_match_learn)+10f);  
		    mlearnAction.setDuration(500);
		    // A repeat count of 10 means 11 passes of 500 ms, about 5.5 seconds, before
		    // onAnimationEnd hides the hint.
		    mlearnAction.setRepeatCount(10);
		    mclub_match_learn.startAnimation(mlearnAction);
		    mlearnAction.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mclub_match_learn.setVisibility(View.GONE);
					SharedPreferencesUtility.putBoolean( "learn_match", true);
				}
			});
		}
	}
	private void initView() {
		mMatchHeadList = new ArrayList<UserInfo>();
		mclub_match_learn = (ImageView) findViewById(R.id.club_match_learn);
		mLooked_countTV = (TextView) findViewById(R.id.looked_count);
		mLiked_countTV = (TextView) findViewById(R.id.liked_count);
		mUnlike_countTV = (TextView)findViewById(R.id.unlike_count);
		msum_countTV = (TextView)findViewById(R.id.club_sum_count);
		mRelaHeadGroup = (RelativeLayout) findViewById(R.id.head_group);
		mClub_nobody_ui = (RelativeLayout) findViewById(R.id.club_nobody_ui);
	}
	
	/**
	 * Loads the user's own profile, which must exist locally: getSex on a null profile would
	 * throw. It also reads the club id and name from the hosting activity.
	 */
	private void initData() {	
		mUserInfoAdapter.open();
		mUserInfo = mUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		tsex = (mUserInfo.getSex() == 0) ? 1 : 0;
		mUserInfoAdapter.close();
		
		mClubId = ((ClubDetailActivity)mContext).getClubId();
		mCLubName = ((ClubDetailActivity)mContext).getClubName();
		dbclubAdapter.open();
		long signClubId = dbclubAdapter.querySigninClubId();
		dbclubAdapter.close();
		// 判断是否登陆俱乐部			
		if(signClubId == 0) {  // 没有签到俱乐部
			SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_MATCH, 1);
			SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_CHAT, 1);
			mdbLmAdapter.open();
			ChatEntity chatEntity = new ChatEntity();
			chatEntity.setTargetUserId(SysInfo.getUserid());
			chatEntity.setContent("");
			chatEntity.setChatTime(new Date(SysInfo.getCurrentTime() * 1000L));
			mdbLmAdapter.updateClubMessage(mClubId, mCLubName, chatEntity);
			mdbLmAdapter.close();
			signClub(mClubId,1);  // 发送签到俱乐部请求
		}else{
			// Already signed in, so cards are loaded straight from the local table without a
			// network round trip.
			checkNoMatchedUserInDb();
		}
	}
	
	/**
	 * 检查数据库是否有未匹配过的人
	 */
	private void checkNoMatchedUserInDb(){
		mMatchUserAdapter.open();
		List<UserInfo> userHeadList = mMatchUserAdapter.queryNoMatchedUser(mClubId, tsex);
		mSumCount = mMatchUserAdapter.queryNoMatchedUserCount(mClubId, tsex);
		mMatchUserAdapter.close();
		mMatchHeadList.clear();
		mMatchHeadList.addAll(userHeadList);
		updateUI();
		updateClubHead();
	}
	
	/**
	 * Shows the looked, liked, disliked and remaining counts. The empty-club overlay is visible
	 * exactly when no cards are left in the list.
	 */
	private void updateUI(){
		String strLookedCount = String.format(mContext.getString(R.string.lb_looked_count), mLookedCount);
		String strSumCount = String.format(mContext.getString(R.string.lb_sum_count), mSumCount);
		mLooked_countTV.setText(strLookedCount);
		mLiked_countTV.setText(""+mLikedCount);
		mUnlike_countTV.setText(""+mUnLikedCount);
		msum_countTV.setText(""+strSumCount);
		if(mMatchHeadList.size() != 0)
		    mClub_nobody_ui.setVisibility(View.GONE);
		else
			mClub_nobody_ui.setVisibility(View.VISIBLE);
	}
	/**
	 * Adds the cards in list order, so child i shows mMatchHeadList[i]. The last child is drawn on
	 * top and is the one touch and setAnimation act on.
	 */
	private void updateClubHead(){
        mRelaHeadGroup.removeAllViews();
        int size = mMatchHeadList.size();
        for (int i = 0; i < size; i++) {
        	mRelaHeadGroup.addView(createUserHead(mMatchHeadList.get(i)));
        }
    }
	/**
     * 头像数据装填
     */
    private View createUserHead(UserInfo userInfo){
    	String imgUrl = FileUtility.getFileURL(userInfo.getShead(), 2);
    	 //父亲的layout
    	RelativeLayout fatherLayout = new  RelativeLayout(mContext);
    	RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
    	layParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	fatherLayout.setLayoutParams(layParam);
    	int headMarginTop = UIHelper.dip2px(mContext, 76);
    	 //动态添加头像  并且随滑动方向变化
        ImageView headImageView = new ImageView(mContext);
        // The image needs an id before the labels can use ALIGN_RIGHT and ALIGN_LEFT against it.
        headImageView.setId(UIHelper.generateViewId());
        // This overwrites the field, so the cap applies to every card created afterwards.
        headHeight = (headWidth<headHeight)?headWidth:headHeight;
        RelativeLayout.LayoutParams headParam = new RelativeLayout.LayoutParams(headWidth, headHeight);
        headParam.setMargins(0, headMarginTop, 0, 0);
        headImageView.setLayoutParams(headParam);
        headImageView.setBackgroundResource(R.drawable.match_shape_bg);
        headImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        TextView tvLike = new TextView(mContext);
        tvLike.setText("没感觉");
        tvLike.setBackgroundResource(R.drawable.match_shape_bg_unlike);
        tvLike.setTextColor(UIHelper.getColorStateList(mContext, R.color.blue_1));
        tvLike.setTextSize(30f);
        tvLike.setGravity(Gravity.CENTER);
        tvLike.setRotation(-45);
        RelativeLayout.LayoutParams tvLikeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
        	RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvLikeParam.addRule(RelativeLayout.ALIGN_RIGHT,headImageView.getId());
        tvLikeParam.setMargins(UIHelper.dip2px(mContext, 10),UIHelper.dip2px(mContext, 35)+headMarginTop, UIHelper.dip2px(mContext, 15),0);
        tvLike.setLayoutParams(tvLikeParam);
        tvLike.setAlpha(0);
        
        TextView tvUnlike = new TextView(mContext);
        tvUnlike.setText("喜  欢 ");
        tvUnlike.setBackgroundResource(R.drawable.match_shape_bg_like);
        tvUnlike.setTextColor(UIHelper.getColorStateList(mContext, R.color.red));
        tvUnlike.setTextSize(30f);
        tvUnlike.setGravity(Gravity.CENTER);
        tvUnlike.setRotation(45);
        RelativeLayout.LayoutParams tvUnlikeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
            	RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvUnlikeParam.addRule(RelativeLayout.ALIGN_LEFT,headImageView.getId());
        tvUnlikeParam.setMargins(UIHelper.dip2px(mContext, 15), UIHelper.dip2px(mContext, 35)+headMarginTop,UIHelper.dip2px(mContext, 10), 0);
        tvUnlike.setLayoutParams(tvUnlikeParam);
        tvUnlike.setAlpha(0);
        
        fatherLayout.addView(headImageView);
        fatherLayout.addView(tvLike);
	    fatherLayout.addView(tvUnlike);

        // The image loads asynchronously into the view after the card is built.
        ImageLoaderUtil.loadImage(headImageView, null, new String[]{imgUrl});
    	return fatherLayout;
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int mfront = mRelaHeadGroup.getChildCount()-1;
		switch (event.getAction()) {		//得到事件
		case MotionEvent.ACTION_DOWN:
		    // Any touch also dismisses the swipe hint for good.
		    SharedPreferencesUtility.putBoolean("learn_match", true);
		    mclub_match_learn.clearAnimation();
		    mclub_match_learn.setVisibility(View.GONE);
			System.out.println("ACTION_DOWN");
			if(mRelaHeadGroup.getChildCount() == 0){
				
			}else{
				lastloationY = event.getY();
				lastloationX = event.getX();
				startX = UIHelper.getViewX(mRelaHeadGroup.getChildAt(mfront));
				startY = UIHelper.getViewY(mRelaHeadGroup.getChildAt(mfront));
			}
			
			break;
		case MotionEvent.ACTION_UP:
			System.out.println("ACTION_UP");
			if(mRelaHeadGroup.getChildCount() == 0){
				
			}else{
				float endX = UIHelper.getViewX(mRelaHeadGroup.getChildAt(mfront));
				float endY = UIHelper.getViewY(mRelaHeadGroup.getChildAt(mfront));
				// A card is flung when it moved more than a quarter of the width sideways or more
				// than half the height vertically. Example on a 1080-wide screen: a 300 px move to
				// the right passes 270 and flies to x=2160. A move with no rightward shift flies
				// to -2160.
				if (Math.abs(endX - startX) > screenWidth / 4|| Math.abs(endY - startY) > screenHeight / 2) {
					if(endX -startX >0){
						//设置property的名字，X坐标的开始值和结束值
						setAnimation(mRelaHeadGroup.getChildAt(mfront), "x", endX, screenWidth * 2, 300, 0, new AccelerateInterpolator());
		            }else{
		            	setAnimation(mRelaHeadGroup.getChildAt(mfront), "x", endX, -screenWidth * 2, 300, 0, new AccelerateInterpolator());
		            }
				}else{
		            // Below the threshold the card snaps back to its start on both axes. These
		            // targets are not ±2×width, so setAnimation sends no match request.
		            setAnimation(mRelaHeadGroup.getChildAt(mfront), "x", endX, startX, 300, 0, new AccelerateInterpolator());
		            setAnimation(mRelaHeadGroup.getChildAt(mfront), "y", endY, startY, 300, 0, new AccelerateInterpolator());
				}
				// Drag state is cleared so the next gesture starts from zero.
				offsetY = 0;
				offsetX = 0;
				lastloationY = 0;
				lastloationX = 0;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			System.out.println("ACTION_MOVE");
			if(mRelaHeadGroup.getChildCount() == 0){
				
			}else{
				// Adds the finger movement since the previous event, which is what makes the card
				// track the finger.
				offsetY += (event.getY() - lastloationY);
	            offsetX += (event.getX() - lastloationX);
	            lastloationX = event.getX();
	            lastloationY = event.getY();
	            RelativeLayout fatherLayout = (RelativeLayout)mRelaHeadGroup.getChildAt(mfront);
	            fatherLayout.setX(startX+offsetX);
	            fatherLayout.setY(startY+offsetY);
	            
	            //移动时2個textview的透明度变化
	            TextView unlikeTV = (TextView)fatherLayout.getChildAt(2);
	            TextView likeTV = (TextView)fatherLayout.getChildAt(1);
	            
	            int fatherX = (int)(UIHelper.getViewX(fatherLayout)+headWidth/2);
	            // Label opacity grows with the finger's distance from the horizontal centre.
	            // Example: width 1080, finger at x=810 gives 270/540 = 0.5.
	            float alphaValue = Math.abs(event.getX() - screenWidth/2)/(screenWidth/2);
	            // The card's centre right of the screen middle shows child 2 ("喜  欢"). Otherwise,
	            // a finger left of the middle shows child 1 ("没感觉").
	            if((fatherX-screenWidth/2) > 0){		    
	            	unlikeTV.setAlpha(alphaValue);
	            	likeTV.setAlpha(0);
	            } else if((event.getX()-screenWidth/2) < 0){
	            	likeTV.setAlpha(alphaValue);
	            	unlikeTV.setAlpha(0);
	            } else{
	            	likeTV.setAlpha(0);
	            	unlikeTV.setAlpha(0);
	            }
			}
			
			break;
		default:
			break;
		}
		return true;
		
	}
	
	/**
	 * 左右滑动图片，变换成属性动画
	 * @param target 目标
	 * @param propertyName 属性
	 * @param from
	 * @param to
	 * @param duration 动画时长
	 * @param delay 延时
	 * @param interpolator
	 */
	private void setAnimation(final Object target, final String propertyName, final float from, final float to,final long duration, 
			final long delay,final TimeInterpolator interpolator){
		int type=-1;
		if(mRelaHeadGroup.getChildCount() == 0){
			
		}else{
		    final int mfront = mRelaHeadGroup.getChildCount()-1;
		    
		    // The top view index must also be a valid list index for the card to be animated at
		    // all.
		    if(mfront < mMatchHeadList.size()){
		        final UserInfo userInfo =  mMatchHeadList.get(mfront);
		        if(to == screenWidth * 2){
		        	//喜欢
		        	type = 1;
		        }else if(to == -screenWidth * 2){
		        	//不喜欢
		        	type = 0;
		        }
		        Log.i(Tag,"type = "+type);
				if(userInfo != null && type != -1){
				    try {
				    	String username = mUserInfo.getUsername();
				    	String shead = mUserInfo.getShead();
				    	int sex = mUserInfo.getSex();
				    	Map<String, String> reqMap = new HashMap<String, String>();
				    	reqMap.put("userid", userInfo.getUserid()+"");
				    	reqMap.put("type", type +"");
				    	// The match request carries the user's own name, head and sex. The userid
				    	// and type in reqMap travel with the AsynRequest to the handler.
				    	mClubReq.sendMatchUserInClub(mClubId, userInfo.getUserid(), shead, username, sex, type, new AsynRequest(mHandler, reqMap));
				    	// The list entry is removed right away, but the view is removed only when
				    	// the fling animation ends. If sending fails, a toast is shown and the
				    	// list entry stays.
				    	mMatchHeadList.remove(mfront);
				    } catch (NetworkException e) {
				    	UIHelper.showToast(mContext, R.string.network_disabled);
				    }
				}
		        
		        // ObjectAnimator moves the card through its "x" or "y" setter from the current
		        // position to the target.
		        ValueAnimator animator = ObjectAnimator.ofFloat(target,propertyName, from, to);
		        // 监听动画移动过程
		        animator.addListener(new AnimatorListenerAdapter() {
		            @Override
		            public void onAnimationStart(Animator anim) {
		            }

		            @Override
		            public void onAnimationRepeat(Animator anim) {
		            }

		            @Override
		            public void onAnimationEnd(Animator animation){
		            	// mfront was captured when the animation started. A snap-back only clears
		            	// both label alphas, while a fling removes the card view from the group.
		            	if(Math.abs(to) !=  screenWidth*2){
		            		 //本次变化结束
		            		RelativeLayout fatherLayout = (RelativeLayout) mRelaHeadGroup.getChildAt(mfront);
		            		if(fatherLayout != null){
			    	            TextView unlikeTV = (TextView)fatherLayout.getChildAt(2);
			    	            TextView likeTV = (TextView)fatherLayout.getChildAt(1);
			    	            unlikeTV.setAlpha(0);
			    	            likeTV.setAlpha(0);
		            		}
		            	}else if(to == -screenWidth*2){
		            		mRelaHeadGroup.removeView(mRelaHeadGroup.getChildAt(mfront));
		            	} else if(to == screenWidth*2){
		            		mRelaHeadGroup.removeView(mRelaHeadGroup.getChildAt(mfront));
	            		}
		                
		            }
		    
		            @Override
		            public void onAnimationCancel(Animator anim) {}
		        });

		        animator.setDuration(duration);
		        animator.setStartDelay(delay);
		        animator.setInterpolator(interpolator);
		        animator.start();
		    }
		}
		
	    
	}
	/**
	 * 查询同个俱乐部的用户信息
	 */
	private void queryUserHeadInSameClub() {
        try {
        	// Passes the stored last refresh time (0 when none is saved) and tsex, so the server
        	// can limit the reply to that sex. The reply goes to mHandler.
        	long lasttime = SharedPreferencesUtility.getLong(Constants.PREFERENCES_ITEM_USER_HEADINSAMECLUB_REFRESH_TIME, 0L);
            mClubReq.queryUserHeadInSameClub(mClubId,lasttime,tsex, mHandler);
        } catch (NetworkException e) {
            UIHelper.showToast(mContext, R.string.network_disabled);
        }
    }
	
	/**
	 * 俱乐部签到
	 */
	private void signClub(long clubId,int type){
		try {
			if (mUserInfo != null) {
				mClubReq.signInClub(clubId, type, mUserInfo, mHandler);
			}
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

}
