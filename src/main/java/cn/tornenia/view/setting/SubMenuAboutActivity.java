/*
 * About screen under settings. It shows the app name and version and a customer-service number
 * from preferences, plus rows for the about page, a version check, store rating and feedback. The
 * version check sends appQueryVersion, and the reply comes back to mHandler. A reply with no
 * object shows a no-update dialog. A reply with an object shows its release notes, and OK opens
 * the download URL. versionDialog holds whichever dialog was built last, so onDestroy can dismiss
 * it.
 */
package cn.tornenia.view.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.VersionInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.BusiRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 个人中心 -> 设置 -> 关于
 */
@SuppressWarnings("deprecation")
public class SubMenuAboutActivity extends BaseActivity {

    private AlertDialog dialog;
    private BusiRequest busiReq = (BusiRequest) ApplicationContext.getBean("busiRequest");
    private View versionLayout;
    /**
     * Holds the most recent version dialog so onDestroy can dismiss it before the window goes
     * away.
     */
    private Dialog versionDialog;
    private View progressLay;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The isFinishing check stops a reply that arrives after the user has left from building a
        // dialog on a finishing activity. Non-success result codes show nothing.
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            // 10007: app version query response
            if (msg.what == Command.ID_appQueryVersion && !isFinishing()) {
                if (msg.arg1 == Constants.DONECODE_SUCCESS) {
                    // A successful reply with a null object means no newer version exists, so an
                    // informational dialog with only an OK button is shown.
                    if (msg.obj == null) {
                        versionDialog = new AlertDialog.Builder(SubMenuAboutActivity.this)
                                .setTitle(R.string.lb_check_version)
                                .setMessage(R.string.lb_new_version)
                                .setPositiveButton(R.string.lb_OK, null).create();
                        versionDialog.show();

                    } else {
                        // 显示成功
                        final VersionInfo versionInfo = (VersionInfo) msg.obj;
                        final String url = versionInfo.getUrl();
                        String remark = versionInfo.getRemark();
                        // A remark containing '|' becomes one line per segment, each ending in a
                        // newline. For example, "a|b" splits into "a" and "b" and becomes
                        // "a\nb\n", and split drops trailing empty segments, so "a|b|" gives the
                        // same result. A remark without '|' is shown unchanged.
                        if (StringUtility.isNotBlank(remark)) {
                            String newRemark = "";
                            if (remark.contains("|")) {
                                String[] splietRemark = remark.split("\\|");
                                for (int i = 0; i < splietRemark.length; i++) {
                                    newRemark += splietRemark[i] + "\n";
                                }
                                remark = newRemark;
                            }
                        }
                        // A plain TextView at 18sp is used as the dialog body, so multi-line notes
                        // display in full.
                        TextView remarkTv = new TextView(SubMenuAboutActivity.this);
                        remarkTv.setText(remark);
                        remarkTv.setTextSize(18);

                        versionDialog = new AlertDialog.Builder(SubMenuAboutActivity.this)
                                .setTitle(R.string.lb_version)
                                .setView(remarkTv)
                                .setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        Intent intent = new Intent();
                                        // ACTION_VIEW hands the download URL to whichever
                                        // installed app handles that kind of link.
                                        intent.setData(Uri.parse(url));
                                        intent.setAction(Intent.ACTION_VIEW);
                                        startActivity(intent);
                                    }
                                }).create();
                        // Touching outside does not close this dialog, but the back key still can,
                        // since the dialog stays cancelable.
                        versionDialog.setCanceledOnTouchOutside(false);
                        versionDialog.show();
                    }
                }
            }

            super.handleMessage(msg);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submenu_about);
        Bundle extras = getIntent().getExtras();

        /*--------------Product Name and Version----------*/
        aq.id(R.id.item_name_version).text(
                getResources().getString(R.string.lb_name) + " v"
                        + SysInfo.getVersion());

		/*-------------goback--------*/
        aq.id(R.id.greet_head_banner).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

		/*--------------about yese----------------*/
        aq.id(R.id.item_about).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(SubMenuAboutActivity.this, AboutYeseActivity.class);
                startActivity(intent);
            }
        });

		/*--------------check for new version----------------*/
        aq.id(R.id.item_check_version).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SubMenuAboutActivity.this, "Event_NewVersion");
                checkNewVersion();
            }
        });

        aq.id(R.id.item_rate).clicked(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    UIHelper.showToast(SubMenuAboutActivity.this, R.string.uninstall);
                }
            }
        });

		/*--------------Feedback Advice----------------*/
        aq.id(R.id.item_feedback).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(SubMenuAboutActivity.this, "Event_SendAdvice");
                Intent intent = new Intent();
                intent.setClass(SubMenuAboutActivity.this, AdviceActivity.class);
                startActivity(intent);
            }
        });


		/*-------------Official contact number-----------*/
        TextView textView = (TextView) this.findViewById(R.id.item_official_phone);
        StringBuilder builder = new StringBuilder(SharedPreferencesUtility.getString("callcenter", null));
        // A number of exactly ten characters is hyphenated 3-3-4. Inserting at 3 and then at 7,
        // which is shifted by the first hyphen, turns "0123456789" into "012-345-6789". Any other
        // length is shown unchanged.
        if (builder.length() == 10) {
            builder.insert(3, '-');
            builder.insert(7, '-');
        }
        textView.setText("客服热线：" + builder.toString());
    }

    private void checkNewVersion() {
        try {
            // The reply arrives later on mHandler. A NetworkException at send time shows a
            // network-disabled toast instead.
            busiReq.appQueryVersion(mHandler);
        } catch (NetworkException e) {
            UIHelper.showToast(SubMenuAboutActivity.this, R.string.network_disabled);
        }
    }

    @Override
    protected void onStop() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before the activity is destroyed keeps its
        // window from leaking.
        if (versionDialog != null && versionDialog.isShowing()) {
            versionDialog.dismiss();
        }
        super.onDestroy();
    }

}
