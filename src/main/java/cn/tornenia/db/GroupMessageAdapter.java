/*
 * Persists group chat messages in the group_chat table and moves each sent message through status
 * codes. A row in STATUS_UNSEND or STATUS_SENT_FAILD is moved to STATUS_SENTED by
 * finishSendMessage, and a row still in UNSEND is turned into SENT_FAILD by
 * checkMessageSendStatus. Rows are addressed by msgid. Rows of type 105 are handled apart:
 * saveGroupMessage keeps at most one per group, and hasSeperateLined and deleteSeperateLined test
 * for and remove them. Deleting the newest message of a conversation also refreshes the
 * latest-message record through LatestMessageAdapter.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.entity.UserGroup;

import java.util.Collections;
import java.util.List;

/**
 * @description 小组聊天消息数据库操作类
 */
public class GroupMessageAdapter extends BaseAdapter<GroupChatEntity> {

    public static final int STATUS_UNREAD = 1;
    public static final int STATUS_READED = 2;
    public static final int STATUS_UNSEND = 3;
    public static final int STATUS_SENTED = 4;
    public static final int STATUS_SENT_FAILD = 5;

    /**
     * Gaps in ltime that queryMessageBefore uses to decide which messages show a time label. A
     * message is labelled when it is at least MINTIMEGAP after the previous message, or at least
     * MAXTIMEGAP after the last labelled one.
     */
    public static final long MINTIMEGAP = 60000;
    public static final long MAXTIMEGAP = 300000;

    private final String DATABASE_TABLE = "group_chat";

    public GroupMessageAdapter(Context ctx) {
        super(ctx);
    }

    public void clear() {
        mDb.execSQL("delete from group_chat");
    }

    /**
     * Inserts each entity as given, without the type-105 cleanup, the alias update or the
     * transaction of the single-message overload.
     */
    public void saveGroupMessage(List<GroupChatEntity> chatList) {
        for (GroupChatEntity item : chatList) {
            insert(item);
        }
    }

    /**
     * 保存一条记录
     *
     * @param groupChat
     * @return
     */
    public long saveGroupMessage(GroupChatEntity groupChat) {

        // The delete, the alias update and the insert below run in one transaction and are
        // committed together once setTransactionSuccessful is reached.
        mDb.beginTransaction();
        // Removes earlier rows of type 105 for this group before the insert, which leaves one such
        // row per group.
        if (groupChat.getType() == 105) {

            String deleSql = "delete from group_chat where groupid = ? and type = ?;";
            mDb.execSQL(deleSql, new String[]{String.valueOf(groupChat.getGroupid()), String.valueOf(groupChat.getType
                    ())});
        }

        String updateSql = "update group_chat set groupalias = ? where groupid = ? and userid = ?;";

        // When the message carries a group alias, earlier rows from the same user in the same
        // group are rewritten to that alias, so older messages show the sender's current alias.
        if (groupChat.getGroupalias() != null) {
            mDb.execSQL(updateSql, new String[]{String.valueOf(groupChat.getGroupalias()), String.valueOf(groupChat
                    .getGroupid()), String.valueOf(groupChat.getUserid())});
        }

        long rowId = insert(groupChat);
        mDb.setTransactionSuccessful();
        mDb.endTransaction();
        return rowId;

    }

