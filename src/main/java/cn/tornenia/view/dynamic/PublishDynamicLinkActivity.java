/*
 * Composes a post that shares a link. As soon as it is created it opens
 * PublishDynamicLinkHelpActivity (request code 1) to get a title and URL, then shows the URL and
 * lets the user add an optional comment. Publishing builds a type-5 DynamicInfo from the last
 * known location and a "default|title|url" resource. It copies the relevant fields into shareInfo,
 * then sends the post through RecommAndDynamicRequest. The reply reaches mHandler, which on
 * donecode 0 stores the returned infoid in shareInfo and opens DynamicActivity with it.
 * shareLinkTitle and the URL text view carry what the help screen returned through to the publish
 * step.
 */
package cn.tornenia.view.dynamic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

import org.json.JSONObject;

public class PublishDynamicLinkActivity extends BaseActivity {
    private final String Tag = "PublishDynamicLinkActivity";
    /**
     * Stays empty until the help screen returns a title, and is then embedded between the pipes of
     * the resource string.
     */
    private String shareLinkTitle = "";
    private ShareInfo shareInfo;
    private Context mContext;
    private EditText btn_edit_content;

    /**
     * Cap measured by UserHelper.calculateLength, not by plain character count.
     */
    private int contentLimit = 400;
    /**
     * Looked up by the exact key "reommAndDynaRequest", which must match the name the bean is
     * registered under.
     */
    private RecommAndDynamicRequest recAndDynReq = (RecommAndDynamicRequest) ApplicationContext
            .getBean("reommAndDynaRequest");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_publishlink);
        mContext = this;
        initView();
    }

    private void initView() {
        btn_edit_content = aq.id(R.id.btn_edit_content).getEditText();
        btn_edit_content.addTextChangedListener(mDynamicTextWatcher);
        aq.id(R.id.view_head_back).clicked(viewClickListener);
        aq.id(R.id.btn_publish_dynamic).clicked(viewClickListener);
        aq.id(R.id.publishlink_linkcancel_btn).clicked(viewClickListener);
        // The link form opens immediately. Cancelling it while no URL is shown finishes this
        // screen too (see onActivityResult).
        gotoHelpView();
    }

    private void publishLinkDynamic(String shareContent) {
        DynamicInfo dynInfo = new DynamicInfo();
        dynInfo.setAddr("");
        dynInfo.setLng(SysInfo.getLastLocation().getLongitude());
        dynInfo.setLat(SysInfo.getLastLocation().getLatitude());
        UserLocation userLocation = UserHelper.getUserLocation(SysInfo.getLastLocation());
        dynInfo.setCitycode(userLocation.getCitycode());
        // A blank comment is replaced by the lb_publishlink_title string, so the post content is
        // never empty.
        if (StringUtility.isBlank(shareContent)) {
            dynInfo.setContent(getResources().getString(R.string.lb_publishlink_title));
        } else {
            dynInfo.setContent(shareContent);
        }
        // prepareShareData below checks this same value 5 to pick the link title as the share
        // text.
        dynInfo.setType(5);// 5为分享链接类型
        // 链接信息封装格式:链接分享封面图为default|链接标题|链接
        dynInfo.setResource("default|" + shareLinkTitle + "|"
                + aq.id(R.id.publishlink_linkview_txt).getText().toString());
        dynInfo.setRessize("");
        // Must run before the request, so that shareInfo exists when mHandler fills in the infoid.
        prepareShareData(dynInfo);
        try {
            recAndDynReq.createDynamicInfo(dynInfo, mHandler);
        } catch (NetworkException e) {
            // Closes the progress dialog opened by the publish click, which the handler would
            // otherwise close.
            ProgressDialogUtil.closeDefalutProgerss();
            UIHelper.showToast(this, R.string.network_disabled);
        }
    }

    /**
     * 准备分享数据
     */
    private void prepareShareData(DynamicInfo dynamicInfo) {
        shareInfo = new ShareInfo();
        // Here the type is always 5, so the share text is getLinkTitle() rather than the typed
        // comment.
        if (dynamicInfo.getType() == 5) {
            shareInfo.setContent(dynamicInfo.getLinkTitle());
        } else {
            shareInfo.setContent(dynamicInfo.getContent());
        }
        shareInfo.setResource(dynamicInfo.getResource());
        shareInfo.setType(dynamicInfo.getType());
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 10804: 发布完成, 1011: 请求出错
            if (msg.what == Command.ID_createDynamicInfo) {
                ProgressDialogUtil.closeDefalutProgerss();
                // A donecode of 0 means success. Any server message in "doneMsg" is shown whether
                // or not the request succeeded.
                int donecode = msg.arg1;
                String doneMsg = msg.getData().getString("doneMsg");
                if (StringUtility.isNotBlank(doneMsg)) {
                    UIHelper.showToast(mContext, doneMsg);
                }
                if (donecode == 0) {
                    JSONObject jsonDoneObj = (JSONObject) msg.obj;
                    // The server-assigned id is read from the reply JSON so the share target can
                    // refer to the new post.
                    long infoid = JSONHelper.getLong(jsonDoneObj, "infoid");
                    shareInfo.setInfoid(infoid);
                    Intent intent = new Intent(PublishDynamicLinkActivity.this,
                            DynamicActivity.class);
                    intent.putExtra("shareInfo", shareInfo);
                    startActivity(intent);
                    finish();
                }
            } else if (msg.what == Constants.REQUEST_TIME_OUT) {
                // On a timeout the dialog always closes, but the toast appears only when arg1 is
                // DONECODE_FAILED_NETWORK.
                ProgressDialogUtil.closeDefalutProgerss();
                if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
                    UIHelper.showToast(PublishDynamicLinkActivity.this,
                            R.string.network_disabled);
                }
            }
        }
    };

    /**
     * The dialog cannot be dismissed any other way; pressing OK reopens the link form so the user
     * must enter a link again.
     */
    private void showDialogTip() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
        alertBuilder.setTitle(R.string.lb_alert).setMessage(R.string.lb_publishlink_url_errortip)
                .setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        gotoHelpView();
                    }
                });
        alertBuilder.setCancelable(false);
        alertBuilder.show();
    }

    private void gotoHelpView() {
        Intent intent = new Intent(mContext, PublishDynamicLinkHelpActivity.class);
        // Request code 1 is the only one onActivityResult acts on.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The help screen returns RESULT_OK without data when it could not read a title,
                // which is treated as a bad URL.
                if (data == null) {
                    showDialogTip();
                } else {
                    shareLinkTitle = data.getExtras().getString("title");
                    String url = data.getExtras().getString("url");
                    aq.id(R.id.publishlink_linkview_txt).text(url);
                }
            } else if (resultCode == RESULT_CANCELED) {
                // On cancel the screen closes only if no URL was set before; otherwise the earlier
                // link is kept.
                String url = aq.id(R.id.publishlink_linkview_txt).getText().toString().trim();
                if (StringUtility.isBlank(url)) {
                    finish();
                }
            }
        }
    }

    TextWatcher mDynamicTextWatcher = new TextWatcher() {
        private String beforeText = "";
        private String afterText = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot taken before each edit so afterTextChanged can compute the difference.
            beforeText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            afterText = s.toString();
            String lastStr;
            // Takes the tail by which the two texts differ and only logs it. For example, "ab" to
            // "abc" gives "c", and "abc" to "ab" also gives "c".
            if (afterText.length() > beforeText.length()) {
                lastStr = afterText.substring(beforeText.length(), afterText.length());
            } else {
                lastStr = beforeText.substring(afterText.length(), beforeText.length());
            }
            Log.i(Tag, "lastStr = " + lastStr);
            Log.i(Tag, "afterText = " + afterText);
            // When the measured length exceeds 400, contentLimit and number are used as the delete
            // range. For example, a measure of 405 deletes offsets 400 to 405, and the cursor is
            // then put at offset 400.
            int number = UserHelper.calculateLength(s.toString(), contentLimit);
            if (number > contentLimit) {
                s.delete(contentLimit, number);
                btn_edit_content.setCursorVisible(true);
                btn_edit_content.setSelection(contentLimit);
            }
        }

    };

    private View.OnClickListener viewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_head_back:
                    finish();
                    break;
                case R.id.btn_publish_dynamic:
                    String shareContent = btn_edit_content.getText().toString().trim();
                    // Network availability is checked first, so the progress dialog is shown only
                    // when a request will actually be sent.
                    if (NetworkHelper.checkPhoneNetWork(PublishDynamicLinkActivity.this)) {
                        ProgressDialogUtil.showStyle1Progerss(PublishDynamicLinkActivity.this,
                                "发布中...");
                        publishLinkDynamic(shareContent);
                    } else {
                        UIHelper.showToast(PublishDynamicLinkActivity.this,
                                R.string.network_disabled);
                    }
                    break;
                case R.id.publishlink_linkcancel_btn:
                    // Reopens the link form so the user can replace the current link.
                    gotoHelpView();
                    break;
                default:
                    break;
            }
        }
    };
}
