/*
 * Shows the about menu, whose rows open the about page and feedback screen or ask the server for a
 * newer version. The version request receives mHandler, and its reply is shown in a dialog on the
 * UI thread. A success with no payload gets a dialog with only an OK button. A VersionInfo payload
 * gets a dialog with its remark and a button that opens its download URL.
 */
package cn.altanor.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.entity.VersionInfo;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.BusiRequest;
import cn.tornenia.party.R;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

public class SubMenuAboutActivity extends BaseActivity {
	
	private AlertDialog dialog;
	private View progressLay;
	private View versionLayout;
	
	private Dialog versionDialog;
	/**
	 * Looked up once when the activity object is created.
	 */
	private BusiRequest busiReq = (BusiRequest) ApplicationContext.getBean("busiRequest");
	
	/**
	 * Only messages with what 10007 are handled, and only while the screen is not finishing; all
	 * others fall through to the default handling.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 10007 && !isFinishing()){
				if(msg.arg1 == Constants.DONECODE_SUCCESS){
					// A success with no payload gets a simple message dialog whose OK button only
					// closes it.
					if(msg.obj==null){
						versionDialog = new AlertDialog.Builder(SubMenuAboutActivity.this)
						.setTitle(R.string.lb_check_version)
						.setMessage(R.string.lb_new_version)
						.setPositiveButton(R.string.lb_OK, null)
						.create();
						versionDialog.show();
					}else{
						VersionInfo versionInfo = (VersionInfo)msg.obj;
						final String url = versionInfo.getUrl();
						String remark = versionInfo.getRemark();
						if (StringUtility.isNotBlank(remark)) {
							String newRemark = "";
							// Pipes in the remark become line breaks, so "A|B" is shown as
							// "A\nB\n".
							if(remark.contains("|")){
								String[] splietRemark = remark.split("\\|");
								for (int i = 0; i < splietRemark.length; i++) {
									newRemark = newRemark + splietRemark[i] + "\n";
								}
								remark = newRemark;
							}
						}
						TextView remarkTv = new TextView(SubMenuAboutActivity.this);
						remarkTv.setText(remark);
						remarkTv.setTextColor(UIHelper.getColorStateList(SubMenuAboutActivity.this, R.color.white));
						remarkTv.setTextSize(18);
						versionDialog = new AlertDialog.Builder(SubMenuAboutActivity.this)
						.setTitle(R.string.lb_version)
						.setView(remarkTv)
						.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {	
								Intent intent= new Intent();
								intent.setData(Uri.parse(url));
								intent.setAction(Intent.ACTION_VIEW);
								SubMenuAboutActivity.this.startActivity(intent);
							}
						})
						.create();
						// Outside touches can't close this dialog, but Back still can, since it
						// stays cancelable.
						versionDialog.setCanceledOnTouchOutside(false);
						versionDialog.show();
					}
				}
			}
			
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submenu_about);
		
		this.getIntent().getExtras();
		
		//初始抬头
		aq.id(R.id.greet_head_banner).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SubMenuAboutActivity.this.finish();
			}
		});
		
		aq.id(R.id.item_about).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SubMenuAboutActivity.this, AboutYeseActivity.class);
				SubMenuAboutActivity.this.startActivity(intent);
			}
		});
		
		//检测新版本
		aq.id(R.id.item_check_version).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SubMenuAboutActivity.this, "Event_NewVersion");
				checkNewVersion();
			}
		});
		
		//好评
		aq.id(R.id.item_rate).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		//意见反馈
		aq.id(R.id.item_feedback).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SubMenuAboutActivity.this, "Event_SendAdvice");
				Intent intent = new Intent();
				intent.setClass(SubMenuAboutActivity.this, AdviceActivity.class);
				SubMenuAboutActivity.this.startActivity(intent);
			}
		});
	}
	
	private void checkNewVersion(){
		try {
			// The request reports back through mHandler; only a NetworkException raised while
			// sending is handled here, with a toast.
			busiReq.appQueryVersion(mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
	
	@Override
	protected void onStop() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Dismissing a still-showing dialog before destruction keeps it from outliving its
		// activity's window.
		if (versionDialog != null && versionDialog.isShowing())
			versionDialog.dismiss();
		super.onDestroy();
	}
}
