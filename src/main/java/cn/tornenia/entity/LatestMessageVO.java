/*
 * Bean for one row of the recent-messages list: type and category codes, a target and an abstract
 * id and name, notification and content text, creation time, unread count and the sender's head
 * and sex. Unlike the other beans here, it keeps its time as a java.util.Date and carries no
 * UserInfo.
 */
package cn.tornenia.entity;

import java.util.Date;

/**
 * 最近消息列表项
 */
public class LatestMessageVO extends BaseEntity {
	private int type;
	private int category;
	private long targetId;
	private String targetName;
	private long abstractid;
	private String abstractname;
	private String notification;
	private String content;
	/**
	 * The getter and setter hand over the same Date reference, so changing the returned object
	 * changes this bean's time.
	 */
	private Date createTime;
	private int unread;
	private String shead;
	private int sex;

	public void setType(int type) {
		this.type = type;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public long getTargetId() {
		return targetId;
	}

	public void setTargetId(long targetId) {
		this.targetId = targetId;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getShead() {
		return shead;
	}

	public void setShead(String shead) {
		this.shead = shead;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
