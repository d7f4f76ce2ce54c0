/*
 * Caches DynamicInfo feed entries in the dynamic_table SQLite table, split by an integer flag that
 * is stored on each row and used by every lookup, update and delete. Saving removes any row with
 * the same infoid and flag before inserting, then writes the new row id back onto the entity.
 * Reads join each row with user_info on userid to add medal and birthday. A row whose user has no
 * user_info entry is therefore missing from the queries, and the counter updates skip it because
 * they read through getDynamicInfoByInfoid first.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.tornenia.db.dbcommon.DBConvertCodeUtil;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ReplyInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class DynamicListAdapter extends BaseAdapter<ReplyInfoEntity> {

    public static final String ROW_ID = "_id";

    public static final String INFOID = "infoid";

    public static final String USERID = "userid";

    public static final String USERNAME = "username";

    public static final String SHEAD = "shead";

    public static final String TYPE = "type";

    public static final String CONTENT = "content";
    
    public static final String RESOURCE = "resource";

    public static final String TIME = "time";

    public static final String PRAISEID = "praiseid";
    public static final String NPRAISE = "npraise";
    public static final String NCOMMENT = "ncomment";
    
    public static final String  LNG = "lng";
    public static final String LAT = "lat";
    public static final String RANDOMIMAGE = "randomimage";
    public static final String SEX = "sex";
    public static final String RESIZE = "ressize";
    public static final String ADDR = "attr";
    public static final String NPLAY = "nplay";
    public static final String HOT = "hot";
    public static final String FLAG = "flag";
    public static final String COMMENT = "comment";
    public static final String PRAISE = "praise";
    
    public static final String NSHARE = "nshare";
    
    public static final String BIRTHDAY  = "birthday";
    public static final String MEDAL = "medal";
    /**
     * Instance field rather than a constant; the constructor assigns it, and every statement here
     * concatenates it into the SQL.
     */
    private String DATABASE_TABLE = "";
    

	public DynamicListAdapter(Context ctx) {
		super(ctx);
		DATABASE_TABLE = "dynamic_table";
	}
	

	
	/**
	 * Inserts one row built from the entity's getters plus the caller's flag. Returns the new row
	 * id, or -1 when dynamicInfo is null or SQLiteDatabase.insert fails. It does no existence
	 * check; saveDynamicInfo deletes the old (infoid, flag) row first.
	 */
	private long createMessage(DynamicInfo dynamicInfo, int flag) {
		long rowid = -1;
		if (dynamicInfo != null) { 
			// Runs over the entity before any getter is read, so the stored values are the ones
			// this call leaves on it.
			DBConvertCodeUtil.convertCodeEntity(dynamicInfo);
			ContentValues initialValues = new ContentValues();
			initialValues.put(INFOID, dynamicInfo.getInfoid());
			initialValues.put(USERID, dynamicInfo.getUserid());
			initialValues.put(USERNAME, dynamicInfo.getUsername());
			initialValues.put(SHEAD, dynamicInfo.getShead());
			initialValues.put(TYPE, dynamicInfo.getType());
			initialValues.put(SEX, dynamicInfo.getSex());
			initialValues.put(CONTENT, dynamicInfo.getContent());
			initialValues.put(RESOURCE, dynamicInfo.getResource());
			initialValues.put(TIME, dynamicInfo.getTime());
			initialValues.put(PRAISEID, dynamicInfo.getPraiseid());
			initialValues.put(NPRAISE, dynamicInfo.getNpraise());
			initialValues.put(NCOMMENT, dynamicInfo.getNcomment());
			// getLat goes into the lng column and getLng into the lat column.
			// convertToReplyInfoBean reads lng back into setLat and lat into setLng, so the pair
			// round-trips, and both sides must be changed together.
			initialValues.put(LNG, dynamicInfo.getLat());
			initialValues.put(LAT, dynamicInfo.getLng());
			initialValues.put(RANDOMIMAGE, dynamicInfo.getRandomImage());
			initialValues.put(RESIZE, dynamicInfo.getRessize());
			initialValues.put(ADDR, dynamicInfo.getAddr());
			initialValues.put(NPLAY, dynamicInfo.getNplay());
			initialValues.put(HOT, dynamicInfo.getHot());
			// The flag comes from the argument, not the entity, and it ties the row to the
			// partition that later queries and deletes filter on.
			initialValues.put(FLAG, flag);
			initialValues.put(NSHARE, dynamicInfo.getNshare());
			rowid = mDb.insert(DATABASE_TABLE, null, initialValues);
		}
		return rowid;
	}
	
	
	/**
	 * Replace-then-insert for each entry. An existing row with the same infoid and flag is
	 * removed, so repeated saves keep one row per pair. Each entity then gets its new _id, or -1
	 * if the insert failed.
	 */
	public void saveDynamicInfo(List<DynamicInfo> dynamicInfoList, int flag) {
		if(dynamicInfoList != null) {
			for (DynamicInfo dynamicInfo : dynamicInfoList) {
				if(hasDynamicInfo(dynamicInfo.getInfoid(), flag)) {
					deleteDynamicInfo(dynamicInfo.getInfoid(), flag);
				}
				long _id = createMessage(dynamicInfo, flag);
				dynamicInfo.set_id(_id);
			}
		}
	}
	
	public void saveDynamicInfo(DynamicInfo dynamicInfo, int flag) {
		if(dynamicInfo != null) {
			if(hasDynamicInfo(dynamicInfo.getInfoid(), flag)) {
				deleteDynamicInfo(dynamicInfo.getInfoid(), flag);
			}
			long _id = createMessage(dynamicInfo, flag);
			dynamicInfo.set_id(_id);
		}
	}
	
	
	
	public List<DynamicInfo> queryDynamicInfoList(int flag) {
		// The inner join with user_info drops entries whose userid has no user_info row; results
		// are newest first by time.
		String sql = "select d.*,u.medal,u.birthday from " + DATABASE_TABLE + " d ,user_info u where d.flag = ? and d.userid = u.userid  order by time desc";
		Cursor mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(flag)});
		// convertToReplyInfoBean reads by position in this array, so the order must match that
		// method: index 0 is the row id, and 21 and 22 are the joined birthday and medal.
		String[] closNames = new String[]{ROW_ID,INFOID,USERID,USERNAME,SHEAD,TYPE,CONTENT,
				RESOURCE,TIME,PRAISEID,NPRAISE,NCOMMENT,LNG,LAT,RANDOMIMAGE,SEX,RESIZE,ADDR,NPLAY,HOT,NSHARE,BIRTHDAY,MEDAL};
		
		// With no rows the cursor stays before the first row, and an empty Android cursor reports
		// isAfterLast as true, so the loop is skipped and an empty list is returned.
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		List<DynamicInfo> ret = new ArrayList<DynamicInfo>();
		while (!mCursor.isAfterLast()) {
			DynamicInfo entity = convertToReplyInfoBean(mCursor, closNames);
			ret.add(entity);
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}
	
	/**
	 * Same as queryDynamicInfoList with an extra userid filter; for example, userid 7 with flag 1
	 * returns only user 7's entries in partition 1, newest first.
	 */
	public List<DynamicInfo> queryDynamicInfoListByUserid(long userid, int flag) {
		String sql = "select d.*,u.medal,u.birthday from " + DATABASE_TABLE + " d ,user_info u where d.userid = ? and d.flag = ?  and d.userid = u.userid order by d.time desc";
		Cursor mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(userid), String.valueOf(flag)});
		String[] closNames = new String[]{ROW_ID,INFOID,USERID,USERNAME,SHEAD,TYPE,CONTENT,
				RESOURCE,TIME,PRAISEID,NPRAISE,NCOMMENT,LNG,LAT,RANDOMIMAGE,SEX,RESIZE,ADDR,NPLAY,HOT,NSHARE,BIRTHDAY,MEDAL};
		
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		List<DynamicInfo> ret = new ArrayList<DynamicInfo>();
		while (!mCursor.isAfterLast()) {
			DynamicInfo entity = convertToReplyInfoBean(mCursor, closNames);
			ret.add(entity);
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}
	
	/**
	 * Removes every row for the (infoid, flag) pair.
	 */
	public void deleteDynamicInfo(long infoid, int flag) {
		 String sql = "delete from  " + DATABASE_TABLE  + " where infoid = " + infoid + " and flag = " + flag;
		 mDb.execSQL(sql);
	}
	
	/**
	 * Unlike the read queries, this has no user_info join, so it also finds rows those queries
	 * hide.
	 */
	public boolean hasDynamicInfo(long infoid, int flag) {
		String sql = "select * from  " + DATABASE_TABLE  + " where  infoid = ? and flag = ? ";
		Cursor mCursor =mDb.rawQuery(sql, new String[]{String.valueOf(infoid), String.valueOf(flag)});
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		return count > 0;
	}
	
	/**
	 * Sets praiseid to the given value and moves npraise by one step. praiseId 0 counts as a
	 * removal and any other value as an addition, so npraise 5 becomes 4 for praiseId 0 and 6 for
	 * praiseId 12. Nothing is written when getDynamicInfoByInfoid returns null, which includes a
	 * missing user_info row.
	 */
	public void updateDynamicInfo(long infoid,int praiseId,  int flag){
		
		DynamicInfo dynamicInfo = getDynamicInfoByInfoid(infoid, flag);
		if(dynamicInfo != null) {
			int praiseCount = dynamicInfo.getNpraise();
			if(praiseId == 0) {
				praiseCount = praiseCount-1;
			}else {
				praiseCount = praiseCount+1;
			}
			String sql = " update " + DATABASE_TABLE  + " set praiseid = ? , npraise = ? where infoid = ? and flag = ?";
			mDb.execSQL(sql, new String[]{String.valueOf(praiseId), String.valueOf(praiseCount), String.valueOf(infoid), String.valueOf(flag)});
		}
	}
	
	/**
	 * Moves ncomment by one in the direction of isAdd, so 3 becomes 4 for true and 2 for false. It
	 * uses the same read-then-write and has the same null case as the praise update.
	 */
	public void updateDynamicInfo(long infoid,boolean isAdd,  int flag){
		
		DynamicInfo dynamicInfo = getDynamicInfoByInfoid(infoid, flag);
		if(dynamicInfo != null) {
			int conmentCount = dynamicInfo.getNcomment();
			if(isAdd) {
				conmentCount = conmentCount+1;
			}else {
				conmentCount = conmentCount-1;
			}
			String sql = " update " + DATABASE_TABLE  + " set ncomment = ? where infoid = ? and flag = ?";
			mDb.execSQL(sql, new String[]{String.valueOf(conmentCount), String.valueOf(infoid), String.valueOf(flag)});
		}
	}
	
	/**
	 * Returns the first joined row for the pair, or null when none matches.
	 */
	public DynamicInfo getDynamicInfoByInfoid(long infoid, int flag){
		String sql = "select d.*,u.medal,u.birthday from " + DATABASE_TABLE + " d ,user_info u  where d.infoid = ? and d.flag = ? and d.userid = u.userid ";
		Cursor mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(infoid), String.valueOf(flag)});
		String[] closNames = new String[]{ROW_ID,INFOID,USERID,USERNAME,SHEAD,TYPE,CONTENT,
				RESOURCE,TIME,PRAISEID,NPRAISE,NCOMMENT,LNG,LAT,RANDOMIMAGE,SEX,RESIZE,ADDR,NPLAY,HOT,NSHARE,BIRTHDAY,MEDAL};
		DynamicInfo entity = null;
		if (mCursor != null && mCursor.getCount() > 0) {
				mCursor.moveToFirst();
				entity = convertToReplyInfoBean(mCursor, closNames);
		}
		mCursor.close();
		return entity;
	}
	
	
	/**
	 * Looks up each column by name from colsNames, so it depends on the fixed order of the array
	 * callers pass. Birthday and medal come from the joined user_info columns and go onto the
	 * nested user info object.
	 */
	private DynamicInfo convertToReplyInfoBean(Cursor cursor, String[] colsNames) {
		DynamicInfo dynamicInfoEntity = new DynamicInfo();
		dynamicInfoEntity.set_id(cursor.getLong(cursor.getColumnIndex(colsNames[0])));
		dynamicInfoEntity.setInfoid(cursor.getLong(cursor.getColumnIndex(colsNames[1])));
		dynamicInfoEntity.setUserid(cursor.getLong(cursor.getColumnIndex(colsNames[2])));
		dynamicInfoEntity.setUsername(cursor.getString(cursor.getColumnIndex(colsNames[3])));
		dynamicInfoEntity.setShead(cursor.getString(cursor.getColumnIndex(colsNames[4])));
		dynamicInfoEntity.setType(cursor.getInt(cursor.getColumnIndex(colsNames[5])));
		dynamicInfoEntity.setContent(cursor.getString(cursor.getColumnIndex(colsNames[6])));
		dynamicInfoEntity.setResource(cursor.getString(cursor.getColumnIndex(colsNames[7])));
		dynamicInfoEntity.setTime(cursor.getLong(cursor.getColumnIndex(colsNames[8])));
		
		dynamicInfoEntity.setPraiseid(cursor.getInt(cursor.getColumnIndex(colsNames[9])));
		dynamicInfoEntity.setNpraise(cursor.getInt(cursor.getColumnIndex(colsNames[10])));
		dynamicInfoEntity.setNcomment(cursor.getInt(cursor.getColumnIndex(colsNames[11])));
		dynamicInfoEntity.setLat(cursor.getDouble(cursor.getColumnIndex(colsNames[12])));
		dynamicInfoEntity.setLng(cursor.getDouble(cursor.getColumnIndex(colsNames[13])));
		dynamicInfoEntity.setRandomImage(cursor.getInt(cursor.getColumnIndex(colsNames[14])));		
		dynamicInfoEntity.setSex(cursor.getInt(cursor.getColumnIndex(colsNames[15])));
		dynamicInfoEntity.setRessize(cursor.getString(cursor.getColumnIndex(colsNames[16])));		
		dynamicInfoEntity.setAddr(cursor.getString(cursor.getColumnIndex(colsNames[17])));
		dynamicInfoEntity.setNplay(cursor.getInt(cursor.getColumnIndex(colsNames[18])));
		dynamicInfoEntity.setHot(cursor.getInt(cursor.getColumnIndex(colsNames[19])));
		
		dynamicInfoEntity.setNshare(cursor.getInt(cursor.getColumnIndex(colsNames[20])));
		dynamicInfoEntity.getUserInfo().setBirthday(cursor.getString(cursor.getColumnIndex(colsNames[21])));
		dynamicInfoEntity.getUserInfo().setMedal(cursor.getString(cursor.getColumnIndex(colsNames[22])));
		
		return dynamicInfoEntity;
	}
	
	/**
	 * Deletes only the given partition; rows with other flag values stay.
	 */
	public void clearAll(int flag) {
		mDb.delete(DATABASE_TABLE, FLAG + " = ?", new String[]{String.valueOf(flag)});
	}
	


}
