/*
 * Keeps a local club_info table of clubs fetched from the server and tracks which club the user is
 * signed in to through its signin column. Sign-in is set by clearing every row's flag before
 * setting it on the chosen club, and the two query methods read the first row whose flag is 1.
 */
package cn.altanor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import cn.altanor.entity.ClubInfo;

import java.util.Date;
import java.util.List;

/**
 * 俱乐部本地记录适配器
 * 
 */
public class ClubInfoAdapter extends BaseAdapter<ClubInfo> {

	public static final String CREATE_TIME = "createtime";
	
	public static final String CLUB_ID = "clubid";

	public ClubInfoAdapter(Context ctx) {
		super(ctx);
	}
	
	/**
	 * 存储从服务器获得的“附近的”俱乐部
	 * @param clubList
	 */
	public void saveClubsNearby(List<ClubInfo> clubList){
		Date now = new Date();
		for (ClubInfo clubInfo : clubList) {
			saveOrUpdate(clubInfo, true);
		}
	}
	
	public void clearClubsNearby(){
		mDb.execSQL("delete from club_info");
	}

	public List<ClubInfo> queryClubInfoList() {
		String sql = "select * from club_info";
		List<ClubInfo> ret = query(sql, null, ClubInfo.class);

		return ret;
	}
	
	public void setSignIn(long clubId){
		// Clearing every flag first means only rows of the given club stay marked after the second
		// update.
		String sql = "update club_info set signin=0";
		mDb.execSQL(sql);
		sql = "update club_info set signin=1 where " + CLUB_ID + "=?";
		try{
			mDb.execSQL(sql, new String[]{String.valueOf(clubId)});
		}catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void setSignOut(long clubId){
		String sql = "update club_info set signin=0";
		mDb.execSQL(sql);
	}
	
	/**
	 * 取得签入的俱乐部的id
	 * @return
	 */
	public long querySigninClubId(){
		// 0 is returned when no club is signed in.
		long ret = 0;
		Cursor mCursor = mDb.query("club_info", new String[]{CLUB_ID}, "signin=1", null, null, null, null);

		if (mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			ret = mCursor.getLong(0);
		}
		mCursor.close();
		return ret;
	}
	
	public String querySigninClubName(){
		// null is returned when no club is signed in.
		String ret = null;
		Cursor mCursor = mDb.query("club_info", new String[]{"clubname"}, "signin=1", null, null, null, null);

		if (mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			ret = mCursor.getString(0);
		}
		mCursor.close();
		return ret;
	}

}
