/*
 * Shows and edits the user's message-notification settings: a master switch for new messages,
 * switches for message content, sound and vibration, a quiet-time period, and two function flags
 * edited on a sub-screen. All values live in this activity's fields. onCreate first fills them
 * from a JSON string cached in SharedPreferences, then asks the server through UserRequest. The
 * server's reply arrives in mHandler, which overwrites the fields, redraws and re-caches them.
 * Switches and sub-screen results change only the fields; nothing is sent until back is pressed,
 * and the screen closes itself only when the server reports a successful update.
 */
package cn.tornenia.view.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.SwitchButton.SwitchButton;

import org.json.JSONException;
import org.json.JSONObject;

public class SubMenuMsgNotificationActivity extends BaseActivity {

    /**
     * Defaults used when neither the cache nor the server supplies a value, so every flag starts
     * on.
     */
    private boolean mreciev_newmsg_flag = true, mshow_msgcotent_flag = true,
            minvite_friend_flag = true, mdynamic_dynamic_flag = true,
            mvoice_flag = true, mviber_flag = true;
    /**
     * Quiet-time period as "from-to" hours, for example "22-8"; an empty string means no quiet
     * time.
     */
    private String mperiod_excuse_flag = "";
    private SwitchButton mbtn_recieve_newmsg_notify, mbtn_show_content_notify,
            mbtn_show_viber_notify, mbtn_show_voice_notify;
    private TextView lbv_excuse_time;
    private LinearLayout linear_excuse_time;
    /**
     * Looked up when the field is initialised, so it is already available when onCreate sends the
     * first request.
     */
    private UserRequest userReq = (UserRequest) ApplicationContext.getBean("userRequest");

