package cn.tornenia.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.content.Context;

import cn.tornenia.common.SysInfo;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.entity.LatestMessage;
import cn.tornenia.entity.LatestMessageVO;
import cn.tornenia.entity.PublicNotice;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.entity.group.GroupMemberInvent;
import cn.tornenia.entity.group.GroupNotice;
import cn.tornenia.exception.DBException;
import cn.tornenia.party.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会话列表（latest_message）<br/>
 * 私聊按targetid一行；俱乐部、群、活动聊天按category+abstractid一行（targetid同abstractid）；
 * 活动邀请和群主助手各一行，_id固定为LATESTMSG_ACTIVITY_ID / LATESTMSG_GROUP_HELPER_ID
 */
public class LatestMessageAdapter extends BaseAdapter<LatestMessage> {

	/**
	 * 有人@我时显示在会话内容前的提示
	 */
	private static final String NOTIFY_AT_ME = "[有人@我]";

	public LatestMessageAdapter(Context ctx) {
		super(ctx);
	}

	public List<LatestMessageVO> queryLatestMessages() {
		List<LatestMessageVO> ret = new ArrayList<LatestMessageVO>();
		// 私聊会话取对方的用户信息，不显示与自己的会话
		String sql = "select l.type,l.category,l.targetid,l.abstractid,l.abstractname,l.notification,u.username,l.content,l.createtime,l.unread,u.shead,u.sex from latest_message l left join user_info u on l.category = 0 and l.targetid = u.userid where not (l.category = 0 and (u.userid is null or l.targetid = ?)) order by l.createtime desc";
		Cursor mCursor = mDb.rawQuery(sql, new String[] { String.valueOf(SysInfo.getUserid()) });
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		while (!mCursor.isAfterLast()) {
			LatestMessageVO entity = new LatestMessageVO();
			entity.setType(mCursor.getInt(0));
			entity.setCategory(mCursor.getInt(1));
			entity.setTargetId(mCursor.getLong(2));
			entity.setAbstractid(mCursor.getLong(3));
			entity.setAbstractname(mCursor.getString(4));
			entity.setNotification(mCursor.getString(5));
			entity.setTargetName(mCursor.getString(6));
			entity.setContent(mCursor.getString(7));
			entity.setCreateTime(new Date(mCursor.getLong(8)));
			entity.setUnread(mCursor.getInt(9));
			entity.setShead(mCursor.getString(10));
			entity.setSex(mCursor.getInt(11));
			ret.add(entity);
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}

	/**
	 * 更新通知
	 */
	public void updatePublicNotice(PublicNotice publicNotice) {
		// Type 3 holds at most one row, always with targetid 10000. A new row starts with unread
		// 0; an update keeps the existing unread count.
		List<LatestMessage> msgs = query("select * from latest_message where type = 3", null, LatestMessage.class);
		if (msgs.size() == 0) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("type", 3);
			initialValues.put("targetid", 10000);
			initialValues.put("createtime", publicNotice.getCreatetime());
			initialValues.put("content", publicNotice.getContent());
			initialValues.put("unread", 0);
			mDb.insert("latest_message", null, initialValues);
		} else if (msgs.size() == 1) {
			LatestMessage msg = msgs.get(0);
			msg.setContent(publicNotice.getContent());
			msg.setTargetId(10000L);
			msg.setCreateTime(publicNotice.getCreatetime());
			this.update(msg);
		} else {
			// Two or more type-3 rows break the one-row rule and abort with DBException.
			throw new DBException("number of public notice in latest_message should be 1 or 0;");
		}
	}

