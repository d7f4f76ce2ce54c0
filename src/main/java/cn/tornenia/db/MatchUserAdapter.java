/*
 * Keeps one row per club and user in match_users and answers list and count queries over those
 * rows, joining user_info for profile fields. saveMatchUsers is the entry point for incoming
 * users. It passes each UserInfo through DBConvertCodeUtil, then either rewrites the sign-in type
 * of an existing (clubid, userid) row, or saves the profile through the inherited saveOrUpdate and
 * inserts a new row with like state STATUS_UNWATCH and match state STATUS_UNMATCHED. The queries
 * then filter on that like state and on type, and updateMatchUser moves a row out of the unwatched
 * state. All statements run on the inherited mDb handle.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.tornenia.common.SysInfo;
import cn.tornenia.db.dbcommon.DBConvertCodeUtil;
import cn.tornenia.entity.MatchUser;
import cn.tornenia.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 匹配用户数据层
 * 
 *
 */
public class MatchUserAdapter extends BaseAdapter<MatchUser>{
	/**数据库表名称*/
	public static final String DATABASE_TABLE = "match_users";
	
	/**
	 * Column names. USERNAME, SEX and SHEAD are only read from the joined user_info alias u, not
	 * from match_users.
	 */
	public static final String ISMATCHED = "ismatched";
	public static final String ISLIKED = "isliked";
	public static final String CREATETIME = "time";
	public static final String CLUBID = "clubid";
	public static final String USERID = "userid";
	public static final String USERNAME = "username";
	public static final String TYPE = "type";
	public static final String SEX = "sex";
	public static final String SHEAD = "shead";
	
	/**
	 * Values of the isliked column. New rows start at STATUS_UNWATCH (2), and the list and count
	 * queries below filter on 2, 1 or 0.
	 */
	public static final int STATUS_LIKED = 1;
	public static final int STATUS_UNLIKED = 0;
	public static final int STATUS_UNWATCH = 2;
	/**
	 * Values of the ismatched column. New rows start at STATUS_UNMATCHED (0).
	 */
	public static final int STATUS_MATCHED = 1;
	public static final int STATUS_UNMATCHED = 0;
	/**
	 * Values of the type column. The unmatched-user queries bind SIGNIN (1), and
	 * querySumClubUserCount uses the literal 1.
	 */
	public static final int SIGNIN = 1;
	public static final int SIGNOUT = 0;
	
	public MatchUserAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 保存或更新活动用户列表和用户基本信息
	 * @param userList
	 * @param clubid
	 * @param type
	 */
	public void saveMatchUsers(List<UserInfo> userList,long clubid,int type){
		// Each user is looked up by (clubid, userid). An existing row only has its type rewritten,
		// so its like and match state survive a repeated sign-in or sign-out.
		for (UserInfo userInfo : userList) {
			// Runs before the branch, so both the lookup and the profile save use the entity after
			// DBConvertCodeUtil has processed it.
			DBConvertCodeUtil.convertCodeEntity(userInfo);
			if(hasMatchUser(clubid,userInfo.getUserid())){
				//修改签到或签退
				updateMatchUserSignIn(clubid, userInfo.getUserid(), type);
			}else{
				//保存用户资料
				saveOrUpdate(userInfo,true);
				//保存俱乐部活动用户
				createMatchUsers(userInfo, clubid,type);
			}
		}
	}
	
	/**
	 * 保存或更新活动用户和用户基本信息
	 * @param userInfo
	 * @param clubid
	 * @param type
	 */
	public void saveMatchUsers(UserInfo userInfo,long clubid,int type){
			// Same branch as the list overload for a single user, except the match row is inserted
			// before the profile is saved.
			DBConvertCodeUtil.convertCodeEntity(userInfo);
			if(hasMatchUser(clubid,userInfo.getUserid())){
				//修改签到或签退
				updateMatchUserSignIn(clubid, userInfo.getUserid(),type);
			}else{
				//保存用户俱乐部参与者信息
				createMatchUsers(userInfo, clubid,type);
				//保存用户基本资料
				saveOrUpdate(userInfo,true);
			}
	}
	
	/**
	 * 创建匹配用户
	 * @param userInfo
	 * @return
	 */
	private long createMatchUsers(UserInfo userInfo,long clubid,int type) {
        // The stored time is the user's own createtime, which queryNoMatchedUser later orders by.
        // The result is the row id from SQLiteDatabase.insert, or -1 if the insert fails.
        ContentValues initialValues = new ContentValues();
        initialValues.put(CLUBID, clubid);
        initialValues.put(USERID, userInfo.getUserid());
        initialValues.put(CREATETIME, userInfo.getCreatetime());
        initialValues.put(ISLIKED, STATUS_UNWATCH);
        initialValues.put(ISMATCHED, STATUS_UNMATCHED);
        initialValues.put(TYPE, type);
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }
	
