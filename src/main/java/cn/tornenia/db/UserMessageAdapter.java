/*
 * Stores and reads one-to-one chat messages in the user_message table through the mDb handle
 * inherited from BaseAdapter. createMessage records sender and receiver relative to the current
 * user from SysInfo, and convertBean reverses that, so a read entity's target user is the other
 * party. Send status moves from unsent (3) to sent (4) or failed (5) through finishSendMessage and
 * checkMessageSendStatus. The list queries also show rows still unsent as failed in the returned
 * objects and decide which messages display a timestamp. deleteMessage keeps
 * LatestMessageAdapter's conversation summary in step when the newest message of a conversation is
 * removed.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.tornenia.common.SysInfo;
import cn.tornenia.db.dbcommon.DBConvertCodeUtil;
import cn.tornenia.entity.ChatEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * UserMessageAdapter.java 描述：用户对话历史记录
 */
public class UserMessageAdapter extends BaseAdapter<ChatEntity>{
	//消息已读
	public static final int STATUS_READED = 2;
	//消息未读
	public static final int STATUS_UNREAD = 1;
	//服务端应答正常的消息
	public static final int STATUS_SENTED = 4;
	//发送失败消息
	public static final int STATUS_SENT_FAILD = 5;
	//正在发送的消息
	public static final int STATUS_UNSEND = 3;
	
	private static final String DATABASE_TABLE = "user_message";
	
	/**
	 * convertBean reads columns by position, so every query's projection must keep the order
	 * ROW_ID, TARGET_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP, STATUS, USERNAME, SHEAD, SRC, SEQ,
	 * LTIME, SEX to match indices 0 to 12.
	 */
	public static final String ROW_ID = "_id";
	/**
	 * 消息接收者ID
	 */
	public static final String TARGET_ID = "targetid";
	/**
	 * 消息发送者ID
	 */
	public static final String FROM_ID = "fromid";
	/**
	 * 消息发送时间
	 */
	public static final String TIMESTAMP = "createtime";
	/**
	 * 消息内容
	 */
	public static final String CONTENT = "content";
	/**
	 * 消息类型
	 */
	public static final String TYPE = "type";
	
	//群消息发送者的用户ID
	public static final String SRC = "src";
	//群消息发送者的用户昵称
	public static final String USERNAME = "username";
	//群消息发送者的用户头像
	public static final String SHEAD = "shead";
	//消息seq
	public static final String SEQ = "seq";
	//聊天服务器本地时间
	public static final String LTIME = "ltime";
	
	public static final String SEX = "sex";
	
	/**
	 * 消息阅读状态
	 */
	public static final String STATUS = "status";

	public UserMessageAdapter(Context ctx) {
		super(ctx);
	}
	
	/**
	 * One minute, 60,000 ms: a message at least this long after the one before it displays its
	 * time.
	 */
	public static final long MINTIMEGAP = 1 * 60 * 1000;
	/**
	 * Five minutes, 300,000 ms: even in a run of close messages, a time is displayed again once
	 * this long has passed since the last displayed one.
	 */
	public static final long MAXTIMEGAP = 5 * 60 * 1000;
	
