/*
 * Reads and maintains friend-invitation rows in invent_reqs, joining them with user_info to attach
 * the sender's name, avatar and sex. The list and single-row queries share one select shape and
 * hand each row to convertToBean, which picks columns by name into a BuddyInvent. The count and
 * unread methods work on invent_reqs directly, and clearUnreads resets what getTotalUnreads
 * counts.
 */
package cn.tornenia.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import cn.tornenia.entity.BuddyInvent;

import java.util.ArrayList;
import java.util.List;

public class BuddyInventReqAdapter extends BaseAdapter<BuddyInvent> {

	public static final String ROW_ID = BaseColumns._ID;

	public BuddyInventReqAdapter(Context ctx) {
		super(ctx);
	}

	/**
	 * 根据userid删除好友邀请请求数据
	 * 
	 * @param userid
	 *            发出邀请的用户id
	 * @return 删除的行数
	 */
	public int deleteinventByUserId(long userid) {
		// Removes every invitation row from that sender, so repeated invitations from the same
		// user all go; returns 0 when none exist.
		return mDb.delete("invent_reqs", "userid=?",new String[] { String.valueOf(userid) });
	}

	/**
	 * 获取好友邀请数
	 * 
	 * @return 邀请数
	 */
	public int getInventCount() {
		int ret = 0;
		// The join means an invitation whose sender has no user_info row is not counted, so this
		// can be lower than the row count of invent_reqs.
		String sql = "select count(1) from invent_reqs m , user_info u where m.userid=u.userid";
		Cursor mCursor = mDb.rawQuery(sql, null);
		// A count query without grouping yields exactly one row, so moving to it and reading
		// column 0 needs no empty check.
		mCursor.moveToFirst();
		ret = mCursor.getInt(0);
		mCursor.close();
		return ret;
	}

	/**
	 * Returns null when tuserid has no invitation. Rows come newest first and only the first is
	 * read, so with several rows the latest is returned.
	 */
	public BuddyInvent queryInvent(long tuserid) {
		BuddyInvent entity = null;
		String sql = "select m.userid, m.type,m.content,m.createtime,u.username,u.shead,u.sex from invent_reqs m ,user_info u where m.userid = u.userid and m.userid = ? order by m.createtime desc";
		String[] colsNames = new String[] { "userid", "username", "shead",
				"content","createtime","type","sex" };
		Cursor mCursor = mDb.rawQuery(sql,
				new String[] { String.valueOf(tuserid) });
		if(mCursor!=null&&mCursor.getCount()>0){
			mCursor.moveToFirst();
		}
		// An empty cursor reports isAfterLast, so the read is skipped.
		if (!mCursor.isAfterLast()) {
			entity = convertToBean(mCursor, colsNames);
			mCursor.moveToNext();
		}
		mCursor.close();
		return entity;
	}
	
	/**
	 * 查询所有邀请，返回list
	 * @return 邀请列表
	 */
	public List<BuddyInvent> queryInvents(){
		List<BuddyInvent> ret=new ArrayList<BuddyInvent>();
		String sql = "select m.userid, m.type,m.content,m.createtime,u.username,u.shead,u.sex from invent_reqs m ,user_info u where m.userid = u.userid order by m.createtime desc";
		String[] colsNames = new String[] { "userid", "username", "shead",
				"content","createtime","type","sex" };
		Cursor mCursor = mDb.rawQuery(sql,
				new String[] {  });
		if(mCursor!=null&&mCursor.getCount()>0){
			mCursor.moveToFirst();
		}
		// On an empty result the cursor reports isAfterLast, so the loop is skipped and an empty
		// list is returned; filled lists keep the newest-first order of the query.
		while (!mCursor.isAfterLast()) {
			BuddyInvent entity = convertToBean(mCursor, colsNames);
			ret.add(entity);
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}

	/**
	 * 获取全部未读好友邀请数
	 * 
	 * @return 未读数
	 */
	public int getTotalUnreads() {
		int ret = 0;
		// Counts status 0 over all invitations without the user_info join, so it can differ from
		// getInventCount; after clearUnreads sets every row to 1 this returns 0.
		String sql = "select count(1) from invent_reqs where status=0";
		Cursor mCursor = mDb.rawQuery(sql, null);
		mCursor.moveToFirst();
		ret = mCursor.getInt(0);
		mCursor.close();
		return ret;
	}

	public void clearUnreads() {
		String sql = "update invent_reqs set status=1";
		mDb.execSQL(sql);
	}

	/**
	 * 将cursor对象转换为对象
	 */
	private BuddyInvent convertToBean(Cursor mCursor, String[] colsNames) {
		// Columns are found by name, so colsNames must hold userid, username, shead, content,
		// createtime, type and sex at positions 0 to 6; the select's own column order does not
		// matter.
		BuddyInvent entity = new BuddyInvent();
		entity.setUserid(mCursor.getLong(mCursor.getColumnIndex(colsNames[0])));
		entity.setUsername(mCursor.getString(mCursor.getColumnIndex(colsNames[1])));
		entity.setShead(mCursor.getString(mCursor.getColumnIndex(colsNames[2])));
		entity.setContent(mCursor.getString(mCursor
				.getColumnIndex(colsNames[3])));
		entity.setCreatetime(mCursor.getLong(mCursor.getColumnIndex(colsNames[4])));
		entity.setType(mCursor.getInt(mCursor.getColumnIndex(colsNames[5])));
		entity.setSex(mCursor.getInt(mCursor.getColumnIndex(colsNames[6])));
		return entity;
	}

}