	/**
	 * 检查该匹配用户是否存在
	 * @param clubid
	 * @return
	 */
	private boolean hasMatchUser(long clubid,long userid){
		// Both ids are long values, so the concatenated SQL holds only digits. Any matching row,
		// including duplicates, makes the method return true.
		String sql = "select * from " + DATABASE_TABLE 
		+ " where "+CLUBID+" = " + clubid + " and " + USERID +"= " + userid;
		Cursor mCursor = mDb.rawQuery(sql, null);
		mCursor.moveToFirst();
		// getCount gives the full result size whatever the cursor position, so the moveToFirst
		// before it does not change the answer.
		int ret = mCursor.getCount();
		mCursor.close();
		return ret == 0 ? false:true;
	}
	
	/**
	 * 根据俱乐部ID查询未相互喜欢的用户 
	 * @param clubid
	 * @return
	 */
	public List<UserInfo> queryNoMatchedUser(long clubid,int tsex){
		//查询语句改为带有性别要求
		String sql = "select u."+USERID+",u."+USERNAME+",u."+SEX+",u."+SHEAD+",u.bhead,m."+CREATETIME+" " +
				" from "+DATABASE_TABLE+" m,user_info u " +
				" where u."+USERID+" = m."+USERID+" and "+CLUBID+" = ? and "+ISLIKED+" = ? and "+TYPE+" = ?" +
				"  and u."+SEX+" = ? " +
				" and m."+USERID+" != ? order by m."+CREATETIME;
		// Read by position in convertToMatchUserBean: 0 userid, 1 username, 2 sex, 3 shead, 4
		// bhead, 5 time. The order must match that method.
		String[] colsNames = {USERID,USERNAME,SEX,SHEAD,"bhead",CREATETIME};
		// Binds, in order, the club id, the unwatched state 2, SIGNIN 1, the wanted sex and the
		// current user's id from SysInfo, so the current user never appears in the list. Example:
		// clubid 7 with tsex 0 returns signed-in users of sex 0 in club 7 whose isliked is still
		// 2, oldest time first.
		Cursor mCursor = mDb.rawQuery(sql, 
				new String[] {String.valueOf(clubid),String.valueOf(STATUS_UNWATCH),
						String.valueOf(SIGNIN),String.valueOf(tsex),String.valueOf(SysInfo.getUserid())});
		// An empty cursor reports isAfterLast, so with no rows the loop below does not run and an
		// empty list is returned.
		if(mCursor != null && mCursor.getCount() > 0){
			mCursor.moveToFirst();
		}      
        List<UserInfo> ret = new ArrayList<UserInfo>();
        while (mCursor.isAfterLast() == false) {
        	UserInfo entity = convertToMatchUserBean(mCursor, colsNames);
            ret.add(entity);
            mCursor.moveToNext();
        }
        mCursor.close();
        return ret; 
	}
	
	/**
	 * 根据俱乐部ID查询未相互喜欢的用户数量
	 * @param clubid
	 * @return
	 */
	public int queryNoMatchedUserCount(long clubid,int tsex){
		// Same join, filters and bind order as queryNoMatchedUser, counted with getCount instead
		// of mapped to objects. For the same clubid and tsex the count equals that list's size.
		String sql = "select * from "+DATABASE_TABLE+" m ,user_info u " +
				" where u."+USERID+" = m."+USERID+" and "+CLUBID+" = ? and "+ISLIKED+" = ?" +
				" and "+TYPE+" = ? and u."+SEX+" = ? and m."+USERID+" != ? ";
		Cursor mCursor = mDb.rawQuery(sql,
				new String[] {String.valueOf(clubid),String.valueOf(STATUS_UNWATCH),
				String.valueOf(SIGNIN),String.valueOf(tsex),String.valueOf(SysInfo.getUserid())});
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}
	
	/**
	 * 查询俱乐部中喜欢该用户的人数
	 * @param clubid
	 * @return
	 */
	public int queryLikedClubUserCount(long clubid){
		// Counts every row of the club with isliked = 1, with no type, sex or current-user filter.
		String sql = "select * from "+DATABASE_TABLE +" where "+
					  CLUBID+" = ? and "+ISLIKED+" = ?";
		Cursor mCursor = mDb.rawQuery(sql, new String[] {String.valueOf(clubid),String.valueOf(STATUS_LIKED)});
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}
	
