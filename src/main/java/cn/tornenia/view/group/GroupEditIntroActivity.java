/*
 * Edits one group text field chosen by the launching Intent's title extra: the group intro, notice
 * or admittance text, or the user's own alias in the group. initView fills the editor from the
 * Intent and attaches a length-limiting watcher for the alias or an emoji-rejecting watcher for
 * the other three. The save button sends the trimmed text through GroupRequest, passing mHandler,
 * which reads each reply's what and arg1. On success the title and text go back to the caller with
 * RESULT_OK and the activity finishes.
 */
package cn.tornenia.view.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

import com.androidquery.AQuery;

public class GroupEditIntroActivity extends BaseActivity{
	private EditText content_editText;
	private long groupid;
	private String title;
	private String content;
	/**
	 * Stays 0 unless the title is the alias label, which sets it to 10; only the alias watcher
	 * reads it.
	 */
	private int limitInputCount = 0;
	private Context mContext;
	private GroupRequest mGroupRequest = (GroupRequest) ApplicationContext
			.getBean("groupRequest");
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int doneCode = msg.arg1;
			
           // For alias replies a non-blank message is toasted whether or not the call succeeded,
           // because the code runs on after finish().
           if(msg.what == Command.ID_setUserAlias){
				
				if (doneCode == Constants.DONECODE_SUCCESS) {
					
					Intent intent = new Intent();
					intent.putExtra("title", title);
					intent.putExtra("content", content_editText.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
				}
				
				String doneMsg = (String) msg.obj;

				if (StringUtility.isNotBlank(doneMsg)) {
					UIHelper.showToast(mContext, doneMsg);
				}
			}else if(msg.what == Command.ID_updateGroupInfo) {
				
				if (doneCode == Constants.DONECODE_SUCCESS) {
					String doneMsg = (String) msg.obj;

					if (StringUtility.isNotBlank(doneMsg)) {
						UIHelper.showToast(mContext, doneMsg);
					}
					
					Intent intent = new Intent();
					intent.putExtra("title", title);
					intent.putExtra("content", content_editText.getText().toString());
					setResult(RESULT_OK, intent);
					finish();
					
				}else if(doneCode == 105221) {
					// no permission to change the alias in this group
					String doneMsg = (String) msg.obj;
					// The dialog's OK button always ends the activity with result code 1025 rather
					// than RESULT_OK.
					showDialogNoPermission(doneMsg);
				}else {
					String doneMsg = (String) msg.obj;

					if (StringUtility.isNotBlank(doneMsg)) {
						UIHelper.showToast(mContext, doneMsg);
					}
				}
				
			}
		};
	};

	private void showDialogNoPermission(String msg) {
		AlertDialog dialog = new AlertDialog.Builder(mContext)
		.setTitle(R.string.lb_alert)
		.setMessage(msg)
		.setPositiveButton(R.string.lb_OK,new DialogInterface.OnClickListener() {
			
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			setResult(1025);
			finish();
	    }
		
		}).create();
		// Without setCancelable(false), Back could close the dialog and leave the activity open.
		dialog.setCancelable(false);
		dialog.show();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_edit);
		mContext = this;
		initView();
	}
	
	private void initView() {
		
		// groupid falls back to -1 when the extra is absent, and title must be present, since the
		// equals calls below would throw on null.
		groupid = getIntent().getLongExtra("groupid", -1);
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		
		aq.id(R.id.view_head_title).text(title);
		// The text is passed through unicode2UTF before display, and this same view becomes
		// content_editText.
		aq.id(R.id.btn_edit_content).text(UserHelper.unicode2UTF(content));
		content_editText = aq.id(R.id.btn_edit_content).getEditText();
		aq.id(R.id.view_sign_nickname_save).clicked(saveClickListener);
		
		if(title.equals(getResources().getString(R.string.group_detail_myalias))) {
			limitInputCount = 10;
		}
		
		content_editText.requestFocus();
		content_editText.setCursorVisible(true);
		// Puts the cursor after the existing text so typing appends.
		content_editText.setSelection(content_editText.getText().length());
		
		if(title.equals(getResources().getString(R.string.group_detail_myalias))) {
			content_editText.addTextChangedListener(textWatcher);
		}else if(title.equals(getResources().getString(R.string.group_detail_intro))
				|| title.equals(getResources().getString(R.string.group_detail_notice))
				|| title.equals(getResources().getString(R.string.group_detail_admittance))) {
			content_editText.addTextChangedListener(textWatcherEmoj);
		}
		
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private TextWatcher textWatcher = new TextWatcher() {

		private int editStart ;

		private int editEnd ;

		@Override
		public void afterTextChanged(Editable s) {
			// The selection is read before any deletion so trimming starts at the cursor.
			editStart = content_editText .getSelectionStart();
		    editEnd = content_editText .getSelectionEnd();

		    // 先去掉监听器，否则会出现栈溢出
		    content_editText .removeTextChangedListener(textWatcher);

		    // Each pass deletes the character before the cursor, plus any selected range on the
		    // first pass. If calculateLength returns a value over 10 with the cursor at 12, the
		    // character at index 11 goes first, then the one at 10, and so on until the measure
		    // fits.
		    while (UserHelper.calculateLength(s.toString(),limitInputCount) > limitInputCount) { // 当输入字符个数超过限制的大小时，进行截断操作
		        s.delete(editStart - 1, editEnd);
		        editStart--;
		        editEnd--;
		    }
		    // Puts the cursor back where the trimming stopped.
		    content_editText .setSelection(editStart);

		    // 恢复监听器
		    content_editText .addTextChangedListener(textWatcher);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	};
	
	private TextWatcher textWatcherEmoj = new TextWatcher() {

	    // Marks the setText call this watcher makes itself, so the onTextChanged it triggers only
	    // clears the flag instead of checking the text again.
	    private boolean resetText;
	    private String inputAfterText;

	    @Override
	    public void afterTextChanged(Editable s) {

	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    	if (!resetText) {
	            // A snapshot of the text before each user edit, kept for rollback.
	            inputAfterText = s.toString();
	        }
	    }
	    
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	if (!resetText) {
            	// Only insertions of two or more chars are checked. An emoji outside the Basic
            	// Multilingual Plane is a UTF-16 surrogate pair, so it arrives with count 2, while
            	// plain one-char typing passes through.
            	if(count >= 2){
            		// The inserted range starts at the change start, with count as its length.
            		if(s.length() >= start + count){
	            		CharSequence input = s.subSequence(start, start + count);
	                    if(UserHelper.containsEmoji(input.toString())){
	                        resetText = true;
	                        // Restores the whole pre-edit text, so a pasted block loses all of its
	                        // characters, not just the emoji. The cursor is then moved to the end.
	                        content_editText .setText(inputAfterText);

	                        CharSequence text = content_editText .getText();
	                        if (text instanceof Spannable) {
	                            Spannable spanText = (Spannable) text;
	                            Selection.setSelection(spanText, text.length());
	                        }
	                    }
            		}
                }
            }else{
                resetText = false;
            }
	    }
	};
	
	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			String contentStr = content_editText.getText().toString().trim();
			
			// For intro, notice and admittance, blank text only shows a tip. Other text is sent in
			// that field's own position of the three, with null in the other two.
			if(title.equals(getResources().getString(R.string.group_detail_intro))) {
				if(StringUtility.isBlank(contentStr)) {
					UIHelper.showToast(GroupEditIntroActivity.this, R.string.group_editinfo_null_tip);
				}else {
					updateGroupInfo(contentStr,null,null );
				}
				
			}else if(title.equals(getResources().getString(R.string.group_detail_notice))) {
				if(StringUtility.isBlank(contentStr)) {
					UIHelper.showToast(GroupEditIntroActivity.this, R.string.group_editinfo_null_tip);
				}else {
					updateGroupInfo(null,contentStr, null);
				}
				
			}else if(title.equals(getResources().getString(R.string.group_detail_admittance))) {
				if(StringUtility.isBlank(contentStr)) {
					UIHelper.showToast(GroupEditIntroActivity.this, R.string.group_editinfo_null_tip);
				}else {
					updateGroupInfo(null,null, contentStr);
				}
				
			}else if(title.equals(getResources().getString(R.string.group_detail_myalias))) {
				// The alias is sent even when blank, with no check.
				setUserAlias(contentStr);
			}
			
		}
	};
	
	private void setUserAlias(String alias){
		try {
			// On NetworkException nothing is sent, a toast is shown and the activity stays open.
			mGroupRequest.setUserAlias(groupid, alias, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
	
	private void updateGroupInfo(String intro, String notice, String admittance){
		try {
			// Same failure handling as setUserAlias: a toast is shown and no reply reaches
			// mHandler.
			mGroupRequest.updateGroupInfo(groupid, intro, notice, admittance, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
	
}
