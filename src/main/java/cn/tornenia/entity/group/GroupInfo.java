/*
 * Maps one group row to the group_info table, with plain accessors for scalar columns and several
 * TEXT columns that hold packed data. Three of those are unpacked on demand: getAlbumList parses
 * album as a JSON array, getActivityList builds ActivityInfo beans from activity, and getListUsers
 * splits users on semicolons. Each call builds a new list from the current text, so only the
 * setters change stored state. The listUser and listActivity fields are filled only through their
 * setters and never synced with those columns. equals and hashCode rest on groupid alone.
 */
package cn.tornenia.entity.group;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.activity.ActivityInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 榜单信息
 */
@Table(name="group_info")
public class GroupInfo extends BaseEntity implements Serializable{
	/**
	 * Fixed so serialized GroupInfo objects stay readable across rebuilds of this class while the
	 * fields remain compatible.
	 */
	private static final long serialVersionUID = -7635490941555593442L;
	@Column(name="groupid", inSimple=true,type=ColumnType.INTEGER)
	@Id
	private long groupid;//榜单ID
	@Column(name="type",type=ColumnType.INTEGER)
	private int type;//榜单类型 0：一般榜单  1:系统榜单
	@Column(name="groupname",inSimple=true,type=ColumnType.TEXT)
	private String groupname;// 榜单名称
	@Column(name="slogo", type=ColumnType.TEXT)
	private String slogo;// 小图标
	@Column(name="blogo",inSimple=true,type=ColumnType.TEXT)
	private String blogo;// 大图标
	@Column(name="rank",type=ColumnType.INTEGER)
	private int rank;// 排名
	@Column(name="admin_id", type=ColumnType.INTEGER)
	private long adminId;// 榜主ID
	@Column(name="admin_name", type=ColumnType.TEXT)
	private String adminName;// 榜主名称
	@Column(name="admin_shead", type=ColumnType.TEXT)
	private String adminShead;// 榜主头像地址
	@Column(name="num", inSimple=true, type=ColumnType.INTEGER)
	private int num;// 人数
	@Column(name="maxnum", inSimple=true,type=ColumnType.INTEGER)
	private int maxnum;// 允许的最大人数
	@Column(name="motto", type=ColumnType.TEXT)
	private String motto;// 榜单宣言
	@Column(name="purpose", type=ColumnType.TEXT)
	private String purpose;// 榜单目标
	@Column(name="cover", inSimple=true,type=ColumnType.TEXT)
	private String cover;// 榜单封面
	@Column(name="intro", inSimple=true,type=ColumnType.TEXT)
	private String intro;// 榜单简介
	@Column(name="notice", type=ColumnType.TEXT)
	private String notice;// 榜单公告
	@Column(name="admittance",type=ColumnType.TEXT)
	private String admittance;// 榜内准入
	@Column(name = "nactivity",type=ColumnType.INTEGER)
	private int nactivity; // 活动个数
	@Column(name = "activity",  type = ColumnType.TEXT)
	private String activity; // 榜单活动JSON串
	@Column(name="user",type=ColumnType.TEXT)
	private String user;// 榜单用户
	/**
	 * Parsed by getListUsers; the trailing semicolon in the sample format produces no empty entry.
	 */
	@Column(name="users",type=ColumnType.TEXT)
	private String users;// "789;31;562;7785;"
	
	@Column(name="album",type=ColumnType.TEXT)
	private String album;// 榜单相册
	
	@Column(name="preferred",type=ColumnType.INTEGER)
	private int preferred;//"优选"/"普通"的标识，1:“优选” 0:"普通"
	
	private String json;
	/**
	 * Set only through setListUser; nothing here derives it from the user or users columns, and it
	 * is null until set.
	 */
	private List<GroupMember> listUser;//榜单成员
	
	/**
	 * Independent of the activity column: getActivityList parses that text, while this holds
	 * whatever setListActivity last stored, or null.
	 */
	private List<ActivityInfo> listActivity;//榜单活动
	
	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPreferred() {
		return preferred;
	}

	public void setPreferred(int preferred) {
		this.preferred = preferred;
	}

	public long getAdminId() {
		return adminId;
	}

	public void setAdminId(long adminId) {
		this.adminId = adminId;
	}

