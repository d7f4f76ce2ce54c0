/*
 * Holds one chat message of an activity as a row of the activity_chat table, with one field per
 * annotated column and msgid as the auto-increment key. Most helpers check the message type first,
 * then split content on "|" to get the part they need: a voice uuid and length, small and big
 * image ids, a video picture and file, or a location pair. Local paths are built by joining such a
 * part onto a FileUtility directory through childPath, which returns null when the joined path
 * falls outside that directory. getSimpleContent turns any type into a short preview string, using
 * a Context for localized labels.
 */
package cn.tornenia.entity.activity;

import android.content.Context;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.party.R;

import java.io.File;
import java.io.IOException;

@Table(name = "activity_chat")
public class ActivityChatEntity extends BaseEntity{
	
	/**
	 * Only types 0 to 4 are named; the helpers below also handle type 5 (video, content
	 * "picture|video"), 6 (GIF looked up by content) and 8 (card, content "...|cardType").
	 */
	public static final int CONTENT_TYPE_TXT = 0;//文本消息
	public static final int CONTENT_TYPE_VOICE = 1;//语音消息
	public static final int CONTENT_TYPE_IMAGE = 2;//图片消息
	public static final int CONTENT_TYPE_LOCATION = 3;//定位消息
	public static final int CONTENT_TYPE_DYNAMIC = 4;//动态消息
	
	
	@Id(autoIncrement=true)
	@Column(name="msgid", type=ColumnType.INTEGER )
	private long msgid ;		//消息ID( 唯一的 )
	
	@Column(name="activityid", type=ColumnType.INTEGER )
	private long activityid ;		//活动id	
	
	@Column(name="userid", type=ColumnType.INTEGER )
	private long userid ;			//发言人userid
	
	@Column(name="username", type=ColumnType.TEXT )
	private String username ;		//发言人username
	
	@Column(name = "birthday", type = ColumnType.TEXT)
	private String birthday;		//生日	
	
	@Column(name="seq", type=ColumnType.INTEGER)
	private int seq ;           	//消息序列号
	
	@Column(name="shead", type=ColumnType.TEXT )
	private String shead ;			//发言人logo
	 
	@Column(name="content", type=ColumnType.TEXT )
	private String content ;    	//消息正文
	
	@Column(name="type", type=ColumnType.INTEGER )
	private int type ;          	//消息类型
	
	@Column(name="time", type=ColumnType.INTEGER )
	private long time ;         	//发言时间
	
	@Column(name="ltime", type=ColumnType.INTEGER )
	private long ltime ;        	//最后更新时间
	
	@Column(name="status", type=ColumnType.INTEGER )			
	private int status ;        	//消息状态
	
	@Column(name="tuserid", type=ColumnType.INTEGER )	
	private long tuserid ;			//发往人userid
	
	@Column(name="sex", type=ColumnType.INTEGER )
	private int sex ;           	//性别
	
	@Column(name="lng", type=ColumnType.REAL )
	private double lng ;           	//经度
	
	@Column(name="lat", type=ColumnType.REAL )
	private double lat ;        	//纬度
	
	/**
	 * 是否显示时间标志
	 */
	private long showTime;
	private boolean isShowTime;
	
	
	public ActivityChatEntity(){
		
	}
	
	public long getMsgid() {
		return msgid;
	}

	public void setMsgid(long msgid) {
		this.msgid = msgid;
	}

	public long getActivityid() {
		return activityid;
	}

