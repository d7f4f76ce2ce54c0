/*
 * Represents one chat message, either loaded from the message table or built for sending, and
 * interprets its content according to contentType. Image, voice and location content pack several
 * values into one string separated by '|', and the path, URL and length helpers split it on that
 * character. Equality and hashing use only the row id.
 */
package cn.altanor.entity;

import android.content.Context;

import cn.altanor.common.util.ExpressionUtil;
import cn.altanor.common.util.FileUtility;
import cn.tornenia.party.R;

import java.io.File;
import java.util.Date;
import java.util.Locale;

public class ChatEntity extends BaseEntity {
	/**
	 * These values are stored in the message table's type column; the content helpers below act
	 * only on their matching type and return null or 0 for any other.
	 */
	public static final int CONTENT_TYPE_TXT = 0,CONTENT_TYPE_VOICE = 1,CONTENT_TYPE_IMAGE =2,CONTENT_TYPE_LOCATION = 3,CONTENT_TYPE_DYNAMIC = 4;
	public static final int CONTENT_TYPE_UNREAD_SEPERATE = 12;
	public static final int CONTENT_TYPE_START = 11 ;
	private long id;
	
	private String content;
	private long clubid;
	private String username;
	private String shead;
	private Date chatTime;
	private boolean isComeMsg;
	private int sex;
	private int status ;
	private int src;
	private int contentType = CONTENT_TYPE_TXT; //文字  语音   图片

	public int getSrc() {
		return src;
	}

	public void setSrc(int src) {
		this.src = src;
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

	private long targetUserId;
	
	public int  getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}



	public String getSmallFilePath(){
		String ret = null;
		if(contentType == CONTENT_TYPE_IMAGE){
			// The first field is the small image id; content without '|' yields the whole string.
			String[] uids = content.split("\\|");
			ret = FileUtility.getLocalMsgImagePath().getAbsolutePath() + File.separator + uids[0]; 
		}
		return ret;
	}
	public String getSmallUrl(){
		String ret = null;
		if(contentType == CONTENT_TYPE_IMAGE){
			String[] uids = content.split("\\|");
			ret = FileUtility.getFileURL(uids[0], 2);
		}
		return ret;
	}
	
	public String getBigUrl(){
		String ret = null;
		if(contentType == CONTENT_TYPE_IMAGE){
			// Expects the "small|big" layout written by finishSendMessage, with a second field
			// present.
			String[] uids = content.split("\\|");
			ret = FileUtility.getFileURL(uids[1], 2);
		}
		return ret;
	}
	public String getBigUUID(){
		String ret = null;
		if(contentType == CONTENT_TYPE_IMAGE){
			String[] uids = content.split("\\|");
			ret =  uids[1];
		}
		return ret;
	}
	
	public String getBigFilePath(){
		String ret = null;
		if(contentType == CONTENT_TYPE_IMAGE){
			String[] uids = content.split("\\|");
			// Returns null unless content has exactly two fields.
			if(uids.length == 2)
				ret = FileUtility.getLocalMsgImagePath().getAbsolutePath() + File.separator + uids[1]; 
		}
		return ret;
	}
	
	public String getVoiceFilePath(){
		String ret = null;
		if(contentType == CONTENT_TYPE_VOICE){
			String suuid = content;
			String[] uids = content.split("\\|");
			// Voice content is either "uuid" or "uuid|length"; the uuid is the first field in both
			// cases.
			if(uids.length == 2)
				suuid = uids[0] ;
			ret = FileUtility.getLocalMsgVoicePath().getAbsolutePath() + File.separator + suuid; 
		}
		return ret;
	}
	
	public String getVoiceUuid(){
		String ret = null;
		if(contentType == CONTENT_TYPE_VOICE){
			String suuid = content;
			String[] uids = content.split("\\|");
			if(uids.length == 2)
				suuid = uids[0] ;
			ret = suuid;
		}
		return ret;
	}
	
	public int getVoiceLenth(){
		int ret = 0 ;
		if(contentType == CONTENT_TYPE_VOICE){
			String suuid = content;
			String[] uids = content.split("\\|");
			// Example: "ab12|7" gives 7, while content with no second field leaves 0.
			if(uids.length == 2)
				ret = Integer.parseInt(uids[1]);
		}
			
		return ret;
	}
	
	/**
	 * Location content is "lng|lat". A null content, or any content without exactly two fields,
	 * gives null. %f formats with the US locale.
	 */
	public String getLocationMapUrl(){
		if(contentType == CONTENT_TYPE_LOCATION && content != null){
			String[] lnls = content.split("\\|");
			
			if(lnls.length == 2){
				float lat = Float.parseFloat(lnls[1]);
				float lng = Float.parseFloat(lnls[0]);
				// Longitude comes first in both the centre and marker pairs, and %f prints six
				// decimals, so "116.5|40.25" becomes 116.500000,40.250000.
				return String.format(Locale.US, "http://restapi.amap.com/v3/staticmap?location=%f,%f&zoom=14&size=250*200&markers=mid,,A:%f,%f&key=YOUR_AMAP_KEY", lng,lat,lng,lat);
			}
		}
		return null;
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
	
	public String getSimpleContent(Context context){
		String lmContent = "";
		switch (contentType) {
		case CONTENT_TYPE_TXT:
			lmContent = content;
			// The pattern matches "f:n" followed by a number from 1 to 63, such as "f:n12", and
			// ExpressionUtil replaces those codes within the text.
			lmContent = ExpressionUtil.replaceExpressionString(context, lmContent, "f:n(6[0-3]|[1-5][0-9]|[1-9])");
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
		// Types without a case here, such as the dynamic, start and separator types, give an empty
		// string.
		default:
			break;
		}
		return lmContent;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Derived only from id by folding its high and low 32 bits together, so it agrees with
		// equals.
		int result = prime + (int) (id ^ (id >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Requires the exact same class, so a subclass instance never equals a ChatEntity with the
		// same id.
		if (getClass() != obj.getClass()) return false;
		ChatEntity other = (ChatEntity) obj;
		if (id != other.id) return false;
		return true;
	}
	
	
}
