/*
 * Runs the sign-in screen. A password login, an automatic relogin or a WeChat authorization leads
 * to a server login on a background thread. After that, one main-thread Handler walks a fixed
 * chain of follow-up requests before it opens the main screen or the registration-detail screen.
 * On a successful account login, both login paths call appConnect with mHandler, and each success
 * branch of the handler starts the next step: app constants and user info, then friends,
 * attentions, groups and notification settings. A failure anywhere in the chain dismisses the
 * shared progress dialog and, for known codes, shows a toast, so the user stays here. loginType,
 * isThirdComplete and prgDialog are shared by the click listeners, the auth callbacks, onResume
 * and the handler.
 */
package cn.tornenia.view.loginReg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.bean.pojo.WxUserInfo;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.AlarmHelper;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.push.PushHelper;
import cn.tornenia.net.request.AccountRequest;
import cn.tornenia.net.request.BusiRequest;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.party.R;
import cn.tornenia.view.MainActivity;

import com.androidquery.AQuery;
import com.landerex.recorder.FileUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request objects below are fetched from ApplicationContext by bean name when the activity
 * instance is built, so they exist before onCreate runs.
 */
public class LoginActivity extends Activity {

    /**
     * Holds the single progress dialog in use; showProgressDialog replaces it and
     * cancleProgressDialog dismisses it and sets it back to null.
     */
    private ProgressDialog prgDialog;
    /**
     * Private message codes for the login threads. They share mHandler with the Command IDs, and
     * the Command branches are tested first, so these values must not equal any ID that the
     * handler checks earlier.
     */
    private final int INNER_MSG_LOGIN = 1;
    private final int INNER_PUB_LOGIN = 2;
    /**
     * Log tag that onResume passes to LogUtil.
     */
    private final String Tag = "LoginActivity";

    private AQuery aq;
    private UMWXHandler wxHandler;
    // 主控制器
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
    /**
     * Bean lookups by name. The cast fails at construction if ApplicationContext returns an object
     * of another type.
     */
    private IMRequest imRequest = (IMRequest) ApplicationContext.getBean("imRequest");
    private UserRequest userReq = (UserRequest) ApplicationContext.getBean("userRequest");
    private AccountRequest accountRequest = (AccountRequest) ApplicationContext
            .getBean("accountRequest");
    private WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");

    private RecommAndDynamicRequest recAndDynReq = (RecommAndDynamicRequest) ApplicationContext
            .getBean("reommAndDynaRequest");
    /**
     * 0-自家登录 1-微信登录
     */
    private int loginType = 0;
    // 是否第三方授权完成
    private boolean isThirdComplete = false;
    // 自动登录参数
    private long relogin_uid = 0L;
    private String relogin_pswd = null;

