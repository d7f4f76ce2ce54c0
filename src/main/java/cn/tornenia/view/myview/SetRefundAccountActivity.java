/*
 * Collects an Alipay account and the holder's name and submits them as the refund account.
 * onCreate must call initView before setListener, because setListener attaches the watcher to the
 * EditText that initView looks up. The click handler checks the name, then the account, then both
 * for emoji, before calling UserRequest.setFefundAccount. On success the handler returns both
 * values to the caller.
 */
package cn.tornenia.view.myview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.interf.GroupInitable;

public class SetRefundAccountActivity extends BaseActivity implements GroupInitable,View.OnClickListener {

	private String alipayAccount;
	private String alipayName;
	private EditText account;
	private UserRequest userReq=(UserRequest)ApplicationContext.getBean("userRequest");
	/**
	 * Only a success code is acted on; other result codes leave the activity open with no message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10124:
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					Intent data=new Intent();
					// These are the values captured at click time, not the current field contents.
					data.putExtra("alipayAccount",alipayAccount);
					data.putExtra("alipayName",alipayName);
					setResult(RESULT_OK,data);
					finish();
				}
				break;
			}
		}
	};
	private TextWatcher textWatcherEmoj = new TextWatcher() {
		private String inputAfterText;
		private boolean resetText;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			// Keeps the text from before each edit so an insertion that contains emoji can be
			// undone; while a reset is in progress the snapshot is kept.
			if (!resetText) {
				inputAfterText = s.toString();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void onTextChanged(CharSequence s,int start, int before, int count){
			if (!resetText) {	
				// Only insertions of two or more characters are checked, so single typed
				// characters pass straight through.
				if (count >= 2) {
					if (s.length() >= start + count) {//表情符号的字符长度最小为2
						// The inserted range starts at the change start, with count as its length.
						CharSequence input = s.subSequence(start, start+ count);
						if (UserHelper.containsEmoji(input.toString())) {
							UIHelper.showToast(SetRefundAccountActivity.this,"您不能输入的表情符号");
							// The flag is set before setText, because setText fires this watcher
							// again; that nested onTextChanged call sees the flag, clears it and
							// skips the check.
							resetText = true;
							account.setText(inputAfterText);
							CharSequence text = account.getText();
							if (text instanceof Spannable) {
								Spannable spanText = (Spannable) text;
								// After the restore the cursor is moved to the end of the text.
								Selection.setSelection(spanText, text.length());
							}
						}
					}
				}
			} else {
				resetText = false;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alipay_bind);
		initView();
		setListener();
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		account=aq.id(R.id.alipay_account).getEditText();
	}

	@Override
	public void setListener() {
		aq.id(R.id.bind_alipay_account).clicked(this);
		aq.id(R.id.party_mine_title).clicked(this);
		account.addTextChangedListener(textWatcherEmoj);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.party_mine_title:
			finish();
			break;
		case R.id.bind_alipay_account:
			alipayAccount=aq.id(R.id.alipay_account).getText().toString();
			alipayName=aq.id(R.id.alipay_account_name).getText().toString();
			// Only the first failing check shows a toast. The emoji check also covers the name
			// field, which has no watcher of its own.
			if(StringUtil.isNullOrEmpty(alipayName)){
				UIHelper.showToast(getApplicationContext(),"请填写姓名");
			}else if(StringUtil.isNullOrEmpty(alipayAccount)){
				UIHelper.showToast(getApplicationContext(),"请填写支付宝账号");		
			}else if(UserHelper.containsEmoji(alipayName)||UserHelper.containsEmoji(alipayAccount)){
				UIHelper.showToast(getApplicationContext(),"您输入的内容中包含表情符号，请修改后重新提交。");
			}else{
				try {
					userReq.setFefundAccount(alipayAccount,alipayName, mHandler);
				} catch (NetworkException e) {
					UIHelper.showToast(getApplicationContext(),R.string.network_disabled);
					e.printStackTrace();
				}
			}
			break;
		}
	}
}
