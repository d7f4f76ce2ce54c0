/*
 * Records command messages already received, keyed by command id, private value and user id, so a
 * caller can tell whether a message was seen before. checkOrInsert runs the lookup and the insert
 * in one transaction and reports whether the key was present. clear empties the whole table once
 * its oldest entry is more than a day old, logging the contents first through print.
 * deleteByCommandId removes the entries of one command.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.entity.UserGroup;

/**
 * 接收消息过滤
 * 
 *
 */
public class MsgFilterAdapter extends BaseAdapter<UserGroup>{
	/**
	 * Table and column names. The time column is spelled createime, and every statement here
	 * reaches it through CREATETIME.
	 */
	private final String TABLE = "msg_filter";
	private final String COMMAND_ID = "command_id";
	private final String PRIVATE_VALUE = "private_value";
	private final String USERID = "userid";
	private final String CREATETIME = "createime";

	public MsgFilterAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 查询是否已经插入消息记录，没有则插入
	 * @param command_id
	 * @param private_value
	 * @return
	 */
	public boolean checkOrInsert(long command_id,long private_value,long userid,long createTime){
		// The select and the insert share one transaction, so the check and the write form a unit
		// on this connection. Both branches mark the transaction successful and end it before
		// returning.
		mDb.beginTransaction();
		String sql = "select * from " + TABLE + " where " + COMMAND_ID + " = ? and " + 
		PRIVATE_VALUE + " = ? and " + USERID + " = ? ";
		Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(command_id),String.valueOf(private_value),
				String.valueOf(userid)});
		// true means the key was already stored and nothing is written. false means it was new and
		// is now inserted, so a second call with the same three ids returns true. createTime plays
		// no part in the match.
		if(cursor != null && cursor.getCount() > 0){
			cursor.close();
			
			//结束事务
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
			
			return true;
		}else{
			cursor.close();
			// 如果还没有插入数据 在此插入数据
	        ContentValues initialValues = new ContentValues();
	        initialValues.put(COMMAND_ID, command_id);
	        initialValues.put(PRIVATE_VALUE, private_value);
	        initialValues.put(USERID, userid);
	        initialValues.put(CREATETIME, createTime);
	        mDb.insert(TABLE, null, initialValues);
	        
	        //结束事务
	        mDb.setTransactionSuccessful();
	        mDb.endTransaction();
	        
	        return false;
		}
	}
	
	/**
	 * 删除命令消息
	 * @param command_id
	 */
	public void deleteByCommandId(long command_id){
		// Removes every entry with this command id, whatever its private value or user.
		String sql = "delete from "+ TABLE +" where "+COMMAND_ID+" = ?";
		mDb.execSQL(sql,new String[]{String.valueOf(command_id)});
	}
	
	/**
	 * 最早的记录超过1天时清空全部记录
	 */
	public void clear(){
		//开启事务
		mDb.beginTransaction();
		
		// Logs the table inside the same transaction, before any deletion.
		print();
		
		String sql = "select min("+CREATETIME+") from "+TABLE+" order by "+CREATETIME+" asc";
		Cursor cursor = mDb.rawQuery(sql, new String[]{});
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			long time = cursor.getLong(0);
			
			LogUtil.info("msg_filter", "lasttime = " + time + " gap = " + (SysInfo.getCurrentLTime() - time));
			// The threshold 1000*60*60*24 is 86,400,000, one day in milliseconds. When the oldest
			// entry is older than that, every entry is deleted, not only the old ones.
			if(SysInfo.getCurrentLTime() - time > 1000*60*60*24){
				mDb.execSQL("delete from " + TABLE);
			}
		}
		if(cursor != null){
			cursor.close();
		}
		
		//结束事务
		mDb.setTransactionSuccessful();
        mDb.endTransaction();
	}
	
	/**
	 * 打印
	 */
	public void print(){
		// Read-only. Logs each row newest first, and clear calls it so the log shows the table
		// before a possible wipe.
		String sql = "select * from "+TABLE+" order by "+CREATETIME+" desc";
		Cursor cursor = mDb.rawQuery(sql, new String[]{});
		if(cursor != null && cursor.getCount() > 0){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				long command_id = cursor.getLong(cursor.getColumnIndex(COMMAND_ID));
				long privateValue = cursor.getLong(cursor.getColumnIndex(PRIVATE_VALUE));
				long userid = cursor.getLong(cursor.getColumnIndex(USERID));
				long createTime = cursor.getLong(cursor.getColumnIndex(CREATETIME));
				
				cursor.moveToNext();
				
				LogUtil.info(TABLE, "command_id = " + command_id +
								 "private_value = " + privateValue +
								 "userid = " + userid +
								 "createime = " + createTime);
			}
		}
		if(cursor != null){
			cursor.close();
		}
	}
}
