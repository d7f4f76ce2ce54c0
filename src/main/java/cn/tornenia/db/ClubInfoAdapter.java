/*
 * Stores clubs in club_info and tracks through the signin column which one the user is signed in
 * to. Saving goes through the base class saveOrUpdate. setSignIn clears the flag on all rows
 * before setting it for one club id, and the two query methods read the flagged club.
 */
package cn.tornenia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import cn.tornenia.entity.ClubInfo;

import java.util.List;

public class ClubInfoAdapter extends BaseAdapter<ClubInfo>{
	public static final String CLUB_ID="clubid";
	public static final String CREATE_TIME="createtime";

	public ClubInfoAdapter(Context ctx) {
		super(ctx);
	}
	
	/**
	 * 保存附近俱乐部列表
	 * @param clubList 俱乐部列表
	 */
	public void saveClubsNearby(List<ClubInfo> clubList){
		for(ClubInfo clubInfo:clubList){
			saveOrUpdate(clubInfo,true);
		}
	}
	
	/**
	 * 删除所有俱乐部列表
	 */
	public void clearClubsNearby(){
		mDb.execSQL("delete from club_info");
	}
	
	/**
	 * 查询俱乐部列表
	 */
	public List<ClubInfo> queryClubInfoList(){
		String sql="select * from club_info";
		return query(sql, null, ClubInfo.class);
	}
	
	/**
	 * 设置已签到的俱乐部
	 */
	public void setSignIn(long clubId){
		// Clearing every row first means a previous sign-in is dropped even if the second update
		// fails and its exception is only printed.
		String sql="update club_info set signin=0";
		mDb.execSQL(sql);
		sql="update club_info set signin=1 where clubid=?";
		try{
		mDb.execSQL(sql, new String[]{String.valueOf(clubId)});
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 签退
	 */
	public void setSignOut(long clubId){
		// Clears the flag on every row.
		String sql="update club_info set signin = 0";
		mDb.execSQL(sql);
	}
	
	/**
	 * 查询签到的俱乐部id
	 * @return 俱乐部id，未签到则为0
	 */
	public long querySigninClubId(){
		Cursor mCursor=mDb.query("club_info", new String[]{"clubid"}, "signin=1", null, null, null, null);
		long ret=0;
		if(mCursor.getCount()!=0){
			mCursor.moveToFirst();
			ret=mCursor.getLong(0);
		}
		mCursor.close();
		return ret;
	}
	
	public String querySigninClubName(){
		Cursor mCursor=mDb.query("club_info", new String[]{"clubname"}, "signin=1", null, null, null, null);
		// Stays null when no club is flagged; with several flagged rows the first one returned is
		// used.
		String ret=null;
		if(mCursor.getCount()!=0){
			mCursor.moveToFirst();
			ret=mCursor.getString(0);
		}
		mCursor.close();
		return ret;
	}
}
