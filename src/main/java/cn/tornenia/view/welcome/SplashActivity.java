/*
 * Startup screen that decides where a launch goes and shows an image while it waits. onCreate
 * reads an optional tab extra, starts analytics, requests app constants and records a first open.
 * Unless a dialog was raised, it then calls directorTo, which reads saved preferences into
 * directorFlag and starts the splash timer. The timer thread posts INNER_MSG_SPLASH to mHandler
 * after about three seconds or sooner after a touch. mHandler turns the flag into the
 * introduction, login, register-detail or main screen, and each of these finishes this activity
 * first.
 */
package cn.tornenia.view.welcome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.net.request.BusiRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.loginReg.LoginActivity;
import cn.tornenia.view.loginReg.RegisterDetailActivity;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

public class SplashActivity extends Activity {
	private final String Tag = SplashActivity.class.getSimpleName();

	/**
	 * Cleared by a touch-down in onTouchEvent; the splash thread checks it each second to stop
	 * waiting early.
	 */
	protected boolean _active = true;                    
	/**
	 * Wait length in milliseconds, counted by the splash thread in one-second steps.
	 */
	protected int _splashTime = 3000; 
 
	private final int INNER_MSG_SPLASH = 112;
	private final int INNER_MSG_RECONNECT_WS = 113;
	private final int INNER_MSG_RECONNECT_CM = 114;
	private final int INNER_MSG_CHECK_VERSION = 115;
	private final int INNER_MAS_BUSINESS = 116;

	
	/**
	 * Set by directorTo and read when INNER_MSG_SPLASH arrives: 0 introduction, 1 login, 2
	 * register detail, 3 main.
	 */
	private int directorFlag = 0;
	private AccountRequest accountRequest = (AccountRequest) ApplicationContext.getBean("accountRequest");
	private BusiRequest busiRequest = (BusiRequest) ApplicationContext.getBean("busiRequest");

	private Dialog dialog;	
	/**
	 * Forwarded to main and login; the launching intent's tab extra replaces it when present.
	 */
	private String Tab = "HOME";
	private ImageView splash_image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		
		splash_image = (ImageView) findViewById(R.id.splash_image);
		
		if (getIntent().hasExtra("tab")) {
			Tab = getIntent().getStringExtra("tab");
		}
		youmengAnalysisStart();
		
