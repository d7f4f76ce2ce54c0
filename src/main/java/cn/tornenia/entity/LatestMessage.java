/*
 * Stores one entry of the latest_message table, with every column flagged inSimple. The _id key
 * has no autoIncrement flag, unlike msgid in GroupChatEntity. Besides getters and setters, the
 * class declares TYPE_* and CATEGORY_* code sets next to the type and category fields, plus two
 * negative ids. Nothing in the class checks that type or category holds one of those codes.
 */
package cn.tornenia.entity;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;

@Table(name = "latest_message")
public class LatestMessage extends BaseEntity {

    /**
     * Codes for the type column. 0 is also what a new object holds until setType is called.
     */
    public static final int TYPE_CHAT_SESSION = 0;
    public static final int TYPE_CHAT_SAMEBAR = 1;
    public static final int TYPE_GROUP_NOTICE = 2;
    public static final int TYPE_PUBLIC_NOTICE = 3;

    /**
     * Codes for the category column, which is separate from type. Because the field starts at 0, a
     * new object reads as CATEGORY_PRIVATE.
     */
    public static final int CATEGORY_PRIVATE = 0;
    public static final int CATEGORY_CLUB = 1;
    public static final int CATEGORY_GROUP = 2;
    public static final int CATEGORY_ACTIVITY_INVITE = 3;
    public static final int CATEGORY_ACTIVITY_CHAT = 4;
    public static final int CATEGORY_GROUP_HELPER = 5;

    /**
     * These are declared int, while the id fields are long, so they widen on assignment.
     */
    public static final int LATESTMSG_ACTIVITY_ID = -10;
    public static final int LATESTMSG_GROUP_HELPER_ID = -11;

    /**
     * The annotation carries no autoIncrement flag, and nothing in this class assigns the id
     * except setId.
     */
    @Column(name = "_id", type = ColumnType.INTEGER,inSimple = true)
    @Id
    private long id;

    @Column(name = "type", type = ColumnType.INTEGER,inSimple = true)
    private int type;

    @Column(name = "abstractid", type = ColumnType.INTEGER,inSimple = true)
    private long abstractid;

    @Column(name = "abstractname", type = ColumnType.TEXT,inSimple = true)
    private String abstractname;

    @Column(name = "notification", type = ColumnType.TEXT,inSimple = true)
    private String notification;
    /**
     * The Java names targetId and createTime differ in case from their columns, targetid and
     * createtime. Any SQL written by hand must use the column names.
     */
    @Column(name = "targetid", type = ColumnType.INTEGER,inSimple = true)
    private long targetId;
    @Column(name = "content", type = ColumnType.TEXT,inSimple = true)
    private String content;
    /**
     * A plain int count with no clamping in the setter, so any value is stored, including a
     * negative one.
     */
    @Column(name = "unread", type = ColumnType.INTEGER,inSimple = true)
    private int unread;
    @Column(name = "createtime", type = ColumnType.INTEGER,inSimple = true)
    private long createTime;

    @Column(name = "category", type = ColumnType.INTEGER,inSimple = true)
    private int category;

    public long getId() {
        return id;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getAbstractid() {
        return abstractid;
    }

    public void setAbstractid(long abstractid) {
        this.abstractid = abstractid;
    }

    public String getAbstractname() {
        return abstractname;
    }

    public void setAbstractname(String abstractname) {
        this.abstractname = abstractname;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

}
