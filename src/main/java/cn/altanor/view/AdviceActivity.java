/*
 * Collects feedback text, rejects blank input, and sends it through the business request with
 * mHandler as the reply target. A reply with what 10008 and arg1 equal to the success code shows a
 * confirmation and closes the screen. Any other result leaves the screen open with an error toast,
 * so the text can be sent again.
 */
package cn.altanor.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.BusiRequest;
import cn.tornenia.party.R;

public class AdviceActivity extends BaseActivity
{

	private EditText editText;
	private BusiRequest busiReq = (BusiRequest) ApplicationContext.getBean("busiRequest");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);

		aq.id(R.id.greet_head_banner).clicked(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AdviceActivity.this.finish();
			}
		});

		aq.id(R.id.bt_context_menu).clicked(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String content = aq.id(R.id.edt_feedback).getText().toString();
				// Blank text never reaches the server; only a toast is shown.
				if (StringUtility.isBlank(content)) UIHelper.showToast(AdviceActivity.this, R.string.lb_feedback_empty);
				else sendFeedBack(content);
			}
		});
	}

	protected void sendFeedBack(String content)
	{
		try
		{
			busiReq.appAdvice(content, mHandler);
			
		} catch (NetworkException e)
		{
			// The screen stays open so the user can retry.
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 10008: feedback send result
			if(msg.what==10008)
			{
				// Messages with any other what value pass straight to the base handler.
				if(msg.arg1==Constants.DONECODE_SUCCESS)
				{
					UIHelper.showToast(AdviceActivity.this, R.string.lb_feedback_success);
					AdviceActivity.this.finish();
				}else{
					UIHelper.showToast(AdviceActivity.this, R.string.errmsg_op_failed);
				}
			}
			super.handleMessage(msg);
		};
	};

}
