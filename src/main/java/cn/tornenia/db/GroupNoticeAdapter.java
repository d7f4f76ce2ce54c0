/*
 * Reads group notices together with their group's name and logo, newest createtime first, and
 * deletes single notices by _id. queryNotices walks the cursor and builds one GroupNoticeVO per
 * row through convertToBean.
 */
package cn.tornenia.db;

import android.content.Context;
import android.database.Cursor;

import cn.tornenia.entity.group.GroupNotice;
import cn.tornenia.entity.group.GroupNoticeVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupNoticeAdapter extends BaseAdapter<GroupNotice> {

    public GroupNoticeAdapter(Context ctx) {
        super(ctx);
    }

    public Collection<GroupNoticeVO> queryNotices() {
        List<GroupNoticeVO> ret = new ArrayList<GroupNoticeVO>();
        // This is an inner join on groupid, so a notice whose group has no group_info row is left
        // out of the result.
        String sql = "select m.*,u.groupname, u.slogo "
                + "from group_notice m , group_info u where m.groupid=u.groupid order by m.CREATEtime desc";
        String[] colsNames = {"_id", "groupid", "groupname", "createtime",
                "type", "slogo", "content"};
        Cursor mCursor = mDb.rawQuery(sql, null);
        // An empty result leaves the cursor before the first row, where isAfterLast is true, so an
        // empty list is returned.
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
        }

        while (!mCursor.isAfterLast()) {
            GroupNoticeVO entity = convertToBean(mCursor, colsNames);
            ret.add(entity);
            mCursor.moveToNext();
        }
        mCursor.close();
        return ret;
    }

    /**
     * Reads columns by name, so every entry in colsNames must be in the select list: _id, groupid,
     * createtime, type and content come from group_notice, and groupname and slogo come from
     * group_info.
     */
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
        return mDb.delete("group_notice", "_id=?", new String[]{String.valueOf(id)}) > 0;
    }
}
