/*
 * Sends a greeting to another user and reports the server's reply. onCreate reads the target user
 * id from the launching intent and loads the signed-in user's profile from the local database. The
 * greet button sends the typed text, together with that profile's name, head and sex, through the
 * IM request bean. mHandler receives the reply asynchronously; it closes the screen on success or
 * shows a toast for the four recognised error codes.
 */
package cn.tornenia.view.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.net.common.Command;

import com.androidquery.AQuery;

public class GreetActivity extends BaseActivity{
	/**
	 * Created with the activity as context when the field is initialised; it is opened and closed
	 * only around the single profile lookup in onCreate.
	 */
	private UserInfoAdapter mUserInfoAdapter =new UserInfoAdapter(this);
	private UserInfo mUserInfo;
	private long userid ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_greet);
		// The launching intent must carry this long extra under "userid".
		userid = getIntent().getExtras().getLong("userid");
		mUserInfoAdapter.open();
		// This is the signed-in user's own profile, not the target's.
		mUserInfo = mUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		mUserInfoAdapter.close();
		
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		aq.id(R.id.bt_greet).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network check comes first, so nothing is built while offline; this failure
				// and a NetworkException show the same toast.
				if(NetworkHelper.checkPhoneNetWork(GreetActivity.this)){
					IMRequest imReq = (IMRequest)ApplicationContext.getBean("imRequest");
					String content = new AQuery(GreetActivity.this).id(R.id.edt_content).getText().toString();
					try {
						// With no local profile the click does nothing.
						if (mUserInfo != null) {
							// The reply arrives later on mHandler, so the screen stays open until
							// it is handled.
							imReq.sendInvite(userid, mUserInfo.getUsername(), mUserInfo.getShead(), content, mUserInfo.getSex(), mHandler);
						}
					} catch (NetworkException e) {
						UIHelper.showToast(GreetActivity.this, R.string.network_disabled);
					}
				}else{
					UIHelper.showToast(GreetActivity.this, R.string.network_disabled);
				}
			}
		});
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 10203: send invite response
			if (msg.what == Command.ID_sendInvite) {
				int doneCode = msg.arg1;
				// Only success closes the screen; a done code not listed here gives no feedback
				// and leaves the screen open.
				if (doneCode == Constants.DONECODE_SUCCESS) {
					UIHelper.showToast(GreetActivity.this, R.string.msg_invent_sended);
					finish();
				} else if(doneCode == 102031){
					UIHelper.showToast(GreetActivity.this,R.string.errmsg_102031);
				} else if(doneCode == 102032){
					UIHelper.showToast(GreetActivity.this,R.string.errmsg_102032);
				} else if(doneCode == 102033){
					UIHelper.showToast(GreetActivity.this,R.string.errmsg_102033);
				} else if(doneCode == 102034){
					UIHelper.showToast(GreetActivity.this,R.string.errmsg_102034);
				}
			}
			super.handleMessage(msg);
		}	
	};
}