	public long createMessage(ChatEntity comment){
		// Converts the entity's text encoding before any field is read into the values, so the
		// stored content is the converted form.
		DBConvertCodeUtil.convertCodeEntity(comment);
		ContentValues initialValues = new ContentValues();
		
		// An incoming message has the other party as sender and the current user as receiver and
		// starts unread; an outgoing one starts unsent until a finish or check call changes it.
		if(comment.isComeMsg()){
			initialValues.put(FROM_ID, comment.getTargetUserId());
			initialValues.put(TARGET_ID, SysInfo.getUserid());
			initialValues.put(STATUS, STATUS_UNREAD);
		} else {
			initialValues.put(TARGET_ID, comment.getTargetUserId());
			initialValues.put(FROM_ID, SysInfo.getUserid());
			initialValues.put(STATUS, STATUS_UNSEND);
		}
		initialValues.put(CONTENT, comment.getContent());
		// Stored as epoch milliseconds, the unit that queryMessageAfter and querySevenAfterMessage
		// compare against.
		initialValues.put(TIMESTAMP, comment.getChatTime().getTime());
		initialValues.put(TYPE, comment.getContentType());
		initialValues.put(SRC, comment.getSrc());
		initialValues.put(USERNAME, comment.getUsername());
		initialValues.put(SHEAD, comment.getShead());
		initialValues.put(SEQ, comment.getSeq());
		initialValues.put(LTIME, comment.getLtime());
		initialValues.put(SEX, comment.getSex());
		return mDb.insert(DATABASE_TABLE, null, initialValues);
			
	}
	public long createStartMessage(ChatEntity comment){
		// Replaces the earlier start message of this conversation only.
		mDb.delete(DATABASE_TABLE, TYPE + " = ? and " + TARGET_ID + " = ?",
				new String[]{String.valueOf(comment.getContentType()), String.valueOf(comment.getTargetUserId())});
		// Inserting through createMessage gives the new start message the same direction and
		// status rules as any other message.
		return this.createMessage(comment);
	}
	/**
	 * 修改消息状态为已发送，内容设为 sTitle|sId
	 * */
	public boolean finishSendMessage(long rowId,String sTitle,String sId) {
		// Unlike the other overloads, this one ignores the current status; for sTitle "Title" and
		// sId "42" the content becomes "Title|42".
		ContentValues initialValues = new ContentValues();
		initialValues.put(STATUS,STATUS_SENTED);
		initialValues.put(CONTENT, sTitle+'|'+sId);
		
		
		// True only when a row with this id existed and was updated.
		return (mDb.update(DATABASE_TABLE, initialValues, ROW_ID+"=?", new String[]{String.valueOf(rowId)}) > 0 );
	}
	/**
	 * 修改正在发送或发送失败的消息状态为已发送，并更新内容
	 */
	public boolean finishSendMessage(long rowId,String content) {
		boolean ret = false;
		// The row is read first so that only unsent or failed rows become sent; a row in any other
		// status is left as it is and false is returned.
		ChatEntity oldChatEntity = this.getChatEntity(rowId);
		if(oldChatEntity != null && (oldChatEntity.getStatus() == STATUS_UNSEND || oldChatEntity.getStatus() == STATUS_SENT_FAILD)) {
			
		
			ContentValues initialValues = new ContentValues();
			initialValues.put(STATUS,STATUS_SENTED);
			initialValues.put(CONTENT, content);
			
			ret =  (mDb.update(DATABASE_TABLE, initialValues, ROW_ID+"=?", new String[]{String.valueOf(rowId)}) > 0 );
		}
		return ret;
	}
	
