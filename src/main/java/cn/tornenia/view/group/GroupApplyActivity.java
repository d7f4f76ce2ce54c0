/*
 * Lets the user apply to join the group passed in the launching intent, with an optional message
 * of limited length. Tapping the apply button checks the message length, shows a progress dialog
 * and asks the location proxy for a fix. The first location callback stops updates, derives a city
 * code, then sends the apply request built from the user's own record in the local user table. The
 * reply arrives on mHandler, which records the membership state in the local group table and shows
 * a dialog whose OK button sets the result and finishes the activity.
 */
package cn.tornenia.view.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请入群页面
 */
public class GroupApplyActivity extends BaseActivity implements AMapLocationListener {
    private Context mContext;
    /**
     * Measured with UserHelper.calculateLength, both by the text watcher while typing and by the
     * apply button before sending.
     */
    private final int limitInputCount = 50;
    private View.OnClickListener clickListener;
    private TextWatcher textWatcherEmoj;
    /**
     * Created lazily in requestLocation and released either in the first AMapLocation callback or
     * in onDestroy; null means no location request is pending.
     */
    private LocationManagerProxy locationManager = null;// 高德地图
    private GroupInfo groupInfo;
    /**
     * Trimmed message captured when the apply button is tapped; applyJoinInGroup later sends it as
     * the entity content.
     */
    private String content;
    private EditText content_editText;
    /**
     * Set by doLocation just before the request is sent; an empty string when there is no usable
     * fix.
     */
    private String cityCode;
    private GroupRequest mGroupRequest = (GroupRequest) ApplicationContext.getBean("groupRequest");
    private UserGroupAdapter mUserGroupAdapter;
    /**
     * Runs on the main thread; msg.arg1 carries the result code and msg.obj the server's message
     * text.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int doneCode = msg.arg1;
            String doneMsg = (String) msg.obj;
            if (msg.what == Command.ID_sendApplyJoinInGroup) {// 申请入群
                ProgressDialogUtil.closeDefalutProgerss();
                if (doneCode == Constants.DONECODE_SUCCESS) {
                    // On success the group is stored with state 1 (in group) before the dialog
                    // appears.
                    saveUserGroupToDb(1);

                    // 申请已加入
                    if (StringUtility.isNotBlank(doneMsg)) {
                        showDialogWithDoneMsg(doneCode, doneMsg);
                    } else {
                        showDialogWithDoneMsg(doneCode, "申请成功");
                    }

                } else if (doneCode == 105051) {// 再次申请
                    // For 105051 nothing is written here; the local record is updated only when
                    // the user presses OK in the dialog.
                    showDialogWithDoneMsg(doneCode, doneMsg);
                } else if (doneCode == 105052) {// 用户等待审核，更新本地数据库
                    saveUserGroupToDb(2);

                    // 用户已申请，等待审核
                    if (StringUtility.isNotBlank(doneMsg)) {
                        showDialogWithDoneMsg(doneCode, doneMsg);
                    }
                } else {// 处理异常信息
                    if (StringUtility.isNotBlank(doneMsg)) {
                        showDialogWithDoneMsg(doneCode, doneMsg);
                    }
                }
            } else if (msg.what == Constants.REQUEST_TIME_OUT) {
                // Any failure closes the progress dialog; only a network failure shows a toast.
                ProgressDialogUtil.closeDefalutProgerss();
                if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
                    UIHelper.showToast(mContext, R.string.network_disabled);
                }
            }
        };
    };

    /**
     * 显示对话框
     * 
     * @param doneCode
     * @param doneMsg
     */
    private void showDialogWithDoneMsg(final int doneCode, String doneMsg) {
        // The dialog cannot be cancelled, so OK is the only way out and it always finishes the
        // activity. RESULT_OK is set only for success and 105051; other codes finish without
        // setting a result here.
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.lb_alert).setMessage(doneMsg)
                .setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (doneCode == Constants.DONECODE_SUCCESS) {// 申请成功

                            setResult(RESULT_OK);

                        } else if (doneCode == 105051) {// 再次申请
                            // For 105051 the group is written as state 1 only after the user
                            // confirms.
                            saveUserGroupToDb(1);// 更新本地数据库

                            setResult(RESULT_OK);
                        }

