/*
 * Runs the login screen: it accepts an account and password and also supports Weibo and QQ
 * sign-in, and all three paths end in the same login() call. login() does the first server call on
 * a background thread, and every later step reports back to mHandler on the main thread. In
 * mHandler, the success branch of each msg.what code starts the next request: connect, a one-off
 * location fix, user info, friend list, notification settings, and finally the main or
 * registration-detail screen. prgDialog is shown by login() and closed when the chain ends or at
 * any failure branch that dismisses it; logtype is shared by the manual, relogin and third-party
 * paths.
 */
package cn.altanor.view.loginReg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.AlarmHelper;
import cn.altanor.common.util.PubLoginHelper;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.entity.Account;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.push.PushHelper;
import cn.altanor.net.request.AccountRequest;
import cn.altanor.net.request.BusiRequest;
import cn.altanor.net.request.IMRequest;
import cn.altanor.net.request.UserRequest;
import cn.altanor.view.MainActivity;
import cn.altanor.view.PasswordForgetActivity;
import cn.tornenia.party.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.androidquery.AQuery;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AMapLocationListener so that one location fix, taken after a successful connect, can
 * start the user-info step.
 */
public class LoginActivity extends Activity implements AMapLocationListener {
	private static final String TECENT_CUSUMER_KEY = "YOUR_QQ_APP_ID";
	private static final String WEIBO_CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://www.app.example";
	private static final String WEIBO_SCOPE = "email,statuses_to_me_read";
	/**
	 * 微博 Web授权类，提供登陆等功能
	 */
	private WeiboAuth mWeiboAuth;
	/** 微博授权凭证 */
	private Oauth2AccessToken wbAccessToken;
	/** 微博授权监听器 */
	private WeiboAuthListener wbListener;
	/** 获取呢称事件接口 */
	private RequestListener mListener;
	/** 微博accesstoken用户uid */
	private long weiuid;
	/**
	 * QQ
	 */
	private static final String QQ_SCOPE = "get_user_info,get_simple_userinfo";
	private Tencent mTencent;
	/**
	 * QQ openid taken from the authorization response; qqRequestListener passes it to
	 * PubLoginHelper as the account key with type 2.
	 */
	private String mOpenId;
	private IUiListener qqListener;
	private IRequestListener qqRequestListener;
	/** 单点登录实例：实现该功能的关键类 */
	private SsoHandler mSsoHandler;

	/**
	 * Codes this class posts to its own handler; 1 and 2 differ from every other msg.what value
	 * the handler tests.
	 */
	private final int INNER_MSG_LOGIN = 1;
	private final int INNER_QUERY_LOCATION = 2;

	private final String Tag = "LoginActivity";
	private AQuery aq;
	private IMRequest imRequest = (IMRequest) ApplicationContext
			.getBean("imRequest");
	private UserRequest userReq = (UserRequest) ApplicationContext
			.getBean("userRequest");
	private ProgressDialog prgDialog;

	/**
	 * Login type sent to the server and passed to MainActivity. It is "0" by default, is replaced
	 * by relogin_type from the launching intent, and is set to "1" by the what==1001 branch after
	 * a third-party login.
	 */
	private String logtype = "0";
	/**
	 * Filled from the launching intent; relogin() logs in automatically only when the uid is
	 * non-zero and a password was supplied.
	 */
	private long relogin_uid = 0;
	private String relogin_pswd = null;
	private LocationManagerProxy locationManager = null;
	private AMapLocation lastLocation = null;
	private Button btnLogin;

	private void gotoMain() {
		finish();// 销毁页面
		Intent intent = new Intent(this, MainActivity.class);
		// NEW_TASK together with CLEAR_TASK empties the current task, so MainActivity becomes its
		// root and Back does not return to login.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("logtype", logtype);// 将登录类型带给MainActivity
		startActivity(intent);
	}

	//新用户注册登录界面
	private void gotoRegisterDetail() {
        // Finishes this screen before opening registration details, so it is not left on the back
        // stack.
        MobclickAgent.onEvent(this, "Event_REGISTER_LOGIN");
		finish();
		Intent intent = new Intent(this, RegisterDetailActivity.class);
		startActivity(intent);
	}

