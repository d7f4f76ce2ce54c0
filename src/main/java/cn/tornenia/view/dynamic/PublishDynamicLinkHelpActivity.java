/*
 * Asks for a link, resolves it through DynamicPublishLinkLoad behind a progress dialog, and
 * reports the outcome to the caller. When the loader returns a non-null title, the screen finishes
 * with RESULT_OK and "title" and "url" extras. A null title gives RESULT_OK with no data, which
 * the caller shows as an invalid link. The cancel button returns RESULT_CANCELED. The back key on
 * the dialog closes it and ends the load task, and a timeout only shows a toast, leaving the form
 * open for another try.
 */
package cn.tornenia.view.dynamic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.dynamic.helper.DynamicPublishLinkLoad;

public class PublishDynamicLinkHelpActivity extends BaseActivity {
    private final String Tag = "PublishDynamicLinkHelpActivity";
    private Context mContext;
    private EditText btn_edit_content;
    /**
     * The trimmed text from the last OK press, which is what gets handed to the loader.
     */
    private String link;
    /**
     * A new loader is made on each OK press and kept here so the back-key handler can stop it.
     */
    private DynamicPublishLinkLoad mLinkLoad;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_publishlink_help);
        initData();
        initView();
    }

    private void initData() {
        mContext = this;
    }

    private void initView() {
        btn_edit_content = aq.id(R.id.btn_edit_content).getEditText();
        btn_edit_content.addTextChangedListener(mDynamicTextWatcher);
        aq.id(R.id.publishlink_help_ok).clicked(viewClickListener);
        aq.id(R.id.publishlink_help_cancel).clicked(viewClickListener);
    }

    private DynamicPublishLinkLoad.URLInfoListener mInfoListener = new DynamicPublishLinkLoad.URLInfoListener() {
        @Override
        public void info(String info, String url) {
            cancelProgressDialog();
            // A null title still returns RESULT_OK, but with no Intent; the caller reads that as a
            // link it could not resolve.
            if (info == null) {
                setResult(RESULT_OK);
                finish();
            } else {
                Intent data = new Intent();
                data.putExtra("title", info);
                data.putExtra("url", url);
                setResult(RESULT_OK, data);
                finish();
            }
        }

        @Override
        public void timeout() {
            // On a timeout the screen stays open, so the user can edit the link and press OK
            // again.
            cancelProgressDialog();
            UIHelper.showToast(mContext, R.string.lb_publishlink_timeout_jxtip);
        }
    };

    TextWatcher mDynamicTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String afterText = s.toString();
            // OK is enabled for any non-empty text, including whitespace only. That case is caught
            // by the isBlank check on click.
            if (afterText.length() > 0) {
                aq.id(R.id.publishlink_help_ok).enabled(true);
            } else {
                aq.id(R.id.publishlink_help_ok).enabled(false);
            }
        }

    };

    private View.OnClickListener viewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.publishlink_help_ok:
                    link = btn_edit_content.getText().toString().trim();
                    if (StringUtility.isBlank(link)) {
                        UIHelper.showToast(mContext, "分享链接不能为空");
                    } else {
                        showProgressDialog();
                        mLinkLoad = new DynamicPublishLinkLoad();
                        mLinkLoad.setURLInfoListener(mInfoListener);
                        mLinkLoad.execute(link);
                    }
                    break;
                case R.id.publishlink_help_cancel:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void showProgressDialog() {
        // A dialog that is already showing is dismissed and the same instance reused, so only one
        // progress dialog exists at a time.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.show();
        // The custom layout is set after show(), because showing a ProgressDialog for the first
        // time builds its own content, which would otherwise replace this layout.
        progressDialog.setContentView(R.layout.default_progress_dialog_layout2);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnKeyListener(listener);
    }

    private DialogInterface.OnKeyListener listener = new DialogInterface.OnKeyListener() {
        // Returns true only for the back key, consuming it. Other keys get false and keep their
        // default handling.
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean isBackKey = false;
            // 返回键: 关闭进度框并结束加载任务
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                cancelProgressDialog();
                if (mLinkLoad != null) {
                    mLinkLoad.finishTask();
                }
                isBackKey = true;
            }
            return isBackKey;
        }
    };

    /**
     * Does nothing when no dialog was created or it is not showing, so it can be called from both
     * the listener and the back key.
     */
    private void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
