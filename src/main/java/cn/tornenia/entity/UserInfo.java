/*
 * Maps one user's profile to the user_info table through the column annotations, so a profile is
 * stored as one flat row. Several columns are text that encode lists: ';' separated "key:value"
 * pairs, comma separated names, or JSON arrays. The list getters parse that text again on every
 * call and cache nothing. The medal and vehicle lists also look entries up in the shared catalogs
 * held by SysInfo. Equality and hashing depend only on userid.
 */
package cn.tornenia.entity;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.group.GroupInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every column here is marked inSimple, so any handling keyed on that flag covers all of the
 * fields below.
 */
@Table(name ="user_info")
public class UserInfo extends BaseEntity implements Serializable {
	
	public static int FRIEND_TYPE_NORMAL = 1;
    
	public static int FRIEND_TYPE_BLOCK = 0;
	
	@Column(inSimple = true, name = "userid", type = ColumnType.INTEGER)
	@Id
	private long userid;
	/*
	 * ||||||||||||||||||||基本信息||||||||||||||||||||
	 */
	@Column(inSimple = true, name = "username", type = ColumnType.TEXT)
	private String username;
	@Column(inSimple = true, name = "birthday", type = ColumnType.TEXT)
	private String birthday;
	@Column(inSimple = true, name = "mobile", type = ColumnType.INTEGER)
	private String mobile;
	@Column(inSimple = true, name = "sign", type = ColumnType.TEXT)
	private String sign;
	@Column(inSimple = true, name = "sex", type = ColumnType.INTEGER)
	private int sex;
	@Column(inSimple = true, name = "prov", type = ColumnType.TEXT)
	private String prov;
	@Column(inSimple = true, name = "city", type = ColumnType.TEXT)
	private String city;
	@Column(inSimple = true, name = "lng", type = ColumnType.REAL)
	private double lng;
	@Column(inSimple = true, name = "lat", type = ColumnType.REAL)
	private double lat;
	/**
	 * Text of "key:name" entries joined by ';'. getClubList keeps only the part after the first
	 * ':' of each entry.
	 */
	@Column(inSimple = true, name = "club", type = ColumnType.TEXT)
	private String club;
	@Column(inSimple = true, name = "industry", type = ColumnType.INTEGER)
	private int industry;
	@Column(inSimple = true, name = "job", type = ColumnType.TEXT)
	private String job;
	@Column(inSimple = true, name = "emotion", type = ColumnType.INTEGER)
	private int emotion;
	@Column(inSimple = true, name = "createtime", type = ColumnType.INTEGER)
	private long createtime;
	@Column(inSimple = true, name = "contract", type = ColumnType.INTEGER)
	private int contract;
	@Column(inSimple = true, name = "vehicleshow", type = ColumnType.INTEGER)
	private int vehicleshow;
	/**
	 * Text of "tagid:tag" entries joined by ';'. getTaglist and getTagIds parse it.
	 */
	@Column(inSimple = true, name = "tags", type = ColumnType.TEXT)
	private String tags;
	/**
	 * Comma-separated medal names that getMedalList matches exactly against the SysInfo medal
	 * catalog, so a space after a comma stops a match.
	 */
	@Column(inSimple = true, name = "medal", type = ColumnType.TEXT)
	private String medal;
	@Column(inSimple = true, name = "bgpic", type = ColumnType.TEXT)
	private String bgpic;

	/*
	 * ||||||||||||||||||||头像||||||||||||||||||||
	 */

	@Column(inSimple = true, name = "shead", type = ColumnType.TEXT)
	private String shead;
	@Column(inSimple = true, name = "bhead", type = ColumnType.TEXT)
	private String bhead;
	/**
	 * Photo entries joined by ';'. getPhotoList splits them.
	 */
	@Column(inSimple = true, name = "photos", type = ColumnType.TEXT)
	private String photos;
	/**
	 * JSON array of objects with vehicleid, modelid and status keys. getVerhicleList reads these
	 * keys.
	 */
	@Column(inSimple = true, name = "vehicles", type = ColumnType.TEXT)
	private String vehicles;

	/*
	 * ||||||||||||||||||||个人印象||||||||||||||||||||
	 */
	@Column(inSimple = true, name = "impress", type = ColumnType.TEXT)
	private String impress;
	/*
	 * ||||||||||||||||||||动态||||||||||||||||||||
	 */
	@Column(inSimple = true, name = "dynamicphoto", type = ColumnType.TEXT)
	private String dynamicphoto;

