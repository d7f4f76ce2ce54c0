/*
 * Stores ReplyInfoEntity records in the dynamic_reply table, each tagged with an interfaceflag and
 * a readflag. Rows with interfaceflag 0 are the set that the unread queries, the count,
 * mark-all-read and the clear method work on. A readflag of 0 means unread, and the status updates
 * set it to 1. The list save removes a matching (infoid, replyid) row before inserting and writes
 * the new row id onto the entity; updateNewDynamicStatus(List) later uses those ids to mark rows
 * read.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.tornenia.db.dbcommon.DBConvertCodeUtil;
import cn.tornenia.entity.ReplyInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class DynamicReplyAdapter extends BaseAdapter<ReplyInfoEntity> {
    public static final String DATABASE_TABLE = "dynamic_reply";

    public static final String ROW_ID = "_id";

    public static final String REPLYID = "replyid";

    public static final String INFOID = "infoid";

    public static final String USERID = "userid";

    public static final String USERNAME = "username";

    public static final String SHEAD = "shead";

    public static final String TYPE = "type";

    public static final String CONTENT = "content";

    public static final String SEX = "sex";

    public static final String TIME = "time";
    
    public static final String READFLAG = "readflag";
    
    public static final String INTERFACEFLAG = "interfaceflag";
    
    /**
     * Values of the interfaceflag column; the queries below use a literal 0, which equals
     * dynamic_new_flag.
     */
    public static final int dynamic_new_flag = 0;
    public static final int dynamic_list_flag = 1;
    
    /**
     * Values of the readflag column; updateNewDynamicStatus writes readMsg.
     */
    public static final int  unreadMsg = 0;
    
    public static final int  readMsg = 1;
    
    public static final int type_praise = 0;
    public static final int type_comment = 1;
    /**
     * Calls the inherited open() only when the base constructor left mDb null.
     */
    public DynamicReplyAdapter(Context ctx) {
        super(ctx);
        if (mDb == null) {
            open();
        }
    }

    /**
     * Returns the inserted row id, or -1 for a null entity or a failed insert. The entity passes
     * through DBConvertCodeUtil.convertCodeEntity before its getters are read.
     */
    public long createMessage(ReplyInfoEntity replyInfo) {
        long rowid = -1;
        if (replyInfo != null) {
            DBConvertCodeUtil.convertCodeEntity(replyInfo);
            ContentValues initialValues = new ContentValues();
            initialValues.put(REPLYID, replyInfo.getReplyid());
            initialValues.put(INFOID, replyInfo.getInfoid());
            initialValues.put(USERID, replyInfo.getUserid());
            initialValues.put(USERNAME, replyInfo.getUsername());
            initialValues.put(SHEAD, replyInfo.getShead());
            initialValues.put(TYPE, replyInfo.getType());
            initialValues.put(CONTENT, replyInfo.getContent());
            initialValues.put(TIME, replyInfo.getTime());
            initialValues.put(SEX, replyInfo.getSex());
            initialValues.put(READFLAG, replyInfo.getReadflag());
            initialValues.put(INTERFACEFLAG, replyInfo.getInterfaceflag());
            rowid = mDb.insert(DATABASE_TABLE, null, initialValues);
        }
        return rowid;
    }

    public void saveNewDynamicMsg(List<ReplyInfoEntity> newReplyList){
    	if(newReplyList != null) {
    		 // Deleting the same infoid and replyid first means a reply that is saved again
    		 // replaces its earlier row instead of being duplicated.
    		 String deleSql = "delete from dynamic_reply where infoid = ? and replyid = ? ";
            for (int i = 0; i < newReplyList.size(); i++) {
            	  mDb.execSQL(deleSql, new String[]{String.valueOf(newReplyList.get(i).getInfoid()), String.valueOf(newReplyList.get(i).getReplyid())});
            	 long _id = createMessage(newReplyList.get(i));
            	 newReplyList.get(i).set_id(_id);
			}
    	 
    	}
    }
    
    /**
     * Inserts without the prior delete, so saving the same reply twice leaves two rows.
     */
    public void saveNewDynamicMsg(ReplyInfoEntity replyInfoEntity){
            	 long _id = createMessage(replyInfoEntity);
            	 replyInfoEntity.set_id(_id);
     }
    
    /**
     * Marks each entity's row read by its _id. An id below zero, such as the -1 a failed insert
     * leaves, is logged and skipped.
     */
    public void updateNewDynamicStatus(List<ReplyInfoEntity> newReplyList){
    	
    	if(newReplyList != null) {
    		for (int i = 0; i < newReplyList.size(); i++) {
    			long _id = newReplyList.get(i).get_id();
    			if(_id >= 0) {
    				updateNewDynamicStatus(_id);
    			}else {
    				Log.w("NewDynamicStatus", "updateNewDynamicStatus failed ,reason : _id < 0 ");
    			}
			}
    		
    	}
    }
    
    /**
     * Removes one reply, and does nothing when either id is negative or the handle is null.
     */
    public void deleteDynamicReplyByInfoid(long infoid,int replyid) {
    	
    	if (replyid >= 0 && infoid >= 0) {
    		String sql = "delete  from dynamic_reply where replyid = " + replyid + " and infoid = " +  infoid;
    		if (mDb!=null) {
    			mDb.execSQL(sql);
    		}
		}
    	
    }
    
    /**
     * Removes every reply for the entry, whatever its interfaceflag or readflag.
     */
    public void deleteDynamicReplyByInfoid(long infoid) {
    	if (infoid >= 0) {
    		String sql = "delete  from dynamic_reply where infoid = " +  infoid;
    		if (mDb!=null) {
    			mDb.execSQL(sql);
    		}
    	}
    }
    
   /**
    * For each entity, deletes the replies of its infoid that carry the given interfaceflag; that
    * infoid's rows under other flags stay.
    */
   public void deleteDynamicReplyByInfoid(List<ReplyInfoEntity> replyInfoEntities, int flag) {
	   if (replyInfoEntities != null) {
		   for (ReplyInfoEntity replyInfoEntity : replyInfoEntities) {
			   mDb.execSQL("delete from dynamic_reply where infoid = ? and interfaceflag = ?",
					   new Object[] { replyInfoEntity.getInfoid(), flag });
		   }
		   
	   }
	   
	    	
	}
    

    /**
     * Returns true only when a row with that _id was updated. A negative id returns false without
     * touching the database.
     */
    public  boolean updateNewDynamicStatus(long rowId) {
    	boolean flag = true;
    	if (rowId >= 0) {
    	 ContentValues initialValues = new ContentValues();
         initialValues.put(READFLAG, readMsg);
         flag = mDb.update(DATABASE_TABLE, initialValues, ROW_ID + "=?", new String[] {String.valueOf(rowId) }) > 0;
		
    	}else {
    		flag = false;
    	}
        return flag;
    }
    
    /**
     * Marks every row in the new set as read, whatever its current readflag.
     */
    public void updateAllNewDynamicStatus() {
    	 ContentValues initialValues = new ContentValues();
         initialValues.put(READFLAG, readMsg);
         mDb.update(DATABASE_TABLE, initialValues, INTERFACEFLAG + "=?", new String[] {String.valueOf(dynamic_new_flag) });
    }
    
    public List<ReplyInfoEntity> queryUnreadNewDynamicComment() {
    	// The literal 0s match dynamic_new_flag and unreadMsg; results are newest first.
    	Cursor mCursor = mDb.rawQuery("select * from dynamic_reply where  interfaceflag = 0 and readflag = 0 order by time desc", new String[] { });
    	// The row id and interfaceflag are not in this list, so set_id and setInterfaceflag are
    	// never called on entities from these queries.
    	String[] closNames = new String[]{REPLYID,INFOID,USERID,USERNAME,SHEAD,TYPE,CONTENT,
    			TIME,READFLAG,SEX};
		// An empty cursor reports isAfterLast as true, so no rows gives an empty list.
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		List<ReplyInfoEntity> ret = new ArrayList<ReplyInfoEntity>();
		while (!mCursor.isAfterLast()) {
			ReplyInfoEntity entity = convertToReplyInfoBean(mCursor, closNames);
			ret.add(entity);
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
    	
    }
    
    /**
     * Same as the unread query, but it also includes rows already marked read.
     */
    public List<ReplyInfoEntity> queryAllNewDynamicComment() {
    	Cursor mCursor = mDb.rawQuery("select * from dynamic_reply where  interfaceflag = 0  order by time desc", new String[] { });
    	String[] closNames = new String[]{REPLYID,INFOID,USERID,USERNAME,SHEAD,TYPE,CONTENT,
    			TIME,READFLAG,SEX};
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		List<ReplyInfoEntity> ret = new ArrayList<ReplyInfoEntity>();
		while (!mCursor.isAfterLast()) {
			ReplyInfoEntity entity = convertToReplyInfoBean(mCursor, closNames);
			ret.add(entity);
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
    	
    }
    
    /**
     * Runs the full unread query and returns only its row count.
     */
    public int queryUnreadNewDynamicCommentCount() {
    	Cursor mCursor = mDb.rawQuery("select * from dynamic_reply where  interfaceflag = 0 and readflag = 0 order by time desc", new String[] { });
    	mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		return count;
    }
    
    
    
    /**
     * Removes every row in the new set, read and unread alike.
     */
    public void clearUnreadNewDynamicComment() {
    	String sql = "delete from dynamic_reply where  interfaceflag = 0";
    	 mDb.execSQL(sql,new String[] { });
    }
    
    /**
     * Reads columns by name in the order of colsNames, which must be replyid, infoid, userid,
     * username, shead, type, content, time, readflag, sex.
     */
    public ReplyInfoEntity convertToReplyInfoBean(Cursor cursor, String[] colsNames) {
		ReplyInfoEntity replyInfoEntity = new ReplyInfoEntity();
		
		replyInfoEntity.setReplyid(cursor.getInt(cursor.getColumnIndex(colsNames[0])));
		replyInfoEntity.setInfoid(cursor.getLong(cursor.getColumnIndex(colsNames[1])));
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
     * Deletes every row, whatever its flags.
     */
    public void clearAll() {
    	mDb.delete(DATABASE_TABLE, null, null);
    }

}
