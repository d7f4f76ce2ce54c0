/*
 * Caches dynamic posts in dynamic_table and maps rows back to DynamicInfo objects by column name.
 * The save methods give each post a random bottom image from a fixed set of six drawables before
 * inserting it, then write the new row id back into the object. Posts are looked up, updated and
 * deleted by their infoid, and the two update methods change the praise and comment counters by
 * reading the current row and writing back the adjusted value. The full-table query returns newest
 * first, the per-user query in SQLite's order.
 */
package cn.altanor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.altanor.common.util.UserHelper;
import cn.altanor.entity.DynamicInfo;
import cn.altanor.entity.ReplyInfoEntity;
import cn.tornenia.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态记录,本地存储适配器
 * 
 */
public class DynamicListAdapter extends BaseAdapter<ReplyInfoEntity> {
	
	public static final String ROW_ID = "_id";
	public static final String INFOID = "infoid";
	public static final String USERNAME = "username";
	public static final String USERID = "userid";
	public static final String SHEAD = "shead";
	public static final String TYPE = "type";
	public static final String SEX = "sex";
	public static final String CONTENT = "content";
	public static final String RESOURCE = "resource";
	public static final String TIME = "time";
	public static final String PRAISEID = "praiseid";
	public static final String PRAISE = "praise";
	public static final String COMMENT = "comment";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String RANDOMIMAGE = "randomimage";
	public static final String ATTR = "attr";
	public static final String NPRAISE = "npraise";
	public static final String NPLAY = "nplay";
	//评论数
	public static final String NCOMMENT = "ncomment";
	public static final String RESIZE = "ressize";
	
	public static final String DATABASE_TABLE = "dynamic_table";
	
	/**
	 * 动态消息的底部随机图片
	 */
	private int[] random_dynamic_list = new int[] {
			R.drawable.dynamic_random_1, R.drawable.dynamic_random_2,
			R.drawable.dynamic_random_3, R.drawable.dynamic_random_4,
			R.drawable.dynamic_random_5, R.drawable.dynamic_random_6	};

	public DynamicListAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 创建一条动态
	 * 
	 * @param dynamicInfo
	 * @return
	 */	
	public long createMessage(DynamicInfo dynamicInfo) {
		// A null post is not stored and -1 is returned, the same value SQLite insert uses for
		// failure.
		if (dynamicInfo != null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(INFOID, dynamicInfo.getInfoid());		
			initialValues.put(USERID, dynamicInfo.getUserid());
			// Username and content pass through UserHelper.unicode2UTF before storage; the other
			// fields are stored as given.
			initialValues.put(USERNAME, UserHelper.unicode2UTF(dynamicInfo.getUsername()));
			initialValues.put(SHEAD, dynamicInfo.getShead());
			initialValues.put(TYPE, dynamicInfo.getType());
			initialValues.put(SEX, dynamicInfo.getSex());
			initialValues.put(CONTENT, UserHelper.unicode2UTF(dynamicInfo.getContent()));
			initialValues.put(RESOURCE, dynamicInfo.getResource());
			initialValues.put(TIME, dynamicInfo.getTime());
			initialValues.put(PRAISEID, dynamicInfo.getPraiseid());	
			initialValues.put(PRAISE,  dynamicInfo.getPraise());
			initialValues.put(COMMENT,  dynamicInfo.getComment());
			initialValues.put(LNG,  dynamicInfo.getLat());
			initialValues.put(LAT,  dynamicInfo.getLng());
			initialValues.put(RANDOMIMAGE, dynamicInfo.getRandomImage());
			initialValues.put(RESIZE, dynamicInfo.getRessize());
			return mDb.insert(DATABASE_TABLE, null, initialValues);
		} else {
			return -1;
		}

	}
	/**
	 * 一次保存多个动态
	 * **/
	public void saveDynamicInfo(List<DynamicInfo> dynamicInfoList) {
		// A null list is ignored; each post is inserted by its own createMessage call.
		if (dynamicInfoList != null) {
			for (DynamicInfo dynamicInfo : dynamicInfoList) {
				// Math.random()*10 is truncated to 0..9 and taken modulo 6 to index the six
				// drawables. Example: 0.87 gives 8, 8 % 6 = 2, so dynamic_random_3 is chosen.
				int r = (int) (Math.random() * 10) % 6;
				dynamicInfo.setRandomImage(random_dynamic_list[r]);
				long _id = createMessage(dynamicInfo);
				// The insert result, -1 on failure, is stored on the post as its local row id.
				dynamicInfo.set_id(_id);
			}
		} else {
			return;
		}

	}
	/**
	 * 保存一个动态
	 * ***/
	public void saveDynamicInfo(DynamicInfo dynamicInfo){
		if (dynamicInfo != null) {
			
				// Same random image choice as the list overload.
				int r = (int) (Math.random() * 10) % 6;
				dynamicInfo.setRandomImage(random_dynamic_list[r]);
				
				long _id = createMessage(dynamicInfo);
				dynamicInfo.set_id(_id);
			
		}
	}
	
