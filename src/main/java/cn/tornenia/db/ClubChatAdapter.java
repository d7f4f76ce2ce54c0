/*
 * Stores and reads club chat messages in the user_chatgroup table for the current user.
 * createMessage files each message under fromid and targetid according to its direction, and
 * convertBean reverses that mapping when rows are read back, so both sides depend on
 * SysInfo.getUserid() returning the same user. Outgoing messages move through status values via
 * finishSendMessage and checkMessageSendStatus. queryMessageBefore pages club history oldest first
 * and decides which messages display a time header. All readers build entities through
 * convertBean, which reads columns by position, so every projection must keep the same column
 * order.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.ChatEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ClubChatAdapter extends BaseAdapter<ChatEntity> {
	public static final String ROW_ID = BaseColumns._ID;
	public static final String CLUBID = "clubid";
	public static final String TARGET_ID = "targetid";
	public static final String FROM_ID = "fromid";
	public static final String CONTENT = "content";
	public static final String TYPE = "type";
	public static final String TIMESTAMP = "createtime";
	public static final String STATUS = "status";
	public static final String SHEAD = "shead";
	public static final String FROM_USERNAME = "username";
	public static final String BIRTHDAY = "birthday";// 发消息用户生日
	public static final String SEX = "sex";// 好友性别
	public static final String SEATTYPE = "seattype";// 用户座位类型
	public static final String SEAT = "seat";// 自定义用户座位
	public static final String SEQ = "seq";// 消息顺序号
	public static final String LAT = "lat"; // 纬度
	public static final String LNG = "lng"; // 经度
	private static final String DATABASE_TABLE = "user_chatgroup";
	/**
	 * Time-header thresholds in milliseconds: 60000, one minute, and 300000, five minutes, used by
	 * queryMessageBefore to decide which messages show their time.
	 */
	public static final long MINTIMEGAP = 1000 * 60 * 1;
	public static final long MAXTIMEGAP = 1000 * 60 * 5;
	/**
	 * Values stored in the status column. An outgoing row moves from STATUS_UNSEND to
	 * STATUS_SENTED through finishSendMessage, or to STATUS_SENT_FAILD through
	 * checkMessageSendStatus, and a failed row can still be finished later.
	 */
	public static final int STATUS_UNREAD = 1;
	public static final int STATUS_READED = 2;
	public static final int STATUS_UNSEND = 3;
	public static final int STATUS_SENTED = 4;
	public static final int STATUS_SENT_FAILD = 5;

	public ClubChatAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * Create a new ChatMessage.
	 */
	public long createMessage(ChatEntity chatEntity) {
		ContentValues initialValues = new ContentValues();
		// An incoming message stores the other party as fromid and the current user as targetid;
		// an outgoing one stores the reverse.
		if (chatEntity.isComeMsg()) {
			initialValues.put(FROM_ID, chatEntity.getTargetUserId());
			initialValues.put(TARGET_ID, SysInfo.getUserid());
			initialValues.put(STATUS, chatEntity.getStatus());
		} else {
			initialValues.put(TARGET_ID, chatEntity.getTargetUserId());
			initialValues.put(FROM_ID, SysInfo.getUserid());
			initialValues.put(STATUS, chatEntity.getStatus());
		}
		initialValues.put(FROM_USERNAME,
				UserHelper.unicode2UTF(chatEntity.getUsername()));
		initialValues.put(CLUBID, chatEntity.getClubid());
		initialValues.put(SHEAD, chatEntity.getShead());
		initialValues.put(SEX, chatEntity.getSex());
		initialValues.put(CONTENT, chatEntity.getContent());
		// Stored as epoch milliseconds, which the time-range queries compare against.
		initialValues.put(TIMESTAMP, chatEntity.getChatTime().getTime());
		initialValues.put(TYPE, chatEntity.getContentType());
		initialValues.put(SEATTYPE, chatEntity.getSeattype());
		initialValues.put(SEAT, chatEntity.getSeat());
		initialValues.put(BIRTHDAY, chatEntity.getBirthday());
		initialValues.put(SEQ, chatEntity.getSeq());
		initialValues.put(LAT, chatEntity.getLat());
		initialValues.put(LNG, chatEntity.getLng());
		// Returns the new row id, or -1 from SQLiteDatabase.insert when the insert fails.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Only unsent or failed rows change, so a second call or a missing row returns false.
	 * content is replaced with sid.
	 */
	public boolean finishSendMessage(long rowId, String sid) {
		boolean ret = false;
		ChatEntity chatEntity = this.getChatEntity(rowId);
		if (chatEntity != null && (chatEntity.getStatus() == STATUS_UNSEND
				|| chatEntity.getStatus() == STATUS_SENT_FAILD)) {
			ContentValues args = new ContentValues();
			args.put(STATUS, STATUS_SENTED);
			args.put("content", sid);
			ret = mDb.update(DATABASE_TABLE, args, ROW_ID + "=?",
					new String[] { String.valueOf(rowId) }) > 0;
		}
		return ret;
	}
	
	/**
	 * Same status rule as the overload taking sid, but the content column is left unchanged.
	 */
	public boolean finishSendMessage(long rowId) {
		boolean ret = false;
		ChatEntity chatEntity = this.getChatEntity(rowId);
		if (chatEntity != null && (chatEntity.getStatus() == STATUS_UNSEND
				|| chatEntity.getStatus() == STATUS_SENT_FAILD)) {
			ContentValues args = new ContentValues();
			args.put(STATUS, STATUS_SENTED);
			ret = mDb.update(DATABASE_TABLE, args, ROW_ID + "=?",
					new String[] { String.valueOf(rowId) }) > 0;
		}
		return ret;
	}

	/**
	 * Sets any status without checking the current one, unlike the finish and check methods;
	 * returns false when no row has that id.
	 */
	public boolean updateMessageStatus(long rowId, int status) {
		ContentValues args = new ContentValues();
		args.put(STATUS, status);
		return mDb.update(DATABASE_TABLE, args, ROW_ID + "=?",
				new String[] { String.valueOf(rowId) }) > 0;
	}
	
	/**
	 * 修改数据库中所有者发送的消息座位信息
	 * @param seatType 座位类型
	 * @param seat 自定义座位
	 */
	public void updateMesssageSeat(int seatType,String seat){
		ContentValues args = new ContentValues();
		args.put(SEATTYPE, seatType);
		args.put(SEAT, seat);
		// Only rows whose fromid and targetid both equal the current user id are changed.
		mDb.update(DATABASE_TABLE, args, FROM_ID + " = ? and " + TARGET_ID + " = ?",
				new String[] { String.valueOf(SysInfo.getUserid()),String.valueOf(SysInfo.getUserid()) });
	}

	/**
	 * Moves an unsent message to failed and returns true only then; sent, already failed or
	 * missing rows are left as they are and give false.
	 */
	public boolean checkMessageSendStatus(long rowId) {
		boolean ret = false;
		ChatEntity chatEntity = this.getChatEntity(rowId);
		if (chatEntity != null && chatEntity.getStatus() == STATUS_UNSEND) {
			ContentValues args = new ContentValues();
			args.put(STATUS, STATUS_SENT_FAILD);
			ret = mDb.update(DATABASE_TABLE, args, ROW_ID + "=?",
					new String[] { String.valueOf(rowId) }) > 0;
		}
		return ret;
	}

	/**
	 * Delete messages with the given rowId.
	 * 
	 * @param rowId
	 *            id of message to delete
	 * @return true if deleted or not found, false otherwise
	 */
	public boolean deleteMessage(long rowId) {
		boolean ret = false;
		ChatEntity chatEntity = this.getChatEntity(rowId);
		if (chatEntity == null) {
			return true;
		}
		long targetUserId = chatEntity.getTargetUserId();
		this.getLastChatEntity(targetUserId);
		ret = mDb.delete(DATABASE_TABLE, ROW_ID + "=?",
				new String[] { String.valueOf(rowId) }) > 0;
		return ret;
	}

	/**
	 * 获取与某个好友的最后一条聊天记录
	 * 
	 * @param buddyId 好友id
	 * @return 最后一条聊天记录，没有则为null
	 */
	private ChatEntity getLastChatEntity(long buddyId) {
		ChatEntity ret = null;
		// Matches the buddy as either party, so both directions of the conversation count; with
		// DESC ordering the first row is the most recent.
		String condition = "(" + TARGET_ID + "=? or " + FROM_ID + "=?)";
		String sBuddyIdString = String.valueOf(buddyId);
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { ROW_ID,
				TARGET_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP, STATUS, SHEAD,
				CLUBID, FROM_USERNAME, SEX, SEATTYPE, SEAT, BIRTHDAY, SEQ,LAT,LNG},
				condition, new String[] { sBuddyIdString, sBuddyIdString },
				null, null, TIMESTAMP + " DESC", null);

		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			ret = convertBean(mCursor);
		}
		mCursor.close();
		return ret;
	}
	
	public void clearAll(){
		// A null where clause deletes every row of the table.
		mDb.delete(DATABASE_TABLE, null, null);
	}
	
	public boolean deleteMessageByClubId(long clubid) {
		String clubId=String.valueOf(clubid);
		return mDb.delete(DATABASE_TABLE, CLUBID + "=?",
				new String[] {clubId}) > 0;
	}

	/**
	 * 查询条件时间戳之前的消息
	 */
	public List<ChatEntity> queryMessageBefore(long time,long clubId,int count) {
		// The time bound is strict, so a message at exactly time is excluded; passing the oldest
		// shown message's time pages further back without repeating it.
		String condition = " " + ClubChatAdapter.TIMESTAMP + " < ?"+ " and "+ClubChatAdapter.CLUBID+" = ?";
		Cursor mCursor = mDb
				.query(DATABASE_TABLE, new String[] { ClubChatAdapter.ROW_ID,
								ClubChatAdapter.TARGET_ID,
								ClubChatAdapter.FROM_ID,
								ClubChatAdapter.CONTENT, ClubChatAdapter.TYPE,
								ClubChatAdapter.TIMESTAMP,
								ClubChatAdapter.STATUS, ClubChatAdapter.SHEAD, ClubChatAdapter.CLUBID,
								ClubChatAdapter.FROM_USERNAME, ClubChatAdapter.SEX,
								ClubChatAdapter.SEATTYPE,ClubChatAdapter.SEAT, ClubChatAdapter.BIRTHDAY,ClubChatAdapter.SEQ
								,ClubChatAdapter.LNG,ClubChatAdapter.LAT}, condition,
						new String[] { String.valueOf(time),String.valueOf(clubId) }, null, null,
						ClubChatAdapter.TIMESTAMP + " desc",String.valueOf(count)
						);
		// The query takes the count newest rows before time; reversing puts them oldest first for
		// display.
		List<ChatEntity> ret = convertList(mCursor);
		Collections.reverse(ret);
		long showTime = 0;
		for (int i = 0; i < ret.size(); i++) {
			// Unsent rows are reported as failed in the returned objects only; the database row
			// keeps its status.
			if (ret.get(i).getStatus() == ClubChatAdapter.STATUS_UNSEND) {
				ret.get(i).setStatus(ClubChatAdapter.STATUS_SENT_FAILD);
			}
			// A message shows its time when it is the first, when it comes at least a minute after
			// the previous message, or when it comes five minutes after the last shown time.
			// Example with 0s, 40s, 110s, 150s: 0s is first and shown; 40s is 40s after both,
			// hidden; 110s is 70s after 40s, shown; 150s is 40s after 110s, hidden.
			if (i == 0) {
				showTime = ret.get(i).getChatTime().getTime();
				ret.get(i).setShowTime(true);
			} else if (i > 0) {
				if ((ret.get(i).getChatTime().getTime()
						- ret.get(i - 1).getChatTime().getTime()) >= MINTIMEGAP) {
					showTime = ret.get(i).getChatTime().getTime();
					ret.get(i).setShowTime(true);
				} else {
					if ((ret.get(i).getChatTime().getTime() - showTime) >= MAXTIMEGAP) {
						showTime = ret.get(i).getChatTime().getTime();
						ret.get(i).setShowTime(true);
					} else {
						ret.get(i).setShowTime(false);
					}
				}
			}
			// Every message carries the time of the latest shown header at or before it, hidden
			// ones included.
			ret.get(i).setShowTime(showTime);
		}
		mCursor.close();
		return ret;
	}

	/**
	 * 查询条件时间戳之后的消息
	 */
	public List<ChatEntity> queryMessageAfter(long userid, long time) {
		String condition = "(" + TARGET_ID + "=? or "
				+ FROM_ID + "=?)";
		// The bound is strict and results stay newest first, unlike queryMessageBefore, which
		// reverses them.
		condition += (" and " + ClubChatAdapter.TIMESTAMP + " > " + time);
		String uid = String.valueOf(userid);
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { ROW_ID,
				TARGET_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP, STATUS, SHEAD,
				CLUBID, FROM_USERNAME, SEX, SEATTYPE, SEAT, BIRTHDAY,SEQ,LNG,LAT},
				condition, new String[] { uid, uid }, null, null, TIMESTAMP
						+ " DESC");
		List<ChatEntity> ret = convertList(mCursor);
		for (int i = 0; i < ret.size(); i++) {
			if (ret.get(i).getStatus() == STATUS_UNSEND) {
				ret.get(i).setStatus(STATUS_SENT_FAILD);
			}
		}
		mCursor.close();
		return ret;
	}
	
	/**
	 * 查询数据库中是否包含分割线
	 * @param clubid 俱乐部id
	 */
	public boolean hasSeperateLined(long clubid){
		// Any number of separator rows for the club gives true, since the count is taken over the
		// whole result.
		String sql="select * from "+DATABASE_TABLE +" where "+TYPE+" =  ? and "+CLUBID+" = ?";
		// 105 为分割线消息类型
		Cursor mCursor=mDb.rawQuery(sql, new String[]{String.valueOf(ChatEntity.CONTENT_TYPE_UNREAD_SEPERATE),String.valueOf(clubid)});
		mCursor.moveToFirst();
		int count=mCursor.getCount();
		mCursor.close();
		return count>0;
	}
	
	/**
	 * 删除分割线
	 * @param clubid 俱乐部id
	 */
	public void deleteSeperateLined(long clubid){
		String sql="delete from "+DATABASE_TABLE +" where "+TYPE+" =  ? and "+CLUBID+" = ?";
		// Removes all separator rows for the club, not just one.
		mDb.execSQL(sql, new String[]{String.valueOf(ChatEntity.CONTENT_TYPE_UNREAD_SEPERATE),String.valueOf(clubid)});
	}

	/**
	 * 根据id，查询聊天对象
	 */
	public ChatEntity getChatEntity(long rowId) {
		ChatEntity ret = null;
		// Returns null when no row has that id, otherwise the first matching row converted by
		// convertBean.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { ROW_ID,
				TARGET_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP, STATUS, SHEAD,
				CLUBID, FROM_USERNAME, SEX, SEATTYPE, SEAT, BIRTHDAY,SEQ,LNG,LAT}, ROW_ID
				+ "=?", new String[] { String.valueOf(rowId) }, null, null,
				null, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			ret = convertBean(mCursor);
		}
		mCursor.close();
		return ret;
	}

	/**
	 * 获取发送失败的消息数量
	 * 
	 * @return 消息数量
	 */
	public int queryFailedMsgCount() {
		// The literals 5 and 3 are the values of STATUS_SENT_FAILD and STATUS_UNSEND, so this
		// counts the same rows that queryFailedMsgList returns.
		String sql = "select * from " + DATABASE_TABLE + " where " + STATUS
				+ " = 5 or " + STATUS + " = 3";
		Cursor mCursor = mDb.rawQuery(sql, null);
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}

	/**
	 * 获取所有的发送失败的消息列表
	 * 
	 * @return 消息列表
	 */
	public List<ChatEntity> queryFailedMsgList() {
		Cursor mCursor = mDb.query(DATABASE_TABLE, new String[] { ROW_ID,
				TARGET_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP, STATUS, SHEAD,
				CLUBID, FROM_USERNAME, SEX, SEATTYPE, SEAT, BIRTHDAY,SEQ,LNG,LAT }, " " + STATUS
				+ " = ? or " + STATUS + " = ? ", new String[] { String.valueOf(STATUS_SENT_FAILD),
				String.valueOf(STATUS_UNSEND) }, null, null, TIMESTAMP
				+ " DESC", null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		List<ChatEntity> ret = convertList(mCursor);
		mCursor.close();
		return ret;
	}

	/**
	 * 查询此聊天组中最后一条消息的时间
	 * 
	 * @param clubid
	 *            所查询俱乐部编号
	 * @return 最后一条消息的时间，没有则为0
	 */
	public long getLastMsgLTime(long clubid) {
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] { ROW_ID,
				TARGET_ID, FROM_ID, CONTENT, TYPE, TIMESTAMP, STATUS, SHEAD,
				CLUBID, FROM_USERNAME, SEX, SEATTYPE, SEAT, BIRTHDAY,SEQ,LNG,LAT }, CLUBID
				+ "=?", new String[] { String.valueOf(clubid) }, CLUBID,
				"max(" + TIMESTAMP + ")", null, null);
		ChatEntity chatEntity = null;
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			chatEntity = convertBean(mCursor);
		}
		mCursor.close();
		// Stays 0 when the club has no messages.
		long ltime = 0;
		if (chatEntity != null) {
			ltime = chatEntity.getChatTime().getTime();
		}
		return ltime;
	}

	/**
	 * 将cursor转化成list
	 */
	private List<ChatEntity> convertList(Cursor mCursor) {
		// Leaves the cursor open, and each caller closes it after the list is built. An empty
		// cursor reports isAfterLast, so the result is then an empty list.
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

	/**
	 * 将cursor对象转换为对象
	 */
	private ChatEntity convertBean(Cursor mCursor) {
		ChatEntity entity = new ChatEntity();
		// Columns are read by position, so each projection passed here must list rowid, targetid,
		// fromid, content, type, createtime, status, shead, clubid, username, sex, seattype, seat,
		// birthday and seq first; index 15 is read as longitude and 16 as latitude.
		entity.setId(mCursor.getInt(0));
		long targetid = mCursor.getLong(1);
		long fromid = mCursor.getLong(2);
		// A row sent by the current user is outgoing and its other party is targetid; any other
		// row is incoming and its other party is fromid.
		if (fromid == SysInfo.getUserid()) {
			entity.setTargetUserId(targetid);
			entity.setComeMsg(false);
		} else {
			entity.setComeMsg(true);
			entity.setTargetUserId(fromid);
		}
		entity.setContent(mCursor.getString(3));
		entity.setContentType(mCursor.getInt(4));
		entity.setChatTime(new Date(mCursor.getLong(5)));
		entity.setStatus(mCursor.getInt(6));
		entity.setShead(mCursor.getString(7));
		entity.setClubid(mCursor.getLong(8));
		entity.setUsername(mCursor.getString(9));
		entity.setSex(mCursor.getInt(10));
		entity.setSeattype(mCursor.getInt(11));
		entity.setSeat(mCursor.getString(12));
		entity.setBirthday(mCursor.getString(13));
		entity.setSeq(mCursor.getInt(14));
		entity.setLng(mCursor.getDouble(15));
		entity.setLat(mCursor.getDouble(16));
		return entity;
	}
}