    /**
     * 完成发送
     *
     * @param rowId
     * @param small
     * @param big
     * @return
     */
    public boolean finishSendMessage(long rowId, String small, String big) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("status", STATUS_SENTED);
        // Stores both parts in one content column joined by '|'; for example "s.jpg" and "b.jpg"
        // give "s.jpg|b.jpg". Unlike the other overloads, this one does not check the current
        // status.
        initialValues.put("content", small + '|' + big);
        return mDb.update(DATABASE_TABLE, initialValues, "msgid=?",
                new String[]{String.valueOf(rowId)}) > 0;
    }

    /**
     * 完成发送
     *
     * @param rowId
     * @param content
     * @return
     */
    public boolean finishSendMessage(long rowId, String content) {
        boolean bRet = false;
        GroupChatEntity entity = getChatEntity(rowId);
        if (entity == null) {
            return bRet;
        }

        // Only UNSEND or SENT_FAILD rows are moved to SENTED; a row in any other status is left as
        // it is, and false is returned.
        if (entity != null && (entity.getStatus() == STATUS_UNSEND || entity.getStatus() ==
                STATUS_SENT_FAILD)) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("status", STATUS_SENTED);
            initialValues.put("content", content);
            bRet = (mDb.update(DATABASE_TABLE, initialValues, "msgid=?",
                    new String[]{String.valueOf(rowId)})) > 0;
        }
        return bRet;
    }

    /**
     * 完成发送
     *
     * @param rowId
     * @return
     */
    public synchronized boolean finishSendMessage(long rowId) {
        boolean bRet = false;
        GroupChatEntity entity = getChatEntity(rowId);
        if (entity == null) {
            return bRet;
        }

        // Same status check as the overload that also writes content, but only the status column
        // is changed.
        if (entity != null && (entity.getStatus() == STATUS_UNSEND || entity.getStatus() ==
                STATUS_SENT_FAILD)) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("status", STATUS_SENTED);
            bRet = (mDb.update(DATABASE_TABLE, initialValues, "msgid=?",
                    new String[]{String.valueOf(rowId)})) > 0;
        }
        return bRet;
    }

    /**
     * 更新消息状态
     *
     * @param rowId
     * @param status
     * @return
     */
    public boolean updateMessageStatus(long rowId, int status) {
        // Sets any status value without checking the current one; returns true when a row with
        // this msgid was updated.
        ContentValues initialValues = new ContentValues();
        initialValues.put("status", status);
        return mDb.update(DATABASE_TABLE, initialValues, "msgid=?",
                new String[]{String.valueOf(rowId)}) > 0;
    }

    /**
     * 检查发送结果
     *
     * @param rowId
     * @return
     */
    public boolean checkMessageSendStatus(long rowId) {
        boolean bRet = false;

        GroupChatEntity entity = getChatEntity(rowId);
        // Only a row still in UNSEND becomes SENT_FAILD, so a message that finished sending in the
        // meantime keeps STATUS_SENTED. True means the row was marked failed.
        if (entity != null && entity.getStatus() == STATUS_UNSEND) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("status", STATUS_SENT_FAILD);
            bRet = (mDb.update(DATABASE_TABLE, initialValues, " msgid = ? ",
                    new String[]{String.valueOf(rowId)}) > 0);
        }
        return bRet;
    }

    /**
     * 删除消息，如果该消息是最后一条消息，那么把LatestMsg 表里的值一并修改
     *
     * @param rowId
     * @return
     */
    public boolean deleteMessage(long rowId) {
        boolean deled = false;
        GroupChatEntity entity = this.getChatEntity(rowId);
        if (entity == null) {
            return deled;
        }
        // The conversation key is the entity's tuserid, and the newest entry is read before the
        // delete. Because getLastChatEntity matches on tuserid, the entity itself is in that
        // result, so lastEntity is not null here.
        long buddyId = entity.getTuserid();
        GroupChatEntity lastEntity = this.getLastChatEntity(buddyId);
        deled = mDb.delete(DATABASE_TABLE, "msgid = ?", new String[]{String.valueOf(rowId)}) > 0;
        if (deled) {
            // The latest-message record changes only when the deleted row was the conversation's
            // newest. It is then rebuilt from the next newest row, with the group name looked up
            // by groupid, or removed by target id when no rows remain.
            if (lastEntity.getMsgid() == rowId) {
                // 如果删除的消息，是会话列表中的最后一条消息，更新会话
                lastEntity = this.getLastChatEntity(buddyId);
                LatestMessageAdapter lmAdapter = new LatestMessageAdapter(mCtx);

                // 查询小组信息
                UserGroupAdapter dbUgAdapter = new UserGroupAdapter(AltaNorApplication.getAppContext());
                dbUgAdapter.open();
                UserGroup userGroup = dbUgAdapter.queryUserGroupById(entity.getGroupid());
                dbUgAdapter.close();

                lmAdapter.open();
                if (lastEntity != null) {
                    lmAdapter.updateGroupMessage(lastEntity, userGroup != null ? userGroup.getGroupname() : null);
                } else {
                    lmAdapter.deleteByTargetId(buddyId);
                }
                lmAdapter.close();
            }
            deled = true;
        }
        return deled;
    }

    /**
     * Returns the row with the highest ltime where tuserid or userid equals buddyId, or null when
     * no row matches.
     */
    private GroupChatEntity getLastChatEntity(long buddyId) {
        GroupChatEntity ret = null;
        String sql = "select * from group_chat where (tuserid=? or userid=?) order by ltime desc";
        List<GroupChatEntity> list = query(sql, new String[]{String.valueOf(buddyId), String.valueOf(buddyId)},
                GroupChatEntity.class);
        if (list.size() > 0)
            ret = list.get(0);
        return ret;
    }

    /**
     * 根据小组id 对该小组是否出现过分隔线进行判断
     *
     * @param groupid
     * @return
     */
    public boolean hasSeperateLined(long groupid) {
        String sql = "select * from group_chat where type =  ? and groupid = ?";

        // True when the group has at least one row of type 105, the type that saveGroupMessage
        // keeps to one per group.
        Cursor mCursor = mDb.rawQuery(sql, new String[]{String.valueOf(105), String.valueOf(groupid)});
        mCursor.moveToFirst();
        int count = mCursor.getCount();
        mCursor.close();
        return count > 0;
    }

    /**
     * 删除该小组的分隔线
     *
     * @param groupid
     */
    public void deleteSeperateLined(long groupid) {
        String sql = "delete from group_chat where type =  ? and groupid = ?";
        mDb.execSQL(sql, new String[]{String.valueOf(105), String.valueOf(groupid)});
    }

    /**
     * 根据小组ID删除group_chat表中该小组的消息
     */
    public void deleteMessageByGroupId(long groupid) {
        String groupId = String.valueOf(groupid);
        String sql = "delete from " + DATABASE_TABLE + " where groupid = ? ";
        mDb.execSQL(sql, new String[]{groupId});
    }

    public List<GroupChatEntity> queryMessageBefore(long groupid, long time, long count) {
        String sql;
        // A count of -1 means no limit; any other value is appended as the LIMIT. The newest rows
        // before time are fetched first, then reversed into oldest-first order.
        if (count != -1) {
            sql = "select * from group_chat where groupid = ? and ltime < ? "
                    + " order by ltime desc limit " + count;
        } else {
            sql = "select * from group_chat where groupid = ? and ltime < ? "
                    + " order by ltime desc";
        }
        List<GroupChatEntity> ret = query(sql, new String[]{String.valueOf(groupid),
                String.valueOf(time)}, GroupChatEntity.class);
        Collections.reverse(ret);

        long showTime = 0;
        for (int i = 0; i < ret.size(); i++) {
            // 将状态为未发送的消息更新为发送失败
            if (ret.get(i).getStatus() == STATUS_UNSEND) {
                ret.get(i).setStatus(STATUS_SENT_FAILD);
            }

            if (i == 0) {
                showTime = ret.get(i).getLtime();
                ret.get(i).setShowTime(true);
            } else if (i > 0) {
                // Example with rows at ltime 0, 50000, 100000, up to 300000. The first row is
                // labelled. Each later gap is 50000, under MINTIMEGAP, so those rows stay
                // unlabelled until 300000, which is MAXTIMEGAP after the last label and is
                // labelled.
                if (ret.get(i).getLtime() - ret.get(i - 1).getLtime() >= MINTIMEGAP) {
                    showTime = ret.get(i).getLtime();
                    ret.get(i).setShowTime(true);
                } else if (ret.get(i).getLtime() - showTime >= MAXTIMEGAP) {
                    showTime = ret.get(i).getLtime();
                    ret.get(i).setShowTime(true);
                } else {
                    ret.get(i).setShowTime(false);
                }
            }
            // Every message records the ltime of the label it falls under, whether or not it shows
            // a label itself.
            ret.get(i).setShowTime(showTime);
        }
        return ret;
    }

    public long getLastMsgLTime(long groupid) {
        String sql = "select * from group_chat where groupid=? group by groupid having max(ltime)";
        // Returns the ltime of the first row the grouped query yields for this group, or 0 when it
        // yields none.
        List<GroupChatEntity> ret = query(sql, new String[]{String.valueOf(groupid)}, GroupChatEntity.class);
        long ltime = 0;
        if (ret != null && ret.size() > 0)
            ltime = ret.get(0).getLtime();
        return ltime;
    }

    /**
     * @return GroupChatEntity
     * @description 根据msgid查询GroupChatEntity
     */
    public GroupChatEntity getChatEntity(long rowId) {
        return queryById(rowId, GroupChatEntity.class);
    }

    /**
     * 查询发送失败的消息数
     */
    public int queryFailedMsgCount() {
        // Status 5 and 3 are STATUS_SENT_FAILD and STATUS_UNSEND, the same set that
        // queryFailedMsgList returns; the count covers such rows across every group.
        String sql = "select * from group_chat where status = 5 or status = 3";
        Cursor mCursor = mDb.rawQuery(sql, null);

        mCursor.moveToFirst();
        int count = mCursor.getCount();
        mCursor.close();
        return count;
    }

    /**
     * 查询发送失败及未发送的消息列表
     */
    public List<GroupChatEntity> queryFailedMsgList() {
        String sql = "select * from group_chat where status = ? or status = ? ";
        return query(sql, new String[]{String.valueOf(STATUS_SENT_FAILD), String.valueOf
                (STATUS_UNSEND)}, GroupChatEntity.class);
    }
}