    /**
     * Receives the asynchronous replies to both requests; msg.what tells them apart and arg1 == 0
     * marks success.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == Command.ID_getUserNotificationConfig) {
                System.out.println("ID_getUserNotificationConfig");
                int donecode = msg.arg1;
                switch (donecode) {
                case 0:
                    JSONObject body = (JSONObject) msg.obj;
                    if (body != null) {
                        try {
                            // The server sends each flag as an int where only 1 means on. A
                            // missing key makes getInt throw, which skips updateUI and the cache
                            // write, while fields assigned before the throw keep their new values.
                            mreciev_newmsg_flag = (body.getInt("open") == 1) ? true
                                    : false;
                            mshow_msgcotent_flag = (body.getInt("show") == 1) ? true
                                    : false;
                            minvite_friend_flag = (body.getInt("invite") == 1) ? true
                                    : false;
                            mdynamic_dynamic_flag = (body.getInt("dynamic") == 1) ? true
                                    : false;
                            // A JSON null period becomes "", which updateUI shows as no quiet
                            // time.
                            mperiod_excuse_flag = body.isNull("period") ? ""
                                    : body.getString("period");
                            mvoice_flag = (body.getInt("sound") == 1) ? true
                                    : false;
                            mviber_flag = (body.getInt("vibrate") == 1) ? true
                                    : false;
                            updateUI();

                            // 更新本地数据
                            updateLocalData();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                default:
                    break;
                }
            } else if (msg.what == Command.ID_updateNotificationConfig) {
                // Only a successful save caches the values and closes the screen; on any other
                // code the screen stays open and the edits stay in the fields.
                if (msg.arg1 == 0) {
                    // 更新本地数据
                    updateLocalData();
                    finish();
                }

            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submenu_msg_notification);
        aq.id(R.id.view_head_back).clicked(mClickListener);
        aq.id(R.id.item_excuse_time).clicked(mClickListener);
        aq.id(R.id.item_function_notify).clicked(mClickListener);
        linear_excuse_time = (LinearLayout) findViewById(R.id.linear_excuse_time);
        lbv_excuse_time = (TextView) findViewById(R.id.lbv_excuse_time);
        mbtn_recieve_newmsg_notify = (SwitchButton) findViewById(R.id.btn_recieve_newmsg_notify);
        mbtn_show_content_notify = (SwitchButton) findViewById(R.id.btn_show_content_notify);
        mbtn_show_voice_notify = (SwitchButton) findViewById(R.id.btn_show_voice_notify);
        mbtn_show_viber_notify = (SwitchButton) findViewById(R.id.btn_show_viber_notify);

        // The master switch also re-runs setCheckBoxEnable, so the dependent switches and the
        // quiet-time row follow it at once.
        mbtn_recieve_newmsg_notify
                .setOnSwitchListener(new SwitchButton.OnSwitchListener() {

                    @Override
                    public void onSwitched(boolean isSwitchOn) {
                        mreciev_newmsg_flag = isSwitchOn;
                        setCheckBoxEnable();
                    }
                });
        // The remaining switches only record their state; it is sent later by
        // updateNotificationConfig.
        mbtn_show_content_notify
                .setOnSwitchListener(new SwitchButton.OnSwitchListener() {

                    @Override
                    public void onSwitched(boolean isSwitchOn) {
                        mshow_msgcotent_flag = isSwitchOn;
                    }
                });
        mbtn_show_voice_notify
                .setOnSwitchListener(new SwitchButton.OnSwitchListener() {

                    @Override
                    public void onSwitched(boolean isSwitchOn) {
                        mvoice_flag = isSwitchOn;
                    }
                });
        mbtn_show_viber_notify
                .setOnSwitchListener(new SwitchButton.OnSwitchListener() {

                    @Override
                    public void onSwitched(boolean isSwitchOn) {
                        mviber_flag = isSwitchOn;
                    }
                });
        // The cache is read first so the screen has values before the network reply, and the
        // server's reply then overrides them.
        initData();
        getUserNotificationConfig();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The quiet-time screen returns the new period under the "peroid" key, and only the label
        // needs redrawing.
        if (requestCode == Constants.REQUEST_TIME_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    String peroid = extras.getString("peroid");
                    Log.i("SubMenuMsgNotification", "peroid = " + peroid);
                    mperiod_excuse_flag = peroid;
                    updateUI();
                }
            }
        } else if (requestCode == Constants.REQUEST_FUNCTION_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    int invite = extras.getInt("invite");
                    int dynamic = extras.getInt("dynamic");
                    Log.i("SubMenuMsgNotification", "invite = " + invite);
                    Log.i("SubMenuMsgNotification", "dynamic = " + dynamic);
                    // These two flags have no switch on this screen, so nothing is redrawn; they
                    // are kept for the next save.
                    minvite_friend_flag = (invite == 1) ? true : false;
                    mdynamic_dynamic_flag = (dynamic == 1) ? true : false;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Saving starts before the key is passed on, and the outcome is handled later in mHandler.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            updateNotificationConfig();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps the changed button's id to its flag and then redraws every switch from the flags.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkbButton,
                boolean ischecked) {
            System.out.println("ischecked = " + ischecked);
            switch (checkbButton.getId()) {
            case R.id.btn_recieve_newmsg_notify:
                mreciev_newmsg_flag = ischecked;
                break;
            case R.id.btn_show_content_notify:
                mshow_msgcotent_flag = ischecked;
                break;
            case R.id.btn_show_viber_notify:
                mviber_flag = ischecked;
                break;
            case R.id.btn_show_voice_notify:
                mvoice_flag = ischecked;
                break;
            default:
                break;
            }
            updateUI();

        }
    };

    private void initData() {
        String msgSetting = SharedPreferencesUtility.getString(
                Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT, "");
        try {
            // An empty string means nothing is cached, so the fields keep their defaults and the
            // switches are not redrawn until the server replies. The cache keys differ from the
            // server's keys and hold booleans, not ints.
            if (!msgSetting.equals("")) {
                JSONObject msgNotify = new JSONObject(msgSetting);
                mreciev_newmsg_flag = msgNotify.getBoolean("open_recive_msg");
                mshow_msgcotent_flag = msgNotify.getBoolean("show_msg");
                mviber_flag = msgNotify.getBoolean("show_viber");
                mvoice_flag = msgNotify.getBoolean("show_voice");
                minvite_friend_flag = msgNotify.getBoolean("show_friend");
                mdynamic_dynamic_flag = msgNotify.getBoolean("show_dynamic");
                mperiod_excuse_flag = msgNotify.getString("excuse_time");
                updateUI();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateUI() {
        setCheckBoxStatus();
        setCheckBoxEnable();
        // For example, "22-8" splits into "22" and "8" and is shown as "22:00-8:00".
        if (mperiod_excuse_flag.contains("-")) {
            String split[] = mperiod_excuse_flag.split("-");
            String timeFrom = split[0];
            String timeTo = split[1];
            lbv_excuse_time.setText(timeFrom + ":00" + "-" + timeTo + ":00");
        } else {
            lbv_excuse_time.setText(R.string.lb_donot_excuse);
        }
    }

    /**
     * Unlike updateUI, this forces the three dependent switches to the master switch's state
     * instead of their own flags.
     */
    private void updateUI2() {
        if (mreciev_newmsg_flag) {

            mbtn_show_viber_notify.setSwitchState(true);
            mbtn_show_voice_notify.setSwitchState(true);

            mbtn_show_content_notify.setSwitchState(true);
            linear_excuse_time.setVisibility(View.VISIBLE);
        } else {
            mbtn_show_content_notify.setSwitchState(false);
            mbtn_show_viber_notify.setSwitchState(false);
            mbtn_show_voice_notify.setSwitchState(false);
            linear_excuse_time.setVisibility(View.GONE);
        }
        setCheckBoxEnable();
        if (mperiod_excuse_flag.contains("-")) {
            String split[] = mperiod_excuse_flag.split("-");
            String timeFrom = split[0];
            String timeTo = split[1];
            lbv_excuse_time.setText(timeFrom + ":00" + "-" + timeTo + ":00");
        } else {
            lbv_excuse_time.setText(R.string.lb_donot_excuse);
        }

    }