	/**
	 * 修改正在发送或发送失败的消息状态为已发送
	 */
	public synchronized boolean finishSendMessage(long rowId) {
		boolean ret = false;
		ChatEntity oldChatEntity = this.getChatEntity(rowId);
		if(oldChatEntity != null && (oldChatEntity.getStatus() == STATUS_UNSEND || oldChatEntity.getStatus() == STATUS_SENT_FAILD)) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(STATUS,STATUS_SENTED);
			ret =  (mDb.update(DATABASE_TABLE, initialValues, ROW_ID+"=?", new String[]{String.valueOf(rowId)}) > 0 );
		}
		return ret;
	}
	
	/**
	 * 更新消息状态
	 */
	public boolean updateMessageStatus(long rowId,int status){
		ContentValues initialValues = new ContentValues();
		// Writes any status value without checking the current one.
		initialValues.put(STATUS,status);
		return (mDb.update(DATABASE_TABLE, initialValues, ROW_ID+"=?", new String[]{String.valueOf(rowId)}) > 0 );
	}
	
	/**
	 * 将正在发送的消息状态设为发送失败
	 */
	public boolean checkMessageSendStatus(long rowId){
		boolean ret = false;
		ChatEntity oldChatEntity = this.getChatEntity(rowId);
		// Only a row still unsent becomes failed, so a check that runs after the send was
		// confirmed cannot overwrite the sent status.
		if(oldChatEntity != null && oldChatEntity.getStatus() == STATUS_UNSEND ) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(STATUS,STATUS_SENT_FAILD);
			ret =  (mDb.update(DATABASE_TABLE, initialValues, ROW_ID+"=?", new String[]{String.valueOf(rowId)}) > 0 );
		}
		return ret;
	}
	
	public boolean deleteMessage(long rowId) {
			boolean ret = false;
			// The row and the conversation's newest message are read before deleting so the code
			// can tell afterwards whether the newest one was removed.
			ChatEntity currentImSession = getChatEntity(rowId);
			long targetUserId = currentImSession.getTargetUserId();
			ChatEntity lastImChatSession = getLastChatEntity(targetUserId);
			ret = (mDb.delete(DATABASE_TABLE, ROW_ID+"=?", new String[]{String.valueOf(rowId)}) > 0);
			if(ret) {
				// If the deleted row was the newest, the summary is rebuilt from the new newest
				// message, or removed when the conversation is now empty.
				if(lastImChatSession.getId() == rowId) {
					lastImChatSession = getLastChatEntity(targetUserId);
					LatestMessageAdapter lmAdapter = new LatestMessageAdapter(mCtx);
					lmAdapter.open();
					if(lastImChatSession != null) {
						lmAdapter.updateChatMessage(targetUserId, lastImChatSession, lastImChatSession.getSrc());
					} else {
						lmAdapter.deleteByTargetId(targetUserId);
					}
					lmAdapter.close();
				}
				ret = true;
			}

		return ret;
	}
	
	/**
	 * 获得指定用户对话的最新一条信息
	 * @param targetUserId
	 * @return
	 */
	private ChatEntity getLastChatEntity(long targetUserId){
		ChatEntity ret = null;
		Cursor mCursor = null;
		String condition = "(" + TARGET_ID + "=? or " + FROM_ID +"=?)";
		String sBuddyIdString = String.valueOf(targetUserId);
		
		mCursor = mDb.query(DATABASE_TABLE, new String[] {ROW_ID,TARGET_ID,FROM_ID,
				CONTENT,TYPE,TIMESTAMP,STATUS,USERNAME,SHEAD,SRC,SEQ,LTIME,SEX},
				condition, new String[] { sBuddyIdString,sBuddyIdString }, null, null, TIMESTAMP + " DESC", null);
		if(mCursor != null && mCursor.getCount() > 0) { 
			mCursor.moveToFirst();
			ret = convertBean(mCursor);
		}
		mCursor.close();
		return ret;
	}
	
	
	/**
	 * 清空消息表
	 */
	public void clearAll(){
		// Removes every conversation's rows and leaves LatestMessageAdapter untouched.
		mDb.delete(DATABASE_TABLE, null, null);
	}
	/**
	 * 删除所有与指定用户ID相关的聊天记录
	 * @param userid
	 * @return
	 */
	public boolean deleteMessageByUserId(long userid) {
		String uid = String.valueOf(userid);
		String sql = "delete from " + DATABASE_TABLE + " where " +  TARGET_ID + " = ? or " + FROM_ID + " = ?" ;
		// execSQL reports no row count, so the method returns true whether or not anything was
		// deleted; the conversation summary is not updated here.
		mDb.execSQL(sql,
				new String[]{uid,uid});
		return true;
	}
	
	
	/**
	 * 查询与指定用户在指定ltime之前的对话信息
	 * userid 聊天对象ID
	 * time 上限时间
	 * pageCount 查询长度限制 
	 * @return
	 */
	public List<ChatEntity> queryMessageBefore(long userid , long time, int pageCount){
		Cursor mCursor = null;
		String condition = "(" + TARGET_ID + "=? or " + FROM_ID + "=?)";
		// The time bound is appended into the SQL text as a number, while the user id stays a
		// bound parameter.
		condition = condition + " and " + LTIME + " <" + time;
		String uid = String.valueOf(userid);
		String slimit = new StringBuilder().append(pageCount).toString();
		
		mCursor = mDb.query(DATABASE_TABLE, new String[] {ROW_ID,TARGET_ID,FROM_ID,
				CONTENT,TYPE,TIMESTAMP,STATUS,USERNAME,SHEAD,SRC,SEQ,LTIME,SEX},
				condition, new String[] {uid, uid}, null, null, LTIME +" desc", slimit);
		List<ChatEntity> ret = convertList(mCursor);
		Collections.reverse(ret);
		long showTime = 0;
		//处理条数据后是否显示时间戳
		for(int i = 0;i < ret.size();i++){
			// An unsent status is changed only in the returned object, not in the table.
			if (ret.get(i).getStatus() == STATUS_UNSEND) {
				ret.get(i).setStatus(STATUS_SENT_FAILD);
			}
			if(i == 0) {
				showTime = ret.get(i).getChatTime().getTime();
				ret.get(i).setShowTime(true); 
			}else if(i > 0){
				if((ret.get(i).getChatTime().getTime() - ret.get(i -1).getChatTime().getTime()) >= MINTIMEGAP){
					showTime = ret.get(i).getChatTime().getTime();
					ret.get(i).setShowTime(true); 
				}else if(ret.get(i).getChatTime().getTime() - showTime >= MAXTIMEGAP){
					showTime = ret.get(i).getChatTime().getTime();
					ret.get(i).setShowTime(true); 
				}else{
					ret.get(i).setShowTime(false); 
				}
			}
			// Records for every row the reference time in force after it, whether or not that row
			// displays its time.
			ret.get(i).setShowTime(showTime);
		}
		
		mCursor.close();
		
		return ret;
	}
	
	/**
	 * 查询所有历史消息
	 * @param userid
	 * @return
	 */
	public List<ChatEntity> queryMessageBefore(long userid){
		Cursor mCursor = null;
		String condition = "(" + TARGET_ID + "=? or " + FROM_ID + "=?)";
		String uid = String.valueOf(userid);
		
		// Newest first by TIMESTAMP with no row limit, and no timestamp display flags are
		// computed.
		mCursor = mDb.query(DATABASE_TABLE, new String[] {ROW_ID,TARGET_ID,FROM_ID,
				CONTENT,TYPE,TIMESTAMP,STATUS,USERNAME,SHEAD,SRC,SEQ,LTIME,SEX},
				condition, new String[] {uid, uid}, null, null, TIMESTAMP +" desc", null);
		List<ChatEntity> ret = convertList(mCursor);
		
		for(int i = 0;i < ret.size();i++){
			if(ret.get(i).getStatus() == STATUS_UNSEND) {
				ret.get(i).setStatus(STATUS_SENT_FAILD);
			}
		}
		mCursor.close();
		
		return ret;
	}
	
	/**
	 * 查询与指定用户在指定时间之后的对话信息
	 * userid 聊天对象ID
	 * time 下限时间
	 * @return
	 */
	public List<ChatEntity> queryMessageAfter(long userid , long time){
		Cursor mCursor = null;
		String condition = "(" + TARGET_ID + "=? or " + FROM_ID + "=?)";
		condition = condition + " and " + TIMESTAMP + " >" + time;
		String uid = String.valueOf(userid);
		
		mCursor = mDb.query(DATABASE_TABLE, new String[] {ROW_ID,TARGET_ID,FROM_ID,
				CONTENT,TYPE,TIMESTAMP,STATUS,USERNAME,SHEAD,SRC,SEQ,LTIME,SEX},
				condition, new String[] {uid, uid}, null, null, TIMESTAMP +" asc");
		List<ChatEntity> ret = convertList(mCursor);
		
		//处理条数据后是否显示时间戳
		long showTime = 0;
		for(int i = 0;i < ret.size();i++){
			if (ret.get(i).getStatus() == STATUS_UNSEND) {
				ret.get(i).setStatus(STATUS_SENT_FAILD);
			}
			// Rows are oldest first, so the first row sets the reference time and gets its time
			// shown.
			if(i == 0){
				showTime = ret.get(i).getChatTime().getTime();
			}
			// Set before the reference can move, so a row that displays its time keeps the earlier
			// reference in this field.
			ret.get(i).setShowTime(showTime);
			if(ret.get(i).getChatTime().getTime() - showTime >= MAXTIMEGAP){
				showTime = ret.get(i).getChatTime().getTime();
				ret.get(i).setShowTime(true); 
			}else{
				long timeGap = ret.get(i).getChatTime().getTime() - showTime;
				// A gap of exactly zero, which includes the first row, counts as a new time to
				// display.
				if(timeGap < MINTIMEGAP && timeGap != 0){
					ret.get(i).setShowTime(false); 
				}else{
					showTime = ret.get(i).getChatTime().getTime();
					ret.get(i).setShowTime(true); 
				}
			}
		}
		
		mCursor.close();
		
		return ret;
	}

	/**
	 * 查询发送失败消息数量
	 * @return
	 */
	public int queryFailedMsgCount() {
		int count = 0;
		// 5 and 3 are the failed and unsent statuses, counted across all conversations.
		String sql = "select * from " + DATABASE_TABLE + " where "+ STATUS + " = 5 or " + STATUS + " = 3";
		Cursor mCursor = mDb.rawQuery(sql,null);
		mCursor.moveToFirst();
		count = mCursor.getCount();
		mCursor.close();
		return count;
	}
	/**
	 * 查询未读消息数量
	 * @return
	 */
	public int queryUnReadedMsgCount() {
		int count = 0;
		// 1 is the unread status.
		String sql = "select * from " + DATABASE_TABLE + " where "+ STATUS + " = 1";
		Cursor mCursor = mDb.rawQuery(sql,null);
		mCursor.moveToFirst();
		count = mCursor.getCount();
		mCursor.close();
		return count;
	}
	/**
	 * 查询发送失败的消息列表
	 * @return
	 */
	public List<ChatEntity> queryFailedMsgList() {
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] {ROW_ID,TARGET_ID,FROM_ID,
				CONTENT,TYPE,TIMESTAMP,STATUS,USERNAME,SHEAD,SRC,SEQ,LTIME,SEX,}, 
				" "+STATUS+" = ? or "+STATUS+" = ? and "+TYPE+" != ? "
				, new String[] { String.valueOf(STATUS_SENT_FAILD),String.valueOf(STATUS_UNSEND),String.valueOf(ChatEntity.CONTENT_TYPE_START)}, null, null, TIMESTAMP + " DESC", null);
		if(mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		List<ChatEntity> ret = convertList(mCursor);
		mCursor.close();
		return ret;
	}
	
	/**
	 * 查询今天7点之后userid发给tuserid的消息数量
	 */
	public int querySevenAfterMessage(long userid,long tuserid) {
		// Letters outside the date part are absent, so 07:00:00 is copied literally; parsing the
		// result back gives seven in the morning of the current day in the default time zone, in
		// milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 07:00:00");
		Cursor mCursor = null;
		try {
			// SysInfo.getCurrentTime is multiplied by 1000, so it is taken as seconds.
			Date startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sdf.format(new Date(SysInfo.getCurrentTime() * 1000L)));
			long time = startTime.getTime();
			Log.i("UserMessageAdapter", startTime.toString());
			
			String sql = "select * from " + DATABASE_TABLE + " where "
					+ TARGET_ID + " = ? and " + FROM_ID + " = ? and "
					+ " "+ TIMESTAMP +" > ? ";
			// Counts messages from userid to tuserid whose TIMESTAMP is strictly after that
			// cutoff.
			mCursor = mDb.rawQuery(sql, new String[] { String.valueOf(tuserid),
					String.valueOf(userid), String.valueOf(time) });
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
			
		int count = mCursor.getCount();
		mCursor.close();
		return count;
		
	}
	
	
	/**
	 * Returns null when the database handle is null or no row has this id.
	 */
	public ChatEntity getChatEntity(long rowId){
		
		ChatEntity ret = null;
		if(mDb != null){
			Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {ROW_ID,TARGET_ID,FROM_ID,
					CONTENT,TYPE,TIMESTAMP,STATUS,USERNAME,SHEAD,SRC,SEQ,LTIME,SEX}, ROW_ID + "=?", 
					new String[]{String.valueOf(rowId)}, null, null, null, null);
			
			if(mCursor != null && mCursor.getCount() > 0){
				mCursor.moveToFirst();
				ret = convertBean(mCursor);
			}
			mCursor.close();
		}
			
		return ret;
	}

	/**
	 * 类型转换
	 * @param mCursor
	 * @return List<ChatEntity>
	 */
	private List<ChatEntity> convertList(Cursor mCursor){
		List<ChatEntity> ret = new ArrayList<ChatEntity>();
		if(mCursor != null && mCursor.getCount() > 0){
			mCursor.moveToFirst();
		}
		while(!mCursor.isAfterLast()){
			ChatEntity entity = convertBean(mCursor);
			ret.add(entity);
			mCursor.moveToNext();
		}
		return ret;
	}
	
	private ChatEntity convertBean(Cursor mCursor){
		
		ChatEntity entity = new ChatEntity();
		// The row id is read with getInt, so it is narrowed to an int.
		entity.setId(mCursor.getInt(0));
		long targetid = mCursor.getLong(1);
		// If the current user is the receiver, the message is incoming and the other party is the
		// sender at index 2; otherwise the stored receiver is the other party.
		if(targetid == SysInfo.getUserid()){
			entity.setComeMsg(true);
			entity.setTargetUserId(mCursor.getLong(2));
		}else{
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
		entity.setSeq(mCursor.getInt(10));
		entity.setLtime(mCursor.getLong(11));
		entity.setSex(mCursor.getInt(12));
		
		return entity;
	}
	
	
}
