/*
 * Sends the user's feedback text through the shared business request object. The reply arrives as
 * a message on mHandler, which shows a success toast and closes the screen, or shows a failure
 * toast. Empty input is rejected before any request is made, and a NetworkException at send time
 * shows a network-disabled toast instead.
 */
package cn.tornenia.view.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.BusiRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

public class AdviceActivity extends BaseActivity  {

	/**
	 * Looked up by name from the application's bean registry. Its request methods deliver their
	 * replies to the Handler passed in.
	 */
	private BusiRequest busiReq = (BusiRequest)ApplicationContext.getBean("busiRequest");
	private EditText editText;
	/**
	 * Created during construction on the main thread, so it is bound to the main looper and may
	 * show toasts and call finish.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 10008: app advice response
			if (msg.what == Command.ID_appAdvice) {
				// Any result code other than DONECODE_SUCCESS leaves the screen open with the
				// typed text, so the user can send again.
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					UIHelper.showToast(AdviceActivity.this, R.string.lb_feedback_success);
					finish();
				} else {
					UIHelper.showToast(AdviceActivity.this, R.string.errmsg_op_failed);
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);


		aq.id(R.id.greet_head_banner).clicked( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		aq.id(R.id.bt_context_menu).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = aq.id(R.id.edt_feedback).getText().toString();
				// Empty content stops here with a toast, so appAdvice is never called with it.
				if (StringUtility.isBlank(content)) {
					UIHelper.showToast(AdviceActivity.this, R.string.lb_feedback_empty);
					return;
				}

				sendFeedBack(content);
			}
		});


	}


	protected void sendFeedBack(String content) {
		try {
			busiReq.appAdvice(content, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(AdviceActivity.this, R.string.network_disabled);
		}
	}

}
