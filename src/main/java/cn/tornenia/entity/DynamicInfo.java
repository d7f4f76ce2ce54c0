/*
 * Bean for one feed post, holding poster identity, text, counts, location and a packed resource
 * string, plus optional comment and praise lists. The resource string is parsed on demand:
 * semicolon-separated groups of pipe-separated ids for image lists, a two-part pipe string for
 * video and a three-part one for links, with ids turned into URLs by FileUtility.getFileURL. Many
 * fields share names with dynamic_table columns.
 */
package cn.tornenia.entity;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.StringUtility;
import java.io.Serializable;
import java.util.List;

/**
 * 动态信息
 */
public class DynamicInfo extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private long _id;
	private long infoid;
	private long userid;
	private String username;
	private String shead;
	private int sex;
	private int type; // 0 文字 2 图片 4 视频 5 链接 12 头像
	private String content;
	/**
	 * Packed ids read by the parsing getters below, each of which assumes its own layout.
	 */
	private String resource;
	private String ressize;
	private long time;
	private int scope;
	private int praiseid;
	private String praise;
	private String comment;
	private int npraise;
	private int ncomment;
	private int nplay;
	private int nshare;
	private int hot;
	private double lng;
	private double lat;
	private String addr;
	private String citycode;
	private int recommend;
	private int randomImage;
	/**
	 * Non-null by default; only setUserInfo can make it null.
	 */
	private UserInfo userInfo = new UserInfo();
	private List<ReplyInfoEntity> commentsList;
	private List<ReplyInfoEntity> praisesList;

	public void set_id(long _id) {
		this._id = _id;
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

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getRessize() {
		return ressize;
	}

	public void setRessize(String ressize) {
		this.ressize = ressize;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getPraiseid() {
		return praiseid;
	}

	public void setPraiseid(int praiseid) {
		this.praiseid = praiseid;
	}

	public int getNpraise() {
		return npraise;
	}

	public void setNpraise(int npraise) {
		this.npraise = npraise;
	}

	public int getNcomment() {
		return ncomment;
	}

	public void setNcomment(int ncomment) {
		this.ncomment = ncomment;
	}

	public int getNplay() {
		return nplay;
	}

	public void setNplay(int nplay) {
		this.nplay = nplay;
	}

	public int getNshare() {
		return nshare;
	}

	public void setNshare(int nshare) {
		this.nshare = nshare;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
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

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}

	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	public int getRandomImage() {
		return randomImage;
	}

	public void setRandomImage(int randomImage) {
		this.randomImage = randomImage;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setCommentsList(List<ReplyInfoEntity> commentsList) {
		this.commentsList = commentsList;
	}

	public void setPraisesList(List<ReplyInfoEntity> praisesList) {
		this.praisesList = praisesList;
	}

	/**
	 * 图片动态的资源格式为 small|big;small|big
	 */
	public String[] getSmallUrlList() {
		return getUrlList(0);
	}

	public String[] getBigUrlList() {
		return getUrlList(1);
	}

	/**
	 * Splits on ';' into one entry per picture, then takes part index of each pipe group, falling
	 * back to its last part when the group is shorter. Example: "a|b;c" gives small ids a and c
	 * and big ids b and c, each passed to getFileURL with 2. Trailing empty groups are dropped by
	 * String.split.
	 */
	private String[] getUrlList(int index) {
		// Returns an empty array, never null, when StringUtility.isBlank reports the resource
		// blank.
		if (StringUtility.isBlank(resource)) {
			return new String[0];
		}
		String[] pids = resource.split(";");
		String[] urlList = new String[pids.length];
		for (int i = 0; i < pids.length; i++) {
			String[] uids = pids[i].split("\\|");
			urlList[i] = FileUtility.getFileURL(uids[Math.min(index, uids.length - 1)], 2);
		}
		return urlList;
	}

	/**
	 * 视频动态的资源格式为 截图|视频
	 */
	public String getVideoCut() {
		// Takes the part before the first pipe, so a resource with no pipe is used whole as the
		// cut id; a blank resource gives an empty string.
		return StringUtility.isBlank(resource) ? "" : FileUtility.getFileURL(resource.split("\\|")[0], 2);
	}

	public String getVideoUrl() {
		// Needs at least two pipe parts: "c|v" gives getFileURL(v, 4), while "c" or null gives an
		// empty string. Unlike getVideoCut, this checks only for null and not for blank.
		String[] uids = resource == null ? new String[0] : resource.split("\\|");
		return uids.length < 2 ? "" : FileUtility.getFileURL(uids[1], 4);
	}

	/**
	 * 链接动态的资源格式为 default|链接标题|链接
	 */
	public String getLinkTitle() {
		// The limit of 3 keeps further pipes inside the link part: "d|Title|u|v" gives the title
		// Title and the link u|v.
		String[] parts = resource == null ? new String[0] : resource.split("\\|", 3);
		return parts.length < 2 ? "" : parts[1];
	}

	/**
	 * A two-part resource gives a title but an empty link.
	 */
	public String getLinkUrl() {
		String[] parts = resource == null ? new String[0] : resource.split("\\|", 3);
		return parts.length < 3 ? "" : parts[2];
	}
}
