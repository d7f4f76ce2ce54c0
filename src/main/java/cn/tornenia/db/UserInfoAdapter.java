/*
 * Stores users and their relations in the local SQLite database reached through the inherited mDb.
 * User rows go through DBConvertCodeUtil and then BaseAdapter's saveOrUpdate. The link tables
 * user_nearby, club_user, user_friend, user_black and user_attention are written with
 * ContentValues inserts or SQL statements. Reads join user_info with one link table and turn each
 * cursor row into an entity through a private converter. Each converter reads columns by position
 * in a name array, so the array order must match the converter's indexes. Friend lists check
 * user_black row by row, so blocked friends are dropped from the results.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.dbcommon.DBConvertCodeUtil;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.BlackInfo;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.club.ClubUserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Works on top of BaseAdapter<UserInfo>, which supplies mDb, queryById, saveOrUpdate and query;
 * every method here runs against that one database handle.
 */
public class UserInfoAdapter extends BaseAdapter<UserInfo> {

	private final String Tag = "UserInfoAdapter";

	public UserInfoAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 用户id
	 */
	public static final String USER_ID = "userid";

	/**
	 * 好友ID
	 */
	public static final String FRIEND_ID = "friendid";
	
	/**
	 * 黑名单ID
	 */
	public static final String BLACK_ID = "blackid";
	
	/**
	 * Column in club_user that ties a membership row to a club; deletes, updates and lookups on
	 * club_user filter on it so they touch only one club.
	 */
	public static final String CLUB_ID = "clubid";
	
	/**
	 * Name of the club_user type column; isAppUser matches rows where it equals 1, and
	 * queryClubUsersBySex reads it back into ClubUserInfo.
	 */
	public static final String TYPE = "type";
	
	/**
	 * Same name as the column that updateClubUsers sets and queryClubUsersBySex reads.
	 */
	public static final String SEATTYPE = "seattype";
	
	public static final String SEAT = "seat";
	
	/**
	 * Column written by createUserBlack; club_user also has a time column, and queryClubUsersBySex
	 * sorts on it, newest first.
	 */
	public static final String TIME = "time";
	
	/**
	 * Friend source column in user_friend, written by createUserFriend and read back in
	 * queryUserFriends.
	 */
	public static final String SRC = "src";
	/**
	 * Shared column name: user_friend, user_black and user_attention each store a status under it.
	 */
	public static final String STATUS = "status";
	
	/**
	 * 创建时间
	 */
	public static final String CREATE_TIME = "createtime";
	
	/**
	 * 联系人
	 */
	public static final String CONTACT = "contract";
	
	/**
	 * Column in user_attention that holds the followed user's id; queries join it to
	 * user_info.userid.
	 */
	public static final String ATTENTIONID = "attentionid";
	
	/**
	 * Written only by updateUserAttentionLatestTime, with a time the caller supplies.
	 */
	public static final String VIDEO_LATEST_TTIME = "latest_time";
	
