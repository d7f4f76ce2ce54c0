/*
 * Stores praise and comment entries on dynamics in the dynamic_reply SQLite table through the mDb
 * handle inherited from BaseAdapter, which the constructor opens if it is still null. Entries are
 * written with createMessage, and each saved entity receives its row id back, so later read-status
 * updates can target that row by _id. Rows carry an interfaceflag that separates new-dynamic
 * notices from dynamic-list data, plus a readflag. The query, count, mark-all-read and clear
 * methods work on new-dynamic rows, while the delete methods select rows by infoid, replyid or
 * interfaceflag.
 */
package cn.altanor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.altanor.common.util.UserHelper;
import cn.altanor.entity.ReplyInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class DynamicReplyAdapter extends BaseAdapter<ReplyInfoEntity> {
	
	/**
	 * The table name is also written out literally in the SQL of the two id-based delete methods,
	 * so a rename has to change those strings too.
	 */
	public static final String DATABASE_TABLE = "dynamic_reply";
	
	public static final String ROW_ID = "_id";
	
    public static final String REPLYID = "replyid";
    
    public static final String INFOID = "infoid";

    public static final String USERID = "userid";

    public static final String USERNAME = "username";

    public static final String SHEAD = "shead";
    
    public static final String TYPE = "type";
    
    public static final String CONTENT = "content";
    
    public static final String TIME = "time";
   
    public static final String SEX = "sex";
    
    public static final String READFLAG = "readflag";
    
    public static final String INTERFACEFLAG = "interfaceflag";
    
    //动态评论类型
    public static final int type_praise = 0;//赞
    
    public static final int type_comment = 1;//回复
    
    //动态数据来源分类
    public static final int dynamic_new_flag = 0;//新动态
	
	/**
	 * Value stored in interfaceflag for dynamic-list rows; every query here filters on
	 * dynamic_new_flag instead, so these rows are reached only by the delete methods and clearAll.
	 */
	public static final int dynamic_list_flag = 1;//动态列表
    
    //动态评论阅读状态
    public static final int	unreadMsg = 0;
	
    public static final int	readMsg = 1;//已读
    
	/**
	 * Opens the database when BaseAdapter left mDb unset, so the methods below can use mDb without
	 * opening it themselves.
	 */
	public DynamicReplyAdapter(Context ctx) {
		super(ctx);
		if (mDb == null)
			open();
	}
	
	/**
	 * Inserts one row built from the entity's fields, passing username and content through
	 * UserHelper.unicode2UTF first; returns the new row id, or -1 when replyInfo is null or when
	 * SQLiteDatabase.insert fails.
	 */
	public long createMessage(ReplyInfoEntity replyInfo) {
		long result = -1;
		if(replyInfo!=null){
			ContentValues initialValues = new ContentValues();
	        initialValues.put(REPLYID, replyInfo.getReplyid());
	        initialValues.put(INFOID, replyInfo.getInfoid());
	        initialValues.put(USERID, replyInfo.getUserid());
	        initialValues.put(USERNAME, UserHelper.unicode2UTF(replyInfo.getUsername()));
	        initialValues.put(SHEAD, replyInfo.getShead());
	        initialValues.put(TYPE, replyInfo.getType());
	        initialValues.put(CONTENT, UserHelper.unicode2UTF(replyInfo.getContent()));
	        initialValues.put(TIME, replyInfo.getTime());
	        initialValues.put(SEX, replyInfo.getSex());
	        initialValues.put(READFLAG, replyInfo.getReadflag());
	        initialValues.put(INTERFACEFLAG, replyInfo.getInterfaceflag());
	        result = mDb.insert(DATABASE_TABLE, null, initialValues);
	    }
		return result;
	}
	
	/**
	 * 保存新动态消息
	 * @param newReplyList
	 */
	public void saveNewDynamicMsg(List<ReplyInfoEntity> newReplyList) {
		if (newReplyList!=null) {
			for (int i = 0; i < newReplyList.size(); i++) {
				// The row id, or -1 on failure, is stored on the entity;
				// updateNewDynamicStatus(List) later skips entities whose id is negative.
				long _id = createMessage(newReplyList.get(i));
				newReplyList.get(i).set_id(_id);
				}
		}
	}
	
	/**
	 * 保存新动态消息
	 * @param replyInfoEntity
	 */
	public void saveNewDynamicMsg(ReplyInfoEntity replyInfoEntity) {
		long _id = createMessage(replyInfoEntity);
		replyInfoEntity.set_id(_id);
	}
	
	
	/**
	 * 更新新动态消息阅读状态
	 * 
	 * @param newReplyList
	 */
	public void updateNewDynamicStatus(List<ReplyInfoEntity> newReplyList) {
		if(newReplyList!=null){
			for(int i=0;i<newReplyList.size();i++){
				long _id = newReplyList.get(i).get_id();
				// A negative id means the entity was never saved or its insert returned -1, so
				// there is no row to mark; it is logged and skipped.
				if(_id>=0){
					updateNewDynamicStatus(_id);
				}else{
					Log.w("NewDynamicStatus", "updateNewDynamicStatus failed ,reason : _id < 0 ");
				}
			}
		}
	}
	
	
	/**
	 * 根据infoid和replyid删除动态评论
	 * @param infoid
	 * @param replyid
	 */
	public void deleteDynamicReplyByInfoid(long infoid,int replyid) {
		// Both ids must be non-negative; otherwise, or when mDb is null, nothing is deleted.
		// Matching rows go whatever their interfaceflag or read state.
		if(replyid>=0&&infoid>=0){
			String sql = "delete  from dynamic_reply where replyid = " + replyid + " and infoid = " + infoid;
			if (mDb != null) {
				mDb.execSQL(sql);
			}
		}
	}
	
	/**
	 * 根据infoid删除动态评论
	 * @param infoid
	 */
	public void deleteDynamicReplyByInfoid(long infoid) {
		// Removes every comment on the dynamic, new-dynamic and dynamic-list rows alike, read or
		// unread.
		if(infoid>=0){
			String sql = "delete  from dynamic_reply where infoid = " + infoid;
			if (mDb != null) {
				mDb.execSQL(sql);
			}
		}
	}
	
	/**
	 * 根据infoid删除动态列表动态评论
	 * @param replyInfoEntities
	 * @param flag
	 */
	public void deleteDynamicReplyByInfoid(List<ReplyInfoEntity> replyInfoEntities,int flag) {
		if(replyInfoEntities!=null){
			for(ReplyInfoEntity replyInfoEntity :replyInfoEntities){
				// Deletes the entity's comments whose interfaceflag equals flag; a negative
				// flag or infoid deletes nothing.
				long infoid = replyInfoEntity.getInfoid();
				if (infoid >= 0 && mDb != null) {
					mDb.execSQL("delete  from " + DATABASE_TABLE + " where infoid = " + infoid
							+ " and " + INTERFACEFLAG + " = " + flag);
				}
			}
		}
	}
	
	
	/**
	 * 更新新动态消息阅读状态
	 * 
	 * @param rowId
	 */
	public boolean updateNewDynamicStatus(long rowId) {
		boolean result = true;
		// Sets readflag to readMsg for that _id and reports whether a row changed: rowId 7 with no
		// row 7 gives uCnt 0, so false; a negative id also gives false without touching the
		// database.
		if(rowId>=0){
			ContentValues initialValues = new ContentValues();
			initialValues.put(READFLAG, readMsg);
			int uCnt = mDb.update(DATABASE_TABLE, initialValues, "_id=?",
					new String[] { String.valueOf(rowId) });
	        result = uCnt > 0;
		}else{
			result = false;
		}
		return result;
	}
	
	/**
	 * 更新新动态消息阅读状态
	 */
	public void updateAllNewDynamicStatus() {
		ContentValues initialValues = new ContentValues();
		initialValues.put(READFLAG, readMsg);
		// Marks every new-dynamic row as read in one statement; dynamic-list rows keep their
		// readflag.
		mDb.update(DATABASE_TABLE, initialValues, "interfaceflag=?",
				new String[] { String.valueOf(dynamic_new_flag) });
	}

	public List<ReplyInfoEntity> queryUnreadNewDynamicComment() {
		// Unread new-dynamic comments, newest first by time.
		Cursor mCursor = mDb.rawQuery("select * from " + DATABASE_TABLE + " where  "+INTERFACEFLAG+" = "+ dynamic_new_flag+" and "+READFLAG+" = "+unreadMsg+" order by "+TIME+" desc", new String[] {});
		// convertToReplyInfoBean reads columns by position in this array, so the order must stay
		// replyid, infoid, userid, username, shead, type, content, time, readflag, sex;
		// interfaceflag is not read back.
		String[] closNames = new String[] { REPLYID, INFOID, USERID, USERNAME, SHEAD, TYPE, CONTENT, TIME, READFLAG, SEX };
		List<ReplyInfoEntity> ret = null;
		// moveToFirst is needed only when there are rows; an empty Cursor already reports
		// isAfterLast, so the loop is skipped and an empty list is returned.
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		ret = new ArrayList<ReplyInfoEntity>();
		while (!mCursor.isAfterLast()) {
			ReplyInfoEntity entity = convertToReplyInfoBean(mCursor, closNames);
			ret.add(entity);
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}
	
	
	/**
	 * Same as queryUnreadNewDynamicComment but without the readflag filter, so read new-dynamic
	 * rows are included.
	 */
	public List<ReplyInfoEntity> queryAllNewDynamicComment() {
		Cursor mCursor = mDb.rawQuery("select * from " + DATABASE_TABLE + " where  "+ INTERFACEFLAG +" = "+ dynamic_new_flag+" "
				+ " order by "+TIME+" desc", new String[] {});
		String[] closNames = new String[] { REPLYID, INFOID, USERID, USERNAME, SHEAD, TYPE, CONTENT, TIME, READFLAG, SEX };
		List<ReplyInfoEntity> ret = null;
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		ret = new ArrayList<ReplyInfoEntity>();
		while (!mCursor.isAfterLast()) {
			ReplyInfoEntity entity = convertToReplyInfoBean(mCursor, closNames);
			ret.add(entity);
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}
	
	public int queryUnreadNewDynamicCommentCount() {
		Cursor mCursor = mDb.rawQuery("select * from " + DATABASE_TABLE
				+ " where  "+INTERFACEFLAG+" = "+ dynamic_new_flag+" " +
								"and "+READFLAG+" = "+unreadMsg
								+" order by "+TIME+" desc", new String[] {});
		// Only the number of matching unread new-dynamic rows is used; the ordering does not
		// change it.
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}
	
	
	/**
	 * Deletes every new-dynamic row, read or unread; dynamic-list rows are kept.
	 */
	public void clearUnreadNewDynamicComment(){
		String sql = "delete from "+DATABASE_TABLE+" where  "+INTERFACEFLAG+" = "+ dynamic_new_flag;
		mDb.execSQL(sql, new String[] {});
	}

	
	/**
	 * Builds one entity from the cursor's current row without moving the cursor; colsNames must
	 * follow the order used in the query methods, index 0 replyid through index 9 sex.
	 */
	public ReplyInfoEntity convertToReplyInfoBean(Cursor cursor, String[] colsNames) {
		ReplyInfoEntity replyInfoEntity = new  ReplyInfoEntity();
		replyInfoEntity.setReplyid(cursor.getInt(cursor.getColumnIndex(colsNames[0])));
		replyInfoEntity.setInfoid(cursor.getInt(cursor.getColumnIndex(colsNames[1])));
		replyInfoEntity.setUserid(cursor.getLong(cursor.getColumnIndex(colsNames[2])));
		replyInfoEntity.setUsername(cursor.getString(cursor.getColumnIndex(colsNames[3])));
		replyInfoEntity.setShead(cursor.getString(cursor.getColumnIndex(colsNames[4])));
		replyInfoEntity.setType(cursor.getInt(cursor.getColumnIndex(colsNames[5])));
		replyInfoEntity.setContent(cursor.getString(cursor.getColumnIndex(colsNames[6])));
		replyInfoEntity.setTime(cursor.getLong(cursor.getColumnIndex(colsNames[7])));
		replyInfoEntity.setReadflag(cursor.getInt(cursor.getColumnIndex(colsNames[8])));
		replyInfoEntity.setSex(cursor.getInt(cursor.getColumnIndex(colsNames[9])));
		return replyInfoEntity;
	}
	
	/**
	 * Deletes every row in the table, both new-dynamic and dynamic-list.
	 */
	public void clearAll() {
		mDb.delete(DATABASE_TABLE, null, null);
	}

}
