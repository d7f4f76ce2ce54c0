/*
 * Runs the launch screen, which first checks for a newer app version and then decides where the
 * user goes next. Each network call runs on its own thread and posts its result to mHandler, which
 * reacts on the thread that built the activity and starts the next step: version check, then user
 * tag loading, then an optional reconnect, then a timed wait. Stored preferences pick a
 * destination code in director_flag before the timer starts. The code is read only when the
 * timer's message arrives. A touch cuts the wait short through _active.
 */
package cn.altanor.view;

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
import android.widget.TextView;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.util.AlarmHelper;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.common.NetworkHelper;
import cn.altanor.net.push.PushHelper;
import cn.altanor.net.request.AccountRequest;
import cn.altanor.net.request.BusiRequest;
import cn.altanor.view.loginReg.LoginActivity;
import cn.altanor.view.loginReg.RegisterDetailActivity;
import cn.tornenia.party.R;

import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	private final String Tag = "SplashActivity";
	
	protected boolean _active = true; //触摸屏幕后提前结束启动页
	protected int _splashTime = 3000; //启动页面停留时间
	
	private final int INNER_MSG_USERTAG = 111;
	private final int INNER_MSG_SPLASH = 112;
	private final int INNER_MSG_RECONNECT_WS = 113;
	private final int INNER_MSG_RECONNECT_CM = 114;
	private final int INNER_MSG_CHECK_VERSION = 115;
	
	/**
	 * Destination chosen before the timer starts and read when INNER_MSG_SPLASH arrives: 0 opens
	 * the introduction, 1 the login, 2 the registration details and 3 the main screen.
	 */
	private int director_flag = 0;
	
	private AccountRequest accountRequest;
	private BusiRequest busiRequest;
	private Handler mHandler;
	private Dialog versionDialog;
	/**
	 * Tab passed on to the main and login screens; set in onCreate.
	 */
	private String Tab="";

	/**
	 * The request beans are looked up when the activity is built, before onCreate runs. The
	 * Handler with no looper argument binds to the constructing thread's looper, so every result
	 * posted from the worker threads is handled on that thread.
	 */
	public SplashActivity() {
		this.accountRequest = (AccountRequest) ApplicationContext
				.getBean("accountRequest");
		this.busiRequest = (BusiRequest) ApplicationContext
				.getBean("busiRequest");
		
		this.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == INNER_MSG_USERTAG) {
					Log.i(Tag, "INNER_MSG_USERTAG");
					//success
					if (msg.arg1 == Constants.DONECODE_SUCCESS) {
						//用户是否是第一次使用该系统
						int isFirst = SharedPreferencesUtility.getInt(
								"app_first_time_use", 1);
						
						//是第一次使用
						if(isFirst == 1) {
							//从启动页 跳转至引导页
							director_flag = 0;
							startSplashScreen();
						} else {
							long user_id = SharedPreferencesUtility.getLong("userid", 0);
							if(user_id == 0) {
								//跳转至登陆
								director_flag = 1;
								startSplashScreen();
							} else {
								//判断 登陆状态
								int login_state = SharedPreferencesUtility.getInt("loginState" + user_id, 0);
								//用户状态
								int login_status = SharedPreferencesUtility.getInt("loginStatus" + user_id, 0);
								if(login_state == 1) {
									// 判断网络
									try {
										// When not connected, no timer starts here; the reconnect
										// chain reaches INNER_MSG_RECONNECT_CM, which sets the
										// destination itself.
										if (!NetworkHelper.isConnected()) {
											// 断线重连
											reconnectWS();
										} else {
											//判断用户状态
											if(login_status == -2){
												// Only statuses -2, 0 and 1 start the timer; any
												// other stored status leaves the splash screen
												// showing.
												director_flag = 2;
												startSplashScreen();
											} else if(login_status == 1 || login_status == 0) {
												director_flag = 3;
												startSplashScreen();
											}
										}
									} catch (NetworkException e) {
										e.printStackTrace();
									}	
								} else {
									//跳转至登陆
									director_flag = 1;
									startSplashScreen();
								}
							}
						}
					} else if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
						UIHelper.showToast(SplashActivity.this, R.string.server_disabled);
					} else {
						UIHelper.showToast(SplashActivity.this, R.string.server_disabled);
					}
				} else if (msg.what == INNER_MSG_RECONNECT_WS) {
					Log.i(Tag, "INNER_MSG_RECONNECT_WS");
					//成功重连
					if (msg.arg1 == Constants.DONECODE_SUCCESS) {
						reconnectCM();
					} else if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
						UIHelper.showToast(SplashActivity.this, R.string.server_disabled);
					} else if (msg.arg1 == 1) {
						UIHelper.showExitDialog(SplashActivity.this, 2, new Date());
					}
					
				} else if (msg.what == INNER_MSG_RECONNECT_CM) {
					Log.i(Tag, "INNER_MSG_RECONNECT_CM");
					//success
					if (msg.arg1 == Constants.DONECODE_SUCCESS) {
						//开始推送
						PushHelper.startPush();
						//开启定时器服务
						AlarmHelper.init(AltaNorApplication.getAppContext());
						long user_id = SharedPreferencesUtility.getLong("userid", 0);
						//用户状态
						int login_status = SharedPreferencesUtility.getInt("loginStatus" + user_id, 0);
						//临时用户跳转至完善页面
						if(login_status == -2){
							director_flag = 2;
							startSplashScreen();
						} else if(login_status == 1 || login_status == 0) {
							director_flag = 3;
							startSplashScreen();
						}
					} else if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
						UIHelper.showToast(SplashActivity.this, R.string.server_disabled);
					} else if (msg.arg1 == 10021) {
						UIHelper.showExitDialog(SplashActivity.this, 2, new Date());
					}
				}  else if (msg.what == INNER_MSG_SPLASH && !isFinishing()) {
					Log.i(Tag, "INNER_MSG_SPLASH");
					switch (director_flag) {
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
				} else if (msg.what == INNER_MSG_CHECK_VERSION && !isFinishing()) {
					if (msg.arg1 == Constants.DONECODE_SUCCESS) {
						final JSONObject result = (JSONObject)msg.obj;
						// Without a "newver" entry the flow goes straight on to loading user tags;
						// with one, it waits for the user's choice in the dialog.
						if (result.has("newver")) {
							
							try {
								final JSONObject newver = result.getJSONObject("newver");
								final String url = newver.getString("url");
								String remark = "";
								if (newver.has("remark")) {
									remark = newver.getString("remark");
									String newRemark = "";
									// Pipes split the remark into lines: "Fixes|Speed" becomes
									// "Fixes\nSpeed\n". A remark without a pipe is shown
									// unchanged.
									if(remark.contains("|")){
										String[] splietRemark = remark.split("\\|");
										for (int i = 0; i < splietRemark.length; i++) {
											newRemark = newRemark + splietRemark[i] + "\n";
										}
										remark = newRemark;
									}
								}
								TextView remarkTv = new TextView(SplashActivity.this);
								remarkTv.setText(remark);
								remarkTv.setTextColor(UIHelper.getColorStateList(SplashActivity.this, R.color.white));
								remarkTv.setTextSize(18);
								
								// Forced update: no cancel button, and neither touching outside nor
								// Back closes the dialog, so the flow never goes on to load tags; OK
								// only opens the URL.
								final int ismust = newver.getInt("ismust");
								if (ismust == 1) { //强制更新
									versionDialog = new AlertDialog.Builder(SplashActivity.this)
									.setTitle(R.string.lb_version)
									.setView(remarkTv)
									.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {	
											Intent intent= new Intent();
											intent.setData(Uri.parse(url));
											intent.setAction(Intent.ACTION_VIEW);
											SplashActivity.this.startActivity(intent);
										}
									})
									.create();
									versionDialog.setCanceledOnTouchOutside(false);
									versionDialog.setCancelable(false);
									versionDialog.show();;
								} else { //非强制更新
									versionDialog = new AlertDialog.Builder(SplashActivity.this)
									.setTitle(R.string.lb_version)
									.setView(remarkTv)
									.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {	
											Intent intent= new Intent();
											intent.setData(Uri.parse(url));
											intent.setAction(Intent.ACTION_VIEW);
											SplashActivity.this.startActivity(intent);
										}
									})
									.setNegativeButton(R.string.lb_CANCEL, new DialogInterface.OnClickListener() {
										// Cancelling an optional update goes on with the normal
										// launch flow, the same as when no new version exists.
										@Override
										public void onClick(DialogInterface dialog, int which) {
											//加载用户标签
											getUserTagInfoListFromWS();
										}
									})
									.create();
									// Both dialogs ignore outside touches and Back, so only a
									// button can close them.
									versionDialog.setCanceledOnTouchOutside(false);
									versionDialog.setCancelable(false);
									versionDialog.show();
								}
							} catch (JSONException e) {
								// A malformed "newver" entry is only logged, so no dialog appears
								// and the launch flow does not continue.
								e.printStackTrace();
							}
						} else {
							getUserTagInfoListFromWS();
						}
					} else if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
						UIHelper.showToast(SplashActivity.this, R.string.server_disabled);
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; Android rejects window features
		// requested after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		
		//友盟分析 
		youmengAnalysisStart();
		
		/**
		 * 获取点击标识 Tab
		 */
		final Intent intent = getIntent();
		String action = intent.getAction();
		// Launches from the notification action take the target tab from the "tab" extra; if that
		// extra is absent Tab stays empty. Any other launch targets "HOME".
		if(action !=null && action.equals("cn.altanor.msg.action.process.notification")){
			if(intent.hasExtra("tab")){
				Tab = intent.getStringExtra("tab");
			}
		} else {
			Tab = "HOME";
		}
	}
	
	/**
	 * Automatic activity timing is turned off because onResume and onPause report the page start
	 * and end themselves.
	 */
	private void youmengAnalysisStart(){
		//禁止默认的页面统计方式
		MobclickAgent.openActivityDurationTrack(false);
		//在线参数
		MobclickAgent.updateOnlineConfig(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart(this.getClass().getSimpleName()); // 统计页面
		MobclickAgent.onResume(this);
		
		//检测手机网络是否打开
		if(NetworkHelper.checkPhoneNetWork(this)){
			//检验版本是否需要更新
			getLatestVersion();
		} else 
			UIHelper.showToast(this, R.string.network_disabled);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	private void gotoMain(){
		// The splash screen is finished before the next screen starts, so Back does not return to
		// it; "logtype" defaults to "0" when it was never stored.
		finish();
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		String logtype = SharedPreferencesUtility.getString("logtype","0");
		intent.putExtra("tab", Tab);
		intent.putExtra("logtype", logtype);
		startActivity(intent);
	}
	
	private void gotoIntroduce(){
		// Unlike the other three routes, this one does not finish the splash screen.
		startActivity(new Intent(this,IntroduceActivity.class));
	}
	
	private void gotoRegisterDetail(){
		finish();
		Intent intent = new Intent(this, RegisterDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
	
	private void gotoLogin(){
		finish();
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("tab", Tab);
		startActivity(intent);
	}
	
	/**
	 * 推送断线重连服务
	 */
	private void reconnectCM(){
		Runnable tcm = new Runnable() {
			@Override
			public void run() {
				// obtainMessage reuses a pooled Message already aimed at mHandler; only arg1 is
				// filled in. appReconnect returning normally counts as success.
				Message msg = mHandler.obtainMessage(INNER_MSG_RECONNECT_CM);
				try {
					busiRequest.appReconnect();
					msg.arg1 = Constants.DONECODE_SUCCESS;
				} catch (NetworkException e) {
					msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		};
		
		new Thread(tcm).start();
	}
	
	/**
	 * 断线重连服务
	 */
	private void reconnectWS(){
		Runnable tws = new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage(INNER_MSG_RECONNECT_WS);
				try {
					// The done code from the reconnect call is passed through as is; the handler
					// treats the success code, the network failure code and 1 differently.
					int donecode = accountRequest.reconnect();
					msg.arg1 = donecode;
					mHandler.sendMessage(msg);
				} catch (NetworkException e) {
					//网络断开
					msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
					mHandler.sendMessage(msg);
				}
			}
		};
		
		new Thread(tws).start();
	}
	
	/**
	 * 加载用户标签
	 */
	private void getUserTagInfoListFromWS() {
		Runnable tagTd = new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage(INNER_MSG_USERTAG);
				try {
					// The done code from loading user tags drives the routing in the
					// INNER_MSG_USERTAG branch.
					int donecode = accountRequest.getUserTagInfoList();
					msg.arg1 = donecode;
					mHandler.sendMessage(msg);
				} catch (NetworkException e) {
					//已断网....
					msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
					mHandler.sendMessage(msg);
				}
			}
		};
		new Thread(tagTd).start();
	}
	
	/**
	 * 检查最新版本
	 */
	private void getLatestVersion() {
		Runnable tagTd = new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage(INNER_MSG_CHECK_VERSION);
				try {
					JSONObject result = accountRequest.getLatestVersion();
					msg.obj = result;
					// A reply without "doneCode" gets -1. On a network failure obj stays null, and
					// the handler then only shows a toast without reading it.
					int doneCode = JSONHelper.getInt(result, "doneCode", -1);
					msg.arg1 = doneCode;
					mHandler.sendMessage(msg);
				} catch (NetworkException e) {
					//已断网....
					msg.arg1 = Constants.DONECODE_FAILED_NETWORK;
					mHandler.sendMessage(msg);
				}
			}
		};
		new Thread(tagTd).start();
	}
	
	/**
	 * 启动画面
	 */
	private void startSplashScreen() {

		Thread splashThread = new Thread() {

			@Override
			public void run() {
				try {
					int waited = 0;
					try {
						// With no touch the loop runs three times: waited goes 1000, 2000, 3000,
						// with a 1-second sleep after each, so about 3 seconds pass. After a touch
						// the loop ends at its next check, at most one sleep later.
						while (_active && (waited < _splashTime)) {
							if (_active) {
								waited += 1000;
							}
							sleep(1000);
							Log.i(Tag, waited+"");
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} finally {
					// Sent from finally, so the screen moves on even if the sleep is interrupted.
					Message msg =mHandler.obtainMessage(INNER_MSG_SPLASH);
					mHandler.sendMessage(msg);
				}
			}
		};
		splashThread.start();
	}

	/**
	 * 导向
	 */
	private void directorTo() {
		
		//用户是否是第一次使用该系统
		int isFirst = SharedPreferencesUtility.getInt("app_first_time_use", 1);
		
		//是第一次使用
		if(isFirst == 1) {
			//从启动页 跳转至引导页
			startActivity(new Intent(this, IntroduceActivity.class));
		} else {
			long user_id = SharedPreferencesUtility.getLong("userid", 0);
			//判断 登陆状态
			int login_state = SharedPreferencesUtility.getInt("loginState" + user_id, 0);
			//用户状态
			final int login_status = SharedPreferencesUtility.getInt("loginStatus" + user_id, 0);
			if(user_id == 0 || login_state == 0) {
				//跳转至登陆
				gotoLogin();
			} else {
				//判断 网络状况
				try {
					//连接网络
					if (!NetworkHelper.isConnected()) {
						NetworkHelper.connect();
					}
					Thread t = new Thread() {
						@Override
						public void run() {
							try {
								int waited = 0;
								sleep(1000);
								while (_active && (waited < _splashTime)) {
									if (_active) {
										waited += 1000;
									}
									Log.i(Tag, waited+"");
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							} finally {
								//临时用户跳转至完善页面
								if(login_status == -2){
									gotoRegisterDetail();
								} else if(login_status == 1 || login_status == 0){
									gotoMain();
								}
							}
						}
					};
					t.start();
				} catch (NetworkException e) {
					UIHelper.showToast(this, R.string.network_disabled);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the first finger down ends the wait. Returning true consumes every touch on the
		// screen.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			_active = false;
		}
		return true;
	}
}