	/**
	 * Set to the current time by updateUserAttentionOldTime.
	 */
	public static final String VIDEO_OLD_TIME ="old_time";
	
	
	/**
	 * Looks up one user_info row by primary id through BaseAdapter.queryById.
	 */
	public UserInfo getUserInfoById(long userId){
		return queryById(userId, UserInfo.class);
	}
	

	
	/**
	 * Each user is converted by DBConvertCodeUtil before saveOrUpdate, with updateInSimple true;
	 * an empty list writes nothing.
	 */
	public void saveUsers(List<UserInfo> buddyList) {
		for (UserInfo userInfo : buddyList) {
			DBConvertCodeUtil.convertCodeEntity(userInfo);
			saveOrUpdate(userInfo, true);
		}
	}
	/**
	 * Single-user form of the list save, always with updateInSimple true.
	 */
	public void saveUsers(UserInfo userInfo) {
			DBConvertCodeUtil.convertCodeEntity(userInfo);
			saveOrUpdate(userInfo, true);
	}
	/**
	 * Same as the single-user save, but the caller picks the saveOrUpdate flag.
	 */
	public void saveUsers(UserInfo userInfo, boolean updateInSimple) {
		DBConvertCodeUtil.convertCodeEntity(userInfo);
		saveOrUpdate(userInfo, updateInSimple);
	}
	/**
	 * 保存附近用户
	 */
	public void saveUsersNearby(List<UserInfo> userList) {
		// One Date serves the whole batch, so every user_nearby row from this call has the same
		// createtime; for example, three users saved at time T give three rows stamped T.
		Date date = new Date();
		for (UserInfo userInfo : userList) {
			DBConvertCodeUtil.convertCodeEntity(userInfo);
			// The link row is inserted before the user row is saved; nothing here removes earlier
			// link rows, and only clearUsersNearby empties the table.
			createUserNearby(userInfo,date);
			saveOrUpdate(userInfo, true);
		}
	}
	/**
	 * 清空所有附近用户
	 */
	public void clearUsersNearby() {
		// Empties user_nearby but keeps the user_info rows, so users saved as nearby can still be
		// read by id.
		mDb.execSQL("delete from user_nearby");
	}
	
	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	private long createUserNearby(UserInfo userInfo, Date date) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(UserInfoAdapter.USER_ID, userInfo.getUserid());
		initialValues.put(UserInfoAdapter.CREATE_TIME, date.getTime());
		return mDb.insert("user_nearby", null, initialValues);
	}
	
	/**
	 * Joins user_nearby to user_info and compares sex directly, so there is no "all sexes" value
	 * here, unlike queryClubUsersBySex.
	 */
	public List<UserInfo> queryUsersNearby(int sex) {
		String sql;
		sql = "select i.* from user_info i, user_nearby n "
				+ "where n.userid=i.userid and i.sex = " + sex;
		return query(sql, null, UserInfo.class);
		
		
	}
	
	//俱乐部用户
	public void saveClubUsers(List<ClubUserInfo> userList,long clubId) {
		// For each member, the nested UserInfo is converted and saved first. The membership is
		// then stamped with clubId and saved, so the stored clubid is always the one passed in.
		for (ClubUserInfo clubUserInfo : userList) {
			DBConvertCodeUtil.convertCodeEntity(clubUserInfo.getUserInfo());
			saveOrUpdate(clubUserInfo.getUserInfo(), true);
			clubUserInfo.setClubid(clubId);
			saveOrUpdate(clubUserInfo, true);
		}
	}
	/**
	 * 判断用户是否存在于定客
	 */
	
	public boolean isAppUser(long tuserid){
		// Counts type-1 club_user rows for the user in any club; a single such row makes the
		// result true.
		String sql = "select * from club_user where type == 1 and userid = "+tuserid;
		Cursor mCursor = mDb.rawQuery(sql, null);
		// Moving the cursor does not change getCount, so the count is the same whether or not rows
		// exist.
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		return count > 0;
	}


	/**
	 * 保存一个俱乐部用户到本地数据库
	 * 
	 */
	public void saveClubUsers(ClubUserInfo clubUserInfo, long clubId) {
		// Single-member form; unlike the list form, it saves the membership row before the user
		// row.
		DBConvertCodeUtil.convertCodeEntity(clubUserInfo.getUserInfo());
		clubUserInfo.setClubid(clubId);
		saveOrUpdate(clubUserInfo, true);
		saveOrUpdate(clubUserInfo.getUserInfo(), true);
	}

	/**
	 * Removes the user's membership in one club only; the user_info row and memberships in other
	 * clubs stay.
	 */
	public void deleteClubUserByUserId(long userid, long clubId) {
		String sql = "delete from club_user" +
				" where "+CLUB_ID+" = ? and userid = ? " ;
		mDb.execSQL(sql, 
		 new String []{String.valueOf(clubId),String.valueOf(userid)});
	}
	
	/**
	 * 清空所有入数据库用户
	 */
	public void clearClubUsers(long clubId) {
		// Deletes only the given club's membership rows.
		mDb.execSQL("delete from club_user where "+ CLUB_ID +"=?", new String[]{String.valueOf(clubId)});
	}
	
	/**
	 * 是否在目标俱乐部
	 * @param userid
	 * @param clubId
	 * @return
	 */
	public boolean isInTargetClub(long userid, long clubId) {
		
		// A match needs both the club id and the user id, so membership in a different club gives
		// false.
		String sql = "select * from club_user" +
				" where "+CLUB_ID+ " = ? and userid = ? " ;
		Cursor mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(clubId), String.valueOf(userid)});
		
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		return count > 0;
	}
	
	/**
	 * Changes the seat fields of one membership. An UPDATE that matches no row changes nothing, so
	 * this never creates a membership.
	 */
	public void updateClubUsers(long userid, long clubId, int seattype,
			String seat) {
		String sql = "update club_user" +
				" set seattype = ?, seat = ? "+" where "+ USER_ID+" = ? and "+ CLUB_ID +" = ?";
		mDb.execSQL(sql, 
				new String []{String.valueOf(seattype),seat,String.valueOf(userid),
				String.valueOf(clubId)});
	}

	/**
	 * Returns club members joined with their profiles, newest membership time first.
	 */
	public List<ClubUserInfo> queryClubUsersBySex(long clubid, int sex) {
		String sql;
		String sexCondition = "";
		// Only 0 or 1 adds a sex condition; any other value, such as the 2 passed by
		// queryClubUserByUserId, returns members of every sex.
		if (sex <= 1&&sex>=0) {
			sexCondition = " and i.sex = " + sex;
		}
		sql = "select i.userid, i.username, i.birthday,i.sign,"
				+ " i.sex, i.shead, i.bhead, i.medal,n.time,n.seattype,n.seat,n.type "
				+ "from user_info i, club_user n "
				+ "where n.userid=i.userid and n.clubid=? " + sexCondition+" order by n.time desc";
		// Positions 0 to 7 fill the UserInfo and 8 to 11 fill the ClubUserInfo in
		// convertToClubUserBean2, so this order and the SELECT list must stay in step.
		String[] colsNames = new String[] {"userid", "username", "birthday",
				"sign", "sex", "shead", "bhead", "medal","time","seattype","seat","type"};
		Cursor mCursor = mDb.rawQuery(sql, new String[]{ String.valueOf(clubid)});
		
		
		// On an empty cursor isAfterLast already reports true, so the loop below is skipped and an
		// empty list is returned.
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		
		List<ClubUserInfo> ret = new ArrayList<ClubUserInfo>();
		while (mCursor.isAfterLast() == false) {
			ClubUserInfo clubUserInfo = convertToClubUserBean2(mCursor,colsNames);
			ret.add(clubUserInfo);  // 添加
			mCursor.moveToNext();
		}
		mCursor.close();
		
		return ret;
	}
	
	/**
	 * Counts membership rows across all clubs, not for one club.
	 */
	public int getClubUsersCount() {
		String sql = "select * from club_user";
		Cursor mCursor = mDb.rawQuery(sql, null);
		
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}

	/**
	 * 根据userid在客户端数据库中查找ClubUserInfo
	 * 
	 * @param userid
	 * @param clubId
	 * @return clubUserInfo(找到) or empty clubUserInfo(找不到)
	 */
	public ClubUserInfo queryClubUserByUserId(long userid,long clubId) {
		// Loads the whole club list and scans it in memory; the result is never null, and a new
		// empty ClubUserInfo stands for "not found".
		ClubUserInfo clubUserInfo = null;
		// Passing 2 skips the sex filter, so members of every sex are searched.
		List<ClubUserInfo> list = queryClubUsersBySex(clubId, 2);
		for (ClubUserInfo clubUserInfo2 : list) {
			if((clubUserInfo2.getUserInfo().getUserid()==userid)){
				clubUserInfo = clubUserInfo2;
				break;
			}
		}
		if (clubUserInfo == null) {
			clubUserInfo = new ClubUserInfo();
		}
		return clubUserInfo;
	}
	
	
	// 保存好友列表
	public void saveFriends(List<FriendInfo> friendList, long userid) {
		// Upserts each friend through createUserFriend; friends missing from the list are not
		// removed.
		for (FriendInfo friendInfo : friendList) {
			createUserFriend(userid, friendInfo);
		}
	}

	// 保存黑名单
	public void saveBlocks(List<BlackInfo> blackList, long userid) {
		// Deletes every row of user_black, whatever its userid, so afterwards the table holds only
		// this list.
		mDb.execSQL("delete from user_black");
		for (BlackInfo blackInfo : blackList) {
			createUserBlack(userid, blackInfo);
		}
	}
	/**
	 * Replaces any user_friend row with this friend id, whatever its owner, and then inserts a new
	 * one. The check, delete and insert run in one transaction.
	 */
	public long createUserFriend(long userid, FriendInfo buddyInfo) {
		mDb.beginTransaction();
		
		String sql = "select * from user_friend where friendid = "+buddyInfo.getUserid();
		Cursor mCursor = mDb.rawQuery(sql, null);
		// The delete runs only when a row already exists.
		if(mCursor.getCount()>0){
			String deleteSql = "delete from user_friend where friendid = "+buddyInfo.getUserid();
			mDb.execSQL(deleteSql);
		}
		mCursor.close();
		
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(UserInfoAdapter.USER_ID, userid);
		initialValues.put(FRIEND_ID, buddyInfo.getUserid());
		initialValues.put(SRC, buddyInfo.getSrc());
		initialValues.put(STATUS, buddyInfo.getStatus());

		long rowid = mDb.insert("user_friend", null, initialValues);
		// Marking success before endTransaction commits the delete and the insert together.
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		return rowid;
	}
	/**
	 * Plain insert with no duplicate check; saveBlocks clears the table first, which keeps this
	 * from stacking rows.
	 */
	public long createUserBlack(long userid, BlackInfo blackInfo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(UserInfoAdapter.USER_ID, userid);
		initialValues.put(BLACK_ID, blackInfo.getUserid());
		initialValues.put(STATUS, blackInfo.getStatus());
		initialValues.put(TIME, blackInfo.getTime());
		return mDb.insert("user_black", null, initialValues);
	}
	
	// 获取关注列表
	public List<AttentionInfo> queryUserAttentions(long userid) {
		// Joins every user_attention row to its followed user's profile, newest createtime first.
		String sql = "select i.userid,i.username,i.shead,i.sex,n.contract,n.status "
			 +",n.createtime,n.latest_time,n.old_time,i.birthday,i.medal from user_info i, user_attention n where n.attentionid=i.userid "+" order by n.createtime desc";
		// Positions 0 to 10 are read by index in convertToAttentionUserBean; 9 and 10 go into the
		// nested UserInfo.
		String[] colsNames = new String[] { "userid", "username", "shead","sex",
				"contract","status", "createtime","latest_time","old_time","birthday","medal"};

		Cursor mCursor = mDb.rawQuery(sql, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		List<AttentionInfo> ret = new ArrayList<AttentionInfo>();
		while (mCursor.isAfterLast() == false) {
			AttentionInfo entity = convertToAttentionUserBean(mCursor,
					colsNames);
			ret.add(entity);
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}
	/**
	 * Returns the number of rows in user_attention.
	 */
	public int queryUserAttentions1(long userid) {
		String sql = "select * from user_attention";
		Cursor mCursor = mDb.rawQuery(sql, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		int count = mCursor.getCount();
		mCursor.close();
		return count;
	}
	/**
	 * 查询是否在关注列表
	 * @param attentionid
	 * @param userid
	 * @return
	 */
	public boolean isAttention(long attentionid, long userid) {
		// True when a user_attention row exists for this followed id and owner pair.
		String sql= "select * from user_attention where attentionid=? and userid=?";
		Cursor cursor=mDb.rawQuery(sql, new String[] { String.valueOf(attentionid),String.valueOf(userid)});
		cursor.moveToFirst();
		boolean ret;
		if (cursor.getCount() > 0) {
			ret = true;
		} else {
			ret =  false;
		}
		cursor.close();
		return ret;
	}
	// 保存关注列表
	public void saveAttentions(List<AttentionInfo> attentionList, long userid) {
		// Each entry goes through createUserAttention, which replaces any earlier row for the same
		// followed id.
		for (AttentionInfo attentionInfo : attentionList) {
			createUserAttention(userid, attentionInfo);
		}
	}

	/**
	 * Single-entry form of saveAttentions.
	 */
	public void saveAttentions(AttentionInfo attentionInfo, long userid) {

			createUserAttention(userid, attentionInfo);
	}
	/**
	 * Removes one follow, matching both the followed id and the owner.
	 */
	public void deleteUserAttention(long Attentionid,long userid){
		mDb.execSQL(
				"delete from user_attention where attentionid=? and userid=?",
				new String[] { String.valueOf(Attentionid),String.valueOf(userid)});
	}
	/**
	 * Stamps old_time with SysInfo.getCurrentTime() for one follow row.
	 */
	public void updateUserAttentionOldTime(long Attentionid,long userid){
		mDb.execSQL(
				"update user_attention set old_time = ? where attentionid=? and userid=?",
				new String[] { String.valueOf(SysInfo.getCurrentTime()), String.valueOf(Attentionid),String.valueOf(userid)});
	}
	/**
	 * Sets latest_time to the caller's value; the other columns stay as they are.
	 */
	public void updateUserAttentionLatestTime(long Attentionid,long userid,long lastestime){
		mDb.execSQL(
				"update user_attention set latest_time = ? where attentionid=? and userid=?",
				new String[] { String.valueOf(lastestime), String.valueOf(Attentionid),String.valueOf(userid)});
	}
	/**
	 * Writes status and contract together in one statement for one follow row.
	 */
	public void updateUserStatusAndContract(long Attentionid,long userid, int status ,int contract){
		mDb.execSQL(
				"update user_attention set status = ?, contract = ? where attentionid=? and userid=?",
				new String[] { String.valueOf(status),String.valueOf(contract),String.valueOf(Attentionid),String.valueOf(userid)});
	}
	/**
	 * Deletes by attentionid alone before inserting, so a followed id keeps one row. For example,
	 * following user 42 twice leaves a single row for 42, with the second call's values.
	 */
	private long createUserAttention(long userid, AttentionInfo attentionInfo) {
		String deleteSql = "delete from user_attention where attentionid = "+attentionInfo.getUserid();
		mDb.execSQL(deleteSql);
		ContentValues initialValues = new ContentValues();
		initialValues.put(ATTENTIONID, attentionInfo.getUserid());
		initialValues.put(UserInfoAdapter.USER_ID, userid);
		initialValues.put(CONTACT, attentionInfo.getContract());
		initialValues.put(STATUS, attentionInfo.getStatus());
		initialValues.put(CREATE_TIME, attentionInfo.getCreatetime());
		return mDb.insert("user_attention", null, initialValues);
	}

	
	// 获取好友列表
	public List<FriendInfo> queryUserFriends(long userid) {

		// Joins the owner's user_friend rows to the friends' profiles.
		String sql = "select i.userid,i.username,i.shead,i.sex,n.src,"
				+ "n.status,i.birthday,i.medal "
				+ "from user_info i, user_friend n "
				+ "where n.friendid=i.userid and n.userid=?";
		String[] colsNames = new String[] { "userid", "username", "shead",
				"sex","src",
				"status", "birthday","medal"};

		Cursor mCursor = mDb.rawQuery(sql, new String[] { String.valueOf(userid) });
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		List<FriendInfo> ret = new ArrayList<FriendInfo>();
		while (mCursor.isAfterLast() == false) {
			FriendInfo entity = convertToFriendInfoBean(mCursor,
					colsNames);
			// Runs one isBlocked query per friend; a friend whose id is in user_black for this
			// owner is left out of the list.
			if (!isBlocked(entity.getUserid(), userid)) {
				ret.add(entity);
			}
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}
	
	@Deprecated
	public List<FriendInfo> queFriendInfos(long userid){
		
		// Reads raw user_friend rows for the owner without joining user_info, mapping only the
		// userid, src and status columns.
		String sql = "select * from  user_friend n where n.userid=?";
		String[] colsNames = new String[] { "userid", "src",
		"status"};

		Cursor mCursor = mDb.rawQuery(sql, new String[] { String.valueOf(userid) });
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		List<FriendInfo> ret = new ArrayList<FriendInfo>();
		while (mCursor.isAfterLast() == false) {
			FriendInfo entity = convertoFriendInfo(mCursor,colsNames);
			ret.add(entity);
			
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}


	// 获取黑名单好友列表
	public List<BlackInfo> queryUserBlockFriends(long userid) {

		// Joins the owner's user_black rows to the blocked users' profiles.
		String sql = "select i.userid,i.username,i.shead,i.sex,i.birthday,i.medal,n.status,"
				+ "n.time,i.birthday from user_info i, user_black n "
				+ "where n.blackid=i.userid and n.userid=?";
		// Read by position in convertToBlackInfoBean, where 5 becomes the nested medal and 8 sets
		// birthday a second time.
		String[] colsNames = new String[] { "userid", "username", "shead",
				"sex", "birthday","medal","time","status","birthday"};

		Cursor mCursor = mDb.rawQuery(sql, new String[] { String.valueOf(userid) });
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
		}
		List<BlackInfo> ret = new ArrayList<BlackInfo>();
		while (mCursor.isAfterLast() == false) {
			BlackInfo entity = convertToBlackInfoBean(mCursor,
					colsNames);
			ret.add(entity);
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}
	/**
	 * Deletes only the row that matches both friend and owner.
	 */
	public void deleteUserFriend(long friendid,long userid){
		mDb.execSQL(
				"delete from user_friend where friendid=? and userid=?",
				new String[] { String.valueOf(friendid),String.valueOf(userid)});
	}

	/**
	 * Only deletes the friend row; it adds nothing to user_black.
	 */
	public void blockUserFriend(long friendid, long userid) {
		deleteUserFriend(friendid, userid);
	}

	
	/**
	 * True when user_black has a row for this blocked id and owner pair.
	 */
	public boolean isBlocked(long tuserid, long userid) {
		String sql = "select * from user_black where blackid=? and userid=?";
		Cursor cursor = null;
		cursor = mDb.rawQuery(sql, new String[] { String.valueOf(tuserid), String.valueOf(userid) });
		cursor.moveToFirst();
		boolean ret;
		if (cursor.getCount() == 0) {
			ret = false;
		} else {
			ret = true;
		}
		cursor.close();
		return ret;
	}

	/**
	 * A friend needs a user_friend row for the pair and no user_black row for the same pair; the
	 * block check runs only when the friend row exists.
	 */
	public boolean isFriend(long tuserid, long userid) {
		String sql = "select * from user_friend where friendid=? and userid=?";
		Cursor cursor = null;
		cursor = mDb.rawQuery(sql, new String[] { String.valueOf(tuserid), String.valueOf(userid) });
		cursor.moveToFirst();
		boolean ret;
		if (cursor.getCount() == 0) {
			ret = false;
		} else if (isBlocked(tuserid, userid)) {
			ret = false;
		} else {
			ret = true;
		}
		cursor.close();
		return ret;
	}
	/**
	 * Same as isFriend without the block check, so a blocked friend still gives true.
	 */
	public boolean isFriendBlock(long tuserid, long userid) {
		String sql = "select * from user_friend where friendid=? and userid=?";
		Cursor cursor = null;
		cursor = mDb.rawQuery(sql, new String[] { String.valueOf(tuserid), String.valueOf(userid) });
		cursor.moveToFirst();
		boolean ret;
		if (cursor.getCount() == 0) {
			ret = false;
		} else {
			ret = true;
		}
		cursor.close();
		return ret;
	}

	/**
	 * Deletes only the block row that matches both blocked id and owner.
	 */
	public void removeBlackFriend(long friendid,long userid){
		String sql = "delete from user_black where blackid=? and userid=?";
		mDb.execSQL(sql, new String[]{String.valueOf(friendid),String.valueOf(userid)});
	}
	/**
	 * Reads columns 0 to 2 by name into userid, src and status.
	 */
	private FriendInfo convertoFriendInfo(Cursor entity, String[] colsNames ){
		FriendInfo entity1 = new FriendInfo();
		entity1.setUserid(entity.getLong(entity.getColumnIndex(colsNames[0])));
		entity1.setSrc(entity.getInt(entity.getColumnIndex(colsNames[1])));
		entity1.setStatus(entity.getInt(entity.getColumnIndex(colsNames[2])));
		return entity1;
	}
	/**
	 * Medal goes into a fresh UserInfo attached to the BlackInfo; birthday is set from position 4
	 * and then again from position 8.
	 */
	private BlackInfo convertToBlackInfoBean(Cursor entity, String[] colsNames) {
		BlackInfo entity1 = new BlackInfo();
		entity1.setUserid(entity.getLong(entity.getColumnIndex(colsNames[0])));
		entity1.setUsername(entity.getString(entity.getColumnIndex(colsNames[1])));
		entity1.setShead(entity.getString(entity.getColumnIndex(colsNames[2])));
		entity1.setSex(entity.getInt(entity.getColumnIndex(colsNames[3])));
		entity1.setBirthday(entity.getString(entity.getColumnIndex(colsNames[4])));
		UserInfo userInfo =new UserInfo();
		userInfo.setMedal(entity.getString(entity.getColumnIndex(colsNames[5])));
		entity1.setUserInfo(userInfo);
		entity1.setTime(entity.getLong(entity.getColumnIndex(colsNames[6])));
		entity1.setStatus(entity.getInt(entity.getColumnIndex(colsNames[7])));
		entity1.setBirthday(entity.getString(entity.getColumnIndex(colsNames[8])));
		return entity1;
	}
	/**
	 * Username is passed through UserHelper.unicode2UTF. Birthday and medal are written into the
	 * object from getUserInfo(), so a new FriendInfo must return a non-null UserInfo there.
	 */
	private FriendInfo convertToFriendInfoBean(Cursor entity, String[] colsNames) {
		FriendInfo entity1 = new FriendInfo();
		entity1.setUserid(entity.getLong(entity.getColumnIndex(colsNames[0])));
		entity1.setUsername(UserHelper.unicode2UTF(entity.getString(entity.getColumnIndex(colsNames[1]))));
		entity1.setShead(entity.getString(entity.getColumnIndex(colsNames[2])));
		entity1.setSex(entity.getInt(entity.getColumnIndex(colsNames[3])));
		entity1.setSrc(entity.getInt(entity.getColumnIndex(colsNames[4])));
		entity1.setStatus(entity.getInt(entity.getColumnIndex(colsNames[5])));
		entity1.getUserInfo().
		setBirthday(entity.getString(entity.getColumnIndex(colsNames[6])));
		entity1.getUserInfo().
		setMedal(entity.getString(entity.getColumnIndex(colsNames[7])));
		
		return entity1;
	}
	/**
	 * Maps eight positional columns into a bare UserInfo, with position 7 read as createtime.
	 */
	private UserInfo convertToClubUserBean(Cursor entity, String[] colsNames) {
		UserInfo entity1 = new UserInfo();
		entity1.setUserid(entity.getLong(entity.getColumnIndex(colsNames[0])));
		entity1.setUsername(entity.getString(entity.getColumnIndex(colsNames[1])));
		entity1.setBirthday(entity.getString(entity.getColumnIndex(colsNames[2])));
		entity1.setSign(entity.getString(entity.getColumnIndex(colsNames[3])));
		entity1.setSex(entity.getInt(entity.getColumnIndex(colsNames[4])));
		entity1.setShead(entity.getString(entity.getColumnIndex(colsNames[5])));
		entity1.setBhead(entity.getString(entity.getColumnIndex(colsNames[6])));
		entity1.setCreatetime(entity.getLong(entity.getColumnIndex(colsNames[7])));

		return entity1;
	}

	/**
	 * Maps six positional columns straight onto ClubUserInfo fields, including userid and clubid.
	 */
	private ClubUserInfo convertToClubUserBean1_4(Cursor entity,String[] colsNames){
		ClubUserInfo entity1 = new ClubUserInfo();
		entity1.setSeattype(entity.getInt(entity.getColumnIndex(colsNames[0])));
		entity1.setSeat(entity.getString(entity.getColumnIndex(colsNames[1])));
		entity1.setUserid(entity.getLong(entity.getColumnIndex(colsNames[2])));
		entity1.setClubid(entity.getLong(entity.getColumnIndex(colsNames[3])));
		entity1.setTime(entity.getLong(entity.getColumnIndex(colsNames[4])));
		entity1.setType(entity.getInt(entity.getColumnIndex(colsNames[5])));
		return entity1;
		
	}
	
	/**
	 * Builds the profile from positions 0 to 7 and the membership from 8 to 11, then links the two
	 * with setUserInfo.
	 */
	private ClubUserInfo convertToClubUserBean2(Cursor cursor, String[] colsNames) {


		UserInfo userInfo = new UserInfo();
		userInfo.setUserid(cursor.getLong(cursor.getColumnIndex(colsNames[0])));
		userInfo.setUsername(cursor.getString(cursor.getColumnIndex(colsNames[1])));
		userInfo.setBirthday(cursor.getString(cursor.getColumnIndex(colsNames[2])));
		userInfo.setSign(cursor.getString(cursor.getColumnIndex(colsNames[3])));
		userInfo.setSex(cursor.getInt(cursor.getColumnIndex(colsNames[4])));
		userInfo.setShead(cursor.getString(cursor.getColumnIndex(colsNames[5])));
		userInfo.setBhead(cursor.getString(cursor.getColumnIndex(colsNames[6])));
		userInfo.setMedal(cursor.getString(cursor.getColumnIndex(colsNames[7])));
		
		ClubUserInfo entity2 = new ClubUserInfo();
		entity2.setTime(cursor.getLong(cursor.getColumnIndex(colsNames[8])));
		entity2.setSeattype(cursor.getInt(cursor.getColumnIndex(colsNames[9])));
		entity2.setSeat(cursor.getString(cursor.getColumnIndex(colsNames[10])));
		entity2.setType(cursor.getInt(cursor.getColumnIndex(colsNames[11])));
		entity2.setUserInfo(userInfo);
		
		return entity2;
	}

	
	
	
	/**
	 * Fills AttentionInfo from positions 0 to 8. Birthday and medal go into the object from
	 * getUserInfo(), so that must be non-null for a new AttentionInfo.
	 */
	private AttentionInfo convertToAttentionUserBean(Cursor entity,
			String[] colsNames) {
		AttentionInfo entity1 = new AttentionInfo();
		entity1.setUserid(entity.getLong(entity.getColumnIndex(colsNames[0])));
		entity1.setUsername(entity.getString(entity.getColumnIndex(colsNames[1])));
		entity1.setShead(entity.getString(entity.getColumnIndex(colsNames[2])));
		entity1.setSex(entity.getInt(entity.getColumnIndex(colsNames[3])));
		entity1.setContract(entity.getInt(entity.getColumnIndex(colsNames[4])));
		entity1.setStatus(entity.getInt(entity.getColumnIndex(colsNames[5])));
		entity1.setCreatetime(entity.getLong(entity.getColumnIndex(colsNames[6])));
		entity1.setLatest_time(entity.getLong(entity.getColumnIndex(colsNames[7])));
		entity1.setOld_time(entity.getLong(entity.getColumnIndex(colsNames[8])));
		
		entity1.getUserInfo().setBirthday(entity.getString(entity.getColumnIndex(colsNames[9])) );
		entity1.getUserInfo().setMedal(entity.getString(entity.getColumnIndex(colsNames[10])) );
		
		return entity1;
	}
	
}
