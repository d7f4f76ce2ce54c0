/*
 * Caches group chat messages in group_chat through BaseAdapter's insert and query, and reads one
 * group's messages with the highest msgid first.
 */
package cn.altanor.db;

import android.content.Context;

import cn.altanor.entity.GroupChatEntity;

import java.util.Date;
import java.util.List;

public class GroupMessageAdapter extends BaseAdapter<GroupChatEntity> {
	public GroupMessageAdapter(Context ctx) {
		super(ctx);
	}
	
	private void clear() {
		mDb.execSQL("delete from group_chat ");
	}
	
	public void saveGroupMessageList(List<GroupChatEntity> chatList) {
		// Clears the messages of every group, not only those in chatList, before the new ones are
		// inserted.
		this.clear();
		Date date = new Date();
		for (GroupChatEntity item : chatList) {
			insert(item);
		}
	}

	
	public List<GroupChatEntity> queryGroupChatList(long groupid) {
		String sql = "select * from group_chat where groupid=? order by msgid desc";
		List<GroupChatEntity> ret = query(sql, new String[]{String.valueOf(groupid)}, GroupChatEntity.class);
		return ret;
	}
}
