/*
 * Base for the app's screens: it removes the title bar, registers each instance with
 * ManageActivity under its simple class name, and provides an AQuery helper in aq. While a screen
 * is resumed it reports page analytics, marks itself active in SysInfo, and listens for app-wide
 * broadcasts through baseMsgReceiver. On each resume it also calls NetworkHelper.connect and
 * resends any stored offline-message feedback. onPause undoes the analytics, active-name and
 * receiver steps. Sign-in and group-chat broadcasts are turned into counts from local tables and
 * passed to empty hooks that subclasses override.
 */
package cn.altanor.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.db.ClubChatGroupAdapter;
import cn.altanor.db.MatchUserAdapter;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.common.NetworkHelper;
import cn.altanor.net.push.PushHelper;
import cn.altanor.net.request.IMRequest;
import cn.altanor.view.component.CustomAlert;
import cn.tornenia.party.R;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class BaseActivity extends Activity
{
	private final String Tag = "BaseActivity";
	protected AQuery aq = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must run before setContentView, which is why subclasses call super.onCreate first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ManageActivity.addActiviy(getClass().getSimpleName(), (Activity) this);
		// aq is null until here, so subclasses can use it only after super.onCreate returns.
		aq = new AQuery(this);
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// 友盟 开始
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		
		SysInfo.setActiveActivityName(this);
		// 注册全局消息处理
		IntentFilter msgReceiveFilter = new IntentFilter("cn.altanor.global.action.quit");
		// The same receiver is registered once per filter, five times in all. The single
		// unregisterReceiver in onPause removes them all, keeping registration paired with each
		// resume and pause.
		this.registerReceiver(baseMsgReceiver, msgReceiveFilter);
		msgReceiveFilter = new IntentFilter("cn.altanor.global.server.exception");
		this.registerReceiver(baseMsgReceiver, msgReceiveFilter);
		// 有人匹配成功
		msgReceiveFilter = new IntentFilter("cn.altanor.msg.action.match_success");
		this.registerReceiver(baseMsgReceiver, msgReceiveFilter);
		// 派队签到通知
		msgReceiveFilter = new IntentFilter("cn.altanor.msg.action.signin_club");
		this.registerReceiver(baseMsgReceiver, msgReceiveFilter);
		//组队里圈组群聊通知
		msgReceiveFilter = new IntentFilter("cn.altanor.msg.action.groupclubinclub");
		this.registerReceiver(baseMsgReceiver, msgReceiveFilter);
		
		//判断各种网络是否正常
		checkNet();
		//查看是否退出前有离线消息未发送
		checkOfflineMsgUnSended();
	}

	private void checkOfflineMsgUnSended() {
		// Pending offline-message feedback is kept as one string, empty when nothing is pending.
		String offmsgs=SharedPreferencesUtility.getString(Constants.PREFERENCES_OFFLINE, "");
		if(!offmsgs.equals(""))
		{
			// The last character is dropped before sending, e.g. a stored "abc" is sent as "ab".
			offmsgs=offmsgs.substring(0, offmsgs.length()-1);
			IMRequest imReq=(IMRequest) ApplicationContext.getBean("imRequest");
			try {
				imReq.offlineMessageFeedback(offmsgs);
				// Cleared only after a successful send, so a failure leaves it to be sent again on
				// the next resume.
				SharedPreferencesUtility.putString(Constants.PREFERENCES_OFFLINE, "");
			} catch (NetworkException e) {
				UIHelper.showToast(this, R.string.network_disabled);
			}
		}
	}

	private void checkNet()
	{
		try {
			NetworkHelper.connect();
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		
		//友盟结束
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
        
		SysInfo.setActiveActivityName(null);
		// Removes every registration made in onResume.
		this.unregisterReceiver(baseMsgReceiver);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Push is restarted each time the screen returns from being stopped.
		PushHelper.startPush();
	}

	private BroadcastReceiver baseMsgReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("cn.altanor.global.action.quit"))
			{
				// Missing extras default to type -1 and time 0, the epoch.
				int type = intent.getIntExtra("type", -1);
				long time = intent.getLongExtra("time", 0l);
				UIHelper.showExitDialog(BaseActivity.this, type, new Date(time));
			}
			else if (intent.getAction().equals("cn.altanor.global.server.exception"))
			{
				UIHelper.showToast(context, R.string.msg_server_busy);
			}
			else if (intent.getAction().equals("cn.altanor.msg.action.match_success"))
			{
				IMRequest mimReq = (IMRequest) ApplicationContext.getBean("imRequest");
				try
				{
					// 更新好友以及黑名单
					mimReq.queryFriendList();
					// Friend and blacklist queries run before the alert; if either throws, the
					// alert is still shown.
					mimReq.queryBlacklist();
				}
				catch (NetworkException e)
				{
					e.printStackTrace();
				}
				UserInfo matchUserInfo = new UserInfo();
				matchUserInfo.setUserid(intent.getLongExtra("userid", 0l));
				matchUserInfo.setUsername(intent.getStringExtra("username"));
				matchUserInfo.setShead(intent.getStringExtra("shead"));
				// Both alert callbacks are empty, so nothing extra happens on ignore or chat.
				CustomAlert.showAlert(BaseActivity.this, matchUserInfo, new CustomAlert.OnChatStae()
				{
					@Override
					public void onIgnore()
					{
					}

					@Override
					public void onChat()
					{

					}
				});
			}
			else if (intent.getAction().equals("cn.altanor.msg.action.signin_club"))
			{
				long clubid = intent.getLongExtra("clubid", 0);
				long userid = intent.getLongExtra("userid", 0);
				int type = intent.getIntExtra("type", 0);
				// 先查询用户信息
				UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(BaseActivity.this);
				dbUserInfoAdapter.open();
				int selfSex = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid()).getSex();
				dbUserInfoAdapter.close();
				// A self sex of 0 selects 1 as the sex to count, and any other value selects 0.
				int i = selfSex == 0 ? 1 : 0;
				// 查询这个俱乐部异性多少人没有匹配
				int unMatchedCount = 0;
				MatchUserAdapter matchUserAdapter = new MatchUserAdapter(BaseActivity.this);
				matchUserAdapter.open();
				// E.g. with clubid 5 and selfSex 0, counts unmatched users of sex 1 in club 5.
				unMatchedCount = matchUserAdapter.queryNoMatchedUserCount(clubid, i);
				matchUserAdapter.close();
				onSignInClubNotification(unMatchedCount, userid, type);
			}
			else if(intent.getAction().equals("cn.altanor.msg.action.groupclubinclub"))//组队里圈组群聊通知
			{
				long clubid = intent.getLongExtra("clubid", 0);
				long rowid=intent.getLongExtra("id", 0);
				ClubChatGroupAdapter chatGroupAdapter=new ClubChatGroupAdapter(BaseActivity.this);
				int unReadCount=0;
				chatGroupAdapter.open();
				// The club's unread count is read from the local group-chat table, then passed to
				// the hook with the club and row ids.
				unReadCount=chatGroupAdapter.queryUnReadMessage(clubid);
				chatGroupAdapter.close();
				onClubGroupChatNotification(unReadCount,clubid,rowid);
			}

		}
	};
	
	// 组队签到消息
	protected void onSignInClubNotification(int unMatchedCount, long userid, int type)
	{

	}
	
	//组队里圈组群聊消息
	protected void onClubGroupChatNotification(int unReadMsgCount,long clubid,long rowid)
	{

	}
	 
	/**
	 * Returns false by default; subclasses may override it.
	 */
	protected boolean isImeShow() {
		return false;
	}


}
