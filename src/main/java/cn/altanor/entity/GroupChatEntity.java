/*
 * A group chat message mapped to the table group_chat, keyed by msgid and holding the sender, text
 * content, a type code and a time. Only text and voice types are defined. The voice getters decode
 * content in the same "name|length" layout that ClubGroupChatInSameEntity uses, keyed on the type
 * field rather than contentType.
 */
package cn.altanor.entity;

import cn.altanor.annotation.Column;
import cn.altanor.annotation.ColumnType;
import cn.altanor.annotation.Id;
import cn.altanor.annotation.Table;
import cn.altanor.common.util.FileUtility;

import java.io.File;

/**
 * 群消息
 */

@Table(name="group_chat")
public class GroupChatEntity extends BaseEntity {

	/**
	 * The codes match the first two in ClubGroupChatInSameEntity; this entity defines no image or
	 * location type.
	 */
	public final static int CONTENT_TYPE_TXT = 0;
	public final static int CONTENT_TYPE_VOICE = 1;
	
	/**
	 * Primary key of group_chat; unlike ClubInfo, none of these columns sets inSimple.
	 */
	@Id
	@Column(name = "msgid", type = ColumnType.INTEGER)
	private long msgid;

	@Column(name = "groupid", type = ColumnType.INTEGER)
	private long groupid;

	@Column(name = "userid", type = ColumnType.INTEGER)
	private long userid;

	@Column(name = "username", type = ColumnType.TEXT)
	private String username;

	@Column(name = "shead", type = ColumnType.TEXT)
	private String shead;

	@Column(name = "content", type = ColumnType.TEXT)
	private String content;

	/**
	 * Type code compared against the constants above; 0 by default, which reads as text.
	 */
	@Column(name = "type", type = ColumnType.INTEGER)
	private int type;

	@Column(name = "time", type = ColumnType.INTEGER)
	private long time;

	public long getMsgid() {
		return msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}

	public long getGroupid() {
		return groupid;
	}

	public void setGroupid(long groupid) {
		this.groupid = groupid;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * With exactly two parts the first is the file name, otherwise the whole content; "v9|12"
	 * gives "<voice dir>/v9". Non-voice types give null.
	 */
	public String getVoiceFilePath(){
		String filename = null;
		if(type == CONTENT_TYPE_VOICE){
			filename = content;
			String[]uids = content.split("\\|");
			if(uids.length == 2){
				filename = uids[0];
			}
			filename = FileUtility.getLocalMsgVoicePath().getAbsolutePath()+File.separator+filename;
		}
		return filename;
	}
	
	/**
	 * Same name resolution as getVoiceFilePath, without the directory.
	 */
	public String getVoiceUuid(){
		String filename = null;
		if(type == CONTENT_TYPE_VOICE){
			filename = content;
			String[]uids = content.split("\\|");
			if(uids.length == 2){
				filename = uids[0];
			}			
		}
		return filename;
	}
	
	/**
	 * Reads the second part as an integer, so "v9|12" gives 12; content without a numeric second
	 * part throws.
	 */
	public int getVoiceLenth(){
		int len = 0;
		if(type == CONTENT_TYPE_VOICE){
			String txt = content;
			String[]uids = content.split("\\|");
			len = Integer.parseInt(uids[1]);			
		}
		return len;
	}
}