    /**
     * Writes all seven fields under the same keys initData reads, so the next visit starts from
     * the last confirmed values.
     */
    private void updateLocalData() {
        try {
            JSONObject msgNotify = new JSONObject();
            msgNotify.put("open_recive_msg", mreciev_newmsg_flag);
            msgNotify.put("show_msg", mshow_msgcotent_flag);
            msgNotify.put("show_viber", mviber_flag);
            msgNotify.put("show_voice", mvoice_flag);
            msgNotify.put("show_friend", minvite_friend_flag);
            msgNotify.put("show_dynamic", mdynamic_dynamic_flag);
            msgNotify.put("excuse_time", mperiod_excuse_flag);
            SharedPreferencesUtility.putString(
                    Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT,
                    msgNotify.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setCheckBoxStatus() {
        mbtn_recieve_newmsg_notify.setSwitchState(mreciev_newmsg_flag);
        mbtn_show_content_notify.setSwitchState(mshow_msgcotent_flag);
        mbtn_show_viber_notify.setSwitchState(mviber_flag);
        mbtn_show_voice_notify.setSwitchState(mvoice_flag);
    }

    /**
     * Turning the master switch off only disables the dependent switches; their flags are kept and
     * still sent to the server.
     */
    private void setCheckBoxEnable() {
        if (mreciev_newmsg_flag) {
            mbtn_show_content_notify.setEnabled(true);
            mbtn_show_viber_notify.setEnabled(true);
            mbtn_show_voice_notify.setEnabled(true);
        } else {
            mbtn_show_content_notify.setEnabled(false);
            mbtn_show_viber_notify.setEnabled(false);
            mbtn_show_voice_notify.setEnabled(false);
        }

        if (!mreciev_newmsg_flag) {
            linear_excuse_time.setVisibility(View.GONE);
        } else {
            linear_excuse_time.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.view_head_back:
                updateNotificationConfig();
                break;

            // The current period is passed so the sub-screen can start from it; its result comes
            // back in onActivityResult under REQUEST_TIME_ACTIVITY.
            case R.id.item_excuse_time:
                Intent intent = new Intent(SubMenuMsgNotificationActivity.this,
                        SubMenuExcuseActivity.class);
                intent.putExtra("peroid", mperiod_excuse_flag);
                startActivityForResult(intent, Constants.REQUEST_TIME_ACTIVITY);
                break;

            case R.id.item_function_notify:
                Intent intent2 = new Intent(
                        SubMenuMsgNotificationActivity.this,
                        SubMenuFunctionNotifyActivity.class);
                // Sent as booleans, while onActivityResult reads the returned values as ints.
                intent2.putExtra("invite", minvite_friend_flag);
                intent2.putExtra("dynamic", mdynamic_dynamic_flag);
                startActivityForResult(intent2, Constants.REQUEST_FUNCTION_ACTIVITY);
                break;
            default:
                break;
            }
        }
    };

    private void updateNotificationConfig() {
        // Converts each flag to 1 or 0, the same encoding the server uses in its reply.
        int open = mreciev_newmsg_flag ? 1 : 0;
        int show = mshow_msgcotent_flag ? 1 : 0;
        int invite = minvite_friend_flag ? 1 : 0;
        int dynamic = mdynamic_dynamic_flag ? 1 : 0;
        int sound = mvoice_flag ? 1 : 0;
        int vibrate = mviber_flag ? 1 : 0;
        String excuse_peroid = "";
        // Parsing both halves drops leading zeros, so "08-22" is sent as "8-22"; a period without
        // "-" is sent as "".
        if (mperiod_excuse_flag.contains("-")) {
            String split[] = mperiod_excuse_flag.split("-");
            String timeFrom = split[0];
            String timeTo = split[1];
            excuse_peroid = Integer.parseInt(timeFrom) + "-"
                    + Integer.parseInt(timeTo);

        }
        try {
            userReq.updateNotificationConfig(open, show, invite, dynamic,
                    sound, vibrate, excuse_peroid, mHandler);
        } catch (NetworkException e) {
            // On a network error nothing is sent, and the screen stays open with the edits intact.
            UIHelper.showToast(this, R.string.network_disabled);
        }
    }

    private void getUserNotificationConfig() {
        try {
            // The reply is handled in mHandler under Command.ID_getUserNotificationConfig.
            userReq.getUserNotificationConfig(mHandler);
        } catch (NetworkException e) {
            UIHelper.showToast(this, R.string.network_disabled);
        }
    }
}