	/**
	 * The proxy is created lazily and reused; onLocationChanged removes the updates after the
	 * first usable fix.
	 */
	private void queryLocation() {
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
		}
		// AMap network ("lbs") positioning, asking for updates at most every 5000 ms or every 10 m
		// of movement.
		locationManager.requestLocationData("lbs",
				5000, 10, this);
	}

	/**
	 * Reads relogin parameters from the intent, fills in the last saved username, wires the three
	 * buttons, sets up both third-party SDKs, and then calls relogin(), which may start a login at
	 * once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_login);

		Intent intent = getIntent();
		relogin_uid = intent.getLongExtra("relogin_uid", 0);
		if (intent.getStringExtra("relogin_type") != null)
			logtype = intent.getStringExtra("relogin_type");
		if (intent.getStringExtra("relogin_pswd") != null)
			relogin_pswd = intent.getStringExtra("relogin_pswd");

		aq = new AQuery(this);
		btnLogin = aq.id(R.id.btn_login).getButton();

		// Falls back to an empty field when no username has been saved.
		String phone = SharedPreferencesUtility.getString("username", "");
		aq.id(R.id.et_account).text( phone);
		aq.id(R.id.btn_login).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                MobclickAgent.onEvent(LoginActivity.this, "Event_Normal_Login");
				String username = ((EditText) findViewById(R.id.et_account))
						.getText().toString();
				String password = ((EditText) findViewById(R.id.et_password))
						.getText().toString();

				// Both fields must be non-empty; otherwise a toast is shown, focus moves to the
				// account field and no request is sent.
				if (username.length() == 0 || password.length() == 0) {
					UIHelper.showToast(LoginActivity.this,
							R.string.register_not_enough);
					aq.id(R.id.et_account).getEditText().requestFocus();
					return;
				}

				InputMethodManager imm = (InputMethodManager) LoginActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// login() only starts a thread, so the password is stored in SysInfo before any
				// server reply arrives.
				login(username, password, logtype);
				SysInfo.setPassword(password);
			}
		});

		aq.id(R.id.btn_register).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegisterActivity.class);
				startActivity(intent);
			}
		});
		
		aq.id(R.id.btn_forget).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, PasswordForgetActivity.class);
				startActivity(intent);
			}
		});
		initQQLogin();
		initWeiboLogin();
		relogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	/**
	 * Uses the intent's uid as the username, so a relogin skips the form entirely.
	 */
	private void relogin() {
		if (relogin_uid != 0 && relogin_pswd != null && logtype != null) {
			login(relogin_uid + "", relogin_pswd, logtype);
		}
	}

	/**
	 * Flow: the authorization result reaches wbListener, which reads the uid from the token and
	 * asks for the user profile; mListener then stores the profile and starts the public login
	 * with type 1.
	 */
	private void initWeiboLogin() {
		mWeiboAuth = new WeiboAuth(this, WEIBO_CONSUMER_KEY, REDIRECT_URL,
				WEIBO_SCOPE);
		mSsoHandler = new SsoHandler(LoginActivity.this, mWeiboAuth);
		wbListener = new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				wbAccessToken = Oauth2AccessToken.parseAccessToken(values);
				// Long.parseLong throws NumberFormatException if the token's uid is not numeric.
				weiuid = Long.parseLong(wbAccessToken.getUid());
				Log.i("weibo", weiuid + "");
				UsersAPI mUsersAPI = new UsersAPI(wbAccessToken);
				mUsersAPI.show(weiuid, mListener);
			}

			@Override
			public void onCancel() {
				UIHelper.showToast(LoginActivity.this, "weibo Cancel");
			}

			@Override
			public void onWeiboException(WeiboException e) {
				UIHelper.showToast(LoginActivity.this, "weibo exception");
				e.printStackTrace();
			}
		};
		// Copies gender, name and the large avatar into SysInfo, then calls
		// PubLoginHelper.pubLogin with the Weibo uid and type 1, which reports back to mHandler.
		mListener = new RequestListener() {
			@Override
			public void onComplete(String response) {
				User user = User.parse(response);
				SysInfo.setThirdSex(user.gender);
				SysInfo.setThirdNickname(user.name);
				SysInfo.setThirdHead(user.avatar_large);
				Log.i("weibo", user.gender + "");
				Log.i("weibo", user.name + "");
				Log.i("weibo", user.avatar_large + "");
				// 1：微博登录
				PubLoginHelper.pubLogin(weiuid + "", 1, mHandler);
			}

			// Profile-request errors are not reported, and no public login is attempted.
			@Override
			public void onWeiboException(WeiboException e) {
			}
		};
	}

	/**
	 * Flow: qqListener receives the authorization result and requests the simple user info;
	 * qqRequestListener then stores the profile and starts the public login with the openid and
	 * type 2.
	 */
	private void initQQLogin() {
		/**
		 * 初始化QQ
		 */
		mTencent = Tencent.createInstance(TECENT_CUSUMER_KEY,
				getApplicationContext());
		qqListener = new IUiListener() {

			@Override
			public void onComplete(JSONObject response) {
				try {
					// The request is asynchronous, and its completion reads mOpenId, which is
					// assigned from this same response on the next statement.
					mTencent.requestAsync("user/get_simple_userinfo",
							null, "GET", qqRequestListener, null);
					mOpenId = response
							.getString("openid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(UiError e) {
				UIHelper.showToast(LoginActivity.this,"login error");
			}

			@Override
			public void onCancel() {
				UIHelper.showToast(LoginActivity.this,"login canceled ");
			}
		};
		// Stores nickname, gender and the figureurl_qq_2 avatar in SysInfo. A missing key throws
		// JSONException, which is only printed, so no login follows.
		qqRequestListener = new IRequestListener() {

			@Override
			public void onComplete(JSONObject response, Object arg1) {
				try {
					System.out.println("IRequestListener");
					SysInfo.setThirdNickname(response.getString("nickname"));
					SysInfo.setThirdSex(response.getString("gender"));
					SysInfo.setThirdHead(response.getString("figureurl_qq_2"));
					// 2：QQ登录
					PubLoginHelper.pubLogin(mOpenId, 2, mHandler);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Every transport or parse failure of the profile request is ignored; the user stays
			// on this screen with no message.
			@Override
			public void onSocketTimeoutException(SocketTimeoutException arg0,
					Object arg1) {
			}

			@Override
			public void onNetworkUnavailableException(
					NetworkUnavailableException arg0, Object arg1) {

			}

			@Override
			public void onMalformedURLException(MalformedURLException arg0,
					Object arg1) {

			}

			@Override
			public void onJSONException(JSONException arg0, Object arg1) {

			}

			@Override
			public void onIOException(IOException arg0, Object arg1) {

			}

			@Override
			public void onHttpStatusException(HttpStatusException arg0,
					Object arg1) {

			}

			@Override
			public void onConnectTimeoutException(ConnectTimeoutException arg0,
					Object arg1) {
			}

			@Override
			public void onUnknowException(Exception arg0, Object arg1) {

			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes activity results to the Weibo SSO handler so a Weibo client login can finish and
		// reach its listener.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * The progress dialog is created here and nowhere else, so each handler branch that dismisses
	 * prgDialog depends on login() having run first.
	 */
	void login(final String username, final String passwd, final String logtype) {
		// Indeterminate and not cancelable, so the user cannot leave the wait; only a handler
		// branch closes it.
		prgDialog = ProgressDialog.show(this, null, getString(R.string.lb_logining), true, false);
		Runnable loginTd = new Runnable() {
			@Override
			public void run() {

				AccountRequest accountRequest = (AccountRequest) ApplicationContext
						.getBean("accountRequest");

				// The message is obtained up front but sent only on failure. On donecode 0 the
				// thread calls appConnect and returns, so a successful login never posts
				// INNER_MSG_LOGIN.
				Message message = mHandler.obtainMessage(INNER_MSG_LOGIN);
				int donecode;
				try {
					donecode = accountRequest.login(username, passwd, logtype);
					if (donecode == 0) {
						BusiRequest busiRequest = (BusiRequest) ApplicationContext
								.getBean("busiRequest");

						busiRequest.appConnect(mHandler);
						return;
					} else {
						message.arg1 = donecode;
					}
				} catch (NetworkException e) {
					Log.e("cn.altanor", "error", e);
					// -1 marks a network failure; the handler maps it to processServerError.
					message.arg1 = -1;
				}
				mHandler.sendMessage(message);
			}
		};
		new Thread(loginTd).start();
	}

	/**
	 * Created during field initialization on the main thread, so handleMessage runs there even for
	 * messages sent from the login thread. msg.what selects the step and msg.arg1 carries its
	 * result code.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10001) {

				int doneCode = Integer.valueOf(msg.arg1);
				// Success sets both club preference flags to 1, starts alarms and push, then waits
				// for a location fix, after which onLocationChanged posts INNER_QUERY_LOCATION.
				if (doneCode == Constants.DONECODE_SUCCESS) {

					SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_MATCH, 1);
					SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_CHAT, 1);
					AlarmHelper.init(AltaNorApplication.getAppContext());
					PushHelper.startPush();
					queryLocation();

				} else if(doneCode == 100011) {
					prgDialog.dismiss();
					UIHelper.showToast(LoginActivity.this,getString(R.string.lb_login_msgerro_100011));
				} else if(doneCode == 100012) {
					prgDialog.dismiss();
					UIHelper.showToast(LoginActivity.this,getString(R.string.lb_login_msgerro_100012));
				} else if(doneCode == 100013) {
					prgDialog.dismiss();
					UIHelper.showToast(LoginActivity.this,getString(R.string.lb_login_msgerro_100013));
				} else if(doneCode == 100014) {
					prgDialog.dismiss();
					UIHelper.showToast(LoginActivity.this,getString(R.string.lb_login_msgerro_100014));
				}else if(doneCode == -1){
					processServerError();
				}
			}  else if (msg.what == 10101) {
				int doneCode = Integer.valueOf(msg.arg1);
				// The session is marked as logged in before the friend list is requested.
				if (doneCode == Constants.DONECODE_SUCCESS) {
					SysInfo.setLogined(true);
					// 获取朋友列表
					try {
						imRequest.queryFriendList(mHandler);
					} catch (NetworkException e) {
						processNetworkDisable();
					}

				} else if(doneCode == 101011) {
					prgDialog.dismiss();
					UIHelper.showToast(LoginActivity.this,getString(R.string.lb_getUserInfo_msgerro_101011));
				} else if(doneCode == 101012) {
					prgDialog.dismiss();
					UIHelper.showToast(LoginActivity.this,getString(R.string.lb_getUserInfo_msgerro_101012));
				}else if(doneCode == -1){
					processServerError();
				}
			} else if (msg.what == 10201) {
				int doneCode = Integer.valueOf(msg.arg1);
				// Success moves on to the notification settings; any code other than -1 only
				// closes the dialog.
				if (doneCode == Constants.DONECODE_SUCCESS) {
					// 获取通知设置信息
					getNotificationConfig();
				} else if(doneCode == -1){
					processServerError();
				} else {
					prgDialog.dismiss();
				}
			} else if (msg.what == 10114) {
			   
				// Handled only when arg1 is 0 and a body is present; otherwise the dialog closes
				// and the chain stops.
				JSONObject body = (JSONObject) msg.obj;
				if (msg.arg1 == 0 && body != null) {
					// 解析JSOn 的结构
					try {
						boolean mreciev_newmsg_flag;
						// Each switch is true only for the exact value 1; for example, open=1 and
						// show=0 give open_recive_msg true and show_msg false.
						if( body.getInt("open") ==  1)//0：关闭新信息通知；1：开启新信息通知
						   mreciev_newmsg_flag = true;
						else
						   mreciev_newmsg_flag = false;

						boolean mshow_msgcotent_flag;//显示信息内容
						if( body.getInt("show") ==  1)//0：关闭显示信息内容；1：开启显示信息内容
							mshow_msgcotent_flag = true;
						else
							mshow_msgcotent_flag = false;

						boolean minvite_friend_flag;//0：关闭邀请好友请求通知；1：开启邀请好友请求通知
						if( body.getInt("invite") ==  1)
							minvite_friend_flag = true;
						else
							minvite_friend_flag = false;

						boolean mdynamic_dynamic_flag;//0：好友动态提醒关闭；1：好友动态提醒开启
						if( body.getInt("dynamic") ==  1)
							mdynamic_dynamic_flag = true;
						else
							mdynamic_dynamic_flag = false;

						String mperiod_excuse_flag;
						if(body.getString("period") == null)
					    	mperiod_excuse_flag = "";
						else
						   mperiod_excuse_flag = body.getString("period");


						boolean mvoice_flag;//0：关闭声音提醒；1：开启声音提醒
						if( body.getInt("sound") ==  1)
							mvoice_flag = true;
						else
							mvoice_flag = false;

						boolean mviber_flag;//0：关闭震动提醒；1：开启震动提醒
						if( body.getInt("vibrate") ==  1)
							mviber_flag = true;
						else
					    	mviber_flag = false;

					    // Saved as one JSON string under local key names that differ from the
					    // server's: open→open_recive_msg, vibrate→show_viber, sound→show_voice,
					    // invite→show_friend, period→excuse_time.
					    JSONObject msgNotify = new JSONObject();
                        msgNotify.put("open_recive_msg",mreciev_newmsg_flag);
						msgNotify.put("show_msg",mshow_msgcotent_flag);
						msgNotify.put("show_viber",mviber_flag);
						msgNotify.put("show_voice",mvoice_flag);
						msgNotify.put("show_friend",minvite_friend_flag);
						msgNotify.put("show_dynamic",mdynamic_dynamic_flag);
						msgNotify.put("excuse_time",mperiod_excuse_flag);

						SharedPreferencesUtility.putString(Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT,msgNotify.toString());

						// 获取离线消息
						imRequest.getOfflineMessage();
						// 取消Dialog
						prgDialog.dismiss();
						// 判断登录状态,
						int login_status = SharedPreferencesUtility.getInt("loginStatus" + SysInfo.getUserid(), 0);
						Log.i(Tag, "login_status = " + login_status);
						// loginStatus is read per user id and defaults to 0. A value of -2 opens
						// registration details, 0 or 1 opens the main screen, and any other value
						// leaves this screen open with the dialog closed.
						if (login_status == -2) {
							gotoRegisterDetail();
						} else if (login_status == 1
								|| login_status == 0) {
							gotoMain();
						}

					} catch (JSONException e) {//返回值解析失败
						// A missing key makes getInt or getString throw, so the dialog closes and
						// the user stays here.
						e.printStackTrace();
						prgDialog.dismiss();
					} catch (NetworkException e) {// 网络错误
						processNetworkDisable();
					}
				} else {
					prgDialog.dismiss();
				}
			} else if (msg.what == 1001) {
				int doneCode = Integer.valueOf(msg.arg1);
				if (doneCode == Constants.DONECODE_SUCCESS) {
					// The public login returned an Account. Its uid and password go into the
					// normal login() with type "1", so the rest of the chain is the same as for a
					// password login.
					Account account = (Account) msg.obj;
					logtype = "1";
					login(account.getUid() + "", account.getPassword(),
							logtype); // 发起登录
				}
			} else if (msg.what == INNER_MSG_LOGIN) {
				// Only failures arrive here (see login()). 1001–1004 map to specific error
				// strings, -1 to the network message, and any other non-zero code only closes the
				// dialog.
				int doneCode = Integer.valueOf(msg.arg1);
				if (doneCode != 0) {
					prgDialog.dismiss();
					if (doneCode == 1001) {
						UIHelper.showToast(LoginActivity.this,
								getText(R.string.errmsg_user_not_exists));
					} else if (doneCode == 1002) {
						UIHelper.showToast(LoginActivity.this,
								getText(R.string.errmsg_password_wrong));
					} else if (doneCode == 1003) {
						UIHelper.showToast(LoginActivity.this,
								getText(R.string.errmsg_userid_forbiden));
					} else if (doneCode == 1004) {
						UIHelper.showToast(LoginActivity.this,
								getText(R.string.errmsg_userid_login_invaild));
					} else if(doneCode == -1){
						processServerError();
					}
				}
			}else if( msg.what == INNER_QUERY_LOCATION ){
				// Runs once per location fix and requests the current user's info, reporting back
				// to this handler.
				UserRequest userRequest = (UserRequest) ApplicationContext
						.getBean("userRequest");
				try {
					userRequest.getUserInfo(SysInfo.getUserid(), mHandler);
				} catch (NetworkException e) {
					prgDialog.dismiss();
					UIHelper.showToast(LoginActivity.this, "network error! "
							+ e.getMessage());
				}
			}else if(msg.what == 1011 && msg.arg1 == Constants.DONECODE_FAILED_NETWORK){
				processServerError();
			}
			super.handleMessage(msg);
		}

		// Both helpers close the dialog and show the same network_disabled text.
		private void processNetworkDisable() {
			prgDialog.dismiss();
			UIHelper.showToast(LoginActivity.this, R.string.network_disabled);
		}
		private void processServerError() {
			prgDialog.dismiss();
			UIHelper.showToast(LoginActivity.this, R.string.network_disabled);
		}
	};

	/**
	 * The reply is posted to mHandler; a NetworkException while sending closes the dialog at once.
	 */
	private void getNotificationConfig() {
		try {
			userReq.getUserNotificationConfig(mHandler);
		} catch (NetworkException e) {
			prgDialog.dismiss();
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	/**
	 * Platform LocationListener callbacks inherited through AMapLocationListener; fixes are
	 * handled only by the AMapLocation overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null location is ignored, so the chain waits for a later callback.
		if (location != null) {
			SysInfo.setLastLocation(location);
			// Updates are removed and the proxy destroyed after the first non-null fix, so one fix
			// triggers the user-info step only once.
			locationManager.removeUpdates(this);
			locationManager.destory();
			// 定位完成后获取用户信息
			Message msg = mHandler.obtainMessage();
			msg.what = INNER_QUERY_LOCATION;
			mHandler.sendMessage(msg);

		}
	}
}