	/*
	 * ||||||||||||||||||||个人相关统计||||||||||||||||||||
	 */
	@Column(inSimple = true, name = "npraise", type = ColumnType.INTEGER)
	private int npraise;
	@Column(inSimple = true, name = "nplay", type = ColumnType.INTEGER)
	private int nplay;
	@Column(inSimple = true, name = "nattention", type = ColumnType.INTEGER)
	private int nattention;
	@Column(inSimple = true, name = "nfans", type = ColumnType.INTEGER)
	private int nfans;

	/*
	 * ||||||||||||||||||||活动列表||||||||||||||||||||
	 */
	@Column(inSimple = true, name = "activitylist", type = ColumnType.TEXT)
	private String activitylist;
	
	/**
	 * 群列表
	 */
	@Column(inSimple = true, name = "grouplist", type = ColumnType.TEXT)
	private String grouplist;

	/*
	 * |||||||||||||||||||||其它||||||||||||||||||||||||
	 */

	@Column(inSimple = true, name = "latesttime", type = ColumnType.INTEGER)
	private long latesttime;
	
	/**
	 * A newly constructed instance starts with status 1 until setStatus or a loaded row replaces
	 * it.
	 */
	@Column(inSimple = true, name = "status", type = ColumnType.INTEGER)
	private int status = 1;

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIndustry() {
		return industry;
	}

