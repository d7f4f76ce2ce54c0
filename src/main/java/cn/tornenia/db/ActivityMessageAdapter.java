/*
 * Keeps activity chat messages in the activity_chat table, each row keyed by msgid, and tracks
 * each message's send state with the status codes below. The finish and check methods move a row
 * from waiting to sent or failed. Reads come back through BaseAdapter's reflection mapping, and
 * queryMessageBefore also decides which messages show a time label. Deleting a conversation's
 * newest message refreshes the latest-message summary through LatestMessageAdapter and
 * UserActivityAdapter. Every method uses mDb, so open() must be called first.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.entity.UserActivity;
import cn.tornenia.entity.activity.ActivityChatEntity;

import java.util.Collections;
import java.util.List;

/**
 * 活动聊天消息的数据库访问类
 */
public class ActivityMessageAdapter extends BaseAdapter<ActivityChatEntity> {

	private final String DATABASE_TABLE = "activity_chat";

	/** 未读 */
	public static final int STATUS_UNREAD = 1; 
	/** 已读 */
	public static final int STATUS_READED = 2; 
	/** 待发 */
	public static final int STATUS_UNSEND = 3; 
	/** 已发送 */
	public static final int STATUS_SENTED = 4; 
	/** 发送失败 */
	public static final int STATUS_SENT_FAILD = 5; 
	
	/**
	 * These are the time-label gaps used by queryMessageBefore, in milliseconds: 300000 is five
	 * minutes and 60000 is one minute, and ltime values are compared against them in the same
	 * unit.
	 */
	public static final long MAXTIMEGAP = 300 * 1000;
	public static final long MINTIMEGAP = 60 * 1000;

	public ActivityMessageAdapter(Context ctx) {
		super(ctx);
	}


	public void clear(){
		mDb.execSQL("delete from  " + DATABASE_TABLE);
	}
	
	/**
	 * 保存活动聊天信息
	 * 
	 * @param chatList
	 */
	public void saveActivityMessage(List<ActivityChatEntity> chatList) {
		// Each entity is inserted on its own, outside any transaction. A row that fails to insert
		// yields -1, which is dropped, and the loop goes on with the rest.
		for(ActivityChatEntity item : chatList){
			insert(item);
		}
	}

	/**
	 * 保存活动聊天的一条信息
	 * 
	 * @param groupChat
	 * @return
	 */
	public long saveActivityMessage(ActivityChatEntity groupChat) {
		// Returns the new row id, or -1 when the insert fails.
		return insert(groupChat);
	}

	/**
	 * 完成发送消息
	 * 
	 * @param rowId
	 * @param small
	 * @param big
	 * @return
	 */
	public boolean finishSendMessage(long rowId,String small,String big) {
		ContentValues initialValues = new ContentValues();
		// Unlike the other two overloads, this one marks the row sent whatever its current status
		// is.
		initialValues.put("status", STATUS_SENTED);
		// Both parts are stored as one string joined by '|', e.g. small "s.jpg" and big "b.jpg"
		// become "s.jpg|b.jpg".
		initialValues.put("content", small+'|'+big);
		return mDb.update(DATABASE_TABLE, initialValues, "msgid=?", new String[] { String.valueOf(rowId) }) > 0;
	}
	
	/**
	 * 完成发送消息
	 * 
	 * @param rowId
	 * @param content
	 * @return
	 */
	public boolean finishSendMessage(long rowId,String content) {
		boolean ret = false;
		ActivityChatEntity entity = getChatEntity(rowId);
		// Only a waiting or failed message moves to sent. A repeated finish on a row that is
		// already sent changes nothing and returns false.
		if(entity!=null && (entity.getStatus() == STATUS_UNSEND || entity.getStatus() == STATUS_SENT_FAILD)){
			ContentValues initialValues = new ContentValues();
			initialValues.put("status", STATUS_SENTED);
			initialValues.put("content", content);
			ret = mDb.update(DATABASE_TABLE, initialValues, "msgid=?", new String[] { String.valueOf(rowId) }) > 0;
		}
		return ret;
	}
	
	/**
	 * 完成发送消息
	 * 
	 * @param rowId
	 * @return
	 */
	public synchronized boolean finishSendMessage(long rowId) {
		boolean ret = false;
		ActivityChatEntity entity = getChatEntity(rowId);
		// Same guard as the content overload, but the stored content is left as it is.
		if(entity!=null && (entity.getStatus() == STATUS_UNSEND || entity.getStatus() == STATUS_SENT_FAILD)){
			ContentValues initialValues = new ContentValues();
			initialValues.put("status", STATUS_SENTED);
			ret = mDb.update(DATABASE_TABLE, initialValues, "msgid=?", new String[] { String.valueOf(rowId) }) > 0;
		}
		return ret;
	}
	