	/**
	 * 查询俱乐部中不喜欢状态的用户数
	 * @param clubid
	 * @return
	 */
	public int queryUnLikedClubUserCount(long clubid){
		// Counts every row of the club with isliked = 0, again with no type or user filter.
		String sql = "select * from "+DATABASE_TABLE +" where "+
					  CLUBID+" =? and "+ISLIKED+" = ?";
		Cursor mCursor = mDb.rawQuery(sql, new String[] {String.valueOf(clubid),String.valueOf(STATUS_UNLIKED)});
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}
	
	/**
	 * 通过  clubid userid 判断该匹配用户是否仍为未处理状态（记录不存在时也视为未处理）
	 * @param clubid
	 * @return
	 */
	public boolean isMatched(long clubid,long userid){
		// Reads isliked from the first row for the pair. A missing row is treated like
		// STATUS_UNWATCH, so the result is true both for an unwatched row and for no row, and
		// false once the row is liked (1) or unliked (0).
		String sql = "select * from "+DATABASE_TABLE +" where "+
		CLUBID+" = ? and "+USERID+" = ? ";
		int count = 0;
		Cursor mCursor = mDb.rawQuery(sql, new String[] {String.valueOf(clubid),String.valueOf(userid)});
		if(mCursor.getCount() > 0){
			mCursor.moveToFirst();
			count = mCursor.getInt(mCursor.getColumnIndex(ISLIKED));
		}else{
			count = STATUS_UNWATCH;
		}
		mCursor.close();
		return count == STATUS_UNWATCH?true:false;
	}
	
	/**
	 * 查询签到用户总数
	 * @param clubid
	 * @return
	 */
	public int querySumClubUserCount(long clubid){
		// The type filter is the literal 1, equal to SIGNIN. clubid is concatenated as a number,
		// and the empty argument array binds nothing.
		String sql = "select * from "+DATABASE_TABLE +" where "+
					  CLUBID+" =" + clubid + " and "+TYPE+" = 1";
		Cursor mCursor = mDb.rawQuery(sql, new String[] {});
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}
	
	/**
	 * 修改匹配用户喜欢状态
	 * @param clubid
	 * @param isliked
	 */
	public void updateMatchUser(long clubid,long userid,int isliked,int isMatched){
		// Sets both columns on every row for the pair. With no matching row nothing changes, and
		// no row is inserted.
		String sql = "update "+DATABASE_TABLE+" set "+ISLIKED+" = " + isliked+", "+
		ISMATCHED+" = " + isMatched + " where "+CLUBID+" = " + clubid +" and "+
		USERID+" = "+userid;
		mDb.execSQL(sql);
	}
	
	/**
	 * Used by saveMatchUsers for existing rows. Only type is rewritten, so isliked and ismatched
	 * keep their values.
	 */
	public void updateMatchUserSignIn(long clubid,long userid,int type){
		String sql = "update "+DATABASE_TABLE+" set "+TYPE+" = " + type+" where "+
		CLUBID+" = " + clubid +" and "+USERID+" = "+userid;
		mDb.execSQL(sql);
	}
	
	/**
	 * 清空某个俱乐部中的匹配用户信息
	 * @param clubid
	 */
	public void clearMatchUserByClubid(long clubid){
		// Removes all rows of one club, so the next saveMatchUsers for that club inserts fresh
		// rows in the unwatched state.
		String sql = "delete from "+DATABASE_TABLE+" where "
		+CLUBID+" = " + clubid;
		mDb.execSQL(sql);
	}
	
	/**
	 * 封装查询List<UserInfo>结果
	 */	
	private UserInfo convertToMatchUserBean(Cursor mCursor,String[] colsNames){
		// colsNames must hold the userid, username, sex, shead, bhead and time labels in that
		// order, as queryNoMatchedUser passes them.
		UserInfo entity = new UserInfo();
		entity.setUserid(mCursor.getLong(mCursor.getColumnIndex(colsNames[0])));
		entity.setUsername(mCursor.getString(mCursor.getColumnIndex(colsNames[1])));
		entity.setSex(mCursor.getInt(mCursor.getColumnIndex(colsNames[2])));
		entity.setShead(mCursor.getString(mCursor.getColumnIndex(colsNames[3])));
		entity.setBhead(mCursor.getString(mCursor.getColumnIndex(colsNames[4])));
		entity.setCreatetime(mCursor.getLong(mCursor.getColumnIndex(colsNames[5])));
		return entity;
	}
}
