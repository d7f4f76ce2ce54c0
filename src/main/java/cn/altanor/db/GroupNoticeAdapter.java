/*
 * Reads group notices from group_notice joined with group_info, so each GroupNoticeVO also carries
 * the group's name and logo, and deletes notices by row id. The join is an inner join, so notices
 * whose groupid has no group_info row are not returned.
 */
package cn.altanor.db;

import android.content.Context;
import android.database.Cursor;

import cn.altanor.entity.GroupNotice;
import cn.altanor.entity.GroupNoticeVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupNoticeAdapter extends BaseAdapter<GroupNotice> {
	public GroupNoticeAdapter(Context ctx) {
		super(ctx);
	}
	
	public Collection<GroupNoticeVO> queryNotices() {
		List<GroupNoticeVO> ret = new ArrayList<GroupNoticeVO>();
        String sql = "select m.*,u.groupname, u.slogo from group_notice m , group_info u where m.groupid=u.groupid order by m.CREATEtime desc";
        // convertToBean reads columns by position in this array, so the order must match its
        // setters: _id, groupid, groupname, createtime, type, slogo, content.
        String[] colsNames = new String[]{"_id","groupid","groupname","createtime","type","slogo","content"};
        Cursor mCursor = mDb.rawQuery(sql, null);
        // An empty Cursor already reports isAfterLast, so with no rows the loop is skipped and an
        // empty list is returned.
        if(mCursor != null&&mCursor.getCount()>0){
            mCursor.moveToFirst();
        }
            
		while(!mCursor.isAfterLast()){
            GroupNoticeVO entity = convertToBean(mCursor, colsNames);
            ret.add(entity);
            mCursor.moveToNext();
        }
        mCursor.close();
		return ret;

	}
	
	private GroupNoticeVO convertToBean(Cursor mCursor, String[] colsNames) {
		GroupNoticeVO entity = new GroupNoticeVO();
        
        entity.setId(mCursor.getLong(mCursor.getColumnIndex(colsNames[0])));
        entity.setGroupid(mCursor.getLong(mCursor.getColumnIndex(colsNames[1])));
        entity.setGroupname(mCursor.getString(mCursor.getColumnIndex(colsNames[2])));
        entity.setCreatetime(mCursor.getLong(mCursor.getColumnIndex(colsNames[3])));
        entity.setType(mCursor.getInt(mCursor.getColumnIndex(colsNames[4])));
        entity.setSlogo(mCursor.getString(mCursor.getColumnIndex(colsNames[5])));
        entity.setContent(mCursor.getString(mCursor.getColumnIndex(colsNames[6])));
		return entity;
	}
	
	public boolean deleteById(long id) {
		// True only when a row with that _id was removed.
		return mDb.delete("group_notice", "_id=?", new String[]{String.valueOf(id)}) > 0;
	}
}
