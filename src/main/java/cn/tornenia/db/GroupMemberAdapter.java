/*
 * Stores group membership rows in the group_member table and reads them back joined with
 * user_info. saveGroupMemberList empties the table, then for each member inserts a link row (user
 * id, type, group id, alias) and saves the member's user record through the inherited
 * saveOrUpdate. queryGroupList later joins the two tables on userid to rebuild full GroupMember
 * objects. getGroupMemberType, updateGroupMember and deleteGroupMember each address a single row
 * by the (userid, groupid) pair.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.tornenia.db.dbcommon.DBConvertCodeUtil;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.entity.group.GroupMember;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter<GroupInfo> {

    private final String TABLE = "group_member";
    /**
     * Column names shared by the insert and the cursor mapper, which index this array by position,
     * so reordering it changes which column each index means. Index 8 (groupid) is written on
     * insert but is not read back by convertToGroupMemberBean.
     */
    private final String[] Fileds = new String[]{"userid", "username", "sign", "shead", "sex", "medal", "birthday",
            "type", "groupid", "alias", "lat", "lng", "createtime", "status"};

    public GroupMemberAdapter(Context ctx) {
        super(ctx);
    }

    public void saveGroupMemberList(List<GroupMember> list, long groupid) {
        // Deletes every row of group_member, not only the rows of groupid, so after this call the
        // table holds just the members of the group passed in.
        mDb.execSQL("delete from group_member");
        for (GroupMember groupMember : list) {
            createGroupMemberList(groupMember, groupid);
            // The user record goes through DBConvertCodeUtil before saveOrUpdate, so user_info
            // receives the converted entity; the member row written above only needs its userid.
            DBConvertCodeUtil.convertCodeEntity(groupMember.getUserInfo());
            saveOrUpdate(groupMember.getUserInfo(), true);
        }
    }

    /**
     * Writes only userid, type, groupid and alias; the user's other fields live in user_info and
     * come back through the join in queryGroupList. Returns the row id from SQLiteDatabase.insert.
     */
    private long createGroupMemberList(GroupMember groupMember, long groupid) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(Fileds[0], groupMember.getUserInfo().getUserid());
        initialValues.put(Fileds[7], groupMember.getType());
        initialValues.put(Fileds[8], groupid);
        initialValues.put(Fileds[9], groupMember.getAlias());
        return mDb.insert(TABLE, null, initialValues);
    }

    public void updateGroupMember(long groupid, long userid, int type) {
        String sql = "update group_member set type = ? where userid = ? and groupid = ?";
        mDb.execSQL(sql, new String[]{String.valueOf(type), String.valueOf(userid), String.valueOf(groupid)});
    }

    public int deleteGroupMember(long groupid, long userid) {
        return mDb.delete(TABLE, "userid=? and groupid=?",
                new String[]{String.valueOf(userid), String.valueOf(groupid)});
    }

    public List<GroupMember> queryGroupList(long groupid) {
        String sql = "select g.type,g.alias,u.userid,u.username,u.sign,u.sex,u.birthday,u.shead,u.medal,u.lat,u.lng,u.createtime,u.status from group_member g, user_info u where g.userid = u.userid and groupid = ?";
        Cursor mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(groupid)});
        // On an empty result the cursor stays before the first row, and isAfterLast reports true
        // for a cursor with no rows, so the loop is skipped and an empty list is returned.
        if (mCursor != null && mCursor.getCount() > 0) {
            mCursor.moveToFirst();
        }
        List<GroupMember> ret = new ArrayList<GroupMember>();
        while (!mCursor.isAfterLast()) {
            GroupMember entity = convertToGroupMemberBean(mCursor, Fileds);
            ret.add(entity);
            mCursor.moveToNext();
        }
        mCursor.close();
        return ret;
    }

    /**
     * Returns the member type of the user in the group, or -1 if the user is not a member.
     */
    public int getGroupMemberType(long groupid, long userid) {
        String sql = "select type from group_member where userid = ? and groupid = ?";
        Cursor mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(userid), String.valueOf(groupid)});
        List<GroupMember> members = new ArrayList<>();
        while (mCursor.moveToNext()) {
            GroupMember member = new GroupMember();
            member.setType(mCursor.getInt(0));
            members.add(member);
        }
        mCursor.close();
        return members.size() > 0 ? members.get(0).getType() : -1;
    }

    /**
     * Looks up each value by column name in the joined cursor, so it depends on queryGroupList
     * selecting every name it reads; groupid is not among them.
     */
    private GroupMember convertToGroupMemberBean(Cursor mCursor, String[] colsNames) {
        GroupMember entity = new GroupMember();
        entity.getUserInfo().setUserid(mCursor.getLong(mCursor.getColumnIndex(colsNames[0])));
        entity.getUserInfo().setUsername(mCursor.getString(mCursor.getColumnIndex(colsNames[1])));
        entity.getUserInfo().setSign(mCursor.getString(mCursor.getColumnIndex(colsNames[2])));
        entity.getUserInfo().setShead(mCursor.getString(mCursor.getColumnIndex(colsNames[3])));
        entity.getUserInfo().setSex(mCursor.getInt(mCursor.getColumnIndex(colsNames[4])));
        entity.getUserInfo().setMedal(mCursor.getString(mCursor.getColumnIndex(colsNames[5])));
        entity.getUserInfo().setBirthday(mCursor.getString(mCursor.getColumnIndex(colsNames[6])));
        entity.setType(mCursor.getInt(mCursor.getColumnIndex(colsNames[7])));
        entity.setAlias(mCursor.getString(mCursor.getColumnIndex(colsNames[9])));
        entity.getUserInfo().setLat(mCursor.getDouble(mCursor.getColumnIndex(colsNames[10])));
        entity.getUserInfo().setLng(mCursor.getDouble(mCursor.getColumnIndex(colsNames[11])));
        entity.getUserInfo().setCreatetime(mCursor.getLong(mCursor.getColumnIndex(colsNames[12])));
        entity.getUserInfo().setStatus(mCursor.getInt(mCursor.getColumnIndex(colsNames[13])));
        return entity;
    }
}
