/*
 * Serializable bean for one comment or praise on a feed post: a local row id, a reply id, the
 * post's infoid, author identity, a target user id, a type, text, time, a status and two flag
 * values. It is the element type of DynamicInfo's comment and praise lists, and every field except
 * tuserid and status shares its name with a dynamic_reply column.
 */
package cn.tornenia.entity;

import java.io.Serializable;

/**
 * 动态评论/赞
 */
public class ReplyInfoEntity extends BaseEntity implements Serializable {
	/**
	 * Serialization also needs each field to be serializable, and every field declared here is a
	 * primitive or a String.
	 */
	private static final long serialVersionUID = 1L;
	private long _id;
	private int replyid;
	private long infoid;
	private long userid;
	private String username;
	private String shead;
	private int sex;
	private long tuserid;
	private int type;
	private String content;
	private long time;
	private int status;
	private int readflag;
	private int interfaceflag;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public int getReplyid() {
		return replyid;
	}

	public void setReplyid(int replyid) {
		this.replyid = replyid;
	}

	public long getInfoid() {
		return infoid;
	}

	public void setInfoid(long infoid) {
		this.infoid = infoid;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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

	public long getTuserid() {
		return tuserid;
	}

	public void setTuserid(long tuserid) {
		this.tuserid = tuserid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public int getReadflag() {
		return readflag;
	}

	public void setReadflag(int readflag) {
		this.readflag = readflag;
	}

	public int getInterfaceflag() {
		return interfaceflag;
	}

	public void setInterfaceflag(int interfaceflag) {
		this.interfaceflag = interfaceflag;
	}
}
