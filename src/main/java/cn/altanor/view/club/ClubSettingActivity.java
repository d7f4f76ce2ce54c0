/*
 * Edits two club notification switches for the club whose id arrives in the launching intent. Both
 * start from saved preferences, where 1 means on and is the default. Flipping a switch only
 * updates a field. Pressing back with a network sends both values to the server, and only a
 * successful reply writes them to preferences and closes the screen. Without a network, back
 * closes the screen and saves nothing.
 */
package cn.altanor.view.club;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.common.NetworkHelper;
import cn.altanor.net.request.ClubRequest;
import cn.altanor.view.BaseActivity;
import cn.altanor.view.component.SwitchButton.SwitchButton;
import cn.tornenia.party.R;

public class ClubSettingActivity extends BaseActivity {
    private final String Tag = "ClubSettingActivity";
    private SwitchButton mbtn_club_msg_notify; // 是否接收群泡消息通知
    private SwitchButton mbtn_enter_club_notify; // 是否接收进入俱乐部消息通知
    private long clubId;// 获取数据
    private int receiveMatch = 1; // 是否接收匹配
    private int receiveChat = 1;// 是否接受聊天
    private ClubRequest clubRequest = (ClubRequest) ApplicationContext.getBean("clubRequest");;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_setting);
        Bundle bundle = getIntent().getExtras();
        // Expects the intent to carry extras with a "clubid" entry; getLong gives 0 if that key is
        // missing.
        clubId = bundle.getLong("clubid");
        receiveMatch = SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_CLUB_MATCH, 1);
        receiveChat = SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_CLUB_CHAT, 1);
        Log.i(Tag, "receiveMatch = " + receiveMatch);
        Log.i(Tag, "receiveChat = " + receiveChat);
        Log.i(Tag, "clubId = " + clubId);

        mbtn_club_msg_notify = (SwitchButton) findViewById(R.id.btn_club_msg_notify);
        mbtn_enter_club_notify = (SwitchButton) findViewById(R.id.btn_enter_club_notify);
        // The chat value drives the club-message switch and the match value drives the enter-club
        // switch.
        mbtn_club_msg_notify.setSwitchState(receiveChat == 1);
        mbtn_enter_club_notify.setSwitchState(receiveMatch == 1);
        mbtn_club_msg_notify.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitched(boolean isSwitchOn) {// 1 接收 0 不接收
                receiveChat = isSwitchOn ? 1 : 0;
            }
        });
        mbtn_enter_club_notify.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
            @Override
            public void onSwitched(boolean isSwitchOn) {
                receiveMatch = isSwitchOn ? 1 : 0;
            }
        });
        // 点击返回
        aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check network
                if (!NetworkHelper.checkPhoneNetWork(ClubSettingActivity.this)) {
                    finish();
                } else {
                    setNotificationInClub();
                }
            }
        });

    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A success reply is the only path that persists the switches; on any other done code
            // the screen stays open with the chosen values still in the fields.
            if (msg.what == 10414) {
                int doneCode = msg.arg1;
                Log.i(Tag, "receiveMatch 11= " + receiveMatch);
                Log.i(Tag, "receiveChat 11= " + receiveChat);

                if (doneCode == Constants.DONECODE_SUCCESS) {
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_MATCH, receiveMatch);
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_CHAT, receiveChat);
                    finish();
                }
            }
            super.handleMessage(msg);
        }
    };

    private void setNotificationInClub() {
        try {
            // Sends the current field values; if sending throws, a toast is shown and the screen
            // stays open so back can be pressed again.
            clubRequest.setNotificationInClub(clubId, receiveMatch, receiveChat, mHandler);
        } catch (NetworkException e) {
            UIHelper.showToast(ClubSettingActivity.this, R.string.network_disabled);
        }
    }

}