	public void setIndustry(int industry) {
		this.industry = industry;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public int getContract() {
		return contract;
	}

	public void setContract(int contract) {
		this.contract = contract;
	}

	public int getVehicleshow() {
		return vehicleshow;
	}

	public void setVehicleshow(int vehicleshow) {
		this.vehicleshow = vehicleshow;
	}

	public String getVehicles() {
		return vehicles;
	}

	public void setVehicles(String vehicles) {
		this.vehicles = vehicles;
	}

	public String getImpress() {
		return impress;
	}

	public void setImpress(String impress) {
		this.impress = impress;
	}
	public String getDynamicphoto() {
		return dynamicphoto;
	}

	public void setDynamicphoto(String dynamicphoto) {
		this.dynamicphoto = dynamicphoto;
	}
	public int getNpraise() {
		return npraise;
	}

	public void setNpraise(int npraise) {
		this.npraise = npraise;
	}

	public int getNplay() {
		return nplay;
	}

	public void setNplay(int nplay) {
		this.nplay = nplay;
	}

	public int getNattention() {
		return nattention;
	}

	public void setNattention(int nattention) {
		this.nattention = nattention;
	}

	public int getNfans() {
		return nfans;
	}

	public void setNfans(int nfans) {
		this.nfans = nfans;
	}

	public String getBgpic() {
		return bgpic;
	}

	public void setBgpic(String bgpic) {
		this.bgpic = bgpic;
	}

	public String getActivitylist() {
		return activitylist;
	}

	public void setActivitylist(String activitylist) {
		this.activitylist = activitylist;
	}


	public String getGrouplist() {
		return grouplist;
	}

	public void setGrouplist(String grouplist) {
		this.grouplist = grouplist;
	}

	public long getLatesttime() {
		return latesttime;
	}

	public void setLatesttime(long latesttime) {
		this.latesttime = latesttime;
	}

	/* 照片列表 */
	public String[] getPhotoList() {
		// Stays null when photos is null or empty, so callers get null rather than an empty array
		// and must check for it.
		String[] photoList = null;
		if (photos != null && !photos.equals("")) {
			if (photos.contains(";")) {
				// For "a.jpg;b.jpg" this gives ["a.jpg", "b.jpg"]. String.split drops trailing
				// empty entries, so "a.jpg;" gives one element.
				String[] splitPhotos = photos.split(";");
				photoList = splitPhotos;
			} else {
				photoList = new String[] { photos };
			}
		}
		return photoList;
	}
	
	public List<JSONObject> getDynamicPhotoList(){
		List<JSONObject> dynamicList=new ArrayList<JSONObject>();
		// A blank value gives an empty list, never null.
		if(StringUtility.isNotBlank(dynamicphoto)){
			JSONArray jsonArray=JSONHelper.string2JSONArray(dynamicphoto);
			for(int i=0;i<jsonArray.length();i++){
				// The cast expects every element of the stored array to be a JSON object.
				JSONObject jsonObject=(JSONObject) JSONHelper.getObject(jsonArray, i);
				dynamicList.add(jsonObject);
			}
			return dynamicList;
		}else{
			return dynamicList;
		}
	}

	public String[] getClubList() {
		// Null for a null or empty club, as in getPhotoList.
		String[] clubList = null;
		if (club != null && !club.equals("")) {
			if (club.contains(";")) {
				String[] split1 = club.split(";");
				clubList = new String[split1.length];
				for (int i = 0; i < split1.length; i++) {
					String[] split2 = split1[i].split(":");
					// For "1:ClubA;2:ClubB" the result is ["ClubA", "ClubB"]. An entry with no ':'
					// has no index 1 and throws ArrayIndexOutOfBoundsException.
					clubList[i] = split2[1];
				}
			} else {
				clubList = new String[] { club.split(":")[1] };
			}
		}
		return clubList;
	}

	/* 勋章列表 */
	public List<MedalInfo> getMedalList() {
		List<MedalInfo> medallist = new ArrayList<MedalInfo>();
		if (StringUtility.isNotBlank(medal)) {
			// The order of the result follows the medal string, not the catalog. Names with no
			// catalog match are skipped, and a name that appears in the catalog twice adds both
			// entries.
			List<MedalInfo> allMedals = SysInfo.getMedallist();
			String[] split = medal.split(",");
			for (int i = 0; i < split.length; i++) {
				for (MedalInfo medalInfo : allMedals) {
					if (medalInfo.getName().equals(split[i])) {
						medallist.add(medalInfo);
					}
				}
			}
		}
		return medallist;
	}

	/* 用户印象列表 */
	public List<UserSpaceImpress> getSpaceImpresses() {
		List<UserSpaceImpress> userSpaceImpresseslist = new ArrayList<UserSpaceImpress>();
		// reserved accounts 10000 and 10001 get fixed impression tags
		if (userid==10000) {
			String[] torneNiaArray = { "派对", "狂欢", "疯狂", "游弋", "新鲜", "有趣" };
			for (int i = 0; i < torneNiaArray.length; i++) {
				UserSpaceImpress userSpaceImpress = new UserSpaceImpress();
				userSpaceImpress.setNtag(0);
				userSpaceImpress.setTagid(torneNiaArray[i]);
				userSpaceImpresseslist.add(userSpaceImpress);
			}
			return userSpaceImpresseslist;

		}else if(userid==10001){
			String[] partyGrilArray={"性感","时尚","魅惑","玩乐","大妞","派对"};
			for (int i = 0; i < partyGrilArray.length; i++) {
				UserSpaceImpress userSpaceImpress = new UserSpaceImpress();
				userSpaceImpress.setNtag(0);
				userSpaceImpress.setTagid(partyGrilArray[i]);
				userSpaceImpresseslist.add(userSpaceImpress);
			}
		}else if (StringUtility.isNotBlank(getImpress())) {

			try {
				// The stored text must be a JSON array of objects. json2Bean receives only the
				// names ntag and tagid.
				JSONArray jsonArray = new JSONArray(getImpress());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					Class<UserSpaceImpress> c = UserSpaceImpress.class;
					String[] convertFields = { "ntag", "tagid"};
					UserSpaceImpress userSpaceImpress = JSONHelper
							.json2Bean(jsonObject, c, convertFields);
					userSpaceImpresseslist.add(userSpaceImpress);
				}
				// The sort runs highest ntag first, so ntag values 3, 7, 5 come back as 7, 5, 3.
				Collections.sort(userSpaceImpresseslist, new MyComparator());
				return userSpaceImpresseslist;

			} catch (JSONException e) {
				// If parsing fails partway, the entries built so far are returned unsorted,
				// because the sort is skipped.
				e.printStackTrace();
			}

		}
		return userSpaceImpresseslist;
	}
	/**
	 * Orders by ntag descending by subtracting u1's value from u2's. It is a raw Comparator, so
	 * any element that is not a UserSpaceImpress fails the cast with ClassCastException.
	 */
	class MyComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {
			UserSpaceImpress u1 = (UserSpaceImpress) obj1;
			UserSpaceImpress u2 = (UserSpaceImpress) obj2;
			return u2.getNtag() - u1.getNtag();
		}

	}

	/* 汽车列表 */
	public List<UserVehicle> getVerhicleList() {
		List<UserVehicle> target = new ArrayList<UserVehicle>();
		// Unlike the other list getters, this one has no blank check before parsing, so a null or
		// empty vehicles value is passed straight to string2JSONArray.
		JSONArray vehiclesArray = JSONHelper.string2JSONArray(vehicles);
		for (int i = 0; i < vehiclesArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) JSONHelper.getObject(
					vehiclesArray, i);
			int vehicleid = JSONHelper.getInt(jsonObject, "vehicleid");
			int modelid = JSONHelper.getInt(jsonObject, "modelid");
			int status = JSONHelper.getInt(jsonObject, "status");
			// The catalog is looked up by modelid. Entries whose model is not in the catalog are
			// dropped from the result.
			UserVehicle userVehicle = SysInfo.getUserVehicleById(modelid);
			if (userVehicle != null) {
				// The brand and model data are copied into a new object so that the per-user
				// vehicleid and status are not written onto the shared catalog instance.
				UserVehicle _userVehicle = new UserVehicle();
				_userVehicle.setBrand(userVehicle.getBrand());
				_userVehicle.setBrandid(userVehicle.getBrandid());
				_userVehicle.setIcon(userVehicle.getIcon());
				_userVehicle.setInitial(userVehicle.getInitial());
				_userVehicle.setModels(userVehicle.getModels());
				_userVehicle.setVehicleid(vehicleid);
				_userVehicle.setStatus(status);
				_userVehicle.setModelid(modelid);
				target.add(_userVehicle);
			}
		}
		return target;
	}

	/* 标签列表 */
	public List<UserTags> getTaglist() {
		List<UserTags> tagllist = new ArrayList<UserTags>();
		if (StringUtility.isNotBlank(tags)) {
			// With no ';' the whole string is treated as one "tagid:tag" pair. "3:music;5:travel"
			// gives two tags, (3, music) and (5, travel).
			if (tags.contains(";")) {
				String[] tagArray = tags.split(";");
				for (String s : tagArray) {
					// This local array shadows the tags field. The single-entry branch below uses
					// this.tags to reach the field.
					String[] tags = s.split(":");
					UserTags userTags = new UserTags();
					userTags.setTagid(tags[0]);
					// An entry without ':' throws ArrayIndexOutOfBoundsException here.
					userTags.setTag(tags[1]);
					tagllist.add(userTags);
				}
			} else {
				String[] tags = this.tags.split(":");
				UserTags userTags = new UserTags();
				userTags.setTagid(tags[0]);
				userTags.setTag(tags[1]);
				tagllist.add(userTags);
			}
		}
		return tagllist;
	}

	/* 标签id列表 */
	public String getTagIds() {
		// A null or empty tags value returns "".
		String tagIds = "";
		if (tags != null && !tags.equals("")) {
			List<UserTags> tagList = getTaglist();
			for (int i = 0; i < tagList.size(); i++) {
				tagIds += tagList.get(i).getTagid() + ";";
			}
			// Drops the trailing ';' so that "3:a;5:b" gives "3;5", when getTaglist returned
			// at least one entry.
			if (tagIds.length() > 0) {
				tagIds = tagIds.substring(0, tagIds.length() - 1);
			}
			return tagIds;
		}
		return tagIds;
	}
	
	
	public List<GroupInfo> getGroupList(){
		// Each element becomes a GroupInfo built by json2Bean from the four field names given
		// here.
		JSONArray groupAry=JSONHelper.string2JSONArray(this.grouplist);
		String[] convertGroupField={"groupid","groupname","slogo","intro"};
		List<GroupInfo> grouplist=new ArrayList<GroupInfo>();
		for(int i=0;i<groupAry.length();++i){
			JSONObject info=(JSONObject) JSONHelper.getObject(groupAry, i);
			GroupInfo groupInfo=JSONHelper.json2Bean(info, GroupInfo.class, convertGroupField);
			grouplist.add(groupInfo);
		}
		
		return grouplist;
	}

	/* 活动列表 */
	public List<ActivityInfo> getActivityList() {
		List<ActivityInfo> listActivity = new ArrayList<ActivityInfo>();
		// Only these six names are handed to json2Bean for each activity.
		String[] convertField = { "activityid", "activityname", "cover","ticket","theme", "starttime" };
		try {
			JSONArray jsonArray = JSONHelper.string2JSONArray(activitylist);
			for (int i = 0; i < jsonArray.length(); i++) {
				ActivityInfo actInfo = JSONHelper.json2Bean(
						jsonArray.getJSONObject(i), ActivityInfo.class,
						convertField);
				listActivity.add(actInfo);
			}
			return listActivity;
		} catch (JSONException e) {
			// A JSONException mid-array returns the activities built before the failure.
			e.printStackTrace();
		}
		return listActivity;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit userid into an int by XORing its high and low halves, then adds 31. For
		// example, userid 10000 gives 10000 ^ 0 + 31 = 10031.
		return (int) (userid ^ (userid>>>32))+31;
	}

	@Override
	public boolean equals(Object obj) {
		if(this==obj){
			return true;
		}
		if(obj==null){
			return false;
		}
		// The exact-class check means an instance of a subclass is never equal to a plain
		// UserInfo.
		if(getClass()!=obj.getClass()){
			return false;
		}
		UserInfo other=(UserInfo)obj;
		if(userid!=other.userid){
			return false;
		}
		// Once the userids match this always returns true, because hashCode is derived from userid
		// alone.
		return this.hashCode()==obj.hashCode();
	}

}