	/**
	 * Writes any status code without checking the current one; returns true when a row with this
	 * msgid exists.
	 */
	public boolean updateMessageStatus(long rowId,int status){
		ContentValues initialValues = new ContentValues();
		initialValues.put("status", status);
		return mDb.update(DATABASE_TABLE, initialValues, "msgid=?", new String[] { String.valueOf(rowId) }) > 0;
	}
	
	/**
	 * 如果消息仍处于待发状态，则将其标记为发送失败
	 * 
	 * @param rowId
	 * @return
	 */
	public boolean checkMessageSendStatus(long rowId) {
		boolean ret = false;
		ActivityChatEntity entity = getChatEntity(rowId);
		// Only the waiting state turns into failed. A message already sent or failed is left alone
		// and the method returns false.
		if(entity!=null && entity.getStatus() == STATUS_UNSEND){
			ContentValues initialValues = new ContentValues();
			initialValues.put("status", STATUS_SENT_FAILD);
			ret = mDb.update(DATABASE_TABLE, initialValues, " msgid = ? ", new String[] { String.valueOf(rowId) }) > 0;
		}
		return ret;
	}

	public boolean deleteMessage(long rowId) {
		ActivityChatEntity entity = getChatEntity(rowId);
		if (entity == null) {
			return false;
		}
		long buddyId = entity.getTuserid();
		// The conversation partner is taken from tuserid. The newest message is read before the
		// delete so that afterwards the code can tell whether the removed row was the newest one.
		ActivityChatEntity lastEntity = getLastChatEntity(buddyId);
		boolean deled = mDb.delete(DATABASE_TABLE, "msgid = ?", new String[] { String.valueOf(rowId) })>0;
		if (deled) {
			// The summary only needs work when the deleted row was the newest. It is then
			// re-pointed at the next newest message, titled with the activity name or an empty
			// string, or removed when no message is left.
			if (lastEntity.getMsgid() == rowId) {
				lastEntity = getLastChatEntity(buddyId);
				LatestMessageAdapter lmAdapter = new LatestMessageAdapter(mCtx);
				// A party is stored in user_activity, not user_group.
				UserActivityAdapter dbUaAdapter = new UserActivityAdapter(AltaNorApplication.getAppContext());
				dbUaAdapter.open();
				UserActivity userActivity = dbUaAdapter.queryUserActivityById(entity.getActivityid());
				dbUaAdapter.close();
				lmAdapter.open();
				if (lastEntity != null) {
					lmAdapter.updateActivityMessage(lastEntity, userActivity != null ? userActivity.getActivityname() : "");
				} else {
					lmAdapter.deleteByTargetId(buddyId);
				}
				lmAdapter.close();
			}
			deled = true;
		}
		return deled;
	}

	/**
	 * Returns the newest message by ltime in which the given id is the sender or the receiver, or
	 * null when there is none.
	 */
	private ActivityChatEntity getLastChatEntity(long buddyId) {
		ActivityChatEntity ret = null;
		String sql = "select * from "+DATABASE_TABLE+" where (tuserid=? or userid=?) order by ltime desc";
		List<ActivityChatEntity> list = query(sql, new String[]{String.valueOf(buddyId), String.valueOf(buddyId)}, ActivityChatEntity.class);
		if(list.size()>0){
			ret = list.get(0);
		}
		return ret;
	}

	/**
	 * 判断活动中是否存在分隔消息
	 * 
	 * @param activityid
	 * @return
	 */
	public boolean hasSeperateLined(long activityid) {
		// 105 为分割消息的类型
		String sql = "select * from " + DATABASE_TABLE + " where type =  ? and activityid = ?";
		Cursor mCursor = mDb.rawQuery(sql, new String[] {String.valueOf(105),String.valueOf(activityid) });
		mCursor.moveToFirst();

		int count = mCursor.getCount();
		mCursor.close();
		// True when at least one separator row exists for this activity.
		return count > 0;
	}

	/**
	 * 删除活动中的分割消息
	 * 
	 * @param activityid
	 */
	public void deleteSeperateLined(long activityid) {
		String sql = "delete from " + DATABASE_TABLE + " where type =  ? and activityid = ?";
		mDb.execSQL(sql, new String[] {String.valueOf(105),String.valueOf(activityid)});
	}

