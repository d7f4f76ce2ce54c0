/*
 * Popup offering share to a group, share to a friend, or cancel. Each share button opens
 * GroupMineActivity or ShareToFriendActivity, passing either the party invite data or the
 * ShareInfo, then dismisses. isCancle records whether the popup was closed by a share choice, so
 * callers can read it after dismissal. The party-invite path needs setActivityInvite called before
 * a share button is tapped.
 */
package cn.tornenia.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.tornenia.common.util.LogUtil;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.common.ShareToFriendActivity;
import cn.tornenia.view.group.GroupMineActivity;
import cn.tornenia.view.party.bean.ActivityInviteData;

/**
 * 分享给好友或群组的弹出框
 */
public class PartyInviteBoard extends PopupWindow implements OnClickListener{
	private Activity mActivity;
	/**
	 * Null selects the party-invite path in onClick, the same as type 62.
	 */
	private ShareInfo mShareInfo=null;
	/**
	 * True after a share tap and false after cancel; it starts false, and a dismissal by touching
	 * outside leaves it at its last value.
	 */
	private boolean isCancle=false;
	private ActivityInviteData activityInvite;
	
	public void setActivityInvite(ActivityInviteData activityInvite) {
		this.activityInvite = activityInvite;
	}

	private View group;
	private View share_friend;
	private View groupLine;

	/**
	 * Only hides: passing true does not bring back the group entry once it has been hidden.
	 */
	public void setGroupVisibility(boolean b){
		if(!b){
			group.setVisibility(View.GONE);
			groupLine.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 是否因点击分享给好友或群组而关闭
	 */
	public boolean isCancle() {
		return isCancle;
	}

	public void setCancle(boolean isCancle) {
		this.isCancle = isCancle;
	}

	public PartyInviteBoard(Activity context) {
		super(context);
		mActivity=context;
		initView(context);
	}

	public PartyInviteBoard(Activity context, ShareInfo mShareInfo) {
		super(context);
		mActivity=context;
		this.mShareInfo=mShareInfo;
		initView(context);
	}

	private void initView(Context context) {
		// Inflated with no parent; the popup's size comes from the setWidth and setHeight calls
		// below.
		View view = LayoutInflater.from(context).inflate(R.layout.party_invite_board, null);
		groupLine=view.findViewById(R.id.divider_line1);
		group = view.findViewById(R.id.share_group);
		share_friend = view.findViewById(R.id.share_friend);
		share_friend.setOnClickListener(this);
		view.findViewById(R.id.btn_share_cancle).setOnClickListener(this);
		group.setOnClickListener(this);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable with a non-null background lets an outside touch or the back key dismiss
		// the popup.
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_group:
			// Set before the null check, so it stays true even when the invite data is missing and
			// the popup is not dismissed.
			isCancle=true;
			// 62: 邀请参加派对
			if(mShareInfo == null || mShareInfo.getType() == 62){
				if (activityInvite == null) {
					LogUtil.error("CustomShareBoard", "activityInvite == null 无法邀请，请检查");
					return;
				}
				Intent intent = new Intent(mActivity,
						GroupMineActivity.class);
				// The isinvite flag is sent only on the group path; the friend path passes the
				// invite data alone.
				intent.putExtra("isinvite", true);
				intent.putExtra("activityInvite",
						activityInvite.getActivityInvite());
				mActivity.startActivity(intent);
			}else{
				Intent intent=new Intent(mActivity,GroupMineActivity.class);
				// Any other share type passes the ShareInfo itself as the extra.
				intent.putExtra("shareInfo", mShareInfo);
				mActivity.startActivity(intent);
			}
			this.dismiss();
			break;
		case R.id.share_friend:
			isCancle=true;
			if(mShareInfo == null || mShareInfo.getType() == 62){
				if (activityInvite == null) {
					LogUtil.error("CustomShareBoard", "activityInvite == null 无法邀请，请检查");
					return;
				}
				Intent intent=new Intent(mActivity,ShareToFriendActivity.class );
				intent.putExtra("activityInvite",activityInvite.getActivityInvite());
				mActivity.startActivity(intent);
			}else{
				Intent intent=new Intent(mActivity,ShareToFriendActivity.class );
				intent.putExtra("shareInfo",mShareInfo);
				mActivity.startActivity(intent);
			}
			this.dismiss();
			break;
		case R.id.btn_share_cancle:
			// Cleared so callers can tell a cancel apart from a share.
			isCancle=false;
			this.dismiss();
			break;
		default:
			break;
		}
	}

}
