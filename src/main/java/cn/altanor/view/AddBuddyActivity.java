/*
 * Lets the user search for another user by typed text and opens that user's space when found. The
 * search button checks network access and blank input before searchUser sends the query. The reply
 * arrives on mHandler, which either starts UserSpaceActivity or shows an error toast chosen by the
 * result code.
 */
package cn.altanor.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.common.NetworkHelper;
import cn.altanor.net.request.IMRequest;
import cn.altanor.net.request.UserRequest;
import cn.altanor.view.myview.UserSpaceActivity;
import cn.tornenia.party.R;

public class AddBuddyActivity extends BaseActivity
{

	private EditText edtBuddyNum;
	private IMRequest imReq;
	/**
	 * Fetched when the activity object is constructed, before onCreate runs.
	 */
	private UserRequest userReq = (UserRequest) ApplicationContext.getBean("userRequest");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_buddy_add);
		imReq = (IMRequest) ApplicationContext.getBean("imRequest");

		edtBuddyNum = aq.id(R.id.edt_buddy_num).getEditText();
		aq.id(R.id.bt_search).clicked(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String condition = edtBuddyNum.getText().toString();
				// Network is checked before blankness, so with no network the blank-input message
				// is never shown.
				if (NetworkHelper.checkPhoneNetWork(AddBuddyActivity.this))
				{
					if (StringUtility.isBlank(condition))
						UIHelper.showToast(AddBuddyActivity.this, R.string.errmsg_addBuddy);
					else
					{
						searchUser(condition);
					}
				}
				else
				{
					UIHelper.showToast(AddBuddyActivity.this, R.string.network_disabled);
				}
			}
		});

		aq.id(R.id.view_head_back).clicked(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AddBuddyActivity.this.finish();

			}
		});
	}

	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// 10110: user info query result
			if (msg.what == 10110)
			{
				// arg1 carries the result code. 101101 and 101102 each get their own message, and
				// any other failure gets the generic add-buddy error.
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS)
				{
					UserInfo p = (UserInfo) msg.obj;
					Intent intent = new Intent();
					intent.setClass(AddBuddyActivity.this, UserSpaceActivity.class);
					intent.putExtra("userid", p.getUserid());
					// Tells the opened space screen that this is a person, not a club.
					intent.putExtra("isClub", false);
					startActivity(intent);
				}
				else if (doneCode == 101101)
				{
					UIHelper.showToast(AddBuddyActivity.this, R.string.errmsg_101011);
				}
				else if (doneCode == 101102)
				{
					UIHelper.showToast(AddBuddyActivity.this, R.string.errmsg_101012);
				}
				else
				{
					UIHelper.showToast(AddBuddyActivity.this, R.string.errmsg_addBuddy);
				}
			}

			super.handleMessage(msg);
		}
	};

	private void searchUser(String condition)
	{
		try
		{
			userReq.queryUserInfo(condition, mHandler);
		}
		catch (NetworkException e)
		{
			// On NetworkException the user sees the network-disabled toast instead of a handler
			// reply.
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
}
