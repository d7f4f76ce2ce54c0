/*
 * Holds one album's ID, name, activity time and place, and keeps its photo resources as raw JSON
 * array text in reslist. getResList turns that text into a new list of JSONObject entries on every
 * call. Only setReslist changes the stored text, so edits to a returned list are not saved back.
 */
package cn.tornenia.entity.group;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupAlbum extends BaseEntity{
	
	private int albumid;//相册ID
	private String albumname;//相册名称
	private long activitytime;//活动时间
	private String activityplace;//活动地点
	private String reslist;//照片资源，JSON数组字符串
	public int getAlbumid() {
		return albumid;
	}
	public void setAlbumid(int albumid) {
		this.albumid = albumid;
	}
	public String getAlbumname() {
		return albumname;
	}
	public void setAlbumname(String albumname) {
		this.albumname = albumname;
	}
	public long getActivitytime() {
		return activitytime;
	}
	public void setActivitytime(long activitytime) {
		this.activitytime = activitytime;
	}
	public String getActivityplace() {
		return activityplace;
	}
	public void setActivityplace(String activityplace) {
		this.activityplace = activityplace;
	}
	public String getReslist() {
		return reslist;
	}
	public void setReslist(String reslist) {
		this.reslist = reslist;
	}
	/**
	 * Returns an empty list when reslist is blank, as StringUtility judges it. Otherwise each
	 * value JSONHelper.getObject returns is cast to JSONObject, so a non-object element throws
	 * ClassCastException. Entries follow array index order.
	 */
	public List<JSONObject> getResList(){
		List<JSONObject> albumList = new ArrayList<JSONObject>();
		if(StringUtility.isNotBlank(this.reslist)){
			JSONArray jsonArray = JSONHelper.string2JSONArray(this.reslist);
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = (JSONObject) JSONHelper.getObject(jsonArray,i);
				albumList.add(jsonObject);
			}
		}else{
			return albumList;
		}		
		return albumList;
	}
	
}
