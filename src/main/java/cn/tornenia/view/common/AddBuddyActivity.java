/*
 * Lets the user look up another user by a typed search term and opens that user's space screen
 * when one is found. Taps on search are debounced through the handler, which then checks the
 * network and the input before asking UserRequest to query; the same handler receives the query
 * result and turns its done code into navigation or a toast.
 */
package cn.tornenia.view.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.myview.UserSpaceActivity;
import cn.tornenia.net.common.Command;

import com.androidquery.AQuery;

public class AddBuddyActivity extends BaseActivity {
	
	private UserRequest userReq = (UserRequest) ApplicationContext.getBean("userRequest");
	private IMRequest imReq;
	
	private EditText edtBuddyNum;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_buddy_add);

    	imReq = (IMRequest) ApplicationContext.getBean("imRequest");
    	edtBuddyNum = aq.id(R.id.edt_buddy_num).getEditText();
    	
    	aq.id(R.id.bt_search).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removing any pending what 1 before posting a new one delayed by 300 ms means
				// rapid taps within that window start only one search.
				mHandler.removeMessages(1);
				mHandler.sendEmptyMessageDelayed(1, 300);		
				
			}
		});
    	
    	aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddBuddyActivity.this.finish();				
			}
		});
    }

	private Handler mHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {       
            if(msg.what == Command.ID_queryUserInfo){
            	// Query result: arg1 holds the done code, and on success obj holds the found
            	// UserInfo.
            	int doneCode = msg.arg1;
            	if( doneCode == Constants.DONECODE_SUCCESS){
            		UserInfo user = (UserInfo) msg.obj;
            	
            		Intent intent = new Intent();
            		intent.setClass(AddBuddyActivity.this, UserSpaceActivity.class);
            		intent.putExtra("userid", user.getUserid());
            		intent.putExtra("isClub", false);
            		AddBuddyActivity.this.startActivity(intent);
            	} else if (doneCode == 101101) {
            		// Codes 101101 and 101102 each get their own error text; any other failure
            		// gets the generic add-buddy message.
            		UIHelper.showToast(AddBuddyActivity.this, R.string.errmsg_101011);
            	} else if (doneCode == 101102) {
            		UIHelper.showToast(AddBuddyActivity.this, R.string.errmsg_101012);
            	} else{
            		UIHelper.showToast(AddBuddyActivity.this, R.string.errmsg_addBuddy);
            	}
            } else if (msg.what == 1) {
            	// Delayed search posted by the search button; the text is read when it fires, so
            	// the latest input is used.
            	String condition = edtBuddyNum.getText().toString();
            	
            	if (NetworkHelper.checkPhoneNetWork(AddBuddyActivity.this)) {
            		if(StringUtility.isBlank(condition)){
						//没有输入搜索条件
						UIHelper.showToast(AddBuddyActivity.this, R.string.errmsg_addBuddy);
					}
					else{
						searchUser(condition);
					}
				} else {
					UIHelper.showToast(AddBuddyActivity.this, R.string.network_disabled);
				}
            }
            
            super.handleMessage(msg);
        }
	};
	
	private void searchUser(String condition){
		try {
			// mHandler is passed along so the query reply can arrive in handleMessage, which
			// expects it under Command.ID_queryUserInfo.
			userReq.queryUserInfo(condition, mHandler);
		} catch (NetworkException e) {
			//连接错误
			UIHelper.showToast(AddBuddyActivity.this, R.string.network_disabled);
		}
	}
}
