package cn.tornenia.view.club;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.WifiUtil;
import cn.tornenia.db.ClubChatAdapter;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.MatchUserAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.WifiInfo;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.event.EventDataReceiveGetRedPacket;
import cn.tornenia.event.EventDataRmClub;
import cn.tornenia.event.EventDataSignInClub;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ClubRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.component.CustomAlert;


import java.util.Date;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class ClubDetailActivity extends BaseActivity {
	private final String Tag = "ClubDetailActivity"; 
	private RadioGroup mRgClub;
	private RadioButton mRbChat,mRbMatch,mRbUsers;
	private RelativeLayout mViews;
	private Context mContext;
	public long mClubId;
	public long mSignClubId;
	public String mClubName;
	public int munReadCount = 0;
	public String mFrom = "";
	private int mCurrentReadCount = 0;
	private ClubMatchView mClubMatchView = null;
	private ClubUserListView mClubUserListView = null;
	private ClubChatView mClubChatView = null;
	private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
	private MatchUserAdapter dbMatchUserAdapter = new MatchUserAdapter(AltaNorApplication.getAppContext());
	private ClubChatAdapter dbClubChatGropAdapter = new ClubChatAdapter(AltaNorApplication.getAppContext());
	private ClubInfoAdapter dbclubAdapter = new ClubInfoAdapter(AltaNorApplication.getAppContext());
    private LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(AltaNorApplication.getAppContext());
    private UserInfo mUserInfo;
    
	private ClubRequest mClubReq = (ClubRequest) ApplicationContext
			.getBean("clubRequest");
	
	@Subscriber
	private void onReceiveMessageFromServer(EventDataBase data) {

		if(data.getName().equals(EventDataRmClub.class.getSimpleName())){
			EventDataRmClub ed = (EventDataRmClub)data;
			long clubid =ed.getClubId();
			if(clubid == mClubId){
				long rowid = ed.getRowId();
				boolean isReceiveing = ed.isReceiving();
				if(!mRbChat.isChecked() && !isReceiveing)
				{
					mCurrentReadCount++;
					setGroupChatCount(mCurrentReadCount);
				}
				if(isReceiveing){
					aq.id(R.id.view_head_title).text(mClubName);
					mClubChatView.onClubGroupChatNotification2();
				}
				else
					mClubChatView.onClubGroupChatNotification(clubid,rowid);
			}
		}
		else if(data.getName().equals(EventDataSignInClub.class.getSimpleName())){
			EventDataSignInClub ed = (EventDataSignInClub)data;
			long clubid =ed.getClubid();
			if(clubid == mClubId){
				long userid = ed.getUserid();
				if(mClubUserListView != null)
					mClubUserListView.onSignInClubNotification();
				if(mClubMatchView != null){
					mClubMatchView.onSignInClubNotification(userid);
				}
				
				if(!mRbMatch.isChecked())
				{
					queryNoMatchedUserCountInDb();
				}
			}
		}
		else if(data.getName().equals(EventDataReceiveGetRedPacket.class.getSimpleName())){
			EventDataReceiveGetRedPacket ed = (EventDataReceiveGetRedPacket)data;
			if(ed.getTargettype() ==4 && ed.getTargetid()==mClubId){
				String content="";
				String username = UserHelper.unicode2UTF(ed.getUsername());
				if(ed.getFinished()==0)
					content = String.format(getString(R.string.lb_chat_redpacket_rob), username);
				else if(ed.getFinished()==1)
					content =String.format(getString(R.string.lb_chat_redpacket_finish), username);
				
				content = ed.getUserid() +"|"+ed.getPacketid()+"|"+content;
				Date date = new Date(SysInfo.getCurrentTime() * 1000L);
				ChatEntity chatEntity = new ChatEntity();
				// red packet notice message
				chatEntity.setContentType(106);
				chatEntity.setContent(content);
				chatEntity.setChatTime(date);
				chatEntity.setTargetUserId(ed.getUserid());
				chatEntity.setComeMsg(true);
				chatEntity.setUsername(username);
				chatEntity.setShead("");
				chatEntity.setSeq(0);
				chatEntity.setLtime(SysInfo.getCurrentLTime());
				chatEntity.setSex(0);
				chatEntity.setClubid(ed.getTargetid());
				dbClubChatGropAdapter.open();
				dbClubChatGropAdapter.createMessage(chatEntity);
				dbClubChatGropAdapter.close();
				
				if(mClubMatchView != null){
					mClubChatView.onClubGroupChatNotification3(chatEntity);
				}
			}
			
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(mClubChatView.getVisibility() == View.VISIBLE){
			mClubChatView.onContextItemSelected(item);
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_detail);
		mClubId = getIntent().getLongExtra("clubid", 0);
		mClubName = getIntent().getStringExtra("clubname");
		munReadCount = getIntent().getIntExtra("unreadCount", 0);
		mFrom = getIntent().getStringExtra("from");
		mContext = this;
		dbclubAdapter.open();
		mSignClubId = dbclubAdapter.querySigninClubId();
		dbclubAdapter.close();
		initView();
		initData();
		if(mSignClubId == 0){
			aq.id(R.id.view_head_title).text(R.string.lb_club_receiving);
			UIHelper.showToast(this, "欢迎进入"+mClubName);
			mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	aq.id(R.id.view_head_title).text(mClubName);
                	mClubChatView.onClubGroupChatNotification2();
                }
			}, 5000);

		}
		else
			aq.id(R.id.view_head_title).text(mClubName);		
	}
	private void initData() {
		for (int i = 0; i < mRgClub.getChildCount(); i++) {
			mRgClub.getChildAt(i).setOnClickListener(mClickListener);
		}
		dbUserInfoAdapter.open();
		mUserInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
		dbLmAdapter.open();
        dbLmAdapter.updateNotifyMessage(mClubId, 1);
        dbLmAdapter.close();
		queryNoMatchedUserCountInDb();
		reportClubWifiInfo();
		dbLmAdapter.open();
		dbLmAdapter.clearClubUnread(mClubId);
		dbLmAdapter.close();
		NotificationHelper.cancel(6);
		NotificationHelper.cancel(5);
	}

	private void initView() {
		mRgClub = (RadioGroup) aq.id(R.id.rg_club).getView();
		mRbChat = (RadioButton) aq.id(R.id.rb_club_chat).getView();
		mRbMatch = (RadioButton) aq.id(R.id.rb_club_match).getView();
		mRbUsers = (RadioButton) aq.id(R.id.rb_club_user).getView();
		aq.id(R.id.view_head_back).clicked(mClickListener);
		aq.id(R.id.bt_setting).clicked(mClickListener);
		mViews = (RelativeLayout) aq.id(R.id.views).getView();
		mHandler.post(new Runnable() {
			public void run() {
				mClubMatchView = new ClubMatchView(mContext);
				mClubUserListView = new ClubUserListView(mContext);
				mClubChatView = new ClubChatView(mContext);
				mViews.addView(mClubChatView);
				mViews.addView(mClubUserListView);
				mViews.addView(mClubMatchView);
				mClubUserListView.setVisibility(View.GONE);
				mClubMatchView.setVisibility(View.GONE);
			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent == null) {
			return;
		}
		int from = intent.getIntExtra("from", -1);
		switch (from) {
		case 6:
			Bundle bundle = intent.getExtras();
			if (bundle == null || bundle.getStringArrayList("files") == null) {
				return;
			}
			List<String> photosList = bundle.getStringArrayList("files");
			if (photosList != null && !photosList.isEmpty()) {
				String path = photosList.get(0);
				Uri uri = Uri.parse("file://" + path);
				Intent data = new Intent();
				data.setData(uri);
				this.mClubChatView.onActivityResult(Constants.REQUEST_IMAGE_ACTIVITY, RESULT_OK, data);
			}
			break;
		}
	}

    @Override
    protected void onResume() {
		if(mClubChatView !=null)
			mClubChatView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
		if(mClubChatView !=null)
			mClubChatView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
		if(mClubChatView !=null)
			mClubChatView.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rb_club_chat:
				aq.id(R.id.bt_setting).visible().image(
						R.drawable.btn_setting);
				mRbChat.setChecked(true);
				mClubUserListView.setVisibility(View.GONE);
				mClubChatView.setVisibility(View.VISIBLE);
				mClubMatchView.setVisibility(View.GONE);
				mCurrentReadCount = 0;
				setGroupChatCount(mCurrentReadCount);
				break;
			case R.id.rb_club_match:
				mClubChatView.closeKeybord();
				
				aq.id(R.id.bt_setting).visible().image(
						R.drawable.btn_setting);
				mRbMatch.setChecked(true);
				mClubUserListView.setVisibility(View.GONE);
				mClubChatView.setVisibility(View.GONE);
				mClubMatchView.setVisibility(View.VISIBLE);
				if (munReadCount == 0) {
					mClubChatView.deleteUnreadSeperateLine();
				}
				queryNoMatchedUserCountInDb();
				
				
				break;
			case R.id.rb_club_user:
				mClubChatView.closeKeybord();
				aq.id(R.id.bt_setting).visible().image(
						R.drawable.common_select);
				mRbUsers.setChecked(true);
				mClubUserListView.setVisibility(View.VISIBLE);
				mClubChatView.setVisibility(View.GONE);
				mClubMatchView.setVisibility(View.GONE);
				if (munReadCount == 0) {
					mClubChatView.deleteUnreadSeperateLine();
				}				
				break;
			case R.id.bt_setting:
				if(mRbChat.isChecked() || mRbMatch.isChecked())
				{
					Intent intent = new Intent(ClubDetailActivity.this,ClubSettingActivity.class);
					intent.putExtra("clubid", mClubId);
					intent.putExtra("from", mFrom);
					startActivityForResult(intent,0);
				}
				if (mRbUsers.isChecked()) {
					
					String[] items = mContext.getResources().getStringArray(R.array.select_sex_array);
					CustomAlert.showAlert(mContext, mContext.getString(R.string.lb_alert_title), 
							items, null, new CustomAlert.OnAlertSelectId() {
						
						@Override
						public void onClick(int whichButton) {
							if(whichButton>=0 && whichButton <=2)
								mClubUserListView.onSexFilter(whichButton);
							
						}
					}, null);
				}
				break;
			case R.id.view_head_back:
				SysInfo.setClubRecentMsgNum(0);
				mClubChatView.closeKeybord();
				deleteUnreadSeperateLine();
				
				dbLmAdapter.open();
				dbLmAdapter.clearClubUnread(mClubId);
				dbLmAdapter.close();
				Intent intent = new Intent();
				if(mFrom.equals("homeclubview")){
					intent.setClass(ClubDetailActivity.this, ClubActivity2.class);
					intent.putExtra("tab", "PUBLISH");
					intent.putExtra("subtab", 1);
				}else if(mFrom.equals("chatlistview")){
					intent.setClass(ClubDetailActivity.this,
							MainActivity.class);
					intent.putExtra("tab", "RECENT");
				}
				startActivity(intent);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mClubUserListView != null)
			mClubUserListView.onActivityResult(requestCode, resultCode, data);
		if(mClubChatView != null)
			mClubChatView.onActivityResult(requestCode, resultCode, data);
		
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if(keyCode == KeyEvent.KEYCODE_BACK)
		 {
				SysInfo.setClubRecentMsgNum(0);
				mClubChatView.closeKeybord();
				deleteUnreadSeperateLine();
				
				dbLmAdapter.open();
				dbLmAdapter.clearClubUnread(mClubId);
				dbLmAdapter.close();
				Intent intent = new Intent();
				if(mFrom.equals("homeclubview")){
					intent.setClass(ClubDetailActivity.this, ClubActivity2.class);
					intent.putExtra("tab", "PUBLISH");
					intent.putExtra("subtab", 1);
				}else if(mFrom.equals("chatlistview")){
					intent.setClass(ClubDetailActivity.this,
							MainActivity.class);
					intent.putExtra("tab", "RECENT");
				}
				startActivity(intent);
		 }
		 return super.onKeyDown(keyCode, event);
	 }

	public long getClubId(){
		return mClubId;
	}
	
	public long getSignClubId(){
		return mSignClubId;
	}
	
	public String getClubName(){
		return mClubName;
	}
	public int getUnReadCount(){
		return munReadCount;
	}
	

	public void setUnReadCount(int unReadMsgCount){
		munReadCount = unReadMsgCount;
	}
	
	public void queryNoMatchedUserCountInDb() {
		int selfSex = mUserInfo.getSex();
		int gender =0;
		if(selfSex==0)
			gender = 1;
		dbMatchUserAdapter.open();
		int n = dbMatchUserAdapter.queryNoMatchedUserCount(mClubId,gender);
		dbMatchUserAdapter.close();

		setMatchedUserNum(n);

	}
	
	private void setMatchedUserNum(int n){
		if (n > 0) {
			String nRank = String.valueOf(n);
			if (n > 99) {
				nRank = "99+";
			}
			aq.id(R.id.match_unread).visible().text(nRank);
		} else {
			aq.id(R.id.match_unread).gone();
			
		}
	}
	public void setGroupChatCount(int unReadMsgCount) {
		if (unReadMsgCount > 0) {
			String nRank = String.valueOf(unReadMsgCount);
			if (unReadMsgCount > 99) {
				nRank = "99+";
			}
			aq.id(R.id.msg_unread).visible().text(nRank);
		} else {
			aq.id(R.id.msg_unread).gone();
		}
	}
	
	private void deleteUnreadSeperateLine() {
		dbClubChatGropAdapter.open();
		dbClubChatGropAdapter.deleteSeperateLined(mClubId);
		dbClubChatGropAdapter.close();
	}
	private void reportClubWifiInfo() {
		WifiUtil.init(this);
		List<WifiInfo> list = WifiUtil.getNearWifiList();
		if(list != null){
			UserLocation location = UserHelper.getUserLocation(SysInfo
					.getLastLocation());
			try {
				mClubReq.reportClubWifiInfo(mClubId, location, list,
						mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(this, R.string.network_disabled);
			}
		}
	}
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
        }
    };
	
}
