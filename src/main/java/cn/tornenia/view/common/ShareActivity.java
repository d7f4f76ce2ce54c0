/*
 * Shows the content of a ShareInfo passed as a Serializable extra. On send, it delivers that
 * content as a chat message to either a group or a single user, then shows a toast and closes.
 */
package cn.tornenia.view.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.helper.GroupMessageHelper;
import cn.tornenia.view.latestmessage.helper.PrivateChatHelper;

/**
 * 分享确认：显示要分享的内容，确定后作为消息发给 "groupid" 指定的群或 "userid" 指定的好友。
 */
public class ShareActivity extends BaseActivity {
	private ShareInfo shareInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		shareInfo = (ShareInfo) getIntent().getSerializableExtra("shareInfo");
		final long groupid = getIntent().getLongExtra("groupid", 0);
		final long userid = getIntent().getLongExtra("userid", 0);
		((TextView) findViewById(R.id.tv_title)).setText(UserHelper.unicode2UTF(shareInfo.getContent()));
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A nonzero group id wins; the user id is used only when groupid is 0.
				if (groupid != 0) {
					new GroupMessageHelper().sendGroupMessage(groupid, shareInfo);
				} else if (userid != 0) {
					// Only the first resource is sent. The pipe is escaped because split takes a
					// regex, so "a.jpg|b.jpg" yields "a.jpg"; a null resource becomes an empty
					// string.
					String resource = shareInfo.getResource() == null ? "" : shareInfo.getResource().split("\\|")[0];
					// For a private message, the fields are packed into one string as
					// infoid|type|resource|content.
					String content = shareInfo.getInfoid() + "|" + shareInfo.getType() + "|" + resource + "|" + shareInfo.getContent();
					new PrivateChatHelper().sendPrivateMessage(4, content, userid, false);
				}
				UIHelper.showToast(ShareActivity.this, "分享成功");
				finish();
			}
		});
		findViewById(R.id.view_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
