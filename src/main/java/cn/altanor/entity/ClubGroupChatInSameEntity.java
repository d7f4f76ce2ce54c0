/*
 * A chat message posted in a club, holding the sender, the club, timestamps and a content string
 * whose layout depends on contentType. For image, voice and location messages the content packs
 * several pipe-separated parts, and the derived getters split it on demand to build local file
 * paths, server URLs, a voice length or a static map URL. getSimpleContent reduces any message to
 * a one-line summary. Equality and hashing depend on id alone.
 */
package cn.altanor.entity;

import android.content.Context;

import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.party.R;

import java.io.File;
import java.util.Date;
import cn.tornenia.entity.BaseEntity;

public class ClubGroupChatInSameEntity extends BaseEntity {
	
	/**
	 * Content type codes; contentType decides which derived getters decode content and which
	 * return their null or zero default.
	 */
	public static final int CONTENT_TYPE_TXT = 0;
	public static final int CONTENT_TYPE_VOICE = 1;
	public static final int CONTENT_TYPE_IMAGE = 2;
	public static final int CONTENT_TYPE_LOCATION = 3;

	private long id;

	private long userid;
	private String username;
	private String shead;
	private long clubid;
	private long time;

	private String content;
	
	/**
	 * Starts as text, so a message whose type is never set is summarised and decoded as plain
	 * text.
	 */
	private int contentType = CONTENT_TYPE_TXT;
	
	private int status;

	private boolean _off;
	private long targetUserId;
	private Date chatTime;

