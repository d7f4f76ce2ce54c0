/*
 * Lets the signed-in user change two per-club push switches and leave the club. onCreate reads the
 * saved 0/1 values from shared preferences and shows them on two SwitchButtons. The switch
 * listeners then keep receiveMatch and receiveChat in step with the switches. When the user leaves
 * the page with a network, both values are sent through ClubRequest. mHandler writes them back to
 * preferences and finishes the page only when the server reports success; without a network the
 * page closes without sending. Confirming the exit dialog sends a sign-out request whose success
 * resets both preferences to 1, marks the club signed out locally and opens MainActivity on a tab
 * chosen by mFrom.
 */
package cn.tornenia.view.club;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.ClubRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.component.SwitchButton.SwitchButton;
import cn.tornenia.net.common.Command;

import com.androidquery.AQuery;

public class ClubSettingActivity extends BaseActivity {
    private final String Tag = "ClubSettingActivity";
    private UserInfo mUserInfo;
    /**
     * Read once from the "clubid" extra; onCreate calls getExtras() and uses the result directly,
     * so the starting intent has to carry extras.
     */
    private long mClubId;
    /**
     * Holds 0 or 1: starts at 1, is overwritten from preferences in onCreate and then by the
     * switch listener, and is stored back only after the server accepts it.
     */
    private int receiveMatch = 1;
    private int receiveChat = 1;
    /**
     * Compared with "homeclubview" and "chatlistview" after a sign-out; any other value, including
     * null when the extra is absent, opens MainActivity with no tab extra.
     */
    private String mFrom = "";//区分用户是从哪个地方过来的

    private SwitchButton mbtn_club_msg_notify;//举办聚会是否接收推送的按钮
    private SwitchButton mbtn_enter_club_notify;//新会员是否接收推送的按钮

    private UserInfoAdapter mdbUserInfoAdapter = new UserInfoAdapter(ClubSettingActivity.this);
    private ClubInfoAdapter mdbClubAdapter = new ClubInfoAdapter(ClubSettingActivity.this);
    private ClubRequest mClubRequest;

    public ClubSettingActivity(){
        super();
        // The request object comes from the app's bean registry; every network call on this page
        // goes through it and delivers its reply to mHandler.
        mClubRequest = (ClubRequest)ApplicationContext.getBean("clubRequest");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_setting);

        Bundle bundle = getIntent().getExtras();
        mClubId = bundle.getLong("clubid");
        mFrom = bundle.getString("from");