	public List<DynamicInfo> queryDynamicInfoList() {
		List<DynamicInfo> ret = null;
		// Newest first by the time column.
		String sql = "select * from " + DATABASE_TABLE + " order by " + TIME
				+ " desc";
		Cursor mCursor = mDb.rawQuery(sql, new String[] {});
		// These names are read by position in convertToReplyInfoBean, so their order must stay as
		// listed.
		String[] closNames = { ROW_ID, INFOID, USERID, USERNAME, SHEAD, TYPE,
				CONTENT, RESOURCE, TIME, PRAISEID, PRAISE, COMMENT, LNG, LAT,
				RANDOMIMAGE, SEX, RESIZE };
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		ret = new ArrayList<DynamicInfo>();
		// An empty cursor is already after last, so no rows yields an empty list rather than null.
		while (!mCursor.isAfterLast()) {
			DynamicInfo entity = convertToReplyInfoBean(mCursor, closNames);
			ret.add(entity);
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}
	public List<DynamicInfo> queryDynamicInfoListByUserid(long userid) {
		List<DynamicInfo> ret = null;
		// No order by clause here, so rows come back in SQLite's order.
		String sql = "select * from " + DATABASE_TABLE + " where " + USERID
				+ " = " + userid;
		Cursor mCursor = mDb.rawQuery(sql, new String[] {});
		String[] closNames = { ROW_ID, INFOID, USERID, USERNAME, SHEAD, TYPE,
				CONTENT, RESOURCE, TIME, PRAISEID, PRAISE, COMMENT, LNG, LAT,
				RANDOMIMAGE, SEX, RESIZE };
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		ret = new ArrayList<DynamicInfo>();
		while (!mCursor.isAfterLast()) {
			DynamicInfo entity = convertToReplyInfoBean(mCursor, closNames);
			ret.add(entity);
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}

	public void deleteDynamicInfo(long infoid) {
		// Deletes every row with this infoid, since nothing stops the same post from being
		// inserted more than once.
		String sql = "delete from  " + DATABASE_TABLE + " where " + INFOID
				+ " = " + infoid;
		mDb.execSQL(sql);
	}

	public void updateDynamicInfo(long infoid, int praiseId) {
		// Reads the current counter first; nothing happens when no row has this infoid.
		DynamicInfo dynamicInfo = getDynamicInfoByInfoid(infoid);
		if (dynamicInfo != null) {
			int praiseCount = dynamicInfo.getPraise();
			// praiseId 0 lowers the praise count by one and any other value raises it, and
			// praiseId itself is stored too. Example: praise 5 with praiseId 0 stores praise 4 and
			// praiseid 0; with praiseId 33 it stores 6 and 33.
			if (praiseId == 0) {
				praiseCount--;
			} else {
				praiseCount++;
			}
			String sql = " update " + DATABASE_TABLE;
			sql += " set " + PRAISEID + " = ? ," + PRAISE + " = ? ";
			sql += " where " + INFOID + " = ? ";
			// The update matches by infoid, so every row with that infoid gets the count computed
			// from the first one.
			mDb.execSQL(sql, new String[] { String.valueOf(praiseId),
					String.valueOf(praiseCount), String.valueOf(infoid) });
		}
	}

	
	public void updateDynamicInfo(long infoid, boolean isAdd) {
		DynamicInfo dynamicInfo = getDynamicInfoByInfoid(infoid);
		if (dynamicInfo != null) {
			// praiseCount here holds the comment count; isAdd true adds one and false subtracts
			// one. Example: 3 comments become 4 or 2.
			int praiseCount = dynamicInfo.getComment();
			if(isAdd){
				praiseCount++;
			}else{
				praiseCount--;
			}
			String sql = " update " + DATABASE_TABLE;
			sql += " set " + COMMENT + " = ? ";
			sql += " where " + INFOID + " = ? ";
			mDb.execSQL(sql, new String[] { String.valueOf(praiseCount), String.valueOf(infoid) });
		}
	}

	/**
	 * Returns how many rows hold this infoid; 0 means the post is not cached.
	 */
	public int selectDynamicInfoByInfoid(int infoid) {
		String sql = "select * from " + DATABASE_TABLE + " where " + INFOID
				+ " = ?";
		Cursor mCursor = mDb.rawQuery(sql, new String[] { String
				.valueOf(infoid) });
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}

	public DynamicInfo getDynamicInfoByInfoid(long infoid) {
		String sql = "select * from " + DATABASE_TABLE + " where " + INFOID
				+ " = ?";
		Cursor mCursor = mDb.rawQuery(sql, new String[] { String
				.valueOf(infoid) });
		String[] closNames = { ROW_ID, INFOID, USERID, USERNAME, SHEAD, TYPE,
				CONTENT, RESOURCE, TIME, PRAISEID, PRAISE, COMMENT, LNG, LAT,
				RANDOMIMAGE, SEX, RESIZE };
		DynamicInfo entity = null;
		// Only the first matching row is converted; null when there is none.
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			entity = convertToReplyInfoBean(mCursor, closNames);
		}
		mCursor.close();
		return entity;
	}

	private DynamicInfo convertToReplyInfoBean(Cursor cursor, String[] colsNames) {
		DynamicInfo dynamicInfoEntity = new DynamicInfo();
		// Each column index is looked up by name, so the select * column order does not matter;
		// only the position of each name in colsNames does.
		dynamicInfoEntity
				.set_id(cursor.getInt(cursor.getColumnIndex(colsNames[0])));
		dynamicInfoEntity.setInfoid(cursor.getInt(cursor
				.getColumnIndex(colsNames[1])));

		dynamicInfoEntity
				.setUserid(cursor.getLong(cursor.getColumnIndex(colsNames[2])));
		dynamicInfoEntity.setUsername(cursor.getString(cursor
				.getColumnIndex(colsNames[3])));
		dynamicInfoEntity.setShead(cursor.getString(cursor
				.getColumnIndex(colsNames[4])));
		dynamicInfoEntity.setType(cursor.getInt(cursor
				.getColumnIndex(colsNames[5])));
		dynamicInfoEntity.setContent(cursor.getString(cursor
				.getColumnIndex(colsNames[6])));
		dynamicInfoEntity.setResource(cursor.getString(cursor
				.getColumnIndex(colsNames[7])));
		dynamicInfoEntity
				.setTime(cursor.getLong(cursor.getColumnIndex(colsNames[8])));
		dynamicInfoEntity.setPraiseid(cursor.getInt(cursor
				.getColumnIndex(colsNames[9])));
		dynamicInfoEntity.setPraise(cursor.getInt(cursor
				.getColumnIndex(colsNames[10])));
		dynamicInfoEntity.setComment(cursor.getInt(cursor
				.getColumnIndex(colsNames[11])));
		dynamicInfoEntity.setLat(cursor
				.getDouble(cursor.getColumnIndex(colsNames[12])));
		dynamicInfoEntity.setLng(cursor
				.getDouble(cursor.getColumnIndex(colsNames[13])));
		dynamicInfoEntity.setRandomImage(cursor.getInt(cursor
				.getColumnIndex(colsNames[14])));
		dynamicInfoEntity.setSex(cursor.getInt(cursor
				.getColumnIndex(colsNames[15])));
		dynamicInfoEntity.setRessize(cursor.getString(cursor
				.getColumnIndex(colsNames[16])));
		return dynamicInfoEntity;
	}

	/**
	 * 全部删除
	 */
	public void clearAll() {
		mDb.delete(DATABASE_TABLE, null, null);
	}
}
