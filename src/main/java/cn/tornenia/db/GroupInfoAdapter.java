/*
 * Replaces the stored group list. saveGroupList clears group_list, then for each group inserts its
 * groupid with one shared timestamp and passes the group to the inherited saveOrUpdate.
 * queryGroupList joins group_info with group_list, so it returns only groups named in the latest
 * saved list.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;

import cn.tornenia.entity.group.GroupInfo;

import java.util.Date;
import java.util.List;

public class GroupInfoAdapter extends BaseAdapter<GroupInfo> {
	
	public static final String GROUP_ID = "groupid";
	public static final String CREATE_TIME = "createtime";

	public GroupInfoAdapter(Context ctx) {
		super(ctx);
	}
	
	public void saveGroupList(List<GroupInfo> groupList) {
		mDb.execSQL("delete from group_list");
		Date date = new Date();
		for (GroupInfo groupInfo : groupList) {
			
			createGroupList(groupInfo, date);
			
			saveOrUpdate(groupInfo, true);
		}
	}
	
	/**
	 * Returns the new group_list row id, or -1 if the insert fails.
	 */
	private long createGroupList(GroupInfo groupInfo, Date date) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(GROUP_ID, groupInfo.getGroupid());
		initialValues.put(CREATE_TIME, date.getTime());
		
		return mDb.insert("group_list", null, initialValues);
	}
	
	public List<GroupInfo> queryGroupList() {
		String sql = "select i.* from group_info i, group_list n where n.groupid=i.groupid";
		return query(sql, null, GroupInfo.class);
	}

}