                        finish();
                    }
                }).create();

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 保存申请数据到数据库
     * 
     * @param state
     *            1-圈子里,2-等待审核
     */
    private void saveUserGroupToDb(int state) {
        // Builds a single record from the groupInfo passed in, with config fixed at 1, and
        // replaces the current user's entry through the adapter.
        UserGroup userGroup = new UserGroup();
        userGroup.setState(state);
        userGroup.setGroupid(groupInfo.getGroupid());
        userGroup.setGroupname(groupInfo.getGroupname());
        userGroup.setBlogo(groupInfo.getBlogo());
        userGroup.setIntro(groupInfo.getIntro());
        userGroup.setConfig(1);

        List<UserGroup> userGroups = new ArrayList<UserGroup>();
        userGroups.add(userGroup);

        // The adapter is opened just for this update and closed right after it.
        mUserGroupAdapter.open();
        mUserGroupAdapter.updateUserGroups(SysInfo.getUserid(), userGroups);// 更新本地数据库
        mUserGroupAdapter.close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_apply);

        initView();
    }

    private void initView() {
        mContext = GroupApplyActivity.this;
        mUserGroupAdapter = new UserGroupAdapter(mContext);
        // 获取到传入的数据
        groupInfo = (GroupInfo) getIntent().getExtras().get("groupinfo");

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.view_head_back:
                    finish();
                    break;
                case R.id.group_apply_btn:
                    content = content_editText.getText().toString().trim();
                    // Uses the same length measure as the watcher; an over-limit message shows an
                    // alert and sends nothing.
                    if (UserHelper.calculateLength(content, limitInputCount) > limitInputCount) {
                        new AlertDialog.Builder(mContext).setTitle(R.string.lb_alert).setMessage(R.string.group_apply_maxtip)
                                .setPositiveButton(R.string.lb_OK, null).show();
                        return;
                    }

                    // The progress dialog stays up until mHandler or the NetworkException branch
                    // closes it. The request itself is deferred until the location callback.
                    ProgressDialogUtil.showStyle1Progerss(GroupApplyActivity.this, "");
                    requestLocation();
                    break;
                }
            }
        };
        aq.id(R.id.view_head_back).clicked(clickListener);
        aq.id(R.id.group_apply_btn).clicked(clickListener);

        textWatcherEmoj = new TextWatcher() {

            // Snapshot of the text taken before each change; it is restored when an insertion
            // contains emoji.
            private String inputAfterText;
            private int editStart;
            private int editEnd;
            // Set just before the rollback setText, so that change neither replaces the snapshot
            // nor is checked again. The next onTextChanged, which is the one caused by setText,
            // clears it.
            private boolean resetText; // 是否重置了EditText的内容

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!resetText) {// 是否重置了EditText的内容
                    // Example: typing one ordinary character gives count 1 and is never checked;
                    // pasting two characters gives count 2, and the range start..start+2 is
                    // tested.
                    if (count >= 2) {// 表情符号的字符长度最小为2
                        if (s.length() >= start + count) {

                            // The inserted range starts at the change start, with count as its
                            // length.
                            CharSequence input = s.subSequence(start, start + count);
                            if (UserHelper.containsEmoji(input.toString())) {
                                resetText = true;
                                // Restores the text as it was before the change, dropping the
                                // whole inserted range and not only the emoji, then moves the
                                // cursor to the end.
                                content_editText.setText(inputAfterText);
                                CharSequence text = content_editText.getText();
                                if (text instanceof Spannable) {
                                    Spannable spanText = (Spannable) text;
                                    Selection.setSelection(spanText, text.length());
                                }
                            }
                        }
                    }
                } else {
                    resetText = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                if (!resetText) {
                    // 保存输入前的文本副本
                    inputAfterText = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                /** 最大长度限制 */
                editStart = content_editText.getSelectionStart();
                editEnd = content_editText.getSelectionEnd();

                // The watcher is detached while trimming so that the s.delete calls do not
                // re-enter this method; it is reattached at the end.
                content_editText.removeTextChangedListener(textWatcherEmoj);

                // 每次都对整个EditText的内容求长度
                while (UserHelper.calculateLength(s.toString(), limitInputCount) > limitInputCount) {
                    // Each pass deletes from one character before the selection start up to the
                    // selection end, then moves both ends back by one. The loop repeats until the
                    // measured length fits the limit.
                    s.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                }
                // Leaves the cursor where trimming stopped, or where it was if nothing was
                // removed.
                content_editText.setSelection(editStart);

                content_editText.addTextChangedListener(textWatcherEmoj);
            }
        };

        content_editText = aq.id(R.id.btn_edit_content).getEditText();
        content_editText.addTextChangedListener(textWatcherEmoj);

        // 更新入群控制
        aq.id(R.id.group_apply_admittance).text(groupInfo.getAdmittance());
    }

    /**
     * 用户请求加入圈子
     */
    private void applyJoinInGroup() {

        // 准备群消息体数据
        UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
        // Username and head come from the local copy of the current user's record.
        dbUserInfoAdapter.open();
        UserInfo selfInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());// 查出自己的信息
        dbUserInfoAdapter.close();

        GroupChatEntity entity = new GroupChatEntity();
        entity.setGroupid(groupInfo.getGroupid());
        entity.setUsername(selfInfo.getUsername());
        entity.setShead(selfInfo.getShead());
        entity.setContent(content);
        entity.setTime(SysInfo.getCurrentTime());

        try {
            // The outcome arrives asynchronously on mHandler as Command.ID_sendApplyJoinInGroup or
            // Constants.REQUEST_TIME_OUT. A NetworkException thrown here instead closes the
            // progress dialog directly.
            mGroupRequest.sendApplyJoinInGroup(cityCode, groupInfo.getGroupname(), entity, mHandler);
        } catch (NetworkException e) {
            ProgressDialogUtil.closeDefalutProgerss();
            UIHelper.showToast(mContext, R.string.network_disabled);
        }
    }

    private void doLocation(AMapLocation location) {
        // A fix counts as usable unless both coordinates are exactly zero. Example: latitude 0 and
        // longitude 116 is usable, while a null location or 0,0 gives an empty city code.
        if (location != null && (location.getLatitude() != 0 || location.getLongitude() != 0)) {
            cityCode = location.getCityCode();
        } else {
            cityCode = "";
        }

        applyJoinInGroup();
    }

    /**
     * The plain Android LocationListener callbacks are left empty; only the AMapLocation overload
     * drives the request.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Updates stop after the first callback, so one callback leads to one apply request.
        locationManager.removeUpdates(this);
        // Destroying the proxy and nulling it keeps onDestroy from releasing it again, and makes
        // requestLocation create a fresh one on the next tap.
        locationManager.destroy();
        locationManager = null;

        if (location != null) {
            AMapLocation tempLocation = location;
            // A 0,0 fix is replaced by whatever SysInfo.getLastLocation returns, which doLocation
            // then checks in the same way. Only non-zero fixes are stored as the last location.
            if (location.getLatitude() == 0 && location.getLongitude() == 0) {
                tempLocation = SysInfo.getLastLocation();
            } else {
                // save last location
                SysInfo.setLastLocation(location);
            }

            doLocation(tempLocation);
        } else {
            // A null fix still sends the request, with an empty city code.
            doLocation(location);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases a request that is still pending if the activity closes before the first
        // callback, for example on back while the progress dialog shows.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager.destroy();
            locationManager = null;
        }
        super.onDestroy();
    }

    private void requestLocation() {
        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(mContext);
        }

        // Uses the "lbs" provider with a 60,000 ms (60 s) interval and a 10 m minimum distance. An
        // existing proxy is reused; since updates are removed on the first callback, each request
        // yields one apply call.
        locationManager.requestLocationData("lbs", 60 * 1000, 10, this);
    }
}
