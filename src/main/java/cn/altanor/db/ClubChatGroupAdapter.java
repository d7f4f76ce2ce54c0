/*
 * Stores club group chat messages in the user_chatgroup table and turns rows back into ChatEntity
 * objects. Each row keeps the current user on one side of fromid/targetid, and convertBean uses
 * that to rebuild the message direction and the other party's id. Outgoing messages enter as
 * unsent and later move to sent or failed through the status methods, while incoming ones enter as
 * unread and are marked read per club. deleteMessage keeps LatestMessageAdapter in step when the
 * newest message of a conversation is removed. All methods work through the inherited mDb handle.
 */
package cn.altanor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.ChatEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import cn.tornenia.db.BaseAdapter;
import cn.tornenia.db.LatestMessageAdapter;

/**
 * 俱乐部群组的聊天记录,本地存储适配器
 * 
 */
public class ClubChatGroupAdapter extends BaseAdapter<ChatEntity> {
	
	/**
	 * Primary key column; every single-row lookup, update and delete here matches on it, and it is
	 * the first projected column read by convertBean.
	 */
	public static final String ROW_ID = "_id";


	
	public static final String STATUS = "status";
	

	/**
	 * In rows made by createMessage one of fromid and targetid is always the current user id,
	 * which is what lets the queries below find a conversation by matching the other party in
	 * either column.
	 */
	public static final String FROM_ID = "fromid";
	public static final String TARGET_ID = "targetid";

	public static final String CONTENT = "content";
	public static final String TIMESTAMP = "createtime";
	public static final String TYPE = "type";
	
	public static final String FROM_USERNAME = "username";
	public static final String SHEAD = "shead";
	public static final String SEX = "sex";

	public static final String CLUBID = "clubid";

	
	
	/**
	 * Status values kept in the status column: incoming messages start at STATUS_UNREAD and move
	 * to STATUS_READED; outgoing ones start at STATUS_UNSEND and move to STATUS_SENTED or
	 * STATUS_SENT_FAILD through the methods below.
	 */
	public static final int STATUS_UNREAD = 0x01;
	public static final int STATUS_READED = 0x02;
	public static final int STATUS_UNSEND = 0x03;
	public static final int STATUS_SENTED = 0x04;
	public static final int STATUS_SENT_FAILD = 0x05;
	
	private static final String DATABASE_TABLE = "user_chatgroup";
	

	public ClubChatGroupAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 创建一条聊天记录
	 * 
	 * @param chatEntity
	 * @return
	 */
	public long createMessage(ChatEntity chatEntity) {
		ContentValues initialValues = new ContentValues();
		// Incoming rows put the other party in fromid and the current user in targetid; outgoing
		// rows swap them. Example: current user 7 receiving from user 9 gives fromid=9,
		// targetid=7, status 1.
		if(chatEntity.isComeMsg()){
			initialValues.put(FROM_ID, chatEntity.getTargetUserId());
			initialValues.put(TARGET_ID, SysInfo.getUserid());
			initialValues.put(STATUS, STATUS_UNREAD);
		}else{
			initialValues.put(TARGET_ID, chatEntity.getTargetUserId());
			initialValues.put(FROM_ID, SysInfo.getUserid());
			initialValues.put(STATUS, STATUS_UNSEND);
		}
		/**
		 * 用String存储
		 */
		initialValues.put(FROM_USERNAME, UserHelper.unicode2UTF(chatEntity.getUsername()));
		initialValues.put(CLUBID, chatEntity.getClubid());
		initialValues.put(SHEAD, chatEntity.getShead());
		initialValues.put(SEX, chatEntity.getSex());
		initialValues.put(CONTENT, chatEntity.getContent());
		// Time is stored as epoch milliseconds, which is what the TIMESTAMP ordering and the time
		// filters in the query methods compare against.
		initialValues.put(TIMESTAMP, chatEntity.getChatTime().getTime());
		initialValues.put(TYPE, chatEntity.getContentType());
		
		// Returns the new row id, or -1 if SQLite rejects the insert; this is the id the status
		// methods take.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * 更新消息发送状态
	 * @param rowId
	 * @param content
	 * @return
	 */
	public boolean finishSendMessage(long rowId, String content) {
		// Reads the row first so the update happens only from the unsent state; a missing row or
		// one already sent or failed leaves the table unchanged and returns false.
		ChatEntity chatEntity = getChatEntity(rowId);
		boolean result = false;
		if (chatEntity != null && chatEntity.getStatus()==STATUS_UNSEND) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(STATUS, STATUS_SENTED);
		// The stored content is replaced with the given value together with the status change.
		initialValues.put(CONTENT, content);
		result = mDb.update(DATABASE_TABLE, initialValues,
				ROW_ID + "=?", new String[]{String.valueOf(rowId)})>0;
		}
		return result;
	}
	