    /**
     * Created on the main thread while the activity is built, so it binds to the main looper;
     * every branch may safely touch views and dialogs. msg.what picks the step and msg.arg1
     * carries the done code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The done code is read up front; each branch compares it with
            // Constants.DONECODE_SUCCESS or with specific error numbers.
            int doneCode = msg.arg1;
            // First reply after a successful login, triggered by busiRequest.appConnect in login
            // or pubLogin.
            if (msg.what == Command.ID_appConnect) {
                if (doneCode == Constants.DONECODE_SUCCESS) {
                    // Both club flags are reset to 1 on every successful connect, before any user
                    // data is fetched.
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_MATCH, 1);
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_CHAT, 1);
                    // getAppConstants only reports a network failure as a toast, so the chain goes
                    // on even if it fails; getUserInfo is the call that advances the login.
                    getAppConstants();
                    AlarmHelper.init(AltaNorApplication.getAppContext());
                    getUserInfo();

                } else {
                    cancleProgressDialog();
                    // Only these four codes get a message, each mapped to the string resource with
                    // the same number; any other failure code only closes the dialog.
                    if (doneCode == 100011) {
                        UIHelper.showToast(LoginActivity.this,
                                getString(R.string.lb_login_msgerro_100011));
                    } else if (doneCode == 100012) {
                        UIHelper.showToast(LoginActivity.this,
                                getString(R.string.lb_login_msgerro_100012));
                    } else if (doneCode == 100013) {
                        UIHelper.showToast(LoginActivity.this,
                                getString(R.string.lb_login_msgerro_100013));
                    } else if (doneCode == 100014) {
                        UIHelper.showToast(LoginActivity.this,
                                getString(R.string.lb_login_msgerro_100014));
                    }
                }

            } else if (msg.what == Command.ID_getUserInfo) {
                // A successful user-info reply marks the session as logged in, starts push and
                // moves on to the friend list.
                if (doneCode == Constants.DONECODE_SUCCESS) {
                    prgDialog.setMessage(getString(R.string.lb_login_loading));
                    // Set before push binding, so later code that reads SysInfo sees a logged-in
                    // session.
                    SysInfo.setLogined(true);
                    UserInfo _userInfo = (UserInfo) msg.obj;
                    // 启动推送
                    PushHelper.startPush();
                    PushHelper.bindAlias(AltaNorApplication.getAppContext(),
                            String.valueOf(_userInfo.getUserid()));
                    // 设置新的粉丝数
                    int nfans = _userInfo.getNfans();
                    int localFans = SharedPreferencesUtility.getInt(
                            Constants.PREFERENCES_LOCAL_FANS_COUNT + SysInfo.getUserid(), 0);
                    // Equal counts leave the new-fan counter unchanged; Math.abs makes a drop in
                    // fans count up as well, so 9 to 7 adds 2.
                    if (nfans != localFans) {
                        int localNewFans = SharedPreferencesUtility.getInt(
                                Constants.PREFERENCES_NEW_FANS_COUNT + SysInfo.getUserid(), 0);
                        SharedPreferencesUtility.putInt(Constants.PREFERENCES_NEW_FANS_COUNT
                                + SysInfo.getUserid(), localNewFans + Math.abs(nfans - localFans));
                    }
                    // From here each success branch calls the next query: friends, then attention
                    // list, then groups, then notification config. Any failure stops the chain
                    // with the dialog closed.
                    queryFriendList();
                } else {
                    cancleProgressDialog();
                    if (doneCode == 101011) {
                        UIHelper.showToast(LoginActivity.this,
                                getString(R.string.lb_getUserInfo_msgerro_101011));
                    } else if (doneCode == 101012) {
                        UIHelper.showToast(LoginActivity.this,
                                getString(R.string.lb_getUserInfo_msgerro_101012));
                    }
                }
            } else if (msg.what == Command.ID_queryFriendList) {
                if (doneCode == Constants.DONECODE_SUCCESS) {
                    querySelfAttentionList();

                } else {
                    cancleProgressDialog();
                }
            } else if (msg.what == Command.ID_querySelfAttentionList) {
                if (doneCode == Constants.DONECODE_SUCCESS) {
                    queryUserGroupList();
                } else {
                    cancleProgressDialog();
                }
            } else if (msg.what == Command.ID_queryUserGroupList) {
                if (doneCode == Constants.DONECODE_SUCCESS) {
                    getNotificationConfig();

                } else {
                    cancleProgressDialog();
                }
            } else if (msg.what == Command.ID_getUserNotificationConfig) {
                // The body is expected to be the JSON object carrying the notification switches; a
                // null body is treated like a failure.
                JSONObject body = (JSONObject) msg.obj;
                if (doneCode == Constants.DONECODE_SUCCESS && body != null) {
                    try {
                        // Each server flag is 1 for on and any other number for off. getInt throws
                        // JSONException when a key is missing, which lands in the catch below and
                        // stops navigation.
                        boolean mreciev_newmsg_flag = body.getInt("open") == 1 ? true : false;
                        boolean mshow_msgcotent_flag = body.getInt("show") == 1 ? true : false;
                        boolean minvite_friend_flag = body.getInt("invite") == 1 ? true : false;
                        boolean mdynamic_dynamic_flag = body.getInt("dynamic") == 1 ? true : false;
                        String mperiod_excuse_flag = body.getString("period") == null ? ""
                                : body.getString("period");
                        boolean mvoice_flag = body.getInt("sound") == 1 ? true : false;
                        boolean mviber_flag = body.getInt("vibrate") == 1 ? true : false;
                        // 保存到本地
                        JSONObject msgNotify = new JSONObject();
                        msgNotify.put("open_recive_msg", mreciev_newmsg_flag);
                        msgNotify.put("show_msg", mshow_msgcotent_flag);
                        msgNotify.put("show_viber", mviber_flag);
                        msgNotify.put("show_voice", mvoice_flag);
                        msgNotify.put("show_friend", minvite_friend_flag);
                        msgNotify.put("show_dynamic", mdynamic_dynamic_flag);
                        msgNotify.put("excuse_time", mperiod_excuse_flag);
                        SharedPreferencesUtility.putString(
                                Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT, msgNotify.toString());

                        // The dialog is closed before routing, because every route below either
                        // finishes this activity or leaves the user here.
                        cancleProgressDialog();
                        // Both values come from preferences. The status key has the user id
                        // appended (user 42 reads "loginStatus42") and defaults to 0. "logtype" is
                        // stored as a string and parsed, defaulting to "0".
                        int login_status = SharedPreferencesUtility.getInt("loginStatus"
                                + SysInfo.getUserid(), 0);
                        int login_tpye = Integer.parseInt(SharedPreferencesUtility.getString(
                                "logtype", String.valueOf(0)));
                        // Status -2 with log type 0 opens registration details. Status -2 with log
                        // type 1 sends a registration update and opens main. Status 0 or 1 opens
                        // main. Any other status leaves the user on this screen with the dialog
                        // already closed.
                        if (login_status == -2 && login_tpye == 0) {
                            gotoRegisterDetail();
                        } else if (login_status == -2 && login_tpye == 1) {
                            updateUserInfo();
                            gotoMain();
                        } else if (login_status == 1 || login_status == 0) {
                            gotoMain();
                        }

                    } catch (JSONException e) {
                        cancleProgressDialog();
                    }
                } else {
                    cancleProgressDialog();
                }
            } else if (msg.what == INNER_MSG_LOGIN) {
                if (doneCode != Constants.DONECODE_SUCCESS) {
                    cancleProgressDialog();
                    // Password-login codes: 1001 unknown user, 1002 wrong password, 1003
                    // restricted account, 1004 expired login, -1 busy server. A network failure
                    // uses the shared network toast, and other codes show nothing.
                    if (doneCode == 1001) {// 用户不存在
                        UIHelper.showToast(LoginActivity.this,
                                getText(R.string.errmsg_user_not_exists));
                    } else if (doneCode == 1002) {// 密码错误
                        UIHelper.showToast(LoginActivity.this,
                                getText(R.string.errmsg_password_wrong));
                    } else if (doneCode == 1003) {// 账户被限制
                        UIHelper.showToast(LoginActivity.this,
                                getText(R.string.errmsg_userid_forbiden));
                    } else if (doneCode == 1004) {// 账户登陆失效
                        UIHelper.showToast(LoginActivity.this,
                                getText(R.string.errmsg_userid_login_invaild));
                    } else if (doneCode == -1) {// 服务器忙
                        UIHelper.showToast(LoginActivity.this, getText(R.string.service_busy));
                    } else if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
                        UIHelper.showToast(LoginActivity.this, R.string.network_disabled);
                    }
                }
            } else if (msg.what == INNER_PUB_LOGIN) {
                if (doneCode != Constants.DONECODE_SUCCESS) {
                    cancleProgressDialog();
                    if (doneCode == 1001) {// 账户被限制
                        UIHelper.showToast(LoginActivity.this,
                                getText(R.string.errmsg_userid_forbiden));
                    } else if (doneCode == -1) {// 服务器忙
                        UIHelper.showToast(LoginActivity.this, getText(R.string.service_busy));
                    } else if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
                        UIHelper.showToast(LoginActivity.this, R.string.network_disabled);
                    }
                }
            } else if (msg.what == Constants.REQUEST_TIME_OUT) {
                if (doneCode == Constants.DONECODE_FAILED_NETWORK) {
                    processNetworkDisable();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Shared failure path: closes any open dialog and shows the network toast.
     */
    private void processNetworkDisable() {
        cancleProgressDialog();
        UIHelper.showToast(LoginActivity.this, R.string.network_disabled);
    }

