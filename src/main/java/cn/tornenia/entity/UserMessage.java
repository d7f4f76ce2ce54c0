/*
 * Carries the fields of one outgoing private or club chat message: target user id, sender display
 * data, content and type, two timestamps, a source, friend and first-chat flags, seat data and
 * coordinates. Every field is set and read through plain accessors with no checks, so the values
 * are whatever the caller puts in.
 */
package cn.tornenia.entity;


/**
 * 私聊/俱乐部消息（发送用）
 */
public class UserMessage extends BaseEntity {
	private long tuserid;
	private String username;
	private String shead;
	private int sex;
	private String birthday;
	private String content;
	private int type;
	private long time;
	/**
	 * time and ltime are both plain longs with no conversion here, so whatever unit the caller
	 * uses is kept as is.
	 */
	private long ltime;
	private int src;
	/**
	 * isFriend and isFirstChat are ints rather than booleans, so any int value is accepted and
	 * stored.
	 */
	private int isFriend;
	private int isFirstChat;
	/**
	 * ower has a setter but no getter in this class.
	 */
	private int ower;
	/**
	 * seattype and seat use the same names and types as the seat fields in ClubUserInfo.
	 */
	private int seattype;
	private String seat;
	private double lng;
	private double lat;

	public long getTuserid() {
		return tuserid;
	}

	public void setTuserid(long tuserid) {
		this.tuserid = tuserid;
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

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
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

	public long getLtime() {
		return ltime;
	}

	public void setLtime(long ltime) {
		this.ltime = ltime;
	}

	public int getSrc() {
		return src;
	}

	public void setSrc(int src) {
		this.src = src;
	}

	public int getIsFriend() {
		return isFriend;
	}

	public void setIsFriend(int isFriend) {
		this.isFriend = isFriend;
	}

	public int getIsFirstChat() {
		return isFirstChat;
	}

	public void setIsFirstChat(int isFirstChat) {
		this.isFirstChat = isFirstChat;
	}

	public void setOwer(int ower) {
		this.ower = ower;
	}

	public int getSeattype() {
		return seattype;
	}

	public void setSeattype(int seattype) {
		this.seattype = seattype;
	}

	public String getSeat() {
		return seat;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}
}
