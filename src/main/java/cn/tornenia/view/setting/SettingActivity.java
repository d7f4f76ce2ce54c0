/*
 * Settings hub of the personal center. Most rows open a sub-screen, and two actions do their work
 * here. Clear messages wipes five local message stores after a confirm dialog. Exit signs out of
 * the current club locally, sends a logout request, wipes the session and restarts at the login
 * screen in a fresh task. For login type "1" a third-party OAuth grant is deleted first, and the
 * login screen opens only from that call's completion callback. Both confirm dialogs are stored in
 * the shared dialog field.
 */
package cn.tornenia.view.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.ActivityMessageAdapter;
import cn.tornenia.db.ClubChatAdapter;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.BusiRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.loginReg.LoginActivity;
import cn.tornenia.view.myview.BlockUserListActivity;
import cn.tornenia.view.myview.PasswordResetActivity;
import cn.tornenia.view.myview.account.BindMobileAlreadyActivity;
import cn.tornenia.view.myview.account.BindingMobileActivity;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 个人中心 -> 设置
 */
@SuppressLint("InflateParams")
public class SettingActivity extends Activity {

    private final String Tag = " SettingActivity";
    private AQuery aQuery;
    private AlertDialog dialog;
    private UserInfo mUserInfo;

    /**
     * Receives the logout reply but only prints its id, so the result of logging out changes
     * nothing the user sees. The login screen is opened without waiting for this message.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 10004: app logout response
            if (msg.what == Command.ID_appLogout) {
                System.out.println("ID_appLogout = " + msg.what);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content has
        // been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除头根栏
        setContentView(R.layout.activity_main_setting);
        aQuery = new AQuery(this);

        // The login type is stored as a string and defaults to "0" when nothing is saved. Type "1"
        // is also the branch that deletes the WEIXIN_CIRCLE OAuth grant at logout.
        String logtype = SharedPreferencesUtility.getString("logtype", "0");
        if ("1".equals(logtype)) {
            // The change-password row is hidden only when no mobile is bound and the
            // login-password flag is not 1. An account that has either one keeps the row, and
            // other login types always see it.
            if (!StringUtility.isNotBlank(SysInfo.getMobile())
                    && SysInfo.getHasLoginPasswd() != 1) {
                aQuery.id(R.id.item_changepassword).gone();
            }
        }

        // Exit goes through the shared mClickListener, which switches on the view id. The other
        // rows each get their own anonymous listener.
        aQuery.id(R.id.btExit).clicked(mClickListener);
        aQuery.id(R.id.view_head_back).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /*------------Bind mobile----------------*/
        aQuery.id(R.id.bt_setting_bindmobile).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A blank mobile means none is bound yet, so the binding flow opens. Otherwise the
                // screen for an already-bound number opens.
                if (StringUtility.isBlank(SysInfo.getMobile())) {
                    Intent intent = new Intent(SettingActivity.this, BindingMobileActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SettingActivity.this, BindMobileAlreadyActivity.class);
                    startActivity(intent);
                }

            }
        });

        aQuery.id(R.id.bt_setting_msg).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The analytics event is recorded before navigating, so every tap is counted even
                // if the screen is left at once.
                MobclickAgent.onEvent(SettingActivity.this, "Event_MessageSetting");
                Intent intent = new Intent(SettingActivity.this, SubMenuMsgNotificationActivity.class);
                startActivity(intent);
            }
        });

        aQuery.id(R.id.bt_setting_common).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SettingActivity.this, SubMenuGeneralActivity.class);
                startActivity(intent);
            }
        });

        aQuery.id(R.id.bt_setting_privacy).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SettingActivity.this, SubMenuPrivacyActivity.class);
                startActivity(intent);
            }
        });

        aQuery.id(R.id.bt_setting_about).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SettingActivity.this, SubMenuAboutActivity.class);
                startActivity(intent);
            }
        });

		/*-----------------------Blocking User--------------------------------*/
        aQuery.id(R.id.item_blocklist).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, BlockUserListActivity.class);
                startActivity(intent);
            }
        });

		/*------------------Password Reset-------------------------*/
        aQuery.id(R.id.item_changepassword).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, PasswordResetActivity.class);
                startActivity(intent);
            }
        });

		/*----------------Clear Message----------------------*/
        aQuery.id(R.id.item_clear_message).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String lb_feedback = getString(R.string.lb_feedback);

                // The positive button gets an empty listener here. getButton returns null until
                // the dialog is shown, so the real handler is attached in onShow below.
                dialog = new AlertDialog.Builder(SettingActivity.this)
                        .setMessage(R.string.lb_confirm_clear)
                        .setPositiveButton(
                                R.string.lb_OK,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setNegativeButton(R.string.lb_CANCEL, null).create();


                // Setting a listener directly on the shown Button replaces the builder's handler
                // and its automatic dismiss, which is why the click code below calls dismiss
                // itself.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialogif) {
                        // This reads the dialog field, which still holds the dialog just built,
                        // because show() is called right after the listener is set.
                        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        b.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // The stores are cleared in this order: user messages,
                                // latest-message list, then group, activity and club chat
                                // messages. Each adapter is opened and closed around its single
                                // call.
                                UserMessageAdapter dbAdapter = new UserMessageAdapter(SettingActivity.this);
                                dbAdapter.open();
                                dbAdapter.clearAll();
                                dbAdapter.close();

                                LatestMessageAdapter lmAdapter = new LatestMessageAdapter(SettingActivity.this);
                                lmAdapter.open();
                                lmAdapter.clearAllMsg();
                                lmAdapter.close();

                                // The success toast and dismiss come after the first two stores
                                // and before the group, activity and club chat stores are cleared.
                                UIHelper.showToast(view.getContext(), R.string.lb_msg_clear_success);
                                dialog.dismiss();

                                GroupMessageAdapter dbGmAdapter = new GroupMessageAdapter(SettingActivity.this);
                                dbGmAdapter.open();
                                dbGmAdapter.clear();
                                dbGmAdapter.close();

                                ActivityMessageAdapter dbAmAdapter = new ActivityMessageAdapter(SettingActivity.this);
                                dbAmAdapter.open();
                                dbAmAdapter.clear();
                                dbAmAdapter.close();

                                ClubChatAdapter dbClubChatAdapter = new ClubChatAdapter(SettingActivity.this);
                                dbClubChatAdapter.open();
                                dbClubChatAdapter.clearAll();
                                dbClubChatAdapter.close();

                            }
                        });
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Shared click handler. Only btExit is handled, and any other id falls to default and does
     * nothing.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btExit:
                    // Confirm-quit dialog. An icon id of 0 shows no icon, and Cancel has no
                    // listener, so it only closes the dialog.
                    dialog = new AlertDialog.Builder(SettingActivity.this)
                            .setTitle(R.string.about)
                            .setIcon(0)
                            .setMessage(R.string.lb_about_quit_tip)
                            .setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    /*--发送logout业务网络请求--*/
                                    ClubInfoAdapter ClubAdapter = new ClubInfoAdapter(SettingActivity.this);
                                    // The club the user is signed in to is marked as signed out in
                                    // the local database before the session is cleared.
                                    ClubAdapter.open();
                                    long clubid = ClubAdapter.querySigninClubId();
                                    ClubAdapter.setSignOut(clubid);
                                    ClubAdapter.close();

                                    BusiRequest busiReq = (BusiRequest) ApplicationContext.getBean("busiRequest");
                                    // A NetworkException is swallowed, so logout carries on
                                    // locally whether or not the request was sent.
                                    try {
                                        busiReq.appLogout(mHandler);
                                    } catch (NetworkException e1) {
                                    }

                                    // Parsed as an int from the same stored string as in onCreate.
                                    // The default "0" leads to the plain branch below.
                                    int loginType = Integer.parseInt(SharedPreferencesUtility.getString("logtype", "0"));
                                    SysInfo.destory();

                                    // Type 1 deletes the WEIXIN_CIRCLE OAuth grant through the
                                    // social SDK's login service. Navigation happens only in
                                    // onComplete, whatever status code it receives.
                                    if (loginType == 1) {
                                        final UMSocialService mController = UMServiceFactory
                                                .getUMSocialService("com.umeng.login");
                                        mController.deleteOauth(SettingActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE,
                                                new SocializeListeners.SocializeClientListener() {
                                                    @Override
                                                    public void onStart() {
                                                    }

                                                    @Override
                                                    public void onComplete(int arg0, SocializeEntity arg1) {
                                                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                                        // NEW_TASK with CLEAR_TASK removes every activity of
                                                        // the existing task, so Back from the login screen
                                                        // cannot return to screens of the logged-out
                                                        // session.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(intent);
                                                        SettingActivity.this.finish();
                                                    }
                                                });

                                    } else {
                                        // Other login types go straight to the login screen with
                                        // the same task-clearing flags.
                                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        SettingActivity.this
                                                .finish();
                                    }

                                }

                            }).setNegativeButton(R.string.lb_CANCEL, null).show();
                    break;
                default:
                    break;
            }
        }
    };

}
