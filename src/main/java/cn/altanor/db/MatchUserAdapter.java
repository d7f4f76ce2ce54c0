/*
 * Keeps one row per club and user in the match_users table and reads it back for a like-based
 * matching flow. The save methods look the row up first and either change only its sign-in type or
 * insert a fresh row marked not yet viewed and unmatched. The queries count rows by like state or
 * sign-in state. queryNoMatchedUser joins to user_info to list signed-in users of one sex not yet
 * viewed, leaving out the current user from SysInfo. updateMatchUser records the like and match
 * result, and clearMatchUserByClubid drops a club's rows.
 */
package cn.altanor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.altanor.common.SysInfo;
import cn.altanor.entity.MatchUser;
import cn.altanor.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MatchUserAdapter extends BaseAdapter<MatchUser>{
	
	/**
	 * Values stored in the isliked column: 2 is the state every new row starts in, and the
	 * candidate queries and isMatched treat it as not yet viewed.
	 */
	public final static int  STATUS_UNWATCH = 2;
	public final static int  STATUS_UNLIKED = 0;
	public final static int  STATUS_LIKED = 1;
	
	/**
	 * Values stored in the ismatched column; createMatchUsers always writes 0.
	 */
	public final static int  STATUS_MATCHED = 1;
	public final static int  STATUS_UNMATCHED = 0;
	
	/**
	 * Values stored in the type column; candidate queries require SIGNIN, and
	 * querySumClubUserCount's literal 1 is the same value.
	 */
	public final static int  SIGNOUT = 0;
	public final static int  SIGNIN = 1;
	
	public static final String DATABASE_TABLE = "match_users";
	public static final String CLUBID = "clubid";
	public static final String USERID = "userid";
	public static final String USERNAME = "username";
	public static final String SEX = "sex";
	public static final String SHEAD = "shead";
	public static final String ISLIKED = "isliked";
	public static final String ISMATCHED = "ismatched";
	public static final String CREATETIME = "time";
	public static final String TYPE = "type";
	
	public MatchUserAdapter(Context ctx) {
		super(ctx);
	}
	
	/**
	 * 批量添加用户数据的接口
	 * @param userList
	 */
	public void saveMatchUsers(List<UserInfo> userList,long clubid,int type){
		 // Each user is saved on their own, with a select then an insert or update. For a user
		 // already in the club only type changes, so an earlier like or match result is kept.
		 for(UserInfo userInfo:userList){
			 if(hasMatchUser(clubid,userInfo.getUserid())){
				 updateMatchUserSignIn(clubid,userInfo.getUserid(),type);
			 }else{
				 createMatchUsers(userInfo, clubid, type);
			 }
		 }
	}
	
	/**
	 * 添加单个用户数据的接口
	 * @param userInfo
	 */
	public void saveMatchUsers(UserInfo userInfo,long clubid,int type){
		 // Same rule as the list version: an existing row keeps its isliked and ismatched values
		 // and gets only the new type.
		 if(hasMatchUser(clubid,userInfo.getUserid())){
			updateMatchUserSignIn(clubid,userInfo.getUserid(),type);
	     }else{
		    createMatchUsers(userInfo, clubid, type);
	     }
	}
	
	/**
	 * Writes only club, user, time, the two status flags and type, and returns the new row id.
	 * Name, sex and head images are not stored here; queryNoMatchedUser reads them from user_info
	 * through the join.
	 */
	private long createMatchUsers(UserInfo userInfo,long clubid,int type){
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
	 * 判断俱乐部中是否存在该用户
	 */
	private boolean hasMatchUser(long clubid,long userid){
		boolean ret=false;
    	//查询该俱乐部中该用户的记录
		String sql = "select * from match_users where clubid = "+clubid+" and userid= "+userid;
		//执行查询操作，返回查询到的数据的游标
		Cursor mCursor = mDb.rawQuery(sql, null);
		mCursor.moveToFirst();
		int i = mCursor.getCount();
		mCursor.close();
		
		// Any count above zero counts as present, so duplicate rows for the same club and user
		// also give true.
		if(i==0){
			ret = false;
		}else {
			ret = true;
		} 
		return ret;
	}
	
	/**
	 * 查询俱乐部中还没有喜欢过的用户
	 * @param clubid
	 * @return
	 */
	public List<UserInfo> queryNoMatchedUser(long clubid,int tsex){
		
		// Picks rows in this club that are not yet viewed (isliked 2) and signed in (type 1), for
		// the requested sex. The current user is left out, and the oldest time comes first.
		String sql =  "select u.userid,u.username,u.sex,u.shead,u.bhead,m.time " +
				" from match_users m,user_info u " +
				" where u.userid = m.userid and clubid = ? and isliked = ? and type = ? " +
				" and u.sex = ? " +
				" and m.userid != ? order by m.time";
		// The order must match the select list, because convertToMatchUserBean reads these names
		// by position 0 to 5.
		String[] colsNames = new String[]{USERID,USERNAME,SEX,SHEAD,"bhead",CREATETIME};
		Cursor mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(clubid),
				String.valueOf(STATUS_UNWATCH),String.valueOf(SIGNIN),
				String.valueOf(tsex),String.valueOf(SysInfo.getUserid())});
		
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		List<UserInfo> ret = new ArrayList<UserInfo>();
		// On an empty result the cursor is already after the last row, so the loop is skipped and
		// an empty list is returned.
		while(!mCursor.isAfterLast()){
			UserInfo entity = convertToMatchUserBean(mCursor,colsNames);
			ret.add(entity);
			mCursor.moveToNext();
		}
		mCursor.close(); 
		
		return ret;
	}
	/**
	 * 查询俱乐部中还有未喜欢过喜欢的用户数目
	 * @param clubid
	 * @return
	 */
	public int queryNoMatchedUserCount(long clubid,int tsex){
		// Uses the same filters as queryNoMatchedUser without ordering, so its count equals that
		// list's size for the same club, sex and current user.
		String sql = "select * from match_users m ,user_info u where u.userid = m.userid and clubid = ? and isliked = ? and type = ? and u.sex = ? and m.userid != ? ";
		Cursor mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(clubid),
				String.valueOf(STATUS_UNWATCH),String.valueOf(SIGNIN),String.valueOf(tsex),
				String.valueOf(SysInfo.getUserid())});
		
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}
	
	
	/**
	 * 查询俱乐部中已添加的喜欢的用户数目
	 * @param clubid
	 * @return
	 */
	public int queryLikedClubUserCount(long clubid){
		// Counts liked rows (isliked 1) whatever their sign-in type.
		String sql = "select * from match_users where clubid = ? and isliked = ?";
		Cursor mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(clubid),String.valueOf(STATUS_LIKED)});
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}
	
	/**
	 * 查询用户是否还未被查看过（无记录时也视为未查看）
	 * @param clubid
	 * @param userid
	 * @return
	 */
	public boolean isMatched(long clubid,long userid){
		// Returns true when the row's isliked is 2 or when no row exists. For example, no row
		// leaves likeInt at 2 and gives true, while a row with isliked 1 gives false. With several
		// rows only the first is read.
		String sql = "select * from match_users where clubid = ? and userid = ? ";
		Cursor mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(clubid),String.valueOf(userid)});
		int likeInt = STATUS_UNWATCH;
		if (mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			likeInt = mCursor.getInt(mCursor.getColumnIndex(ISLIKED));
		}
		mCursor.close();
		return likeInt == STATUS_UNWATCH;
	}
	
	/**
	 * 查询俱乐部中添加过的不喜欢的匹配用户
	 * @param clubid
	 * @return
	 */
	public int queryUnLikedClubUserCount(long clubid){
		// Counts rows marked not liked (isliked 0), whatever their sign-in type.
		String sql = "select * from match_users where clubid =? and isliked = ?";
		Cursor mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(clubid),String.valueOf(STATUS_UNLIKED)});
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}
	/**
	 * 查询整个俱乐部的报名人数
	 * @param clubid
	 * @return
	 */
	public int querySumClubUserCount(long clubid){
		// Counts signed-in rows (type 1) whatever their like state. No placeholders are used, so
		// the argument array is empty.
		String sql = "select * from match_users where clubid ="+clubid+" and type = 1";
		Cursor mCursor = mDb.rawQuery(sql, new String[]{});
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}
	
	public void updateMatchUser(long clubid,long userid,int isliked,int isMatched){
		// Sets both flags for one club and user at once; if no such row exists nothing changes.
		String sql = "update match_users set isliked = "+isliked+", ismatched = "+isMatched+" where clubid = "+clubid+" and userid = "+userid;
		mDb.execSQL(sql);
	}
	public void updateMatchUserSignIn(long clubid,long userid,int type){
		// Changes only the sign-in type, leaving the like and match flags as they were.
		String sql = "update match_users set type = "+type+" where clubid = "+clubid+" and userid = "+userid;
		mDb.execSQL(sql);
	}
	
	/**
	 * 清除俱乐部匹配用户数据
	 * @param clubid
	 */
	public void clearMatchUserByClubid(long clubid){
		// Deletes every row for the club, whatever its type or flags.
		String sql = "delete from match_users where clubid = " + clubid;
		mDb.execSQL(sql);
	}
	
	/**
	 * Fills a UserInfo by looking up each column by the name at a fixed position in colsNames, so
	 * callers pass the names in userid, username, sex, shead, bhead, time order.
	 */
	private UserInfo convertToMatchUserBean(Cursor mCursor,String[] colsNames){
		
		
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
