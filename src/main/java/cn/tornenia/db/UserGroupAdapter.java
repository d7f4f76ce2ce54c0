/*
 * Maintains the user_group table, which links a user to groups and holds per-link fields such as
 * state, type, config and alias. Writes delete the (userid, groupid) row and then insert a fresh
 * one stamped with SysInfo.getCurrentTime()*1000, so repeated updates replace the link for a pair
 * rather than add another. Membership checks treat state 2 as joined. queryUserGroupById also
 * turns state 1 into 0 when the row was not created today, and writes the change back through
 * updateUserGroups.
 */
package cn.tornenia.db;

import android.content.Context;
import android.database.Cursor;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.group.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作用户群组关联数据
 * 实现对群组信息的增删改查
 * 
 *
 */
public class UserGroupAdapter extends BaseAdapter<UserGroup>{
	public UserGroupAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 删除用户关联群组 
	 * @param userid 用户id
	 * @param groupid 群组id
	 * @return
	 */
	public int removeUserGroup(long userid,long groupid){
		// Returns the number of rows removed, 0 when the pair has no link.
		return mDb.delete("user_group", "userid=? and groupid=?", 
				new String[]{String.valueOf(userid),String.valueOf(groupid)});
	}
	
	/**
	 * 更新用户群组关联信息
	 * @param userid 用户id
	 * @param userGroups 用户自己的群组列表
	 */
	public void updateUserGroups(long userid,List<UserGroup> userGroups){
		// For each group the old link is deleted and the given object is inserted, with userid and
		// createtime overwritten on the caller's object. Groups missing from the list are left
		// untouched.
		for(UserGroup userGroup : userGroups){
			//删除旧记录
			removeUserGroup(userid,userGroup.getGroupid());
			//如果userGroup中没有设置userid，设置userid字段
			userGroup.setUserid(userid);
			// 设置当前时间戳
			userGroup.setCreatetime(SysInfo.getCurrentTime()*1000L);
			//插入新的，更新时间戳
			insert(userGroup);
		}
	}

	/**
	 * 全量更新用户群组关联信息
	 * @param userid 用户id
	 * @param userGroups 用户自己的群组列表
	 */
	public void updateUserGroupsAll(long userid,List<UserGroup> userGroups){
		// 删除用户的群组
		String sql = "select * from user_group where userid = ? and state = ?";
		// First removes every joined (state 2) link of the user, so joined groups missing from
		// userGroups are dropped. Links in other states stay.
		List<UserGroup> oldUserGroups = query(sql, new String[]{String.valueOf(userid),String.valueOf(2)}, UserGroup.class);
		for(UserGroup old : oldUserGroups){
			removeUserGroup(userid,old.getGroupid());
		}
		// Then re-inserts each given group the same way as the list overload of updateUserGroups.
		for(UserGroup userGroup : userGroups){
			//删除旧记录
			removeUserGroup(userid,userGroup.getGroupid());
			//如果userGroup中没有设置userid，设置userid字段
			userGroup.setUserid(userid);
			// 设置当前时间戳
			userGroup.setCreatetime(SysInfo.getCurrentTime()*1000L);
			//插入新的，更新时间戳
			insert(userGroup);
		}
	}
	
	/**
	 * 通过命令消息更新用户群组关联信息
	 * @param userid 用户id
	 * @param groupid 群组id
	 */
	public void updateUserGroups(long userid,long groupid){
		//删除旧记录
		removeUserGroup(userid,groupid);
		//插入新记录
		UserGroup ug = new UserGroup();
		// The new link sets only groupid, userid and createtime, and other fields keep their
		// UserGroup defaults.
		ug.setGroupid(groupid);
		ug.setUserid(userid);
		// 设置当前时间
		ug.setCreatetime(SysInfo.getCurrentTime()*1000L);
		insert(ug);
	}
	