	/**
	 * 更新通知
	 */
	public void updateGroupNotice(GroupNotice groupNotice,String groupName) {
		// Type 2 keeps one row for the latest notice of any group. Its createtime is the current
		// time, not the notice's.
		List<LatestMessage> msgs = query("select * from latest_message where type = 2", null, LatestMessage.class);
		if (msgs.size() == 0) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("type", 2);
			initialValues.put("targetid", groupNotice.getGroupid());
			initialValues.put("createtime", new Date().getTime());
			initialValues.put("content", groupNotice.getContent());
			mDb.insert("latest_message", null, initialValues);
		} else if (msgs.size() == 1) {
			LatestMessage msg = msgs.get(0);
			msg.setContent(groupNotice.getContent());
			msg.setTargetId(groupNotice.getGroupid());
			msg.setCreateTime(new Date().getTime());
			this.update(msg);
		} else {
			throw new DBException("number of group notice in latest_message should be 1 or 0;");
		}
	}

	public void updateChatMessage(long userid, ChatEntity chatEntity, int type) {
		if (chatEntity != null) {
			saveRow(LatestMessage.CATEGORY_PRIVATE, userid, null, type, chatEntity.getSimpleContent(mCtx),
					chatEntity.getChatTime().getTime(), null);
		}
	}

	public void updateClubMessage(long clubid, String clubName, ChatEntity chatEntity) {
		saveRow(LatestMessage.CATEGORY_CLUB, clubid, clubName, LatestMessage.TYPE_CHAT_SAMEBAR,
				chatEntity.getSimpleContent(mCtx), chatEntity.getChatTime().getTime(), null);
	}

	/**
	 * type为59（有人@我）时只标记提示，不改内容
	 */
	public void updateGroupMessage(GroupChatEntity chatEntity, String groupname) {
		if (chatEntity.getType() == ChatEntity.CONTENT_TYPE_MSG_NOTIFY) {
			setNotification(chatEntity.getGroupid(), LatestMessage.CATEGORY_GROUP, NOTIFY_AT_ME);
		} else {
			saveRow(LatestMessage.CATEGORY_GROUP, chatEntity.getGroupid(), groupname, 0,
					chatEntity.getSimpleContent(mCtx), chatEntity.getTime() * 1000, null);
		}
	}

	public void updateActivityMessage(ActivityChatEntity chatEntity, String activityName) {
		if (chatEntity.getType() == ChatEntity.CONTENT_TYPE_MSG_NOTIFY) {
			setNotification(chatEntity.getActivityid(), LatestMessage.CATEGORY_ACTIVITY_CHAT, NOTIFY_AT_ME);
		} else {
			saveRow(LatestMessage.CATEGORY_ACTIVITY_CHAT, chatEntity.getActivityid(), activityName, 0,
					chatEntity.getSimpleContent(mCtx), chatEntity.getTime() * 1000, null);
		}
	}

	public void updateActivityInvite(ActivityInvite activityInvite) {
		saveRow(LatestMessage.CATEGORY_ACTIVITY_INVITE, LatestMessage.LATESTMSG_ACTIVITY_ID, "活动邀请", 0,
				activityInvite.getUsername() + "邀请你参加派对", SysInfo.getCurrentLTime(),
				(long) LatestMessage.LATESTMSG_ACTIVITY_ID);
	}

	public void updateGroupInvent(GroupMemberInvent gmInvent) {
		saveRow(LatestMessage.CATEGORY_GROUP_HELPER, LatestMessage.LATESTMSG_GROUP_HELPER_ID,
				mCtx.getString(R.string.group_masterhelper_title), 0,
				gmInvent.getUsername() + "申请加入 " + gmInvent.getGroupname(), SysInfo.getCurrentLTime(),
				(long) LatestMessage.LATESTMSG_GROUP_HELPER_ID);
	}

	/**
	 * 进入会话时清除提示
	 */
	public void updateNotifyMessage(long abstractid, int category) {
		setNotification(abstractid, category, "");
	}

	/**
	 * 私聊按targetid，其余按category+abstractid写入一行；fixedId不为空时用作_id
	 */
	private void saveRow(int category, long abstractid, String abstractname, int type, String content, long createtime,
			Long fixedId) {
		String where = category == LatestMessage.CATEGORY_PRIVATE ? "targetid = ? and category = ?"
				: "abstractid = ? and category = ?";
		String[] args = new String[] { String.valueOf(abstractid), String.valueOf(category) };
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("targetid", abstractid);
		values.put("content", content);
		values.put("createtime", createtime);
		if (category != LatestMessage.CATEGORY_PRIVATE) {
			values.put("abstractid", abstractid);
			values.put("abstractname", abstractname);
		}
		if (mDb.update("latest_message", values, where, args) == 0) {
			values.put("category", category);
			values.put("unread", 0);
			if (fixedId != null) {
				values.put("_id", fixedId);
			}
			mDb.insert("latest_message", null, values);
		}
	}

	private void setNotification(long abstractid, int category, String notification) {
		mDb.execSQL("update latest_message set notification = ? where abstractid = ? and category = ?",
				new Object[] { notification, abstractid, category });
	}

	private void increaseUnread(long abstractid, int category) {
		mDb.execSQL("update latest_message set unread=unread+1 where abstractid = ? and category = ?",
				new Object[] { abstractid, category });
	}

	private void clearUnread(long abstractid, int category) {
		mDb.execSQL("update latest_message set unread = 0 where abstractid = ? and category = ?",
				new Object[] { abstractid, category });
	}

	private int getUnread(long abstractid, int category) {
		int ret = 0;
		Cursor mCursor = mDb.rawQuery("select sum(unread) from latest_message where abstractid = ? and category = ?",
				new String[] { String.valueOf(abstractid), String.valueOf(category) });
		if (mCursor.moveToFirst()) {
			ret = mCursor.getInt(0);
		}
		mCursor.close();
		return ret;
	}

	public void increaseBuddyUnread(long userid) {
		mDb.beginTransaction();
		// Changes nothing when no row exists for userid, so updateChatMessage must have created it
		// first.
		mDb.execSQL("update latest_message set unread=unread+1 where  targetid = ? ", new String[]{String.valueOf(userid)});
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}

	public void clearBuddyUnread(long userid) {
		mDb.execSQL("update latest_message set unread = 0 where  targetid = ? ", new String[]{String.valueOf(userid)});
	}

	public void increaseGroupUnread() {
		mDb.execSQL("update latest_message set unread=unread+1 where type = 2");
	}

	public void increasePublicUnread() {
		mDb.execSQL("update latest_message set unread=unread+1 where type = 3");
	}

	public void clearGroupNoticeUnread() {
		mDb.execSQL("update latest_message set unread=0 where type = 2");
	}

	public void clearPublicNoticeUnread() {
		mDb.execSQL("update latest_message set unread=0 where type = 3");
	}

	public int getTotalUnreadByClubid(long clubid) {
		return getUnread(clubid, LatestMessage.CATEGORY_CLUB);
	}

	public void increaseClubUnread(long clubid) {
		increaseUnread(clubid, LatestMessage.CATEGORY_CLUB);
	}

	public void clearClubUnread(long clubid) {
		clearUnread(clubid, LatestMessage.CATEGORY_CLUB);
	}

	public void deleteClubLatestMsg() {
		mDb.delete("latest_message", "category = ?", new String[] { String.valueOf(LatestMessage.CATEGORY_CLUB) });
	}

	public int getTotalUnreadByGroupid(long groupid) {
		return getUnread(groupid, LatestMessage.CATEGORY_GROUP);
	}

	public void increaseGroupUnread(long groupid) {
		increaseUnread(groupid, LatestMessage.CATEGORY_GROUP);
	}

	public void clearGroupUnread(long groupid) {
		clearUnread(groupid, LatestMessage.CATEGORY_GROUP);
	}

	public int getTotalUnreadByActivityid(long activityid) {
		return getUnread(activityid, LatestMessage.CATEGORY_ACTIVITY_CHAT);
	}

	public void increaseActivityUnread(long activityid) {
		increaseUnread(activityid, LatestMessage.CATEGORY_ACTIVITY_CHAT);
	}

	public void clearPartyUnread(long activityid) {
		clearUnread(activityid, LatestMessage.CATEGORY_ACTIVITY_CHAT);
	}

	public void increaseActivityInviteUnread() {
		increaseUnread(LatestMessage.LATESTMSG_ACTIVITY_ID, LatestMessage.CATEGORY_ACTIVITY_INVITE);
	}

	public void clearActivityInviteUnread() {
		clearUnread(LatestMessage.LATESTMSG_ACTIVITY_ID, LatestMessage.CATEGORY_ACTIVITY_INVITE);
	}

	public void increaseGroupInventUnread() {
		increaseUnread(LatestMessage.LATESTMSG_GROUP_HELPER_ID, LatestMessage.CATEGORY_GROUP_HELPER);
	}

	public void clearGroupInventUnread() {
		clearUnread(LatestMessage.LATESTMSG_GROUP_HELPER_ID, LatestMessage.CATEGORY_GROUP_HELPER);
	}

	public void clearAllMsg() {
		mDb.delete("latest_message", null, null);
	}

	public int getTotalUnread() {
		int ret = 0;
		// sum() over no rows is NULL, which getInt reads as 0.
		Cursor mCursor = mDb.rawQuery("select sum(unread) from latest_message", null);
		if(mCursor != null&&mCursor.getCount()>0){
            mCursor.moveToFirst();
            ret = mCursor.getInt(0);
        }
        mCursor.close();
        return ret;
	}

	public boolean deleteByTargetId(long targetId){
		String uid = String.valueOf(targetId);
		// True only when at least one row was deleted.
		return mDb.delete("latest_message", "targetid=?", new String[]{uid}) > 0;
	}

	public boolean deleteByCategory(long abstractid, int category) {
		return mDb.delete("latest_message", "abstractid = ? and category = ?",
				new String[] { String.valueOf(abstractid), String.valueOf(category) }) > 0;
	}
}
