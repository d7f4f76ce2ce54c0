package cn.tornenia.db;

import android.content.Context;
import android.database.Cursor;

import cn.tornenia.entity.UserActivity;

/**
 * 操作用户活动关联数据
 * 实现对用户活动的增删改查
 * 
 *
 */
public class UserActivityAdapter extends BaseAdapter<UserActivity>{

	public UserActivityAdapter(Context ctx) {
		super(ctx);
	}
	
	/**
	 * 删除用户活动
	 * @param activityid 活动id
	 * @return
	 */
	public int removeUserActivity(long activityid){
		// Removes every row of the activity, for any user. Returns the number of rows deleted.
		return mDb.delete("user_activity", "activityid=?", new String[]{String.valueOf(activityid)});
	}
	
	/**
	 * 保存用户活动
	 * @param userActivity 用户活动
	 */
	public void saveUserActivity(UserActivity userActivity){
		//删除旧记录
		removeUserActivity(userActivity.getActivityid());
		//保存新记录
		insert(userActivity);	
	}
	
	/**
	 * 更新用户活动
	 * @param userActivity 用户新活动
	 */
	public void updateUserActivity(UserActivity userActivity){
		//如果活动id不存在，则插入
		saveOrUpdate(userActivity, true);
	}

	/**
	 * 根据活动id获取活动详情
	 * @param activityid 活动id
	 * @return UserActivity 活动详情
	 */
	public UserActivity queryUserActivityById(long activityid){
		// Looks up by activityid alone and returns a single entity.
		return queryByField("activityid", new String[]{String.valueOf(activityid)}, null, null, null,UserActivity.class);
	}
	
	/**
	 * 修改当前用户的活动聊天配置信息
	 * @param userid 用户id
	 * @param activityid 活动id
	 * @param config 活动聊天配置信息
	 */
	public void updateActivityChatConfig(long userid,long activityid,int config){
		// Only the row for this exact user and activity changes.
		String sql = "update user_activity set config = ? where userid = ? and activityid = ?";
		mDb.execSQL(sql, new String[]{String.valueOf(config),String.valueOf(userid),String.valueOf(activityid)});
	}
	
	public int queryActivityChatConfig(long activityid){
		// Returns config from the first row of the activity, or 1 (remind) when there is none.
		String sql = "select config from user_activity where activityid = "+activityid;
		Cursor mCursor = mDb.rawQuery(sql,null);
		try {
			return mCursor.moveToFirst() ? mCursor.getInt(0) : 1;
		} finally {
			mCursor.close();
		}
	}
	
}
