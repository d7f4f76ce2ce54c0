/*
 * Keeps the current group list as group ids in group_list, while each group's details go through
 * BaseAdapter's saveOrUpdate. queryGroupList joins the list back to group_info on groupid, and
 * queryJoinedGroups joins group_info with user_group for one user.
 */
package cn.altanor.db;

import android.content.ContentValues;
import android.content.Context;

import cn.altanor.entity.GroupInfo;

import java.util.Date;
import java.util.List;

public class GroupInfoAdapter extends BaseAdapter<GroupInfo> {	
	public static final String GROUP_ID = "groupid";
	
	public static final String CREATE_TIME = "createtime";
	
	public GroupInfoAdapter(Context ctx) {
		super(ctx);
	}
	
	public void saveGroupList(List<GroupInfo> groupList) {
		// Replaces the whole list: old ids are removed first, and every new entry gets the same
		// createtime from one Date.
		mDb.execSQL("delete from group_list");
		Date date = new Date();
		for (GroupInfo groupInfo : groupList) {
			createGroupList(groupInfo, date);
			saveOrUpdate(groupInfo, true);
		}
	}

	private long createGroupList(GroupInfo groupInfo, Date date) {
		ContentValues initialValues = new ContentValues();
        initialValues.put(GROUP_ID, groupInfo.getGroupid());
        initialValues.put(CREATE_TIME, date.getTime());
        return mDb.insert("group_list", null, initialValues);
	}
	
	public List<GroupInfo> queryGroupList() {
		// Returns only groups whose id is in the latest list and that also have a group_info row.
		String sql = "select i.* from group_info i, group_list n where n.groupid=i.groupid";
		List<GroupInfo> ret = query(sql, null, GroupInfo.class);
		return ret;
	}
	
	public List<GroupInfo> queryJoinedGroups(long userid) {
		String sql = "select i.* from group_info i, user_group u where u.groupid=i.groupid and u.userid=?";
		List<GroupInfo> ret = query(sql, new String[]{String.valueOf(userid)}, GroupInfo.class);
		return ret;
	}
}
