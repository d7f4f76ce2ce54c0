/*
 * Stores one-to-one chat messages in the user_message table and turns rows back into ChatEntity
 * objects, through the mDb and mCtx handles inherited from BaseAdapter. createMessage maps a
 * message's direction onto fromid and targetid using the current user id from SysInfo, and
 * convertBean reverses that mapping on read, so both depend on the same user id. Outgoing rows
 * move between status values through the finish, update and check methods, most of which first
 * load the row with getChatEntity. deleteMessage also keeps the separate latest-message store in
 * step when a peer's newest message is removed.
 */
package cn.altanor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.altanor.common.SysInfo;
import cn.altanor.common.util.UserHelper;
import cn.altanor.entity.ChatEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserMessageAdapter extends BaseAdapter<ChatEntity> {
	/**
	 * The raw SQL strings in the delete and count methods spell this table name out, so a rename
	 * must change them as well.
	 */
	private static final String DATABASE_TABLE = "user_message";
	public static final String ROW_ID = "_id";
	public static final String TIMESTAMP = "createtime";
	public static final String CONTENT = "content";
	public static final String SEX = "sex", SRC = "src";
	public static final String TYPE = "type";
	public static final String TARGET_ID = "targetid", FROM_ID = "fromid";
	public static final String STATUS = "status";
	public static final String USERNAME = "username";
	public static final String SHEAD = "shead";

	// 消息未读
	public static final int STATUS_UNREAD = 1;

	public static final int STATUS_READED = 2;
	/****
	 * 消息未发送
	 */
	public static final int STATUS_UNSEND = 3;

	/****
	 * 消息发送成功
	 */
	public static final int STATUS_SENTED = 4;

	/****
	 * 消息发送失败
	 */
	public static final int STATUS_SENT_FAILD = 5;

	
	/***
	 * 发送消息被拒绝
	 */
	public static final int STATUS_REJECT = -2;

	
	
	public static final int STATUS_SENT_IGNORE = -1;
	public UserMessageAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * Incoming messages store the peer as fromid and the current user as targetid and start
	 * unread; outgoing ones swap the two ids and start unsent, except that a message already
	 * marked STATUS_REJECT keeps that status. createtime holds chatTime in milliseconds, which the
	 * time filters below compare against.
	 */
	public long createMessage(ChatEntity chatMsg) {
		ContentValues initialValues = new ContentValues();
		if (chatMsg.isComeMsg()) {
			initialValues.put(FROM_ID, chatMsg.getTargetUserId());
			initialValues.put(TARGET_ID, SysInfo.getUserid());
			initialValues.put(STATUS, STATUS_UNREAD);
		} else {
			initialValues.put(TARGET_ID, chatMsg.getTargetUserId());
			initialValues.put(FROM_ID, SysInfo.getUserid());
			initialValues.put(STATUS, chatMsg.getStatus() == STATUS_REJECT ? STATUS_REJECT : STATUS_UNSEND);
		}

		initialValues.put(CONTENT, UserHelper.unicode2UTF(chatMsg.getContent()));
		initialValues.put(TIMESTAMP, chatMsg.getChatTime().getTime());
		initialValues.put(TYPE, chatMsg.getContentType());
		initialValues.put(SRC, chatMsg.getSrc());
		initialValues.put(SEX, chatMsg.getSex());
		initialValues.put(USERNAME, UserHelper.unicode2UTF(chatMsg.getUsername()));
		initialValues.put(SHEAD, chatMsg.getShead());
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Packs the two image ids as "small|big", the layout ChatEntity's image getters split on;
	 * unlike the other overloads it does not check the current status before marking the row sent.
	 */
	public boolean finishSendMessage(long rowId, String small, String big) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(STATUS, STATUS_SENTED);
		initialValues.put(CONTENT, small + '|' + big);
		return mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[] { String.valueOf(rowId) }) > 0;
	}

	/****
	 * 将未发送的消息标记为已发送并更新内容
	 * 
	 * @param rowId
	 * @param smallUUID
	 * @return
	 */
	public boolean finishSendMessage(long rowId, String smallUUID) {
		// Only a row still at STATUS_UNSEND changes, so a missing row or one already sent, failed
		// or rejected returns false and keeps its content.
		ChatEntity entity = getChatEntity(rowId);
		if(entity != null && entity.getStatus() == STATUS_UNSEND){
			ContentValues initialValues = new ContentValues();
			initialValues.put(STATUS, STATUS_SENTED);
			initialValues.put(CONTENT, smallUUID);
			return mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[] { String.valueOf(rowId) }) > 0;
		}
		else
			return false;
	}

	/**
	 * synchronized serializes concurrent calls of this overload on one adapter instance, so its
	 * read and its update are not interleaved with another call of it.
	 */
	public synchronized boolean finishSendMessage(long rowId) {
		ChatEntity entity = getChatEntity(rowId);
		if(entity != null && entity.getStatus() == STATUS_UNSEND){
			ContentValues initialValues = new ContentValues();
			initialValues.put(STATUS, STATUS_SENTED);
			return mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[] { String.valueOf(rowId) }) > 0;
		}else{
			return false;
		}
	}

	public boolean updateMessageStatus(long rowId, int status) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(STATUS, status);
		return mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[] { String.valueOf(rowId) }) > 0;
	}

	/**
	 * A row still at STATUS_UNSEND becomes STATUS_SENT_FAILD and the method returns true; a
	 * missing row or any other status leaves the table unchanged and returns false.
	 */
	public boolean checkMessageSendStatus(long rowId) {
		ChatEntity entity = getChatEntity(rowId);
		if(entity != null && entity.getStatus() == STATUS_UNSEND){
			ContentValues initialValues = new ContentValues();
			initialValues.put(STATUS, STATUS_SENT_FAILD);
			return mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[] { String.valueOf(rowId) }) > 0;
		}else{
			return false;
		}
	}

	public boolean deleteMessage(long rowId) {

		// The peer id and the current newest message are read before the delete, because
		// afterwards the removed row can no longer be compared with the newest one.
		ChatEntity entity = getChatEntity(rowId);
		long buddyId = entity.getTargetUserId();
		ChatEntity lastEntity = getLastChatEntity(buddyId);

		boolean deled = mDb.delete(DATABASE_TABLE, ROW_ID + "=?", new String[] { String.valueOf(rowId) }) > 0;
		if (deled) {

			// the deleted message was the latest one, so refresh the latest-message entry
			if (lastEntity.getId() == rowId) {
				// Re-queried after the delete: a remaining message becomes the peer's latest
				// entry, and with none left the peer's latest entry is removed.
				lastEntity = getLastChatEntity(buddyId);
				LatestMessageAdapter lmAdapter = new LatestMessageAdapter(mCtx);
				lmAdapter.open();
				if (lastEntity != null) {
					lmAdapter.updateChatMessage(buddyId, lastEntity, lastEntity.getSrc());
				} else {
					lmAdapter.deleteByTargetId(buddyId);
				}
				lmAdapter.close();
			}

			return true;
		} else
			return false;

	}

	/**
	 * Matches rows where the peer is either target or sender and takes the first row by createtime
	 * descending, which is the newest; returns null when the peer has no messages.
	 */
	private ChatEntity getLastChatEntity(long buddyId) {
		ChatEntity ret = null;
		String condition = "(" + TARGET_ID + "=? or " + FROM_ID + "=?)";
		String sBuddyIdString = String.valueOf(buddyId);

		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { ROW_ID, TARGET_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP,
				STATUS, USERNAME, SHEAD, SRC }, condition, new String[] { sBuddyIdString, sBuddyIdString }, null, null, "createtime DESC", null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			ret = convertBean(mCursor);
		}
		mCursor.close();
		return ret;
	}

	public void clearAll() {
		mDb.delete(DATABASE_TABLE, null, null);
	}

	/**
	 * Removes both directions of the conversation and returns true whatever number of rows was
	 * deleted, including zero.
	 */
	public boolean deleteMessageByUserId(long targetId) {
		String uid = String.valueOf(targetId);
		String sql = "delete from user_message where targetid = ? or fromid = ?";
		mDb.execSQL(sql,new String[]{uid,uid});
		return true;
	}
	/**
	 * delete all stranger chat_list
	 */
	 public void deletMessageAllStranger(){
		 
		 String sql="delete  from user_message where src = 1";
		 mDb.execSQL(sql);
	 }
	/**
	 * query a page of chat messages before the given id
	 * 
	 * @param tuid
	 * @param beforeId
	 * @param pageCount
	 * @return
	 */
	public List<ChatEntity> queryMessageBefore(long tuid, long beforeId, int pageCount) {
		// A beforeId of -1 leaves the range open; otherwise only rows with _id below beforeId
		// qualify. Results come newest first, capped at pageCount: with ids 1 to 50 in time order
		// and pageCount 20, -1 gives 50 down to 31, and passing 31 next gives 30 down to 11.
		String condition = "(" + TARGET_ID + "=? or " + FROM_ID + "=?)";
		if (beforeId != -1)
			condition += " and " + ROW_ID + "<" + beforeId;

		String tid = String.valueOf(tuid);

		String slimit = new StringBuilder("").append(pageCount).toString();

		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { ROW_ID, TARGET_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP,
				STATUS, USERNAME, SHEAD, SRC }, condition, new String[] { tid, tid }, null, null, "createtime DESC", slimit);

		List<ChatEntity> ret = convertList(mCursor);
		mCursor.close();
		return ret;
	}

	public List<ChatEntity> queryMessageAfter(long tuid, long afterId) {
		String condition = "(" + TARGET_ID + "=? or " + FROM_ID + "=?)";
		condition += " and " + ROW_ID + ">" + afterId;
		String tid = String.valueOf(tuid);

		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { ROW_ID, TARGET_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP,
				STATUS, USERNAME, SHEAD, SRC }, condition, new String[] { tid, tid }, null, null, "createtime DESC");
		List<ChatEntity> ret = convertList(mCursor);
		mCursor.close();
		return ret;
	}

	/**
	 * 查询所有失败消息的数量
	 * 
	 * @return
	 */
	public int queryFailedMsgCount() {
		// Statuses 5 and 3 are STATUS_SENT_FAILD and STATUS_UNSEND, so messages never sent count
		// as failed too; the number is the size of the full result set.
		String sql = "select * from user_message where status = 5 or status = 3";
		Cursor mCursor = mDb.rawQuery(sql, null);
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}

	public int queryUnReadedMsgCount() {
		// Status 1 is STATUS_UNREAD, which createMessage gives every incoming message.
		String sql = "select * from user_message where status = 1";
		Cursor mCursor = mDb.rawQuery(sql, null);
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}

	/**
	 * * 查询所有失败消息
	 * 
	 * @return
	 */
	public List<ChatEntity> queryFailedMsgList() {
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { ROW_ID, 
				TARGET_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP,STATUS, USERNAME,
				SHEAD, SRC }," status = ? or status = ? ", new String[] {String.valueOf(UserMessageAdapter.STATUS_SENT_FAILD),String.valueOf(UserMessageAdapter.STATUS_UNSEND) }, null, null, TIMESTAMP + " DESC", null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}

		List<ChatEntity> ret = convertList(mCursor);
		mCursor.close();
		return ret;
	}

	public int querySevenAfterMessage(long myid, long tid) {
		// Digits and colons are not pattern letters, so this pattern prints the current date
		// followed by a fixed 07:00:00.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 07:00:00");
		Cursor cursor = null;
		try {

			Date startTime;
			// getCurrentTime() is scaled from seconds to milliseconds; formatting then parsing in
			// the default time zone gives 07:00 of that day. At 15:30 the cutoff is 07:00 the same
			// day; at 05:00 it is 07:00 the same day too, two hours ahead.
			startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdf.format(new Date((long) SysInfo.getCurrentTime() * 1000)));
			// time holds the cutoff in milliseconds, matching createtime.
			long time = startTime.getTime();
			Log.i("UserMessageAdapter", startTime.toString());
			// Counts one direction only, messages from myid to tid created after the cutoff.
			String sql = "select * from user_message where targetid = ? and fromid = ? and  createtime > ? ";
			cursor = mDb.rawQuery(sql, new String[] { String.valueOf(tid), String.valueOf(myid), String.valueOf(time) });
		} catch (ParseException e) {
			e.printStackTrace();
		}

		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public ChatEntity getChatEntity(long rowId) {
		ChatEntity ret = null;
		// A null mDb or an unknown id gives null, which the finish and check methods treat as
		// nothing to update.
		if(mDb != null){
			Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { ROW_ID, 
					TARGET_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP,STATUS, USERNAME,
					SHEAD, SRC }, ROW_ID + "=?", new String[] { String.valueOf(rowId) }, null, null, null, null);
	
			if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				ret = convertBean(mCursor);
			}
			mCursor.close();
		}
		return ret;

	}

	/**
	 * An empty cursor already reports isAfterLast, so the loop is skipped and an empty list is
	 * returned.
	 */
	private List<ChatEntity> convertList(Cursor mCursor) {
		List<ChatEntity> ret = new ArrayList<ChatEntity>();
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}

		while (!mCursor.isAfterLast()) {
			ChatEntity entity = convertBean(mCursor);
			ret.add(entity);
			mCursor.moveToNext();
		}
		return ret;
	}

	private ChatEntity convertBean(Cursor mCursor) {
		ChatEntity entity = new ChatEntity();
		// Column indexes follow the projection order every query here uses (_id, targetid, fromid,
		// content, type, createtime, status, username, shead, src), so a new column must take the
		// same position in all projections.
		entity.setId(mCursor.getInt(0));
		long targetid = mCursor.getLong(1);
		// Direction is derived, not stored: a row whose targetid is the current user is incoming
		// with fromid as peer; any other row is outgoing with targetid as peer, mirroring
		// createMessage.
		if (targetid == SysInfo.getUserid()) {
			entity.setComeMsg(true);
			entity.setTargetUserId(mCursor.getLong(2));
		} else {
			entity.setComeMsg(false);
			entity.setTargetUserId(targetid);
		}
		entity.setContent(mCursor.getString(3));
		entity.setContentType(mCursor.getInt(4));
		entity.setChatTime(new Date(mCursor.getLong(5)));
		entity.setStatus(mCursor.getInt(6));
		entity.setUsername(mCursor.getString(7));
		entity.setShead(mCursor.getString(8));
		entity.setSrc(mCursor.getInt(9));
		return entity;
	}

}
