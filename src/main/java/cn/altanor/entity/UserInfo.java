/*
 * Persistent user profile mapped to the user_info table through Table, Column and Id annotations,
 * with userid as the key and some columns flagged inSimple. Several text columns pack lists into
 * one string: photos holds ";"-separated values, club and tags hold ";"-separated "x:y" pairs, and
 * medal holds a JSON array. The derived getters parse these strings again on every call and keep
 * no cache. Equality and hashing use userid alone, so two instances with the same id are equal
 * whatever their other fields hold.
 */
package cn.altanor.entity;

import cn.altanor.annotation.Column;
import cn.altanor.annotation.ColumnType;
import cn.altanor.annotation.Id;
import cn.altanor.annotation.Table;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.common.util.StringUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
@Table(name = "user_info")
public class UserInfo extends BaseEntity {
	/**
	 * 好友分类
	 */
	public static int FRIEND_TYPE_NORMAL = 1;
	/**
	 * Friend category values: 1 for a normal friend, 0 for a blocked one.
	 */
	public static int FRIEND_TYPE_BLOCK = 0;
	/**
	 * 用户id
	 */
	@Column(inSimple = true, name = "userid", type = ColumnType.INTEGER)
	@Id
	private long userid;
	/**
	 * 用户名
	 */
	@Column(inSimple = true, name = "username", type = ColumnType.TEXT)
	private String username;
	/**
	 * 生日
	 */
	@Column(inSimple = true, name = "birthday", type = ColumnType.TEXT)
	private String birthday;
	/**
	 * 手机号码
	 */
	@Column(name = "mobile", type = ColumnType.INTEGER)
	private String mobile;
	/**
	 * 用户签名
	 */
	@Column(inSimple = true, name = "sign", type = ColumnType.TEXT)
	private String sign;
	/**
	 * 性别
	 */
	@Column(name = "sex", type = ColumnType.INTEGER)
	private int sex;
	/**
	 * 所属俱乐部
	 */
	@Column(name = "club", type = ColumnType.TEXT)
	private String club;
	/**
	 * 用户注册时间
	 */
	@Column(name = "createtime", type = ColumnType.INTEGER)
	private long createtime;
	/**
	 * 用户头像
	 */
	@Column(inSimple = true, name = "shead", type = ColumnType.TEXT)
	private String shead;
	@Column(inSimple = true, name = "bhead", type = ColumnType.TEXT)
	private String bhead;
	/**
	 * 经纬度
	 */
	@Column(inSimple = true, name = "lng", type = ColumnType.REAL)
	private double lng;
	/**
	 * 经纬度
	 */
	@Column(inSimple = true, name = "lat", type = ColumnType.REAL)
	private double lat;
	/**
	 * 省
	 */
	@Column(inSimple = true, name = "prov", type = ColumnType.TEXT)
	private String prov;
	/**
	 * 市
	 */
	@Column(inSimple = true, name = "city", type = ColumnType.TEXT)
	private String city;
	/**
	 * 图片
	 */
	@Column(name = "photos", type = ColumnType.TEXT)
	private String photos;
	/**
	 * vip验证
	 */
	@Column(name = "contract", type = ColumnType.INTEGER)
	private int contract;
	/**
	 * 动态
	 */
	@Column(name = "dynamicphoto", type = ColumnType.TEXT)
	private String dynamicphoto;
	/**
	 * 行业
	 */
	@Column(name = "industry", type = ColumnType.INTEGER)
	private int industry;
	/**
	 * 工作
	 */
	@Column(name = "job", type = ColumnType.TEXT)
	private String job;
	/**
	 * 个人印象
	 */
	@Column(name = "impress", type = ColumnType.TEXT)
	private String impress;
	/**
	 * 爱车展示
	 */
	@Column(name = "vehicleshow", type = ColumnType.INTEGER)
	private int vehicleshow;
	/**
	 * 私车
	 */
	@Column(name = "vehicles", type = ColumnType.TEXT)
	private String vehicles;
	/**
	 * 活动次数
	 */
	@Column(name = "nplay", type = ColumnType.INTEGER)
	private int nplay;
	/**
	 * 粉丝
	 */
	@Column(name = "nfans", type = ColumnType.INTEGER)
	private int nfans;
	/**
	 * 关注
	 */
	@Column(name = "nattention", type = ColumnType.INTEGER)
	private int nattention;
	/**
	 * 勋章
	 */
	@Column(name = "medal", type = ColumnType.TEXT)
	private String medal;
	/**
	 * 点赞
	 */
	@Column(name = "npraise", type = ColumnType.INTEGER)
	private int npraise;
	/**
	 * 标签
	 */
	@Column(inSimple = true, name = "tags", type = ColumnType.TEXT)
	private String tags;
	/**
	 * 用户状态
	 */
	@Column(name = "status", type = ColumnType.INTEGER)
	private int status;
	/**
	 * 背景图片
	 */
	@Column(name = "bgpic", type = ColumnType.TEXT)
	private String bgpic;
	/*
	 * 情感
	 */
	@Column(inSimple = true, name = "emotion", type = ColumnType.INTEGER)
	private int emotion;
	/**
	 * 群组列表
	 */
	private List<GroupInfo> grouplist;
	
	public int getEmotion() {
		return emotion;
	}

