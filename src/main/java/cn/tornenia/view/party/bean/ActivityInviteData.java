/*
 * Plain holder that pairs an ActivityInvite with a group id string and a join-group flag, exposed
 * through getters and setters. Nothing is validated, and unset fields stay null or false.
 */
package cn.tornenia.view.party.bean;

import cn.tornenia.entity.activity.ActivityInvite;

public class ActivityInviteData {

    private ActivityInvite activityInvite;
    private String groupids;
    private boolean isJoinGroup;

    public ActivityInvite getActivityInvite() {
        return activityInvite;
    }

    public void setActivityInvite(ActivityInvite activityInvite) {
        this.activityInvite = activityInvite;
    }

    public String getGroupids() {
        return groupids;
    }

    public void setGroupids(String groupids) {
        this.groupids = groupids;
    }

    public boolean isJoinGroup() {
        return isJoinGroup;
    }

    public void setJoinGroup(boolean isJoinGroup) {
        this.isJoinGroup = isJoinGroup;
    }

}