    /**
     * 进入主页面
     */
    private void gotoMain() {
        // The flags clear the whole task, so Back from the main screen cannot return to this login
        // screen. loginType tells MainActivity whether the login was by password (0) or WeChat
        // (1).
        finish();
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("loginType", loginType);
        startActivity(intent);
    }

    /**
     * 注册详细信息完善
     */
    private void gotoRegisterDetail() {
        // Records a registration-login analytics event before this activity is finished.
        MobclickAgent.onEvent(LoginActivity.this, "Event_REGISTER_LOGIN");
        finish();
        Intent intent = new Intent(LoginActivity.this, RegisterDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Failures only show a toast; the caller goes on with getUserInfo.
     */
    private void getAppConstants() {
        try {
            accountRequest.getAppConstants();
        } catch (NetworkException e) {
            UIHelper.showToast(this, R.string.network_disabled);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        Intent intent = getIntent();
        // A relogin needs a nonzero uid and a password extra. relogin_type, if present, must be
        // numeric text because Integer.valueOf throws otherwise; when absent, loginType stays 0.
        relogin_uid = intent.getLongExtra("relogin_uid", 0L);
        if (intent.getStringExtra("relogin_type") != null) {
            loginType = Integer.valueOf(intent.getStringExtra("relogin_type"));
        }
        if (intent.getStringExtra("relogin_pswd") != null) {
            relogin_pswd = intent.getStringExtra("relogin_pswd");
        }

        aq = new AQuery(this);
        // Pre-fills the account field with the last saved user name, or leaves it empty when none
        // is stored.
        String phone = SharedPreferencesUtility.getString("username", ""); // 获取本地保存手机号
       
        aq.id(R.id.et_account).text(phone);
        aq.id(R.id.btn_login).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 普通登录统计事件
                MobclickAgent.onEvent(LoginActivity.this, "Event_Normal_Login");
                // Set before the network check so that onResume and gotoMain see password login,
                // even if WeChat was tried earlier.
                loginType = 0;
                if (!NetworkHelper.checkPhoneNetWork(LoginActivity.this)) {
                    processNetworkDisable();
                } else {
                    String username = ((EditText) findViewById(R.id.et_account)).getText()
                            .toString();
                    String password = ((EditText) findViewById(R.id.et_password)).getText()
                            .toString();
                    // Either field being empty stops the login with a toast and puts focus on the
                    // account field; no request is sent.
                    if ((username.length() == 0) || (password.length() == 0)) {
                        UIHelper.showToast(LoginActivity.this, R.string.register_not_enough);
                        // 焦点回到账号输入框
                        aq.id(R.id.et_account).getEditText().requestFocus();
                        return;
                    }
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard of the focused view so the progress dialog is not
                    // covered.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // login returns at once after starting its thread. The password is stored in
                    // SysInfo right after, whether or not the login later succeeds.
                    login(username, password, loginType);
                    SysInfo.setPassword(password);
                }
            }
        });

        // 注册
        aq.id(R.id.btn_register).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }

        });

        // 忘记密码
        aq.id(R.id.btn_forget).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, PasswordForgetActivity.class);
                startActivity(intent);
            }

        });

        // WeChat setup must come after aq is created in this method, because initWeiXinLogin binds
        // its button through aq. relogin runs last, once all listeners are in place.
        initWeiXinLogin();
        relogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.info(Tag, "onResume");
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
        // A WeChat auth that left the app and came back without reaching onComplete leaves
        // isThirdComplete false; the dialog is closed so the screen is usable again.
        if (loginType == 1 && !isThirdComplete) {
            // 微信登陆
            cancleProgressDialog();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    private void relogin() {
        // Only password relogins are automatic. The uid is sent as text in place of the user name,
        // for example 42 becomes "42".
        if ((relogin_uid != 0L) && (relogin_pswd != null) && (loginType == 0)) {
            login(String.valueOf(relogin_uid), relogin_pswd, loginType);
        }
    }

    private void initWeiXinLogin() {
        // Registers the WeChat handler with the social SDK so that mController.doOauthVerify can
        // use it; refresh tokens are turned off.
        wxHandler = new UMWXHandler(this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
        wxHandler.addToSocialSDK();
        wxHandler.setRefreshTokenAvailable(false);

        aq.id(R.id.btn_weixin_login).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginType = 1;
                // Asks the SSO handler registered under that key whether the client app is
                // installed. Without the client, only a toast is shown and no auth starts.
                boolean isInstalledWx = mController.getConfig().getSsoHandler(10086)
                        .isClientInstalled();
                if (!isInstalledWx) {
                    UIHelper.showToast(getApplicationContext(), "请安装微信");
                } else if (!NetworkHelper.checkPhoneNetWork(LoginActivity.this)) {
                    processNetworkDisable();
                } else {
                    // Opens the WeChat authorization. Its callbacks run the dialog: shown on
                    // start, closed on error, cancel or completion.
                    mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.WEIXIN,
                            new SocializeListeners.UMAuthListener() {

                                @Override
                                public void onStart(SHARE_MEDIA platform) {
                                    showProgressDialog("正在打开微信");
                                }

                                @Override
                                public void onError(SocializeException e, SHARE_MEDIA platform) {
                                    cancleProgressDialog();
                                }

                                @Override
                                public void onComplete(Bundle value, SHARE_MEDIA platform) {
                                    // The auth dialog is closed and isThirdComplete set before
                                    // anything else. A new dialog is shown only when the returned
                                    // bundle has a non-empty uid; otherwise nothing more happens.
                                    cancleProgressDialog();
                                    isThirdComplete = true;
                                    if ((value != null)
                                            && !StringUtil.isEmpty(value.getString("uid"))) {
                                        showProgressDialog(getString(R.string.lb_login_director));
                                        getWxUserInfo();
                                    }
                                }

                                @Override
                                public void onCancel(SHARE_MEDIA platform) {
                                    cancleProgressDialog();
                                }
                            });
                }

            }
        });
    }

    /**
     * Fetches the WeChat profile after authorization and hands it to pubLogin. It is only called
     * from the auth onComplete callback, after a new progress dialog is shown.
     */
    public void getWxUserInfo() {
        mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN,
                new SocializeListeners.UMDataListener() {

                    @Override
                    public void onStart() {
                        Toast.makeText(LoginActivity.this, "getPlatformInfo onStart", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Only HTTP-style status 200 with a non-null map continues. Otherwise the
                        // status is logged and the dialog closed, ending the WeChat login.
                        if ((status == 200) && (info != null)) {

                            // String.valueOf turns a missing map entry into the text "null" rather
                            // than a null reference.
                            String unionid = String.valueOf(info.get("unionid"));
                            String nickName = String.valueOf(info.get("nickname"));
                            String sex = String.valueOf(info.get("sex"));
                            String headimgurl = String.valueOf(info.get("headimgurl"));
                            String province = String.valueOf(info.get("province"));
                            String city = String.valueOf(info.get("city"));

                            WxUserInfo wxUserInfo = new WxUserInfo();
                            wxUserInfo.setUnionid(unionid);
                            wxUserInfo.setNickName(nickName);
                            // An empty sex value falls back to 2. A non-numeric value makes
                            // Integer.valueOf throw inside this callback.
                            wxUserInfo.setSex(StringUtil.isNullOrEmpty(sex) ? 2 : Integer.valueOf(sex));
                            wxUserInfo.setHeadimgurl(headimgurl);
                            wxUserInfo.setProvince(province);
                            wxUserInfo.setCity(city);

                            // Passes the current loginType, which the WeChat button set to 1.
                            pubLogin(wxUserInfo, loginType);
                        } else {
                            Log.d(Tag, "weixin getuserinfo error =：" + status);
                            cancleProgressDialog();
                        }
                    }
                });

    }

    /*************************** 自家登录密码登录业务 *******************************/

    private void login(final String userName, final String passwd, final int loginType) {
        showProgressDialog(getString(R.string.lb_logining));
        // The account request blocks, so it runs on a new thread; results come back to the main
        // thread only through mHandler messages.
        Runnable loginTd = new Runnable() {
            @Override
            public void run() {
                // This local lookup hides the field of the same name; both come from the same bean
                // name.
                AccountRequest accountRequest = (AccountRequest) ApplicationContext
                        .getBean("accountRequest");
                // The message is taken from mHandler's pool up front but is sent only on failure.
                Message message = mHandler.obtainMessage(INNER_MSG_LOGIN);
                try {
                    int donecode = accountRequest.login(userName, passwd, loginType);
                    if (donecode == Constants.DONECODE_SUCCESS) {
                        BusiRequest busiRequest = (BusiRequest) ApplicationContext
                                .getBean("busiRequest");
                        // On success the thread hands off to appConnect with mHandler and returns
                        // without sending the failure message; the next step arrives as the
                        // ID_appConnect branch.
                        busiRequest.appConnect(mHandler);
                        return;
                    } else {
                        message.arg1 = donecode;
                    }
                } catch (NetworkException e) {
                    // A NetworkException is turned into the network-failure done code, which the
                    // handler shows as the network toast.
                    message.arg1 = Constants.DONECODE_FAILED_NETWORK;
                }
                mHandler.sendMessage(message);
            }
        };
        new Thread(loginTd).start();
    }

    /*****************************
     * 第三方登录业务
     *******************************/
    private void pubLogin(final WxUserInfo wxUserInfo, final int LoginType) {
        // Same flow as login, but it uses publicLogin and the INNER_PUB_LOGIN code, and opens no
        // dialog of its own, because getWxUserInfo's caller already showed one.
        Runnable loginTd = new Runnable() {
            @Override
            public void run() {
                AccountRequest accountRequest = (AccountRequest) ApplicationContext
                        .getBean("accountRequest");
                Message message = mHandler.obtainMessage(INNER_PUB_LOGIN);
                try {
                    int donecode = accountRequest.publicLogin(wxUserInfo, LoginType);
                    if (donecode == Constants.DONECODE_SUCCESS) {
                        BusiRequest busiRequest = (BusiRequest) ApplicationContext
                                .getBean("busiRequest");
                        busiRequest.appConnect(mHandler);
                        return;
                    } else {
                        message.arg1 = donecode;
                    }
                } catch (NetworkException e) {
                    message.arg1 = Constants.DONECODE_FAILED_NETWORK;
                }
                mHandler.sendMessage(message);
            }
        };
        new Thread(loginTd).start();
    }

    /**
     * Builds a first post from the bundled head image on a background thread. Every failure,
     * including JSON and file errors, is caught and only printed.
     */
    private void createDynamicWithHead() {
        Runnable dynamicHeadRb = new Runnable() {

            @Override
            public void run() {
                try {
                    // The asset is copied into the user image folder under the fixed name
                    // tornenia_head.jpg, overwriting by path each time.
                    String copyPath = FileUtility.getLocalUserImagePath().getAbsolutePath()
                            + File.separator + "tornenia_head.jpg";
                    File copyFile = new File(copyPath);

                    FileUtil.copyFileFromAssert(LoginActivity.this, "tornenia_head.jpg", copyFile);

                    if ((copyFile != null) && (copyFile != null)) {
                        File[] files = { copyFile, copyFile };
                        HashMap<String, String> headerParams = new HashMap<String, String>();
                        // The same file is uploaded twice, so "res" names it twice, separated by a
                        // pipe, to match the two zipped entries.
                        String res = copyFile.getName() + "|" + copyFile.getName();
                        headerParams.put("res", res);
                        headerParams.put("src", "2");
                        InputStream bs = FileUtility.getZipInputStream(files);
                        JSONObject ret = wsReq.uploadMultifiles(bs, headerParams);
                        System.out.println("Ret = " + ret);
                        // 获取资源编码
                        String[] uids = ret.getString("uuids").split("\\|");
                        int doneCode = ret.getInt("doneCode");
                        if (doneCode == Constants.DONECODE_SUCCESS) {
                            DynamicInfo dynInfo = new DynamicInfo();
                            // Position comes from SysInfo's last location and the city code from
                            // UserHelper, so a location must already be known.
                            dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
                            dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
                            UserLocation userLocation = UserHelper.getUserLocation(SysInfo
                                    .getLastLocation());
                            String citycode = userLocation.getCitycode();
                            dynInfo.setCitycode(citycode);
                            // The resource string pairs the first two returned ids with a pipe,
                            // matching the "640|640" size string, one size per resource.
                            String res1 = uids[0] + "|" + uids[1];
                            dynInfo.setContent("TorneNia! 玩个痛快");// 动态内容
                            dynInfo.setResource(res1);// 资源
                            String resize = "640|640";
                            dynInfo.setRessize(resize);
                            dynInfo.setType(12);
                            recAndDynReq.createDynamicInfo(dynInfo, mHandler);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(dynamicHeadRb).start();

    }

    /*****************************
     * 查询通讯录
     *******************************/
    private void queryFriendList() {
        try {
            JSONObject body = new JSONObject();
            // Sends the locally stored friend-list version, 0 when none is saved, so the server
            // can tell what the client already has.
            JSONHelper.putInt(body, "version",
                    SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_FRIEND_VERSION, 0));
            wsReq.excute(new HttpCMParameter("/service/excute",
                    10201, mHandler, HttpMethod.POST, body));
        } catch (NetworkException e) {
            // 网络异常
            processNetworkDisable();
        }
    }

    private void updateUserInfo() {
        try {
            // Sends an empty UserInfo as the registration update. It is used only for the WeChat
            // case with status -2, just before gotoMain.
            userReq.updateUserRegisterInfo(new UserInfo(), mHandler);
        } catch (NetworkException e) {
            // 网络异常
            processNetworkDisable();
        }
    }

    /*****************************
     * 登录获取用户信息
     *******************************/
    private void getUserInfo() {
        try {
            JSONObject body = new JSONObject();
            // Asks for the profile of the logged-in user by putting SysInfo's user id in the
            // tuserid field.
            JSONHelper.putLong(body, "tuserid", SysInfo.getUserid());
            wsReq.excute(new HttpCMParameter("/service/excute",
                    10101, mHandler, HttpMethod.POST, body));
        } catch (NetworkException e) {
            // 网络异常
            processNetworkDisable();
        }
    }

    /*****************************
     * 获取消息推送配置信息
     *******************************/
    private void getNotificationConfig() {
        try {
            JSONObject body = new JSONObject();
            // The request body is empty; the server is given no parameters for the notification
            // settings.
            wsReq.excute(new HttpCMParameter("/service/excute",
                    10114, mHandler, HttpMethod.POST, body));
        } catch (NetworkException e) {
            // 网络异常
            processNetworkDisable();
        }
    }

    private void querySelfAttentionList() {
        try {
            JSONObject body = new JSONObject();
            // Like the friend list, the stored attention-list version is sent, defaulting to 0.
            int oldVersion = SharedPreferencesUtility.getInt(
                    Constants.PREFERENCES_LOCAL_USER_ATTENTION_VERSION, 0);
            JSONHelper.putInt(body, "version", oldVersion);
            wsReq.excute(new HttpCMParameter("/service/excute",
                    10220, mHandler, HttpMethod.POST, body));
        } catch (NetworkException e) {
            processNetworkDisable();
        }
    }

    private void queryUserGroupList() {
        try {
            JSONObject body = new JSONObject();
            // The group version is stored as an int but sent with putLong, so the value is
            // widened, for example 3 goes out as 3L.
            JSONHelper.putLong(body, "version",
                    SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_GROUP_VERSION, 0));
            wsReq.excute(new HttpCMParameter("/service/excute",
                    10105, mHandler, HttpMethod.POST, body));
        } catch (NetworkException e) {
            processNetworkDisable();
        }
    }

    private void showProgressDialog(String tipname) {
        // Indeterminate and not cancelable, so the user cannot dismiss it; only
        // cancleProgressDialog closes it. A second call replaces the reference without closing the
        // first dialog.
        prgDialog = ProgressDialog.show(LoginActivity.this, null, tipname, true, false);
    }

    private void cancleProgressDialog() {
        // Safe to call when no dialog exists or it is already gone; resetting to null lets later
        // steps call it again without effect.
        if ((prgDialog != null) && prgDialog.isShowing()) {
            prgDialog.dismiss();
            prgDialog = null;
        }
    }
}
