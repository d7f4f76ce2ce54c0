/*
 * Holds one entry of a group listing: a type code, a single group and a list of groups. HOT_GROUP
 * (0) and NEW_GROUP (1) are the two type codes declared for group_type.
 */
package cn.tornenia.view.group.bean;

import cn.tornenia.entity.group.GroupInfo;

import java.util.ArrayList;

public class GroupListInfo {

	public static final int  HOT_GROUP =0;
	public static final int  NEW_GROUP =1;
	
	/**
	 * An unset entry reads as 0, which equals HOT_GROUP.
	 */
	private int  group_type;
	private GroupInfo group_hot;
	private ArrayList<GroupInfo> group_new;
	
	public int getGroup_type() {
		return group_type;
	}
	public void setGroup_type(int group_type) {
		this.group_type = group_type;
	}
	public GroupInfo getGroup_hot() {
		return group_hot;
	}
	public void setGroup_hot(GroupInfo group_hot) {
		this.group_hot = group_hot;
	}
	public ArrayList<GroupInfo> getGroup_new() {
		return group_new;
	}
	public void setGroup_new(ArrayList<GroupInfo> group_new) {
		this.group_new = group_new;
	}
	
	
}
