/*
 * Lets the user edit either their signature or their nickname and saves the change to the server
 * and then to the local database. The mode is chosen by comparing the intent's title extra with
 * string resources, and it drives the hint, the length limit, the empty-input toast and which
 * UserInfo field is changed. onCreate loads the current user row, and the save click writes the
 * edited text into that same UserInfo and sends it through UserRequest.updateUserInfo with
 * mHandler. On a success code the handler stores that object locally, posts a dynamic for
 * signature changes and returns the new value to the caller.
 */
package cn.tornenia.view.myview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

public class ProfileEditActivity extends BaseActivity{
	private String content;
	private String title;
	private int limitInputCount= 0;
	private EditText sign_nick_edtText;
	/**
	 * The adapter is opened and closed around each single use, both here at load time and in the
	 * success handler.
	 */
	private UserInfoAdapter dbAdapter=new UserInfoAdapter(this);
	private UserRequest userReq=(UserRequest)ApplicationContext.getBean("userRequest");
	private RecommAndDynamicRequest recAndDynReq=(RecommAndDynamicRequest)ApplicationContext.getBean("reommAndDynaRequest");
	
	/**
	 * Loaded once in onCreate and changed by the save click; the handler later persists this same
	 * object, so it must be non-null before save is pressed.
	 */
	private UserInfo userInfo=null;
	private String tips;
	private TextView saveTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_edit);
		saveTextView = (TextView) findViewById(R.id.view_sign_nickname_save);
		sign_nick_edtText = (EditText) findViewById(R.id.btn_edit_content);
		sign_nick_edtText.requestFocus();
		sign_nick_edtText.setCursorVisible(true);
		
		// The title must be present, because it is dereferenced directly here and in every later
		// mode check.
		title=getIntent().getStringExtra("title");
		content=getIntent().getStringExtra("content");
		aq.id(R.id.view_head_title).text(title);
		aq.id(R.id.btn_edit_content).text(UserHelper.unicode2UTF(content));
		
		userInfo=loadInitData();
		
		// Signature mode allows 100 and fills a default signature when content is blank; nickname
		// mode allows 10; any other title leaves the limit at 0.
		if(title.equals(getString(R.string.lb_fix_sign))){
			sign_nick_edtText.setHint(R.string.sign_hint);
			limitInputCount=100;
			if(StringUtility.isBlank(content)){
				sign_nick_edtText.setText(getString(R.string.lb_sign_default));
			}
		}else if(title.equals(getString(R.string.lb_fix_username))){
			sign_nick_edtText.setHint(R.string.nickname_hint);
			limitInputCount=10;
		}
		
		// The watcher is attached only after the initial text is set, so the preset or default
		// text is not trimmed by it.
		sign_nick_edtText.setSelection(sign_nick_edtText.getText().length());
		sign_nick_edtText.addTextChangedListener(textWatcher);
		
		aq.id(R.id.view_sign_nickname_save).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Nothing is sent when offline or when the text is blank; each case only shows a
				// toast.
				if(NetworkHelper.checkPhoneNetWork(ProfileEditActivity.this)){
					if(StringUtility.isBlank(sign_nick_edtText.getText().toString())){
						if(title.equals(getString(R.string.lb_fix_username))){
							UIHelper.showToast(ProfileEditActivity.this, R.string.title_profile_nickname);
						}else if(title.equals(getString(R.string.lb_fix_sign))){
							UIHelper.showToast(ProfileEditActivity.this, R.string.title_profile_sign);
						}
					}
					else{
						// Only the field for the current mode is changed; every other field of the
						// loaded UserInfo is sent as it was read from the database.
						if(title.equals(getString(R.string.lb_fix_username))){
							userInfo.setUsername(sign_nick_edtText.getText().toString());
						}else if(title.equals(getString(R.string.lb_fix_sign))){
							userInfo.setSign(sign_nick_edtText.getText().toString());
						}
						updateUserInfo();
					}
				}
				else{
					UIHelper.showToast(ProfileEditActivity.this, R.string.network_disabled);
				}
			}
		});
		
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	// 初始化数据
	private UserInfo loadInitData() {
		// Looks up the row for SysInfo.getUserid() and closes the adapter before returning it.
		dbAdapter.open();
		UserInfo user = dbAdapter.getUserInfoById(SysInfo.getUserid());
		dbAdapter.close();
		return user;

	}
	//更新用户信息
	private void updateUserInfo(){
		try {
			userReq.updateUserInfo(userInfo, mHandler);
		} catch (NetworkException e) {
			//网络不可用
			e.printStackTrace();
			// A NetworkException from the request gets the same toast as the failed connectivity
			// check.
			UIHelper.showToast(ProfileEditActivity.this, R.string.network_disabled);
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what identifies the finished command and arg1 carries its result code.
			switch(msg.what){
				case Command.ID_updateUserInfo:
					System.out.println("ID_updateUserInfo");
					int doneCode = msg.arg1;
					// On success the local row is updated first, then the signature dynamic is
					// posted, then only the changed field goes back in the result intent; -1 is
					// RESULT_OK.
					if(doneCode==Constants.DONECODE_SUCCESS){
						dbAdapter.open();
						dbAdapter.update(userInfo, true);
						dbAdapter.close();
						if(title.equals(getString(R.string.lb_fix_sign))){
							//更新签名成功之后发一个动态
							createDynamicWithSign();
						}
						Intent intent=new Intent();
						if(title.equals(getString(R.string.lb_fix_sign))){
							intent.putExtra("sign", userInfo.getSign());
						}
						else if(title.equals(getString(R.string.lb_fix_username))){
							intent.putExtra("username", userInfo.getUsername());
						}
						UIHelper.showToast(ProfileEditActivity.this, R.string.save_nickname_sign_success);
						setResult(-1, intent);
						finish();
					}else if(doneCode == 101021){
						UIHelper.showToast(
								ProfileEditActivity.this, R.string.errmsg_nickname_reduplicate);
					}else if(doneCode == 101022){
						UIHelper.showToast(
								ProfileEditActivity.this, R.string.errmsg_account_sensitive);
					}else if(doneCode == 101023){
						UIHelper.showToast(
								ProfileEditActivity.this, R.string.errmsg_account_sign_sensitive);
					}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * 更新签名成功之后，产生更新签名动态
	 */
	private void createDynamicWithSign(){
		// Built from the last known location and its city code; a network failure is only logged,
		// since the signature update has already succeeded.
		DynamicInfo dynInfo=new DynamicInfo();
		dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
		dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
		//citycode
		UserLocation userLocation=UserHelper.getUserLocation(SysInfo.getLastLocation());
		String citycode=userLocation.getCitycode();
		dynInfo.setCitycode(citycode);
		//content
		dynInfo.setContent("更新签名:"+userInfo.getSign());
		//resource
		dynInfo.setResource("");
		dynInfo.setType(11);
		try {
			recAndDynReq.createDynamicInfo(dynInfo,mHandler);
		} catch (NetworkException e) {
			//网络不可用
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 文本输入框监听
	 */
	private TextWatcher textWatcher=new TextWatcher() {
		// The cursor range captured after each edit; the trimming loop walks it backwards.
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			editStart = sign_nick_edtText.getSelectionStart();
        	editEnd = sign_nick_edtText.getSelectionEnd();
            // Deleting from the Editable would fire this watcher again, so it is detached during
            // trimming and reattached afterwards.
            sign_nick_edtText.removeTextChangedListener(textWatcher);
            // Each pass removes the character just before the cursor until the measured length
            // fits. With a limit of 10 and an eleventh character typed at the end, one pass
            // deletes it and moves the cursor back by one.
            while (UserHelper.calculateLength(s.toString(),limitInputCount) > limitInputCount) { // 当输入字符个数超过限制的大小时，进行截断操作  
            	s.delete(editStart-1, editEnd);
                editStart--;
                editEnd--;
            }
            sign_nick_edtText.setSelection(editStart);
            sign_nick_edtText.addTextChangedListener(textWatcher);
		}
	};
	
}
