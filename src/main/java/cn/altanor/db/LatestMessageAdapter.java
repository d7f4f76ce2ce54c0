package cn.altanor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import cn.altanor.common.SysInfo;
import cn.altanor.entity.ChatEntity;
import cn.altanor.entity.GroupNotice;
import cn.altanor.entity.LatestMessage;
import cn.altanor.entity.LatestMessageVO;
import cn.altanor.entity.PublicNotice;
import cn.altanor.exception.DBException;
import cn.tornenia.party.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LatestMessageAdapter extends BaseAdapter<LatestMessage> {
	private static final String lock = "lock";
	private final String Tag = "LatestMessageAdapter";

	public LatestMessageAdapter(Context ctx) {
		super(ctx);
	}

	public List<LatestMessageVO> queryLatestMessages() {
		List<LatestMessageVO> ret = new ArrayList<LatestMessageVO>();
        // Rows whose targetid is the current user are excluded. The inner join keeps only rows
        // whose targetid matches a user_info userid.
        String sql1 = "select l.type,l.targetid,u.username,l.content,l.createtime,l.unread,u.shead,u.sex from latest_message l,user_info u where l.targetid = u.userid and l.targetid !=+"+SysInfo.getUserid()+" order by l.createtime desc";
        String[] colsNames = new String[]{"type","targetid","username","content","createtime","unread","shead","sex"};
        Cursor mCursor = mDb.rawQuery(sql1, null);
        mCursor.getCount();
        if(mCursor != null&&mCursor.getCount()>0){
            mCursor.moveToFirst();
        }
		
		while(!mCursor.isAfterLast()){
            LatestMessageVO entity = convertToBean(mCursor, colsNames);
            ret.add(entity);
            mCursor.moveToNext();
        }
        mCursor.close();
		return ret;
	}

	/**
	 * 更新通知
	 */
	public void updatePublicNotice(PublicNotice publicNotice) {
        // Type 3 holds at most one row, always with targetid 10000. A new row starts with unread
        // 0; an update keeps the existing unread count.
        List<LatestMessage> msgs = query("select * from latest_message where type = 3", null, LatestMessage.class);
        if (msgs.size() == 0) {
        	ContentValues initialValues = new ContentValues();
            initialValues.put("type", 3);
            initialValues.put("targetid", 10000);
            initialValues.put("createtime", publicNotice.getCreatetime());
            initialValues.put("content", publicNotice.getContent());
            initialValues.put("unread", 0);
            mDb.insert("latest_message", null, initialValues);
        } else if (msgs.size() == 1) {
        	LatestMessage msg = msgs.get(0);
        	msg.setContent(publicNotice.getContent());
        	msg.setTargetId(10000L);
        	msg.setCreateTime(publicNotice.getCreatetime());
        	this.update(msg);
        } else {
        	// Two or more type-3 rows break the one-row rule and abort with DBException.
        	throw new DBException("number of public notice in latest_message should be 1 or 0;");
        }
	}

	/**
	 * 更新通知
	 */
	public void updateGroupNotice(GroupNotice groupNotice,String groupName) {
		// Type 2 keeps one row for the latest notice of any group. Its createtime is the current
		// time, not the notice's.
		List<LatestMessage> msgs = query("select * from latest_message where type = 2", null, LatestMessage.class);
		if (msgs.size() == 0) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("type", 2);
			initialValues.put("targetid", groupNotice.getGroupid());
			initialValues.put("createtime", new Date().getTime());
			initialValues.put("content", groupNotice.getContent());
			mDb.insert("latest_message", null, initialValues);
		} else if (msgs.size() == 1) {
			LatestMessage msg = msgs.get(0);
			msg.setContent(groupNotice.getContent());
			msg.setTargetId(groupNotice.getGroupid());
			msg.setCreateTime(new Date().getTime());
			this.update(msg);
		} else {
			throw new DBException("number of group notice in latest_message should be 1 or 0;");
		}
	}
	
	public void updateChatMessage(long userid, ChatEntity chatEntity, int type) {
		if (chatEntity != null) {
			String lmContent = "";
			// 0 text, 1 voice, 2 image, 3 location
			switch (chatEntity.getContentType()) {
			case 0:
				lmContent = chatEntity.getContent();
				break;
			case 1:
				lmContent = "[" + mCtx.getString(R.string.chat_type_voice) + "]";
				break;
			case 2:
				lmContent = "[" + mCtx.getString(R.string.chat_type_image) + "]";
				break;
			case 3:
				lmContent = "[" + mCtx.getString(R.string.chat_type_location) + "]";
				break;
			}
			// Matched on targetid alone; type is not part of the key, and the row's type is
			// overwritten with the given one.
			List<LatestMessage> msgs = query("select * from latest_message where  targetid = ?", new String[]{String.valueOf(userid)}, LatestMessage.class);
			if (msgs.size() == 0) {
				ContentValues initialValues = new ContentValues();
				initialValues.put("type", type);
				initialValues.put("targetid", userid);
				initialValues.put("createtime", chatEntity.getChatTime().getTime());
				initialValues.put("content", lmContent);
				initialValues.put("unread", 0);
				mDb.insert("latest_message", null, initialValues);
			} else if (msgs.size() == 1) {
				LatestMessage msg = msgs.get(0);
				// This only logs; the row below is overwritten whether or not the new chat time is
				// later.
				if(msg.getCreateTime()<chatEntity.getChatTime().getTime()){
					Log.i("createTime", new StringBuilder().append(msg.getCreateTime()).append(" -- ").append(chatEntity.getChatTime().getTime()).toString());
				}
				msg.setId(msg.getId());
				msg.setContent(lmContent);
				msg.setTargetId(userid);
				msg.setType(type);
				msg.setCreateTime(chatEntity.getChatTime().getTime());
				this.update(msg);
			} else {
				throw new DBException("number of chat message by user in latest_message should be 1 or 0;");
			}
		}
	}
	
	public void increaseBuddyUnread(long userid) {
		mDb.beginTransaction();
		// Changes nothing when no row exists for userid, so updateChatMessage must have created it
		// first.
		mDb.execSQL("update latest_message set unread=unread+1 where  targetid = ? ", new String[]{String.valueOf(userid)});
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
	}
	
	public void increaseGroupUnread() {
		mDb.execSQL("update latest_message set unread=unread+1 where type = 2");
	}
	
	public void increasePublicUnread() {
		mDb.execSQL("update latest_message set unread=unread+1 where type = 3");
	}
	
	public void clearBuddyUnread(long userid) {
		mDb.execSQL("update latest_message set unread = 0 where  targetid = ? ", new String[]{String.valueOf(userid)});
	}
	
	public void clearGroupNoticeUnread() {
		mDb.execSQL("update latest_message set unread=0 where type = 2");
	}
	
	public void clearPublicNoticeUnread() {
		mDb.execSQL("update latest_message set unread=0 where type = 3");
	}
	
	public void clearAllMsg() {
		mDb.delete("latest_message", null, null);
	}
	
	public int getTotalUnread() {
		int ret = 0;
		// sum() over no rows is NULL, not 0. It also counts rows that queryLatestMessages hides.
		Cursor mCursor = mDb.rawQuery("select sum(unread) from latest_message", null);
		if(mCursor != null&&mCursor.getCount()>0){
            mCursor.moveToFirst();
            ret = mCursor.getInt(0);
        }
        mCursor.close();
        return ret;
	}

	public boolean deleteByTargetId(long targetId){
		String uid = String.valueOf(targetId);
		// True only when at least one row was deleted.
		return mDb.delete("latest_message", "targetid=?", new String[]{uid}) > 0;
	}
	
	/**
	 * colsNames must follow the column order listed in queryLatestMessages.
	 */
	private LatestMessageVO convertToBean(Cursor mCursor, String[] colsNames) {
		LatestMessageVO entity = new LatestMessageVO();
		
		entity.setType(mCursor.getInt(mCursor.getColumnIndex(colsNames[0])));
        entity.setTargetId(mCursor.getLong(mCursor.getColumnIndex(colsNames[1])));
        entity.setTargetName(mCursor.getString(mCursor.getColumnIndex(colsNames[2])));
        entity.setContent(mCursor.getString(mCursor.getColumnIndex(colsNames[3])));
        entity.setCreateTime(mCursor.getLong(mCursor.getColumnIndex(colsNames[4])));
        entity.setUnread(mCursor.getInt(mCursor.getColumnIndex(colsNames[5])));
        entity.setShead(mCursor.getString(mCursor.getColumnIndex(colsNames[6])));
        entity.setSex(mCursor.getInt(mCursor.getColumnIndex(colsNames[7])));
        return entity;
	}
}
