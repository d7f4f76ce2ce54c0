/*
 * Stores activity invites in the activity_invite table, one row per user id and activity id pair,
 * using the reflection-based insert and query inherited from BaseAdapter; open() must be called
 * before any method here.
 */
package cn.tornenia.db;

import android.content.Context;

import cn.tornenia.common.util.LogUtil;
import cn.tornenia.entity.activity.ActivityInvite;

import java.util.List;

public class ActivityInviteAdapter extends BaseAdapter<ActivityInvite> {

	private final String DATABASE_TABLE = "activity_invite";


    public ActivityInviteAdapter(Context ctx) {
    	super(ctx);
    }

    public int removeActivityInvite(long userid,long activityid){
    	LogUtil.info("check", userid+"="+activityid);
    	return mDb.delete(DATABASE_TABLE, "userid = ? and activityid = ?", new String[]{String.valueOf(userid),String.valueOf(activityid)});
    }
    
    public int removeAllActivityInvite(){
    	return mDb.delete(DATABASE_TABLE, null, null);
    }
    
    public void updateActivityInvite(ActivityInvite activityInvite){
    	// The update is a delete followed by an insert, so whatever rows matched the pair before,
    	// a single row holding the entity's current values is left.
    	removeActivityInvite(activityInvite.getUserid(),activityInvite.getActivityid());
    	insert(activityInvite);
    }

	public List<ActivityInvite> queryActivityInvites(long userid) {
		String sql = "select * from " + DATABASE_TABLE
				+ " order by starttime desc";
		return query(sql,null,ActivityInvite.class);
	}
	
	public boolean isInviteOther(long activityId,long userid){
		String sql = "select * from " + DATABASE_TABLE +" where activityid = "+activityId
				+" and userid = "+userid;
		List<ActivityInvite> ret = query(sql,null,ActivityInvite.class);
		// True when at least one row has both the given activity id and user id.
		return ret!=null && !ret.isEmpty();
	}


}