	public String getAdminName() {
		return adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getMaxnum() {
		return maxnum;
	}

	public void setMaxnum(int maxnum) {
		this.maxnum = maxnum;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getSlogo() {
		return slogo;
	}

	public void setSlogo(String slogo) {
		this.slogo = slogo;
	}

	public String getBlogo() {
		return blogo;
	}

	public void setBlogo(String blogo) {
		this.blogo = blogo;
	}

	public long getGroupid() {
		return groupid;
	}

	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getAdminShead() {
		return adminShead;
	}

	public void setAdminShead(String adminShead) {
		this.adminShead = adminShead;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	/**
	 * Same parsing as GroupAlbum.getResList: a blank album gives an empty list, and a non-object
	 * element fails the JSONObject cast.
	 */
	public List<JSONObject> getAlbumList(){
		List<JSONObject> albumList = new ArrayList<JSONObject>();
		if(StringUtility.isNotBlank(this.album)){
			JSONArray jsonArray = JSONHelper.string2JSONArray(this.album);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = (JSONObject) JSONHelper.getObject(jsonArray, i);
				albumList.add(jsonObject);
			}
		}else{
			return albumList;
		}		
		return albumList;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	/**
	 * Returns an empty list when activity is blank; otherwise converts each array element into an
	 * ActivityInfo in array order.
	 */
	public List<ActivityInfo> getActivityList(){
		List<ActivityInfo> activityList = new ArrayList<ActivityInfo>();
		try {
			boolean notBlank = StringUtility.isNotBlank(this.activity);
			if (notBlank) {
				JSONArray jsonArray = JSONHelper.string2JSONArray(this.activity);
				// The same six-name array is passed for every element, so all ActivityInfo objects
				// are built against one field set.
				String[] field = new String[] {"activityid","activityname","theme","starttime","clubname","cover"};
				for (int i = 0; i < jsonArray.length(); i++) {
					ActivityInfo activityInfo = JSONHelper.json2Bean(jsonArray.getJSONObject(i), ActivityInfo.class,field);
					activityList.add(activityInfo);
				}
			} else {
				return activityList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return activityList;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getAdmittance() {
		return admittance;
	}

	public void setAdmittance(String admittance) {
		this.admittance = admittance;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getMotto() {
		return motto;
	}

	public void setMotto(String motto) {
		this.motto = motto;
	}

	public String getPurpose() {
		return purpose;
	}

	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}

	public int getNactivity() {
		return nactivity;
	}

	public void setNactivity(int nactivity) {
		this.nactivity = nactivity;
	}

	public String getUsers() {
		return users;
	}

	public void setUsers(String users) {
		this.users = users;
	}

	/**
	 * Entries stay as strings and are neither trimmed nor parsed as numbers; a blank users gives
	 * an empty list.
	 */
	public List<String> getListUsers() {
		List<String> usersList = new ArrayList<String>();
		if(StringUtility.isNotBlank(this.users)){
			// String.split drops trailing empty strings, so "789;31;562;7785;" gives four entries.
			// A doubled semicolon, as in "789;;31", still yields an empty-string entry.
			String[] userArr = this.users.split(";");
			for(int i=0;i<userArr.length;i++){
				usersList.add(userArr[i]);
			}
		}else{
			return usersList;
		}
		return usersList;
	}

	public List<GroupMember> getListUser() {
		return listUser;
	}

	public void setListUser(List<GroupMember> listUser) {
		this.listUser = listUser;
	}

	public List<ActivityInfo> getListActivity() {
		return listActivity;
	}

	public void setListActivity(List<ActivityInfo> listActivity) {
		this.listActivity = listActivity;
	}

	/**
	 * Folds the 64-bit groupid into an int by XORing its high and low halves, then applies the 31
	 * multiplier. For groupid 5 the result is 31 + 5 = 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result+ (int) (groupid ^ (groupid >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// GroupInfo with the same groupid.
		if (getClass() != obj.getClass())
			return false;
		GroupInfo other = (GroupInfo) obj;

		// All other fields are ignored, so two rows with the same groupid but different names are
		// equal and collapse to one entry in a HashSet.
		if (groupid != other.groupid)
			return false;
		return true;
	}

}