        // 获取club的当前推送设置
        // 先从preperence中取，取到的值为0或1，为0代表不接受推送，为1代表接受推送（默认是接受推送）
        receiveMatch = SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_CLUB_MATCH, 1);
        receiveChat = SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_CLUB_CHAT, 1);

        Log.i(Tag, "receiveMatch = " + String.valueOf(receiveMatch));
        Log.i(Tag, "receiveChat = " + String.valueOf(receiveChat));
        Log.i(Tag, "mClubId = " + String.valueOf(mClubId));

        mbtn_club_msg_notify = (SwitchButton) findViewById(R.id.btn_club_msg_notify);
        mbtn_enter_club_notify = (SwitchButton) findViewById(R.id.btn_enter_club_notify);

        // 根据本地保存的设置来初始化界面两个switch button的状态
        // 当不接受推送时 为false, 接受推送时为true
        mbtn_club_msg_notify.setSwitchState(receiveChat == 1 ? true : false);
        mbtn_enter_club_notify.setSwitchState(receiveMatch == 1 ? true : false);

        // 对两个推送的switch button设置switch事件
        // 当用户修改接受推送选项是，实时改变receiveMatch和receiveChat量的值
        mbtn_club_msg_notify.setOnSwitchListener(new SwitchButton.OnSwitchListener(){
            public void onSwitched(boolean isSwitchOn){
            	// http参数为0或1
            	// receiveChat = 1 推送
            	// receiveChat = 0不推送
            	receiveChat = isSwitchOn ? 1 : 0;
            }
        });

        // 参看上面程序
        mbtn_enter_club_notify.setOnSwitchListener(new SwitchButton.OnSwitchListener(){
            public void onSwitched(boolean isSwitchOn){
            	receiveMatch = isSwitchOn ? 1 : 0;
            }
        });

        // The header back button and the hardware back key follow the same rule: with a network
        // the button is disabled so a second request can't start, and the page closes only from
        // mHandler once the server accepts.
        aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                if (NetworkHelper.checkPhoneNetWork(ClubSettingActivity.this)) {
                    // 用户点击返回
                    aq.id(R.id.view_head_back).getImageView().setEnabled(false);
                    setNotificationInClub();
                }else {
                    finish();
                }
			}
		});

        aq.id(R.id.btn_club_exit).clicked(new View.OnClickListener() {
            public void onClick(View arg0) {
                // 提示用户用户是否要离开俱乐部
                AlertDialog dialog = new AlertDialog.Builder(ClubSettingActivity.this).
                        setTitle(R.string.lb_confirm_leave_club)
                        .setNegativeButton(R.string.lb_CANCEL, null).setPositiveButton(R.string.lb_OK, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // 禁用退出按钮，发送退出俱乐部请求
                        aq.id(R.id.btn_club_exit).getView().setEnabled(false);
                        // The leave flow passes 0 as chargeFlag; the exit button stays disabled
                        // until mHandler gets the reply or the request throws.
                        signClub(mClubId, 0);
                    }

                }).create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

        });

        //init member variables
        initData();
    }

    @Override
    public void onBackPressed() {
        if (NetworkHelper.checkPhoneNetWork(this)) {
            // 用户点击返回
            aq.id(R.id.view_head_back).getImageView().setEnabled(false);
            setNotificationInClub();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Loads the current user's row once at startup; signClub sends nothing while this lookup has
     * returned null.
     */
    private void initData(){
        mdbUserInfoAdapter.open();
        mUserInfo = mdbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
        mdbUserInfoAdapter.close();
    }

    /**
     * The result arrives later in mHandler under Command.ID_setNotificationInClub; a thrown
     * NetworkException only shows a toast and keeps the page open.
     */
    private void setNotificationInClub(){
        try {
        	// 将更新的club消息接受状态发送至server端
            mClubRequest.setNotificationInClub(mClubId, receiveMatch, receiveChat, mHandler);
        } catch (NetworkException e) {
            UIHelper.showToast(this, R.string.network_disabled);
        }
    }
    private void signClub(long mClubId, int chargeFlag) {
        try {
            //向服务端发送签入签出请求
            if (mUserInfo != null) {
                mClubRequest.signInClub(mClubId, chargeFlag, mUserInfo, mHandler);
            }
        } catch (NetworkException e) {
            UIHelper.showToast(ClubSettingActivity.this, R.string.network_disabled);
            // Re-enabled here because a failed send produces no reply in mHandler that could
            // re-enable it.
            aq.id(R.id.btn_club_exit).getView().setEnabled(true);
        }
    }
    /**
     * Created during construction with the no-argument constructor, so it runs on the main
     * thread's looper; replies are told apart by msg.what.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == Command.ID_setNotificationInClub) {//俱乐部设置
                // Re-enabled for every reply so the user can retry; only DONECODE_SUCCESS saves
                // the two values and closes the page, and any other code leaves the screen open
                // with the unsaved switch positions.
                aq.id(R.id.view_head_back).getImageView().setEnabled(true);
                int doneCode = msg.arg1;
                if (doneCode == Constants.DONECODE_SUCCESS) {
                    //更新俱乐部消息接收的状态（0不接收，1接收）
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_MATCH, receiveMatch);
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_CHAT, receiveChat);
                    //设置成功，销毁当前页面，返回前一页
                    finish();
                }
            } else if (msg.what == Command.ID_signInClub) {
                //签入签出消息反馈
                aq.id(R.id.btn_club_exit).getView().setEnabled(true);
                // On success the stored switches return to the default 1 and the local club row is
                // marked signed out before MainActivity starts; for example, mFrom "homeclubview"
                // opens tab PUBLISH with subtab 1, and "chatlistview" opens RECENT.
                if (msg.arg1 == Constants.DONECODE_SUCCESS) {
                    Intent intent = new Intent(ClubSettingActivity.this, MainActivity.class);
                    if("homeclubview".equals(mFrom)){
                        intent.putExtra("tab", "PUBLISH");
                        intent.putExtra("subtab", 1);
                    }
                    else if("chatlistview".equals(mFrom)){
                        intent.putExtra("tab", "RECENT");
                    }
                    // 推送设置恢复为默认值：1接受推送
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_MATCH, 1);
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_CHAT, 1);
                    mdbClubAdapter.open();
                    mdbClubAdapter.setSignOut(mClubId);
                    mdbClubAdapter.close();
                    startActivity(intent);
                }
            }
            super.handleMessage(msg);
        }
    };
}