	private boolean isComeMsg;

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}
	
	public boolean is_off() {
		return _off;
	}

	public void set_off(boolean _off) {
		this._off = _off;
	}

	public long getClubid() {
		return clubid;
	}

	public void setClubid(long clubid) {
		this.clubid = clubid;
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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(long targetUserId) {
		this.targetUserId = targetUserId;
	}
	
	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}
	
	/**
	 * Image content is laid out as "small|big"; the first part is joined onto the local
	 * message-image directory, so "a1|b2" gives "<dir>/a1". Any other type gives null.
	 */
	public String getSmallFilePath(){
		String filename = null;
		if(contentType == CONTENT_TYPE_IMAGE){
			String[]uids = content.split("\\|");
			filename = FileUtility.getLocalMsgImagePath().getAbsolutePath()+File.separator+uids[0];			
		}
		return filename;
	}
	
	public String getSmallUrl(){
		String url = null;
		if(contentType == CONTENT_TYPE_IMAGE){
			url = FileUtility.getFileURL(content.split("\\|")[0], 2);
		}
		return url;
	}
	
	/**
	 * Expects image content with at least two parts; with a single part, reading index 1 throws
	 * rather than returning null.
	 */
	public String getBigUrl(){
		String url = null;
		if(contentType == CONTENT_TYPE_IMAGE){
			url = FileUtility.getFileURL(content.split("\\|")[1], 2);
		}
		return url;
	}
	
	public String getBigUUID(){
		String str = null;
		if(contentType == CONTENT_TYPE_IMAGE){
			str = content.split("\\|")[1];
		}
		return str;
	}
	
	/**
	 * Unlike getBigUrl, this checks for exactly two parts and returns null otherwise, so "a1" or
	 * "a|b|c" yield no path.
	 */
	public String getBigFilePath(){
		String filename = null;
		if(contentType == CONTENT_TYPE_IMAGE){
			String[]uids = content.split("\\|");
			if(uids.length == 2){
				filename = FileUtility.getLocalMsgImagePath().getAbsolutePath()+File.separator+uids[1];
			}
		}
		return filename;
	}
	
	/**
	 * Voice content is either a bare name or "name|length"; with exactly two parts the first is
	 * the name, otherwise the whole content is used, so "v9|12" gives "<voice dir>/v9" and "v9"
	 * gives "<voice dir>/v9".
	 */
	public String getVoiceFilePath(){
		String filename = null;
		if(contentType == CONTENT_TYPE_VOICE){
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
	 * Resolves the name the same way as getVoiceFilePath but without the directory prefix.
	 */
	public String getVoiceUuid(){
		String filename = null;
		if(contentType == CONTENT_TYPE_VOICE){
			filename = content;
			String[]uids = content.split("\\|");
			if(uids.length == 2){
				filename = uids[0];
			}			
		}
		return filename;
	}
	
	/**
	 * Parses the second part as the length, so "v9|12" gives 12; a content without a second part,
	 * or with a non-numeric one, throws.
	 */
	public int getVoiceLenth(){
		int len = 0;
		if(contentType == CONTENT_TYPE_VOICE){
			String txt = content;
			String[]uids = content.split("\\|");
			len = Integer.parseInt(uids[1]);			
		}
		return len;
	}
	
	/**
	 * Location content is "lng|lat", with longitude first; anything other than exactly two parts,
	 * a null content or another type gives null.
	 */
	public String getLocationMapUrl(){
		String url = null;
		if(contentType == CONTENT_TYPE_LOCATION){
            if (content != null) {
            	String loc[]=content.split("\\|");
            	if(loc.length==2){
                	String lat = loc[1];
                	String lng = loc[0];
                	
                	int width = 174;
                	int height = 87;
                    
                    // Positional format arguments: %1$s is lng, %2$s is lat, %3$d and %4$d are the
                    // fixed width and height; the centre and the marker share the same point, so
                    // "116.4|39.9" gives center=116.4,39.9.
                    url = String.format("http://api.map.baidu.com/staticimage?" +
                            "width=%3$d&height=%4$d&zoom=14" +
                            "&center=%1$s,%2$s&markers=%1$s,%2$s", lng, lat, width, height);            		
            	}
            }
		}
		return url;
	}

	private int userImage;
	
	public int getUserImage() {
		return userImage;
	}

	public void setUserImage(int userImage) {
		this.userImage = userImage;
	}
	

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getChatTime() {
		return chatTime;
	}

	public void setChatTime(Date chatTime) {
		this.chatTime = chatTime;
	}

	public boolean isComeMsg() {
		return isComeMsg;
	}

	public void setComeMsg(boolean isComeMsg) {
		this.isComeMsg = isComeMsg;
	}

	/**
	 * Text messages pass through ExpressionUtil with a pattern for "f:n" followed by a number from
	 * 1 to 63; the other known types become a bracketed localized label, and an unknown type
	 * yields the empty initial value.
	 */
	public String getSimpleContent(Context context) {
		String lmContent = "";
		switch(contentType){
		case CONTENT_TYPE_TXT:
			lmContent = content;
			// The two-digit alternatives come before [1-9] so that "f:n63" matches whole instead
			// of stopping at "f:n6".
			lmContent = ExpressionUtil.replaceExpressionString(context, lmContent,"f:n(6[0-3]|[1-5][0-9]|[1-9])");
			break;
		case CONTENT_TYPE_VOICE:
			lmContent = "["+context.getString(R.string.chat_type_voice)+"]";
			break;
		case CONTENT_TYPE_IMAGE:
			lmContent = "["+context.getString(R.string.chat_type_image)+"]";
			break;
		case CONTENT_TYPE_LOCATION:
			lmContent = "["+context.getString(R.string.chat_type_location)+"]";
			break;
		}		
		return lmContent;
	}

	/**
	 * Hashes only id, folding its high and low 32 bits, to stay consistent with equals; id 5 gives
	 * 31 + 5 = 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = prime + (int) (id ^ (id >>> 32));
		return result;
	}

	/**
	 * Two messages are equal when they share a class and an id, even if content or other fields
	 * differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ClubGroupChatInSameEntity other = (ClubGroupChatInSameEntity) obj;
		if (id != other.id)
			return false;
		return true;
	}
}