	public boolean finishSendMessage(long rowId) {
		ChatEntity chatEntity = getChatEntity(rowId);
		boolean result = false;
		// Same unsent-only transition as the two-argument overload, but the stored content is
		// kept.
		if(chatEntity.getStatus()==STATUS_UNSEND){
		ContentValues initialValues = new ContentValues();
		initialValues.put(STATUS, STATUS_SENTED);
		result =  mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[]{String.valueOf(rowId)})>0;
		}
		return result;
	}
	
	/**
	 * Writes any status unconditionally, without looking at the current one.
	 */
	public boolean updateMessageStatus(long rowId, int status){
		ContentValues initialValues = new ContentValues();
		initialValues.put(STATUS,status);
		return mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[]{String.valueOf(rowId)})>0;
	}
	

	/**
	 * 发送失败
	 * 
	 * @param rowId
	 * @return
	 */
	public boolean checkMessageSendStatus(long rowId) {
		ChatEntity chatEntity = getChatEntity(rowId);
		boolean result = false;
		// Marks the message failed only while it is still unsent, so a message already marked sent
		// is not turned into a failure; returns whether a row changed.
		if(chatEntity.getStatus()==STATUS_UNSEND){
		ContentValues initialValues = new ContentValues();
		initialValues.put(STATUS, STATUS_SENT_FAILD);
		result =  mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[]{String.valueOf(rowId)})>0;
		}
		return result;
	}
	
	/**
	 * 删除
	 * @param rowId
	 * @return
	 */
	public boolean deleteMessage(long rowId) {
		boolean deled = false;
		// Both the message and the conversation's newest message are read before the delete,
		// because afterwards there is no way to tell whether the removed row was the newest one.
		ChatEntity sbChatMsg = getChatEntity(rowId);
		// getTargetUserId is the other party whichever direction the message went, so this
		// identifies the conversation.
		long buddyId = sbChatMsg.getTargetUserId();
		ChatEntity lastChatMsg = getLastChatEntity(buddyId);
		int count = mDb.delete(DATABASE_TABLE, ROW_ID + "=?", new String[]{String.valueOf(rowId)});
		if(count>0){
			deled = true;
		}
		if (deled) {
			// Only removing the newest message changes the conversation summary: the next newest
			// row replaces it in LatestMessageAdapter, or the summary entry is removed when no
			// messages are left.
			if (lastChatMsg.getId() ==rowId) {
				lastChatMsg = getLastChatEntity(buddyId);
				LatestMessageAdapter lmAdapter = new LatestMessageAdapter(mCtx);
				lmAdapter.open();
				if (null != lastChatMsg) {
					lmAdapter.updateChatMessage(buddyId, lastChatMsg, lastChatMsg.getSrc());
				} else {
					lmAdapter.deleteByTargetId(buddyId);
				}
				lmAdapter.close();
			}
			deled = true;
		}
		return deled;
	}
	
	private ChatEntity getLastChatEntity(long buddyId){
		ChatEntity sbMsg = null;
		// Matches the buddy as sender or receiver and takes the first row of a newest-first
		// ordering; returns null when the conversation has no rows.
		String condition = "(" + TARGET_ID + "=? or " + FROM_ID + "=?)";
		String sBuddyIdString = String.valueOf(buddyId);
		// The projection order must match the fixed indexes 0 to 10 that convertBean reads.
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[]{ROW_ID, TARGET_ID, FROM_ID, CONTENT, TYPE, 
				TIMESTAMP,STATUS,SHEAD,CLUBID,FROM_USERNAME,SEX}, condition, new String[]{sBuddyIdString,sBuddyIdString}, 
				null, null, TIMESTAMP + " DESC", null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			sbMsg = convertBean(mCursor);
		}
		mCursor.close();
		return sbMsg;
	}
	
	/**
	 * 全部删除
	 */
	public void clearAll() {
		mDb.delete(DATABASE_TABLE, null, null);
	}

	public boolean deleteMessageByUserId(long userid) {
		String uid = String.valueOf(userid);
		// Removes the whole conversation with this user in both directions; true if at least one
		// row was deleted.
		int count = mDb.delete(DATABASE_TABLE, "targetid=? or fromid=?", new String[]{uid,uid});
		
		return count>0;
	}

	/**
	 * 加载指定条数的信息
	 */
	public List<ChatEntity> queryMessageBefore(long userid, long id, int pageCount) {
		// query history
		// when id == -1,means query the latest history
		// otherwise query history belongs to the user and earlier than the
		// given record whose rowid is id.
		String condition = "(" + TARGET_ID + "=? or "
				+ FROM_ID + "=?)";
		// id -1 asks for the newest page; otherwise only rows with a smaller _id are kept.
		// Example: id=120 and pageCount=20 return up to 20 rows with _id below 120, newest
		// timestamp first.
		if (id != -1) {
			condition += " and " + ROW_ID + "<" + id;
		}
		String uid = String.valueOf(userid);
		// pageCount becomes the SQL LIMIT, so it caps the number of rows returned.
		String slimit = pageCount + "";
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[]{ROW_ID, TARGET_ID, FROM_ID, CONTENT, TYPE, 
				TIMESTAMP,STATUS,SHEAD,CLUBID,FROM_USERNAME,SEX}, condition, new String[]{uid,uid}, 
				null, null, TIMESTAMP + " DESC", slimit);
		List<ChatEntity> messages = convertList(mCursor);
		mCursor.close();
		return messages;
	}

	/**
	 * 加载指定时间之前的信息
	 */
	public List<ChatEntity> queryMessageBefore(long userid, long time) {
		// query history
		// when time == -1,means query all history of the user
		// otherwise query history belongs to the user and created before
		// the given time.
		String condition = "(" + TARGET_ID + "=? or "
				+ FROM_ID + "=?)";
		// time -1 returns the whole conversation; otherwise only rows strictly older than time in
		// milliseconds, with no row limit.
		if (time != -1) {
			condition += " and " + TIMESTAMP + " < " + time;
		}
		String uid = String.valueOf(userid);
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[]{ROW_ID, TARGET_ID, FROM_ID, CONTENT, TYPE, 
				TIMESTAMP,STATUS,SHEAD,CLUBID,FROM_USERNAME,SEX}, condition, new String[]{uid,uid}, 
				null, null, TIMESTAMP + " DESC");
		List<ChatEntity> messages = convertList(mCursor);
		mCursor.close();
		return messages;
	}
	
	/**
	 * 获得俱乐部会话中未读消息的总数
	 * @param clubid
	 * @return
	 */
	public int queryUnReadMessage(long clubid){
	     // Counts the rows of a select rather than using COUNT(*); createMessage gives
	     // STATUS_UNREAD only to incoming rows, so outgoing ones do not add to this number.
	     String sql = "select * from " + DATABASE_TABLE + " where " + STATUS +" =  ? and "+ CLUBID + " = ?";
	     Cursor mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(STATUS_UNREAD),String.valueOf(clubid)});
	     int count = mCursor.getCount();
	     mCursor.close();
	     return count;
	}
	//更新俱乐部群聊已读
	public void updateUnReadMessage(long clubid){
		// Marks every unread row of the club as read. Outgoing rows keep their send status.
		String sql = "update " + DATABASE_TABLE +" set " + STATUS +" = " + STATUS_READED +" where "+ STATUS + " = " + STATUS_UNREAD + " and " + CLUBID + " = " + clubid;
		mDb.execSQL(sql);
	}
	
	public boolean hasSeperateLined(long clubid){
		String sql = "select * from " + DATABASE_TABLE + " where " + TYPE +" =  ? and "+ CLUBID + " = ?";
	     // True when the club already has at least one row of content type 12.
	     Cursor mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(12),String.valueOf(clubid)});
	     boolean has = mCursor.getCount()>0;
	     mCursor.close();
	     return has;
	}

	/**
	 * 后来
	 * 
	 * @param userid
	 * @param time
	 * @return
	 */
	public List<ChatEntity> queryMessageAfter(long userid, long time) {
		String condition = "(" + TARGET_ID + "=? or " + FROM_ID + "=?)";
		// Strictly newer than time, newest first and with no limit; time is concatenated into the
		// SQL as a number rather than bound as an argument.
		condition += " and " + TIMESTAMP + ">" + time;
		String uid = String.valueOf(userid);
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[]{ROW_ID, TARGET_ID, FROM_ID, CONTENT, TYPE, 
				TIMESTAMP,STATUS,SHEAD,CLUBID,FROM_USERNAME,SEX}, condition, new String[]{uid,uid}, 
				null, null, TIMESTAMP + " DESC");
		List<ChatEntity> messages = convertList(mCursor);
		mCursor.close();
		return messages;
	}
	
	/**
	 * 根据唯一的ID取得一个会话中的聊天记录
	 * @param rowId
	 * @return
	 */
	public ChatEntity getChatEntity(long rowId){
		ChatEntity sbMsg = null;
		// Distinct query on the primary key, so at most one row; returns null when the id is not
		// in the table.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[]{ROW_ID, TARGET_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP,STATUS,SHEAD,CLUBID,FROM_USERNAME,SEX}, 
				ROW_ID + "=?", new String[]{String.valueOf(rowId)}, null, null, null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			sbMsg = convertBean(mCursor);
		}
		mCursor.close();
		return sbMsg;
	}

	private List<ChatEntity> convertList(Cursor mCursor){
		List<ChatEntity> ret = new ArrayList<ChatEntity>();
		// An empty cursor already reports isAfterLast, so the loop adds nothing and an empty list
		// is returned.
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
	
	
	private ChatEntity convertBean(Cursor mCursor){
		ChatEntity entity = new ChatEntity();
		entity.setId(mCursor.getInt(0));
		long targetid = mCursor.getLong(1);
		long fromid = mCursor.getLong(2);
		// Direction is rebuilt from the row: if the sender is the current user the message is
		// outgoing and the other party is targetid, otherwise it is incoming and the other party
		// is fromid. Example: with current user 7, fromid=7/targetid=9 and fromid=9/targetid=7
		// both give target user 9.
		if(fromid == SysInfo.getUserid()){
			entity.setTargetUserId(targetid);
			entity.setComeMsg(false);
		}else{
			entity.setComeMsg(true);
			entity.setTargetUserId(fromid);
		}
		
		entity.setContent(mCursor.getString(3));
		entity.setContentType(mCursor.getInt(4));
		// Stored milliseconds are turned back into a Date, the inverse of what createMessage
		// writes.
		entity.setChatTime(new Date(mCursor.getLong(5)));
		entity.setStatus(mCursor.getInt(6));
		entity.setShead(mCursor.getString(7));
		entity.setClubid(mCursor.getLong(8));
		entity.setUsername(mCursor.getString(9));
		entity.setSex(mCursor.getInt(10));
		
		
		return entity;
	}
	
}