		// When the constants request fails, its dialog's OK button opens login instead of directorTo.
		getAppConstants();
		appFirstOpen();
		if (dialog == null) {
			directorTo();
		}
	}
	
	private void youmengAnalysisStart() {
		MobclickAgent.openActivityDurationTrack(false);		
		MobclickAgent.updateOnlineConfig(this); //更新友盟的配置
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
 

	
	/**
	 * Built during construction on the main thread, so messages from the splash and version
	 * threads are handled there, where views and navigation may be touched.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// A splash the user has left (back during the wait) opens no next screen.
			if(msg.what == INNER_MSG_SPLASH && !isFinishing()) {
				Log.i("SplashActivity", "INNER_MSG_SPLASH");
				switch (directorFlag) {
				case 0:
					gotoIntroduce();
					break;
				case 1:
					gotoLogin();
					break;
				case 2:
					gotoRegisterDetail();
					break;
				case 3:
					gotoMain();
					break;
				default:
					break;
				}
			}else if(msg.what==INNER_MSG_CHECK_VERSION && !isFinishing()){
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					JSONObject result = (JSONObject) msg.obj;
					checkAppVersion(result);
				} else if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					directorTo();
				} 
			}else if(msg.what == INNER_MAS_BUSINESS){
					// Swaps in a business image saved earlier as a temporary file; with no file
					// the layout's image stays.
					File businessFile = FileUtility.getTempCropedFile("tempBusinessImAGE1.jpg");
					
					if(businessFile.exists()){
						splash_image.setImageURI(FileUtility.getTempCropedUri("tempBusinessImAGE1.jpg"));
					}
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Without a newver object the launch goes on through directorTo; with one, a non-cancelable
	 * dialog shows the remark and offers the url.
	 */
	private void checkAppVersion(JSONObject result) {
		if (result.has("newver")) {
			JSONObject newver = (JSONObject) JSONHelper.getObject(result,
					"newver");
			final String url = JSONHelper.getString(newver, "url");

			String remark = "";
			if (newver.has("remark")) {
				remark = JSONHelper.getString(newver, "remark");
				
				String newRemark = "" ; 
				// Pipes mark line breaks in the remark: "fix|new" becomes "fix\nnew\n", each part
				// followed by a newline.
				if(remark.contains("|"))
				{
					String[] splietRemark = remark.split("\\|") ; 
					for(int i = 0 ; i < splietRemark.length ; i++)
					{
						newRemark += splietRemark[i] + "\n"; 
					}
					remark = newRemark ; 
				}
				
			}
			TextView remarkTv = new TextView(this);
			remarkTv.setText(remark);
			remarkTv.setTextColor(UIHelper.getColorStateList(this,R.color.white));
			remarkTv.setTextSize(18);
			
			// An ismust of 1 gives only OK, which opens the url and never reaches directorTo;
			// otherwise Cancel continues into directorTo.
			if (JSONHelper.getInt(newver, "ismust") == 1) {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.lb_version)
						.setView(remarkTv)
						.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent();
								intent.setData(Uri.parse(url));
								intent.setAction("android.intent.action.VIEW");
								startActivity(intent);
							}
						}).create();
				dialog.setCancelable(false);
				dialog.show();
			} else {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.lb_version)
						.setView(remarkTv)
						.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent();
								intent.setData(Uri.parse(url));
								intent.setAction("android.intent.action.VIEW");
								startActivity(intent);
							}
						})
						.setNegativeButton(R.string.lb_CANCEL, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								directorTo();
							}
						}).create();
				dialog.setCancelable(false);
				dialog.show();
			}
		} else {
			directorTo();
		}
	}
	

	private void directorTo(){
		// The default of 1 means a fresh install sees the introduction until IntroduceActivity
		// stores 0.
		int isFirst = SharedPreferencesUtility.getInt("app_first_time_use", 1);
        if (isFirst == 1) {
        	directorFlag = 0;
        	startSplashScreen();
        } else {
        	long user_id = SharedPreferencesUtility.getLong("userid", 0l);
        	if(user_id == 0){
				directorFlag = 1;
				startSplashScreen();
        	}else {
				// Both keys are per user, with the id appended, for example loginState42 for user
				// 42.
				int login_state = SharedPreferencesUtility.getInt("loginState"+user_id, 0);
				int login_status = SharedPreferencesUtility.getInt("loginStatus"+user_id, 0);
				if(login_state == 1){
					// Status -2 leads to the register-detail screen; 0 or 1 leads to main after
					// setting the business connection state to 1.
					if(login_status == -2){
						directorFlag = 2;
						startSplashScreen();
					}
					else if(login_status == 1 || login_status == 0){
						directorFlag = 3;
						SysInfo.setBusiConnectionState(1);
						startSplashScreen();
					}
				}
				else{
					directorFlag = 1;
					startSplashScreen();
				}
        	}
        	
		}
	}
	
	
	/**
	 * Outside touches do not dismiss it; OK clears the field and goes to login.
	 */
	private void connectNetFailed(){
		dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.network_disabled)
		.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				 dialog.dismiss();
				 dialog = null;
				gotoLogin();
			}
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void gotoMain() {
		// Finishing before the start keeps the splash out of the back stack.
		finish();
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		String logtype = SharedPreferencesUtility.getString("logtype", "0");
		intent.putExtra("tab", Tab);
		intent.putExtra("logtype", logtype);
		startActivity(intent);
	}

	private void gotoIntroduce() {
		finish();
		Intent intent = new Intent(this, IntroduceActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(new Intent(this, IntroduceActivity.class));
	}

	private void gotoRegisterDetail() {
		finish();
		Intent intent = new Intent(this, RegisterDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private void gotoLogin() {
		finish();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("tab", Tab);
		startActivity(intent);
	}

	private void getAppConstants(){
		try {
			accountRequest.getAppConstants();
		} catch (NetworkException e) {
			connectNetFailed();
		}
	}

	private void getLatestVersion() {
		Runnable versionRunnable = new Runnable() {
			@Override
			public void run() {
				// Runs the version request off the main thread: arg1 carries the reply's doneCode
				// (-1 if absent) or DONECODE_FAILED_NETWORK, and obj carries the reply.
				Message msg = mHandler.obtainMessage(INNER_MSG_CHECK_VERSION);
				try {
					JSONObject result = accountRequest.getLatestVersion();
					msg.obj = result;
					int doneCode = JSONHelper.getInt(result, "doneCode", -1);
					msg.arg1 = doneCode;
				} catch (NetworkException e) {
					msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
				}
				mHandler.sendMessage(msg);
			}
		};
		new Thread(versionRunnable).start();
	}
	
	private void appFirstOpen(){
		// With a default of false, firstOpen is requested whenever the flag has not been stored as
		// true.
		boolean isFirstOpen=SharedPreferencesUtility.getBoolean("altanor_first_open", false);
		if(!isFirstOpen){//first
			accountRequest.firstOpen();
		}
	}
 
// shows the business image after a second and leaves the splash after _splashTime or a touch
private void startSplashScreen(){
	
	// One second after the wait starts, the image swap is routed through the handler so the view
	// changes on the main thread.
	mHandler.postDelayed(new Runnable() {
		
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage(INNER_MAS_BUSINESS);
			mHandler.sendMessage(msg);
		}
	}, 1000);
		
	Thread splashTread = new Thread() {
        @Override
        public void run() {
       
        	 try {
                 int waited = 0;
                 // Each pass adds 1000 and then sleeps a second, so with 3000 the loop runs three
                 // times (1000, 2000, 3000) and ends after about three seconds. A touch during the
                 // second sleep ends it after about two.
                 while(_active && (waited < _splashTime)) {
                         if(_active) {
                                 waited += 1000;
                         }
                         sleep(1000);
                         Log.i(Tag, waited+"");
                 }
	         } catch(InterruptedException e) {
		         e.printStackTrace();
	         }
	         
	         finally {
	        	 // Placed in finally so the navigation message is sent even if a sleep is
	        	 // interrupted.
	        	 Message msg = mHandler.obtainMessage(INNER_MSG_SPLASH);
	         	 mHandler.sendMessage(msg);
	         }
	           
         }
    };
    splashTread.start();    
  
}

	
	/**
	 * Consumes every touch, but only a press ends the wait early, and navigation still follows the
	 * current one-second sleep.
	 */
	public boolean onTouchEvent(MotionEvent evt) {
		if(evt.getAction() == MotionEvent.ACTION_DOWN) {
			_active = false;
	    }
	    return true;
	}

	
}
