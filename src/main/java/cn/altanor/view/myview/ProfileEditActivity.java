/*
 * Lets the user edit one profile text, either the signature or the nickname, chosen by comparing
 * the intent's "title" extra with string resources. onCreate loads the current user's record from
 * the local database, fills the editor from the "content" extra, caps input length and wires the
 * save and back buttons. Save checks the network, rejects blank text, writes the text into
 * userInfo and sends it through the user request bean with mHandler as callback. On a success
 * reply the handler stores the record locally, posts a signature dynamic when the signature
 * changed, returns the new value as the activity result and finishes.
 */
package cn.altanor.view.myview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.DynamicInfo;
import cn.altanor.entity.UserInfo;
import cn.altanor.entity.UserLocation;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.common.NetworkHelper;
import cn.altanor.net.request.RecommAndDynamicRequest;
import cn.altanor.net.request.UserRequest;
import cn.altanor.view.BaseActivity;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

public class ProfileEditActivity extends BaseActivity{
	private TextView saveTextView;
	private EditText sign_nick_edtText;
	private String title;
	private String content;
	private String tips;
	/**
	 * Set in onCreate to 100 for the signature and 10 for the nickname; it stays 0 when the title
	 * matches neither resource.
	 */
	private int limitInputCount=0;
	/**
	 * Constructed at field init with this activity; every use opens it and closes it again right
	 * after.
	 */
	private UserInfoAdapter dbAdapter=new UserInfoAdapter(this);
	private UserRequest userReq = 
			(UserRequest)ApplicationContext.getBean("userRequest");
	
	private RecommAndDynamicRequest recAndDynReq=(RecommAndDynamicRequest) ApplicationContext.getBean("reommAndDynaRequest");
	private UserInfo userInfo = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_edit);
		saveTextView=(TextView)findViewById(R.id.view_sign_nickname_save);
		sign_nick_edtText=(EditText)findViewById(R.id.btn_edit_content);
		// The title extra must be present, because every branch calls title.equals and a null
		// title would throw NullPointerException.
		title=getIntent().getStringExtra("title");
		content=getIntent().getStringExtra("content");
		aq.id(R.id.view_head_title).text(title);
		aq.id(R.id.btn_edit_content).text(UserHelper.unicode2UTF(content));
		// Loaded before the listeners are attached, so the save click and the handler both work on
		// this same record.
		userInfo = loadInitData();		
		if (title.equals(getString(R.string.lb_fix_sign))) {
			sign_nick_edtText.setHint(R.string.sign_hint); 
			limitInputCount=100;
		} else if (title.equals(getString( R.string.lb_fix_username))) {
			sign_nick_edtText.setHint(R.string.nickname_hint);
			limitInputCount=10;
		}
		//光标置最后
		sign_nick_edtText.setSelection(sign_nick_edtText.getText().length());
		sign_nick_edtText.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectonsEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Worked example with a nickname limit of 10: if calculateLength returns 12,
				// delete(10, 12) removes the characters at indices 10 and 11.
				int number = UserHelper.calculateLength(s.toString(),limitInputCount);
				if (number > limitInputCount) { // 超出最大长度时截断
					s.delete(limitInputCount, number);
					sign_nick_edtText.setCursorVisible(true);
					// Puts the cursor at the end of the truncated text instead of leaving it where
					// the cut happened.
					sign_nick_edtText.setSelection(limitInputCount);
				}
			}
		});
		
		aq.id(R.id.view_sign_nickname_save).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Network availability is checked before validation, so offline users see only the
				// network toast.
				if (NetworkHelper.checkPhoneNetWork(ProfileEditActivity.this)) {
					// Blank input shows a field-specific toast and leaves userInfo unchanged, so
					// nothing is sent.
					if (StringUtility.isBlank(sign_nick_edtText.getText().toString())) {
						if (title.equals(getString( R.string.lb_fix_username))) {
							UIHelper.showToast(ProfileEditActivity.this, R.string.title_profile_nickname);
						} else if (title.equals(getString( R.string.lb_fix_sign))) {
							UIHelper.showToast(ProfileEditActivity.this, R.string.title_profile_sign);
						}						
					} else {						
						if (title.equals(getString( R.string.lb_fix_username))) {
							userInfo.setUsername(sign_nick_edtText.getText().toString());
						} else if (title.equals(getString( R.string.lb_fix_sign))) {
							userInfo.setSign(sign_nick_edtText.getText().toString());
						}
						// updateUserInfo shows the toast as soon as the request is sent, not when
						// the reply arrives.
						updateUserInfo();
					}
				} else {					
					UIHelper.showToast(ProfileEditActivity.this, R.string.network_disabled);
				}
			}
		} );
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Opens the adapter, reads the row for SysInfo.getUserid() and closes it before returning that
	 * row.
	 */
	private UserInfo loadInitData() {
		dbAdapter.open();
		UserInfo user = dbAdapter.getUserInfoById(SysInfo.getUserid());
		dbAdapter.close();
		return user;
	}
	/**
	 * 更新昵称 ,签名
	 */
	private void updateUserInfo() {						
		try {
			userReq.updateUserInfo(userInfo, mHandler);
			UIHelper.showToast(ProfileEditActivity.this, R.string.save_nickname_sign_success);
		} catch (NetworkException e) {
			e.printStackTrace();
			UIHelper.showToast(ProfileEditActivity.this, R.string.network_disabled);
		}
	}
	/**
	 * 用新签名发布一条动态
	 */
	private void createDynamicWithSign() {
		// Builds a dynamic from the last known location and its city code, with the new signature
		// prefixed as content, an empty resource and type 11.
		DynamicInfo dynInfo=new DynamicInfo();
		dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
		dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
		UserLocation userLocation=UserHelper.getUserLocation(SysInfo.getLastLocation());
		String citycode=userLocation.getCitycode();
		dynInfo.setCitycode(citycode);
		dynInfo.setContent("更新签名:"+userInfo.getSign());
		dynInfo.setResource("");
		dynInfo.setType(11);
		try {
			// Its reply goes to mHandler too, which acts only on what 10102, so other replies
			// reach only super.handleMessage; a NetworkException is just logged.
			recAndDynReq.createDynamicInfo(dynInfo, mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the server's done code for the update request.
			if(msg.what == 10102){
				System.out.println("ID_updateUserInfo");
				int doneCode = msg.arg1;
				if(doneCode == Constants.DONECODE_SUCCESS){							
					// The local record is overwritten only after the server reports success.
					dbAdapter.open();
					dbAdapter.update(userInfo,true);
					dbAdapter.close();
					if (title.equals(getString(R.string.lb_fix_sign))) {
						createDynamicWithSign();
					}					
					// The result carries the new value under "sign" or "username", matching the
					// field that was edited.
					Intent intent=new Intent();
					if (title.equals(getString(R.string.lb_fix_sign))) {
						intent.putExtra("sign",userInfo.getSign());
					}else if (title.equals(getString(R.string.lb_fix_username))) {
						intent.putExtra("username", userInfo.getUsername());
					}
					setResult(RESULT_OK, intent);
					finish();		
				}else if(doneCode == 101021){
					UIHelper.showToast(ProfileEditActivity.this, R.string.errmsg_nickname_reduplicate);
				}else if(doneCode == 101022){
					UIHelper.showToast(ProfileEditActivity.this, R.string.errmsg_account_sensitive);
				}else if(doneCode == 101023){
					UIHelper.showToast(ProfileEditActivity.this, R.string.errmsg_account_sign_sensitive);
				}
			}
			super.handleMessage(msg);
		}
	};
}
