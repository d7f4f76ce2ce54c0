/*
 * Keeps pending group member invitations in groupmember_invent. updateGroupInvent deletes any
 * existing row for the same (userid, groupid) pair before inserting, so rows written through it
 * stay one per pair. queryGroupInvents returns them with the newest ltime first.
 */
package cn.tornenia.db;

import android.content.Context;

import cn.tornenia.entity.group.GroupMemberInvent;

import java.util.List;

public class GroupMemberInventAdapter extends BaseAdapter<GroupMemberInvent> {
    private final String DATABASE_TABLE = "groupmember_invent";

    public GroupMemberInventAdapter(Context ctx) {
        super(ctx);
    }

    public List<GroupMemberInvent> queryGroupInvents() {
        String sql = "select * from groupmember_invent order by ltime DESC";
        return query(sql, null, GroupMemberInvent.class);
    }

    public void updateGroupInvent(GroupMemberInvent gmInvent) {
        removeGroupInvent(gmInvent);
        insert(gmInvent);
    }

    public void removeGroupInvent(GroupMemberInvent gmInvent) {
        String deleteSql = "delete from groupmember_invent where userid = ? and groupid = ?";

        mDb.execSQL(deleteSql, new String[]{String.valueOf(gmInvent.getUserid()), String.valueOf(gmInvent.getGroupid
                ())});
    }
}