	/**
	 * 修改群组成员身份，是普通成员还是群组管理员
	 * @param userid 用户id
	 * @param groupid 群组id
	 * @param type 成员类型
	 */
	public void updateGroupMemberType(long userid,long groupid,int type){
		// Changes an existing link only. When the pair has no row nothing is inserted.
		String sql = "update user_group set type = ? where userid = ? and groupid = ?";
				mDb.execSQL(sql,new String[]{String.valueOf(type),String.valueOf(userid),String.valueOf(groupid)});
	}
	
	/**
	 * 修改当前用户的群组聊天配置信息
	 * @param userid 用户id
	 * @param groupid 群组id
	 * @param config 群组配置信息
	 */
	public void updateGroupChatConfig(long userid,long groupid,int config){
		String sql = "update user_group set config = ? where userid = ? and groupid = ?";
		mDb.execSQL(sql,new String[]{String.valueOf(config),String.valueOf(userid),String.valueOf(groupid)});
	}
	
	/**
	 * 验证用户是否已加入群组
	 * @param userid 用户id
	 * @param groupid 群组id
	 */
	public boolean isInUserGroups(long userid,long groupid){
		String sql = "select * from user_group"+
					" where userid = ? and groupid = ? and state = ?";
		// Only state 2 counts as joined.
		Cursor mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(userid),String.valueOf(groupid),String.valueOf(2)});
		mCursor.moveToFirst();
		int count = mCursor.getCount();
		mCursor.close();
		return count > 0 ? true:false;
	}
	
	public boolean isInUserGroups(long userid,String groupids){
		// True when at least one of the listed ids is a joined group of the user.
		return getUserHasGroupById(userid, groupids).size() > 0;
	}
	
	public List<GroupInfo> getUserHasGroupById(long userid,String groupids){
		// One ? placeholder is built per id, and every id is bound as an argument. Example: "('3',
		// '5')" splits into 3 and 5, giving in (?,?) with the arguments userid, 3, 5.
		List<String> ids = splitGroupIds(groupids);
		StringBuilder placeholders = new StringBuilder();
		String[] args = new String[ids.size() + 1];
		args[0] = String.valueOf(userid);
		for(int i = 0; i < ids.size(); i++){
			if(i > 0){
				placeholders.append(",");
			}
			placeholders.append("?");
			args[i + 1] = ids.get(i);
		}
		String sql = "select groupid,groupname,blogo from user_group"+
				" where userid = ? and groupid in ("+placeholders+") and state = 2";
		LogUtil.debug("UserGroupAdapter", "getUserHasGroupById sql====" + sql + " groupids====" + groupids);
		Cursor mCursor = mDb.rawQuery(sql, args);
		List<GroupInfo> groups = new ArrayList<GroupInfo>();
		// moveToNext from the start position, before the first row, visits every row. An empty
		// result gives an empty list.
		while(mCursor.moveToNext()){
			GroupInfo groupInfo = new GroupInfo();
			groupInfo.setGroupid(mCursor.getInt(0));
			groupInfo.setGroupname(mCursor.getString(1));
			groupInfo.setSlogo(mCursor.getString(2));
			groups.add(groupInfo);
		}
		mCursor.close();
		return groups;
	}
	
	/**
	 * Accepts a comma-separated list with an optional surrounding pair of parentheses and optional
	 * single quotes around each id. Blank parts are dropped, and null gives an empty list.
	 * Example: " ( '12', 7 ,) " trims, loses its parentheses and yields 12 and 7.
	 */
	private static List<String> splitGroupIds(String groupids){
		List<String> ids = new ArrayList<String>();
		if(groupids == null){
			return ids;
		}
		String s = groupids.trim();
		if(s.startsWith("(")){
			s = s.substring(1);
		}
		if(s.endsWith(")")){
			s = s.substring(0, s.length() - 1);
		}
		for(String part : s.split(",")){
			String id = part.trim();
			// A lone quote matches both startsWith and endsWith. The length check stops it from
			// being cut, so it is kept as an id as it is.
			if(id.length() >= 2 && id.startsWith("'") && id.endsWith("'")){
				id = id.substring(1, id.length() - 1).trim();
			}
			if(id.length() > 0){
				ids.add(id);
			}
		}
		return ids;
	}
	
	public void updateUserGroupAlias(long userid,long groupid,String alias){
		String sql = "update user_group set alias = ? where userid = ? and groupid = ?";
		// alias is bound as an argument, so text containing quotes is stored as given.
		mDb.execSQL(sql,new String[]{alias,String.valueOf(userid),String.valueOf(groupid)});
	}
	
	/**
	 * 获取指定用户的用户群组关系
	 * @param userid 用户id
	 * @param groupid 群组id
	 * @return UserGroup 关系信息
	 */
	public UserGroup getUserGroup(long userid,long groupid){
		// Returns null unless the user has a joined (state 2) link to the group. Otherwise the row
		// comes from queryUserGroupById, which selects by groupid alone.
		boolean isInGroup = isInUserGroups(userid, groupid);
		if(isInGroup){
			return queryUserGroupById(groupid);
		}else{
			return null;
		}
	}
	
	/**
	 * 根据群组id查询群组成员关系
	 * @param groupid 群组id
	 */
	public UserGroup queryUserGroupById(long groupid){
		UserGroup userGroup = queryByField("groupid", new String[]{String.valueOf(groupid)}, null, null, null,UserGroup.class);
		if(userGroup != null){
			// createtime is divided by 1000 to match the unit of getCurrentTime. The whole date
			// strings are compared.
			String strCur = DateUtility.getStrDate(SysInfo.getCurrentTime(),0);
			// Both times are formatted in the same unit and compared as whole date strings, so
			// only a change of calendar day makes isToday false.
			String strCre = DateUtility.getStrDate(userGroup.getCreatetime()/1000,0);
			boolean isToday = strCur.equals(strCre);
			// The reset is written back with the current user's id from SysInfo. The row is
			// deleted and re-inserted, and the returned object now carries state 0 and a
			// createtime of now.
			if(!isToday && userGroup.getState() == 1){
				//修改状态
				userGroup.setState(0);
				List<UserGroup> groups = new ArrayList<UserGroup>();
				groups.add(userGroup);
				updateUserGroups(SysInfo.getUserid(), groups);
			}
		}
		return userGroup;
	}
	
	/**
	 * 判断当前用户是否加入了群组
	 * @param userid
	 * @return
	 */
	public boolean isUserJoinGroup(long userid){
		// True when the user has at least one joined (state 2) group.
		List<UserGroup> groups = queryUserGroups(userid);
		if(groups != null && groups.size() > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * 查询用户已加入的群列表
	 * @param userid
	 * @return
	 */
	public List<UserGroup> queryUserGroups(long userid){
		String sql = "select * from user_group"+
		" where userid = ? and state = ?";
		// Returns only the user's links with state 2, meaning joined groups.
		return query(sql, new String[]{String.valueOf(userid),String.valueOf(2)}, UserGroup.class);
	}
	
	/**
	 * 封装查询结果
	 * @param mCursor 游标
	 * @param colsNames 列名
	 */
	private UserGroup convertToUserGroupBean(Cursor mCursor,String[] colsNames){
		// colsNames must list groupid, groupname, userid, createtime, blogo, intro and config in
		// that order.
		UserGroup entity = new UserGroup();
		entity.setGroupid(mCursor.getLong(mCursor.getColumnIndex(colsNames[0])));
		entity.setGroupname(mCursor.getString(mCursor.getColumnIndex(colsNames[1])));
		entity.setUserid(mCursor.getLong(mCursor.getColumnIndex(colsNames[2])));
		entity.setCreatetime(mCursor.getLong(mCursor.getColumnIndex(colsNames[3])));
		entity.setBlogo(mCursor.getString(mCursor.getColumnIndex(colsNames[4])));
		entity.setIntro(mCursor.getString(mCursor.getColumnIndex(colsNames[5])));
		entity.setConfig(mCursor.getInt(mCursor.getColumnIndex(colsNames[6])));
		return entity;
	}

}