	public void setActivityid(long activityid) {
		this.activityid = activityid;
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

	public long getLtime() {
		return ltime;
	}

	public void setLtime(long ltime) {
		this.ltime = ltime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTuserid() {
		return tuserid;
	}

	public void setTuserid(long tuserid) {
		this.tuserid = tuserid;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getShowTime() {
		return showTime;
	}

	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}

	public boolean isShowTime() {
		return isShowTime;
	}

	public void setShowTime(boolean isShowTime) {
		this.isShowTime = isShowTime;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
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

	/**
	 * For type 5, content is "picture|video"; the first part is joined onto
	 * FileUtility.getVideoPicPath(), and any other type returns null.
	 */
	public String getVideoPicPath() {
		String vidos = null;
		
		if(type==5){
			String[] datas = content.split("\\|");

			File picpath = FileUtility.getVideoPicPath();

			vidos = childPath(picpath, datas[0]);
		}

		return vidos;
	}
	
	/**
	 * Same split as getVideoPicPath, but takes the second part under getVideoPath(), so content
	 * needs at least two parts; e.g. "p1|v1" gives the path of v1 in that directory, or null if
	 * childPath rejects it.
	 */
	public String getVideoPath() {
		String vidos = null;
		
		if(type==5){
			String[] datas = content.split("\\|");

			File picpath = FileUtility.getVideoPath();

			vidos = childPath(picpath, datas[1]);
		}

		return vidos;
	}
	
	/**
	 * 获取消息简要内容
	 * 
	 * @return
	 */
	public String getSimpleContent(Context context) {
		String lmContent = "";
		// Types with no case, and card types other than 1 or 2, leave the result as the empty
		// string.
		switch (type) {
		case CONTENT_TYPE_TXT:
			lmContent = content;
			// The pattern takes expression codes f:n1 to f:n63. Because 6[0-3] is tried first,
			// "f:n60" matches as 60 rather than stopping at "f:n6", while "f:n64" matches only
			// "f:n6" and "f:n0" matches nothing.
			lmContent = ExpressionUtil.replaceExpressionString(context, lmContent, "f:n(6[0-3]|[1-5][0-9]|[1-9])");
			break;
		case CONTENT_TYPE_VOICE:// 语音
			lmContent = "[" + context.getString(R.string.chat_type_voice) + "]";
			break;
		case CONTENT_TYPE_IMAGE:
			lmContent = "[" + context.getString(R.string.chat_type_image) + "]";
			break;
		case CONTENT_TYPE_LOCATION:
			lmContent = "[" + context.getString(R.string.chat_type_location) + "]";
			break;
		case CONTENT_TYPE_DYNAMIC:
			lmContent = "[" + context.getString(R.string.chat_type_dynamic) + "]";
			// The dynamic label set above is the fallback. The converted content's second part,
			// which must be an integer, is read only when "|" is present; 61, 101 or 62 swap the
			// label, and any other number keeps it.
			String dynamic = UserHelper.unicode2UTF(getContent());
			
			if(StringUtility.isNotBlank(dynamic) && dynamic.contains("|")){
				String[] dynamics = dynamic.split("\\|");
				int dynamicType = Integer.valueOf(dynamics[1]);
				if(dynamicType==61){
					lmContent = "["+context.getString(R.string.chat_type_group)+"]";
				}else if(dynamicType==101){
					lmContent = "["+context.getString(R.string.group_welcome_joinin_title)+"]";
				}else if(dynamicType==62){
					lmContent = "["+context.getString(R.string.party_joinin_share)+"]";
				}
			}
		
			break;
		case 5:
			lmContent = "[" + context.getString(R.string.chat_type_vedio) + "]";
			break;
		case 6:
			lmContent = "["+ExpressionUtil.findGifDesByUUID(getContent())+"]";
			break;
		case 8:
			// Card content needs at least two parts, and the second must parse as an integer; 1 or
			// 2 picks a label, and anything else leaves the empty string.
			String[] card = getContent().split("\\|");
			int cardType = Integer.valueOf(card[1]);
			if(cardType==1){
				lmContent = "[" + context.getString(R.string.chat_type_redpacket) + "]";
			}else if(cardType==2){
				lmContent = "[" + context.getString(R.string.chat_type_redpacket_msg) + "]";
			}
			break;

		default:
			break;
		}

		return lmContent;
	}

	/**
	 * 获取语音时间长度
	 * 
	 * @return
	 */
	public int getVoiceLenth() {
		int len=0;
		// Voice content here must be "uuid|length"; e.g. "ab12|7" gives 7, and other types give 0.
		// getVoiceFilePath also accepts a bare uuid, but this method needs the second part.
		if(type==1){
			String[] datas = content.split("\\|");
			len=Integer.parseInt(datas[1]);
		}
		return len;
	}

	/**
	 * 获取地图URL
	 * 
	 * @return
	 */
	public String getLocationMapUrl() {
		String mapUrl = null;
		// Unlike the other helpers, this one checks content for null before splitting.
		if (type == 3 && content != null) {
			String[] lgnlat = content.split("\\|");
			
			// Content is "lng|lat" in that order; any other part count gives null. Values are
			// parsed to double and printed with %f, so "116.4" appears as 116.400000. The marker
			// uses the same point as the map centre.
			if(lgnlat.length==2){
				double lat = Double.parseDouble(lgnlat[1]);
				double lng = Double.parseDouble(lgnlat[0]);
				
				// Locale.US keeps "." as the decimal separator, so coordinates are not printed
				// with a comma under locales that use one.
				mapUrl = String.format(java.util.Locale.US, "http://restapi.amap.com/v3/staticmap?location=%f,%f&zoom=14&size=250*200&markers=mid,,A:%f,%f&key=YOUR_AMAP_KEY", lng,lat,lng,lat);
			}
		}
		return mapUrl;
	}

	/**
	 * 获小缩略图本地路径
	 * 
	 * @return
	 */
	public String getSmallFilePath() {
		String fsmall=null;
		// The first part is used whatever the part count, so a bare "uuid" also gets a path;
		// getBigFilePath below requires exactly two parts.
		if (type == 2) {
			String[] imgs = content.split("\\|");
			File dirFsmall = FileUtility.getLocalMsgImagePath();
			fsmall = childPath(dirFsmall, imgs[0]);
		}
		return fsmall;
	}

	/**
	 * 获大图本地路径
	 * 
	 * @return
	 */
	public String getBigFilePath() {
		if (type == 2 ) {
			String[] imgs = content.split("\\|");
			// One part, or three or more, gives null even when a second part exists.
			if(imgs.length==2){
				File dirFsmall = FileUtility.getLocalMsgImagePath();
				return childPath(dirFsmall, imgs[1]);
			}
		}
		return null;
	}
	
	/**
	 * 获语音本地路径 
	 * 
	 * @return
	 */
	public String getVoiceFilePath() {
		String path=null;
		if (type == 1) {
			// Content without "|" is used whole as the uuid, and exactly two parts give the first.
			// With three or more parts the whole content, "|" included, is used as the file name;
			// e.g. "ab|5" gives ab.
			String voiceUuid = content;
			
			String[] voiceUuids = content.split("\\|");
			if(voiceUuids.length==2){
				voiceUuid = voiceUuids[0];
			}  
		
			File dirFsmall = FileUtility.getLocalMsgVoicePath();
			path = childPath(dirFsmall, voiceUuid);
		}
		return path;
	}

	/**
	 * Returns dir/name as an absolute path only when its canonical form starts with dir's
	 * canonical path plus a separator. With no symlinks, dir /d and name "a.amr" give /d/a.amr,
	 * while "../x" resolves to /x and gives null, as does an IOException. The string returned is
	 * the absolute path, not the canonical one.
	 */
	private static String childPath(File dir, String name) {
		File file = new File(dir, name);
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			// The added separator stops a sibling such as /d2/x from passing a check against /d.
			if (!target.startsWith(base + File.separator)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return file.getAbsolutePath();
	}
	
	/**
	 * 获语音UUID   
	 * 
	 * @return
	 */
	public String getVoiceUuid() {
		String path=null;
		if (type == 1) {
			// Picks the uuid the same way getVoiceFilePath does, but returns it without a
			// directory.
			String voiceUuid = content;
			
			
			String[] voiceUuids = content.split("\\|");
			if(voiceUuids.length==2){
				voiceUuid = voiceUuids[0];
			}  
		
			path = voiceUuid;
		}
		return path;
	}
	
	/**
	 * 获大图UUID
	 * 
	 * @return
	 */
	public String getBigUUID() {
		String uuid = null;
		if (type == 2) {
			// Content must have at least two parts here, unlike getBigUrl, which checks the length
			// first.
			String[] imgs = content.split("\\|");
			uuid = imgs[1];
		}
		return uuid;
	}

	/**
	 * 获小缩略图UUID
	 * 
	 * @return
	 */
	public String getSmallUUID() {
		String uuid = null;
		if (type == 2) {
			String[] imgs = content.split("\\|");
			uuid = imgs[0];
		}
		return uuid;
	}
	
	/**
	 * 获大图URL
	 * 
	 * @return
	 */
	public String getBigUrl() {
		String uuid = null;
		if (type == 2) {
			String[] imgs = content.split("\\|");
			// One-part content returns null instead of indexing past the end.
			if (imgs.length > 1) {
				uuid = FileUtility.getFileURL(imgs[1],2);
			}
		}
		return uuid;
	}

	/**
	 * 获小缩略图URL
	 * 
	 * @return
	 */
	public String getSmallUrl() {
		String uuid = null;
		if (type == 2) {
			String[] imgs = content.split("\\|");
			// The first part is used whatever the part count, so one-part content also yields a
			// URL.
			uuid = FileUtility.getFileURL(imgs[0],2);
		}
		return uuid;
	}

	
}
