/*
 * Stores and reads users and the links between them in local SQLite tables: `user_info` rows go
 * through the inherited `saveOrUpdate` and `queryById`, while `user_nearby`, `club_user`,
 * `user_friend` and `user_black` hold user ids that point into `user_info`. The list save methods
 * convert username and sign with `UserHelper.unicode2UTF`, write a link row, then upsert the user
 * itself. Query methods join a link table to `user_info` and map each cursor row into an entity by
 * column name. Friend lists and `isFriend` are filtered through `user_black`. All SQL runs on the
 * inherited `mDb` handle.
 */
package cn.altanor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.altanor.common.util.UserHelper;
import cn.altanor.entity.BlackInfo;
import cn.altanor.entity.FriendInfo;
import cn.altanor.entity.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserInfoAdapter extends BaseAdapter<UserInfo> {
	/**
	 * Log tag, used only by saveFriends to log each inserted row id.
	 */
	private final String Tag = "UserInfoAdapter";
	/**
	 * Column names shared by the ContentValues of every insert below; each must match a column of
	 * the table it is put into.
	 */
	public static final String USER_ID = "userid";
	public static final String CLUB_ID = "clubid";
	public static final String CREATE_TIME = "createtime";
	public static final String FRIEND_ID = "friendid";
	public static final String BLACK_ID = "blackid";
	public static final String SRC = "src";
	public static final String TYPE = "type";
	public static final String STATUS = "status";
	public static final String TIME = "time";

	public UserInfoAdapter(Context ctx) {
		super(ctx);
	}

	public UserInfo getUserInfoById(long userid) {
		// Returns null when no user_info row matches, and then no group lookup happens.
		UserInfo ui = queryById(userid, UserInfo.class);
		if (ui != null) {
			// A separate adapter is opened just for the joined-group query and closed right after,
			// so the group list is a snapshot taken at load time.
			GroupInfoAdapter gDB = new GroupInfoAdapter(mCtx);
			gDB.open();
			ui.setGrouplist(gDB.queryJoinedGroups(userid));
			gDB.close();
		}
		return ui;
	}

	/*** User-Nearby ***/

	public void saveUsersNearby(List<UserInfo> bDatas) {
		// One Date for the whole batch, so every user_nearby row from this call gets the same
		// createtime in milliseconds.
		Date date = new Date();
		for (UserInfo bData : bDatas) {
			// Conversion happens before saveOrUpdate, so user_info stores the converted username
			// and sign.
			bData.setUsername(UserHelper.unicode2UTF(bData.getUsername()));
			bData.setSign(UserHelper.unicode2UTF(bData.getSign()));
			// store user detail information
			createUserNearby(bData, date);
			saveOrUpdate(bData,true);
		}
	}

	public void clearUsersNearby() {
		// Removes only the link rows; user_info rows stay, so queryUsersNearby returns an empty
		// list until saveUsersNearby runs again.
		mDb.execSQL("delete from user_nearby");
	}

	private long createUserNearby(UserInfo userInfo, Date date) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(USER_ID, userInfo.getUserid());
		initialValues.put(CREATE_TIME, date.getTime());

		// SQLiteDatabase.insert returns the new row id, or -1 on error; saveUsersNearby ignores
		// it.
		return mDb.insert("user_nearby", null, initialValues);
	}

	public List<UserInfo> queryUsersNearby(int sex) {
		// sex is an int, so concatenating it yields only digits. Returns every user_info column
		// for users listed in user_nearby with that sex.
		String sql = "select i.* from user_info i, user_nearby n where n.userid=i.userid and i.sex = "+sex;
		List<UserInfo> ret = query(sql,null, UserInfo.class);
		return ret;
	}

	/*** ClubUser ***/

	public void saveClubUsers(List<UserInfo> bDatas, long clubid) {
		Date date = new Date();

		for (UserInfo bData : bDatas) {
			bData.setUsername(UserHelper.unicode2UTF(bData.getUsername()));
			bData.setSign(UserHelper.unicode2UTF(bData.getSign()));
			// store user detail information
			createClubUser(clubid, bData, date);
			saveOrUpdate(bData,true);
		}
	}

	/**
	 * Single-user form of the list overload: same conversion, club_user insert and upsert, for one
	 * user.
	 */
	public void saveClubUsers(UserInfo bData, long clubid) {
		Date date = new Date();
		
			bData.setUsername(UserHelper.unicode2UTF(bData.getUsername()));
			bData.setSign(UserHelper.unicode2UTF(bData.getSign()));
			// store user detail information
			createClubUser(clubid, bData, date);
			saveOrUpdate(bData,true);
		
	}
	/**
	 * 删除一个clubid 里面的一个userid
	 */
	public void deleteClubUserByUserId(long userid , long clubid){
		String sql = "delete  from "+ "club_user where clubid = ? and userid = ? ";
		// Placeholders bind clubid first and userid second, the reverse of the parameter order, so
		// the array order must follow the SQL.
		mDb.execSQL(sql,new String[]{String.valueOf(clubid),String.valueOf(userid)});
	}
	public void clearClubUsers(long clubid) {
		// Clears membership of one club only; user rows and other clubs' links are kept.
		mDb.execSQL("delete from club_user where clubid=?",
				new String[] { String.valueOf(clubid) });
	}
	/**
	 * 判断改用户是否在目标俱乐部中
	 */
	public boolean isInTargetClub(long userid ,long clubid){
		String sql = "select * from "+ "club_user where clubid = ? and userid = ? ";
		Cursor mCursor = mDb.rawQuery(sql,new String[]{String.valueOf(clubid),String.valueOf(userid)});
		// True when at least one club_user row links this user to this club.
		boolean ret = mCursor.getCount() > 0 ? true : false ;
		mCursor.close();
		return ret;
	}
	private long createClubUser(long clubid, UserInfo userInfo, Date date) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(USER_ID, userInfo.getUserid());
		initialValues.put(CLUB_ID, clubid);
		// The time column takes the user's own createtime rather than the date argument;
		// queryClubUsers sorts newest first by this value.
		initialValues.put(TIME, userInfo.getCreatetime());

		return mDb.insert("club_user", null, initialValues);
	}

	public List<UserInfo> queryClubUsers(long clubid, int sex) {
		// Both parameters are bound as strings. Rows come back newest club_user.time first.
		String sql = "select i.userid, i.username, i.birthday,i.sign, i.sex, i.shead, i.bhead,n.time from user_info i, club_user n where n.userid=i.userid and n.clubid=? and i.sex=? order by n.time DESC";
		String[] colsNames = new String[] { "userid", "username", "birthday",
				"sign", "sex", "shead", "bhead" ,"time"};
		Cursor mCursor = mDb.rawQuery(
				sql,
				new String[] { String.valueOf(clubid), String.valueOf(sex) });
		// On an empty cursor isAfterLast is already true, so the loop below is skipped and an
		// empty list is returned.
		if (mCursor != null && mCursor.getCount() > 0)
			mCursor.moveToFirst();

		List<UserInfo> ret = new ArrayList<UserInfo>();
		while (!mCursor.isAfterLast()) {
			UserInfo entity = convertToClubUserBean(mCursor, colsNames);
			ret.add(entity);
			mCursor.moveToNext();
		}

		mCursor.close();

		return ret;
	}

	/*** Buddy ***/

	public void saveFriends(List<FriendInfo> friends, long userid) {
		// The old friend rows are wiped only when the new list is non-empty, so an empty list
		// keeps the stored friends, unlike saveBlocks.
		if (friends.size() > 0)
			mDb.execSQL("delete from user_friend where userid=?",
					new String[] { String.valueOf(userid) });
		for (FriendInfo friend : friends) {
			friend.setUsername(UserHelper.unicode2UTF(friend.getUsername()));
			// Each friend goes through createUserFriend, which opens and commits its own
			// transaction.
			long rowid = createUserFriend(userid, friend);
			Log.i(Tag, rowid + "");
		}
	}

	public void saveBlocks(List<BlackInfo> blacks, long userid) {

		// Removes the user_black rows for userid, and runs even when blacks is
		// empty. An empty list therefore leaves that user with no blocked users at all.
		mDb.execSQL("delete from user_black where userid=?",
				new String[] { String.valueOf(userid) });

		for (BlackInfo black : blacks) {
			// Only user_black is written here, with no user_info upsert; queryUserBlockFriends
			// inner-joins user_info, so a blocked user without a user_info row is left out of its
			// result.
			black.setUsername(UserHelper.unicode2UTF(black.getUsername()));
			createUserBlack(userid, black);
		}
	}

	/**
	 * Writes user_info only; no link table is touched.
	 */
	public void saveUsers(List<UserInfo> users) {
		for (UserInfo bData : users) {
			bData.setUsername(UserHelper.unicode2UTF(bData.getUsername()));
			bData.setSign(UserHelper.unicode2UTF(bData.getSign()));
			// store user detail information
			saveOrUpdate(bData,true);
		}
	}
	
	public void saveUsers(UserInfo bData) {
		// Unlike the list overload, username and sign are stored as given, without unicode2UTF
		// conversion.
		saveOrUpdate(bData,true);
	}

	public long createUserFriend(long userid, FriendInfo buddyInfo) {
		// The delete and the insert commit together, so each friendid ends up with exactly one
		// row per userid. Each call opens its own transaction, so saveFriends commits once per friend.
		mDb.beginTransaction();
		// Both ids are longs, so the concatenated SQL holds only numbers.
		String sql = "select * from user_friend where friendid = "+buddyInfo.getUserid()+" and userid = "+userid;
		Cursor mCursor = mDb.rawQuery(sql,null);
		// Matches on friendid and userid together, so rows of the same friend under other
		// owners are kept.
		if (mCursor.getCount() > 0)
		{
			String deleteSql = "delete from user_friend where friendid = "+buddyInfo.getUserid()+" and userid = "+userid;
			mDb.execSQL(deleteSql);
		}
		mCursor.close();
		

			ContentValues initialValues = new ContentValues();
			initialValues.put(USER_ID, userid);
			initialValues.put(FRIEND_ID, buddyInfo.getUserid());
			initialValues.put(SRC, buddyInfo.getSrc());
			initialValues.put(STATUS, buddyInfo.getStatus());

			long rowid = mDb.insert("user_friend", null, initialValues);

			// Marking success before endTransaction makes the delete and insert commit; without it
			// endTransaction would roll both back.
			mDb.setTransactionSuccessful();
			mDb.endTransaction();

			return rowid;
	
	

	}

	/**
	 * No duplicate check here, unlike createUserFriend; saveBlocks relies on its prior delete to
	 * avoid repeated pairs.
	 */
	public long createUserBlack(long userid, BlackInfo blackInfo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(USER_ID, userid);
		initialValues.put(BLACK_ID, blackInfo.getUserid());
		initialValues.put(STATUS, blackInfo.getStatus());
		initialValues.put(TIME, blackInfo.getTime());

		return mDb.insert("user_black", null, initialValues);
	}

	public List<FriendInfo> queryUserFriends(long userid) {
		// Joins on friendid, so each row is the friend's user_info. Rows whose status is -1 are
		// excluded. Each remaining row costs one more isBlocked query.
		String sql = "select i.userid,i.username,i.shead,i.sex,n.src,n.status from user_info i, user_friend n where n.friendid=i.userid and n.userid=? and n.status!=-1";
		String[] colsNames = new String[] { "userid", "username", "shead",
				"sex", "src", "status" };
		Cursor mCursor = mDb.rawQuery(sql, new String[] { String
				.valueOf(userid) });
		if (mCursor != null && mCursor.getCount() > 0)
			mCursor.moveToFirst();

		List<FriendInfo> ret = new ArrayList<FriendInfo>();
		while (!mCursor.isAfterLast()) {
			FriendInfo entity = convertToFriendInfoBean(mCursor, colsNames);
			// remove black users from buddy list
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
		// Reads user_friend alone: no join with user_info, no status filter and no block check.
		String sql = "select * from  user_friend n where n.userid=?";
		String[] colsNames = new String[] { "userid", "src",
				"status" };
		Cursor mCursor = mDb.rawQuery(sql, new String[] { String
				.valueOf(userid) });
		if (mCursor != null && mCursor.getCount() > 0)
			mCursor.moveToFirst();

		List<FriendInfo> ret = new ArrayList<FriendInfo>();
		while (!mCursor.isAfterLast()) {
			FriendInfo entity = convertoFriendInfo(mCursor, colsNames);
		
				ret.add(entity);
			
			mCursor.moveToNext();
		}

		mCursor.close();

		return ret;
	}
	
	/**
	 * Only the three listed columns are set; every other FriendInfo field keeps its default.
	 */
	private FriendInfo convertoFriendInfo(Cursor mCursor, String[] colsNames){
		FriendInfo entity = new FriendInfo();
		entity.setUserid(mCursor.getLong(mCursor.getColumnIndex(colsNames[0])));
		entity.setSrc(mCursor.getInt(mCursor.getColumnIndex(colsNames[1])));
		entity.setStatus(mCursor.getInt(mCursor.getColumnIndex(colsNames[2])));
		return entity;
	}

	public List<BlackInfo> queryUserBlockFriends(long userid) {
		String sql = "select i.userid,i.username,i.shead,i.sex,i.birthday,n.status,n.time from user_info i, user_black n where n.blackid=i.userid and n.userid=?";
		// Lookup is by name, so the select order does not matter, but convertToBlackInfoBean
		// expects time at index 5 and status at index 6.
		String[] colsNames = new String[] { "userid", "username", "shead",
				"sex", "birthday", "time", "status" };
		Cursor mCursor = mDb.rawQuery(sql, new String[] { String
				.valueOf(userid) });
		if (mCursor != null && mCursor.getCount() > 0)
			mCursor.moveToFirst();

		List<BlackInfo> ret = new ArrayList<BlackInfo>();
		while (!mCursor.isAfterLast()) {
			BlackInfo entity = convertToBlackInfoBean(mCursor, colsNames);
			ret.add(entity);
			mCursor.moveToNext();
		}

		mCursor.close();

		return ret;
	}

	public void deleteUserFriend(long friendid, long userid) {
		mDb.execSQL("delete from user_friend where friendid=? and userid=?",
				new String[] { String.valueOf(friendid), String.valueOf(userid) });
	}

	public void blockUserFriend(long friendid, long userid) {
		// Only the friend row is removed; no user_black row is written, so isBlocked stays false
		// until createUserBlack or saveBlocks adds one.
		deleteUserFriend(friendid, userid);
	}

	public boolean isBlocked(long tuserid, long userid) {
		String sql = "select * from user_black where blackid=? and userid=?";
		Cursor cursor = mDb.rawQuery(sql, new String[] {
				String.valueOf(tuserid), String.valueOf(userid) });
		cursor.moveToFirst();
		// True when any user_black row has blackid tuserid and owner userid. Only the count is
		// used, so moveToFirst has no effect on the result.
		boolean ret = cursor.getCount() == 0 ? false : true;
		cursor.close();
		return ret;
	}

	public boolean isFriend(long tuserid, long userid) {
		String sql = "select * from user_friend where friendid=? and userid=?";
		Cursor cursor = mDb.rawQuery(sql, new String[] {
				String.valueOf(tuserid), String.valueOf(userid) });
		cursor.moveToFirst();
		boolean ret = cursor.getCount() == 0 ? false : true;
		// A friend row and no block row are both required. Because of the short circuit, isBlocked
		// runs only when a friend row exists.
		ret = ret && !isBlocked(tuserid, userid);
		cursor.close();
		return ret;
	}

	/**
	 * Same query as isFriend without the block check, so it is also true for a friend who is
	 * blocked.
	 */
	public boolean isFriendBlock(long tuserid, long userid) {
		String sql = "select * from user_friend where friendid=? and userid=?";
		Cursor cursor = mDb.rawQuery(sql, new String[] {
				String.valueOf(tuserid), String.valueOf(userid) });
		cursor.moveToFirst();
		boolean ret = cursor.getCount() == 0 ? false : true;
		cursor.close();
		return ret;
	}

	public void removeBlackFriend(long tuserid, long userid) {
		// Deletes the block for this pair only; it does not recreate any user_friend row.
		String sql = "delete from user_black where blackid=? and userid=?";
		mDb.execSQL(sql, new String[] { String.valueOf(tuserid),
				String.valueOf(userid) });
	}

	private BlackInfo convertToBlackInfoBean(Cursor mCursor, String[] colsNames) {
		BlackInfo entity = new BlackInfo();
		entity.setUserid(mCursor.getLong(mCursor.getColumnIndex(colsNames[0])));
		entity.setUsername(mCursor.getString(mCursor
				.getColumnIndex(colsNames[1])));
		entity.setShead(mCursor.getString(mCursor.getColumnIndex(colsNames[2])));
		entity.setSex(mCursor.getInt(mCursor.getColumnIndex(colsNames[3])));
		entity.setBirthday(mCursor.getString(mCursor
				.getColumnIndex(colsNames[4])));
		entity.setTime(mCursor.getLong(mCursor.getColumnIndex(colsNames[5])));
		entity.setStatus(mCursor.getInt(mCursor.getColumnIndex(colsNames[6])));
		return entity;
	}

	private FriendInfo convertToFriendInfoBean(Cursor mCursor, String[] colsNames) {
		FriendInfo entity = new FriendInfo();
		entity.setUserid(mCursor.getLong(mCursor.getColumnIndex(colsNames[0])));
		// The username is converted again on read here; the black and club mappers read it
		// unchanged.
		entity.setUsername(UserHelper.unicode2UTF(mCursor.getString(mCursor
				.getColumnIndex(colsNames[1]))));
		entity.setShead(mCursor.getString(mCursor.getColumnIndex(colsNames[2])));
		entity.setSex(mCursor.getInt(mCursor.getColumnIndex(colsNames[3])));
		entity.setSrc(mCursor.getInt(mCursor.getColumnIndex(colsNames[4])));
		entity.setStatus(mCursor.getInt(mCursor.getColumnIndex(colsNames[5])));
		return entity;
	}

	private UserInfo convertToClubUserBean(Cursor mCursor, String[] colsNames) {

		UserInfo entity = new UserInfo();
		entity.setUserid(mCursor.getLong(mCursor.getColumnIndex(colsNames[0])));
		entity.setUsername(mCursor.getString(mCursor
				.getColumnIndex(colsNames[1])));
		entity.setBirthday(mCursor.getString(mCursor
				.getColumnIndex(colsNames[2])));
		entity.setSign(mCursor.getString(mCursor.getColumnIndex(colsNames[3])));
		entity.setSex(mCursor.getInt(mCursor.getColumnIndex(colsNames[4])));
		entity.setShead(mCursor.getString(mCursor.getColumnIndex(colsNames[5])));
		entity.setBhead(mCursor.getString(mCursor.getColumnIndex(colsNames[6])));
		// The joined club_user.time (index 7) goes into createtime, so for club lists createtime
		// holds the link's time value.
		entity.setCreatetime(mCursor.getLong(mCursor
				.getColumnIndex(colsNames[7])));
		return entity;
	}
}
