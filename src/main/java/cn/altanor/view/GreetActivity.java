/*
 * Sends a greeting to another user and reports the server's answer. The target id comes from the
 * "userid" extra, and the sender's own profile is read once from the local database on create.
 * Tapping the greet button checks the network, then sends the sender's name, head, sex and typed
 * text through IMRequest. The reply reaches mHandler as what 10203 with a result code in arg1.
 */
package cn.altanor.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.UIHelper;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.common.NetworkHelper;
import cn.altanor.net.request.IMRequest;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

public class GreetActivity extends BaseActivity {
	private long userid;
	private UserInfo mUserInfo;
	private UserInfoAdapter mUserInfoAdapter = new UserInfoAdapter(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_greet);
		// Needs extras on the intent; getLong gives 0 if "userid" is missing.
		userid = getIntent().getExtras().getLong("userid");
		// The adapter is opened only for this single lookup and closed right after.
		mUserInfoAdapter.open();
		mUserInfo = mUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		mUserInfoAdapter.close();
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		aq.id(R.id.bt_greet).clicked(new View.OnClickListener() {
			public void onClick(View v) {
				if(NetworkHelper.checkPhoneNetWork(GreetActivity.this)){
					IMRequest imReq = (IMRequest) ApplicationContext.getBean("imRequest");
					String content = new AQuery(GreetActivity.this).id(R.id.edt_content).getText().toString();
					try {
						// If the sender's own profile was not found, nothing is sent and no
						// message is shown.
						if(mUserInfo != null){
							imReq.sendInvite(userid, mUserInfo.getUsername(), mUserInfo.getShead(), mUserInfo.getSex(), 
									content, mHandler);
						}
						
					} catch (NetworkException e) {
						// A NetworkException shows the same toast as having no network at all.
						UIHelper.showToast(GreetActivity.this, R.string.network_disabled);
					}
				}else{
					UIHelper.showToast(GreetActivity.this, R.string.network_disabled);
				}
			}
		});
		

	}
	
	/**
	 * A field initializer, so the Handler exists from construction and is ready when a tap passes
	 * it to sendInvite.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// 10203: 打招呼请求的应答
			if(msg.what == 10203){
				
				int doneCode = msg.arg1;
				
				// Success shows a toast and closes the screen; each of the four known error codes
				// shows its own string; any other code shows nothing and the screen stays open.
				if(doneCode == Constants.DONECODE_SUCCESS){
					UIHelper.showToast(GreetActivity.this, 
							R.string.msg_invent_sended);
					finish();
				}
				else if(doneCode == 102031)
				{
					UIHelper.showToast(GreetActivity.this, 
							R.string.errmsg_102031);
				}else if(doneCode == 102032)
				{
					UIHelper.showToast(GreetActivity.this, 
							R.string.errmsg_102032);
				}else if(doneCode == 102033)
				{
					UIHelper.showToast(GreetActivity.this, 
							R.string.errmsg_102033);
				}else if(doneCode == 102034)
				{
					UIHelper.showToast(GreetActivity.this, 
							R.string.errmsg_102034);
				}
			}

			super.handleMessage(msg);
		}
	};

}