	/**
	 * 删除某一个活动中的所有聊天记录
	 * 
	 * @param activityid
	 */
	public void deleteMessageByActivityId(long activityid) {
		String sql = "delete from " + DATABASE_TABLE + " where activityid = ? ";
		mDb.execSQL(sql, new String[] {String.valueOf(activityid)});
	}

	/**
	 * 查询获取老数据记录
	 * 
	 * @param activityid
	 * @param time
	 * @param count
	 * @return
	 */
	public List<ActivityChatEntity> queryMessageBefore(long activityid, long time, long count) {
		String sql = "";
		// A count of -1 means no limit. Otherwise only the newest count messages older than time
		// are taken; e.g. count 20 gives the 20 latest before time.
		if (count != -1) {
			sql = "select * from " + DATABASE_TABLE + " where activityid = ? and ltime < ? "
					+ " order by ltime desc limit " + count;
		} else {
			sql = "select * from " + DATABASE_TABLE + " where activityid = ? and ltime < ? "
					+ " order by ltime desc";
		}
		List<ActivityChatEntity> ret = query(sql,new String[] { String.valueOf(activityid), String.valueOf(time)}, ActivityChatEntity.class);
		// The query sorts newest first so that the limit keeps the latest rows; reversing the list
		// puts them oldest first for display.
		Collections.reverse(ret);
		//处理时间的显示
		long showTime = 0;
		for(int i=0;i<ret.size();i++){
			// A message still waiting when loaded is shown as failed. This changes only the
			// returned object, not the stored row.
			if(ret.get(i).getStatus() == STATUS_UNSEND){
				ret.get(i).setStatus(STATUS_SENT_FAILD);
			}
			if(i==0){
				showTime = ret.get(i).getLtime();
				ret.get(i).setShowTime(true);
			}else if(i>0){
				// A label is shown when a message comes at least a minute after the one before it,
				// or at least five minutes after the last shown label. E.g. for messages every 50
				// s starting at 0 s, labels appear at 0 s and 300 s and nowhere else.
				if(ret.get(i).getLtime()-ret.get(i-1).getLtime()>=MINTIMEGAP){
					showTime = ret.get(i).getLtime();
					ret.get(i).setShowTime(true);
				}else if(ret.get(i).getLtime()-showTime>=MAXTIMEGAP){
					showTime = ret.get(i).getLtime();
					ret.get(i).setShowTime(true);	
				}else{
					ret.get(i).setShowTime(false);
				}
			}
			// Each message records the time of the label it falls under, whether or not it shows
			// that label itself.
			ret.get(i).setShowTime(showTime);
		}
		return ret;
	}

	/**
	 * 获取一个活动中最新消息的时间
	 * 
	 * @param activityid
	 * @return
	 */
	public long getLastMsgLTime(long activityid) {
		String sql = "select * from " + DATABASE_TABLE + " where activityid=? group by activityid having max(ltime)";
		List<ActivityChatEntity> ret = query(sql,new String[] { String.valueOf(activityid) }, ActivityChatEntity.class);
		// Stays 0 when the activity has no messages.
		long ltime = 0;
		if (ret != null && ret.size() > 0) {
			ltime = ret.get(0).getLtime();
		}
		return ltime;
	}

	/**
	 * 查找活动聊天信息
	 * 
	 * @param rowId
	 * @return
	 */
	public ActivityChatEntity getChatEntity(long rowId) {
		// Looks the row up by the entity's @Id column and returns null when no row has that id.
		return queryById(rowId,ActivityChatEntity.class);
	}
	
	/**
	 * 查阅未发送、发送失败的消息个数
	 */
	public int queryFailedMsgCount() {
		// Status 5 and 3 are STATUS_SENT_FAILD and STATUS_UNSEND, so this counts the same rows
		// that queryFailedMsgList returns.
		String sql = "select * from " + DATABASE_TABLE + " where status = 5 or status = 3";
		Cursor mCursor = mDb.rawQuery(sql, null);
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}

	public List<ActivityChatEntity> queryFailedMsgList() {
		String sql = "select * from " + DATABASE_TABLE + " where status = ? or status = ? ";
		return query(sql,new String[] { String.valueOf(STATUS_SENT_FAILD), String.valueOf(STATUS_UNSEND)}, ActivityChatEntity.class);
	}
}