	public void setEmotion(int emotion) {
		this.emotion = emotion;
	}

	public String getProv() {
		return prov;
	}

	public void setProv(String prov) {
		this.prov = prov;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getMedal() {
		return medal;
	}

	public void setMedal(String medal) {
		this.medal = medal;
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

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getClub() {
		return club;
	}

	public void setClub(String club) {
		this.club = club;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getShead() {
		return shead;
	}

	public void setShead(String shead) {
		this.shead = shead;
	}

	public String getBhead() {
		return bhead;
	}

	public void setBhead(String bhead) {
		this.bhead = bhead;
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

	public String getPhotos() {
		return photos;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}

	/**
	 * Returns null, not an empty array, when photos is null or empty. "a;b" gives ["a","b"], and a
	 * value with no ";" gives a one-element array. String.split drops trailing empty parts, so
	 * "a;b;" also gives ["a","b"].
	 */
	public String[] getPhotoList() {
		String[] arr = null;
		if (photos != null && !photos.equals("")) {
			if (photos.contains(";")) {
				arr = photos.split(";");
			} else {
				arr = new String[] { photos };
			}
		}
		return arr;
	}

	/**
	 * Returns the part after the first colon of each ";"-separated "x:y" entry, so "1:A;2:B" gives
	 * ["A","B"]. It returns null when club is null or empty. Any entry without a colon makes index
	 * 1 throw ArrayIndexOutOfBoundsException.
	 */
	public String[] getClubList() {
		String[] arr = null;
		if (club != null && !club.equals("")) {
			if (club.contains(";")) {
				arr = club.split(";");
				String[] arr1 = new String[arr.length];
				for (int i = 0; i < arr.length; i++) {
					String[] newArr = arr[i].split(":");
					arr1[i] = newArr[1];
				}
				return arr1;
			}
			// This is the single-entry case: "7:A" gives ["A"].
			arr = new String[] { club.split(":")[1] };
		}
		return arr;
	}

	/**
	 * Never returns null. A blank medal gives an empty list. Otherwise each JSON object in the
	 * array is converted to MedalInfo using only the medalid, medalname and logo fields.
	 */
	public List<MedalInfo> getMedallist() {
		List<MedalInfo> medallist = new ArrayList<MedalInfo>();
		boolean isJSONData = StringUtility.isNotBlank(medal);
		try {
			if (isJSONData) {
				JSONArray medalAry = new JSONArray(medal);
				String[] convertField = new String[] { "medalid", "medalname", "logo" };
				for (int i = 0; i < medalAry.length(); i++) {
					JSONObject info = medalAry.getJSONObject(i);
					MedalInfo medalInfo = JSONHelper.json2Bean(info, MedalInfo.class, convertField);
					medallist.add(medalInfo);
				}
				return medallist;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return medallist;
	}

	/**
	 * Parses "id:name" pairs separated by ";" into UserTags with tagid and tag set, so
	 * "3:run;5:ride" gives two entries. A blank tags value gives an empty list. Every entry must
	 * contain a colon, or index 1 throws.
	 */
	public List<UserTags> getTaglist() {
		List<UserTags> tagllist = new ArrayList<UserTags>();
		if (StringUtility.isNotBlank(tags)) {
			if (tags.contains(";")) {
				String[] tagArray = tags.split(";");
				for (String s : tagArray) {
					// This local array shadows the tags field inside the loop, which is why the
					// single-entry branch below reads this.tags.
					String[] tags = s.split(":");
					UserTags userTags=new UserTags();
					userTags.setTagid(tags[0]);
					userTags.setTag(tags[1]);
					tagllist.add(userTags);
				}
				return tagllist;
			}
			String[] tags = this.tags.split(":");
			UserTags userTags=new UserTags();
			userTags.setTagid(tags[0]);
			userTags.setTag(tags[1]);
			tagllist.add(userTags);
		}
		return tagllist;
	}

	/**
	 * Joins the tag ids from getTaglist with ";". For example, "3:run;5:ride" produces "3;5 "
	 * before trimming and "3;5" after. It returns "" when tags is null or empty.
	 */
	public String getTagIds(){
		String tagIds="";
		if(tags!=null && !tags.equals("")){
			List<UserTags> tagList=getTaglist();
			for(int i=0;i<tagList.size();i++){
				tagIds+=tagList.get(i).getTagid()+";";
			}
			// Drops the trailing ";" added after the last id. This relies on getTaglist having
			// produced at least one tag, since an empty string here would make substring throw.
			tagIds=tagIds.substring(0,tagIds.length()-1);
		}
		return tagIds;
		
	}

	/**
	 * grouplist carries no Column annotation, so it is filled only through setGrouplist.
	 */
	public List<GroupInfo> getGrouplist() {
		return grouplist;
	}

	public void setGrouplist(List<GroupInfo> grouplist) {
		this.grouplist = grouplist;
	}

	/**
	 * Folds the 64-bit userid into an int by XOR-ing its high and low halves. Because it uses the
	 * same single field as equals, equal objects hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (int) (userid ^ (userid >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same runtime class, so a subclass instance is never equal to a
		// UserInfo.
		if (getClass() != obj.getClass()) {
			return false;
		}
		UserInfo other = (UserInfo) obj;
		if (userid != other.userid) {
			return false;
		}
		return true;
	}
}
