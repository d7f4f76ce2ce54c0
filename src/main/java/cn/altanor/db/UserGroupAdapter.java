/*
 * Keeps the links between users and groups in user_group, either removing one link or replacing
 * all of a user's links.
 */
package cn.altanor.db;

import android.content.Context;

import cn.altanor.entity.GroupInfo;
import cn.altanor.entity.UserGroup;

import java.util.Date;
import java.util.List;

public class UserGroupAdapter extends BaseAdapter<UserGroup>{
	
	 public UserGroupAdapter(Context ctx) {
		 super(ctx);
	}

	/**
	 * 删除用户组
	 * @param userid
	 * @param groupid
	 * @return
	 */
	 public int removeUserGroup(long userid,long groupid){
	    // Returns the number of rows deleted, 0 when the link did not exist.
	    return mDb.delete("user_group", "userid=? and groupid=?", new String[]{String.valueOf(userid),String.valueOf(groupid)});
	 }
	 
	 /**
	  * Deletes all of the user's links before inserting one per group, all with the same
	  * timestamp. An empty list therefore leaves the user with no groups.
	  */
	 public void updateUserGroups(long userid,List<GroupInfo> grouplist){
	   	    //先删除
	   	    mDb.delete("user_group", "userid=?", new String[]{String.valueOf(userid)});
	   	    //保存
			Date now = new Date();
			for(GroupInfo group:grouplist){
				
				  UserGroup ug = new UserGroup();
				  ug.setGroupid(group.getGroupid());
				  ug.setUserid(userid);
				  ug.setCreatetime(now.getTime());
				  insert(ug);
			}
	 }
	 
	 
}
