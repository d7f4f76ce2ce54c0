/*
 * Holds the app's process-wide session and configuration as static fields: login identity, server
 * and payment addresses, clock offsets, the last known location, and dictionaries parsed from JSON
 * strings kept in SharedPreferences. Many getters fill their field from preferences the first time
 * it is null, blank or zero, and some setters write the new value back, so the in-memory field and
 * the stored key are meant to agree. The clock offsets set by setTimeGap and setLTimeGap feed
 * getCurrentTime, getCurrentLTime and getSequence. destory ends a login session by stopping push
 * and alarms, removing stored session keys and resetting most fields to their starting values.
 */
package cn.tornenia.common;

import android.app.Activity;
import android.telephony.TelephonyManager;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.util.AlarmHelper;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.db.DatabaseHelper;
import cn.tornenia.entity.MedalInfo;
import cn.tornenia.entity.UserImpress;
import cn.tornenia.entity.UserIndustry;
import cn.tornenia.entity.UserTags;
import cn.tornenia.entity.UserVehicle;
import cn.tornenia.entity.UserVehicleModel;
import cn.tornenia.entity.system.BannerInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.push.PushHelper;
import cn.tornenia.net.socket.SocketHandler;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class SysInfo {
    public static final String BASE_URL = "http://appweb.example/web";
    public static boolean isCancelled = false;
    private static String clientId;
    private static String loginUsername; // 当前登录的用户
    private static String loginType; //登录方式
    private static String mobile; //手机号常用于第三方登录
    private static int    hasLoginPasswd; //是否有登录密码
    private static int    hasPayPasswd; //是否有支付密码
    private static String thirdHead; //第三方登陆头像
    private static String thirdNickname; //第三方登陆呢称
    private static String thirdSex; //第三方登陆性别
    private static String token;
    /**
     * Zero means "not known yet": getUserid reloads from preferences while it is 0, and getIMEI
     * only builds an id once it is non-zero.
     */
    private static long userid = 0;
    private static String password;
    private static String cmAddr;
    private static int cmPort;
    private static String servAddr;
    private static String resupaddr;
    private static String resdownaddr;
    private static String shareaddr;
    private static String rescdnaddr;
    private static String alipayaddr;
    private static String tenpayaddr;
    private static SocketHandler socketHandler = null;
    /**
     * Default of 60000 ms; destory restores this same value.
     */
    private static long hbinterval = 1000 * 60;
    /**
     * Offset in seconds, because getCurrentTime adds it to the clock divided by 1000.
     */
    private static long timeGap = 0;
    /**
     * Offset in milliseconds, added to the raw millisecond clock by getCurrentLTime and so also
     * used by getSequence.
     */
    private static long ltimeGap = 0;
    private static boolean logined = false;
    private static final String apptype = "A";
    private static AMapLocation lastLocation = null;
    /**
     * Stays 0 until setLastLocation accepts a fix, so getValidLastLocation returns null until
     * then.
     */
    private static long lastLocUpdateTime = 0;
    private static String activeActivityName = null;
    private static List<UserTags> usertagsList = null;   //用户标签列表
    private static List<UserIndustry> userIndustryList = null; //用户行业列表
    private static List<UserImpress> userPraiseList = null;    //用户印象(好评)列表
    private static List<UserImpress> userScoffList = null;     //用户印象（差评）列表
    private static List<UserVehicle> verhicleList = null;//用户爱车列表
    private static int clubRecentMsgNum = 0;//最近群组聊天未读消息数
    private static int busiConnectionState = 0;
    private static int networkConnectionState = 1;
    
    


    /**
     * Read and write are both synchronized so a count changed on one thread is seen by readers on
     * others.
     */
    public static synchronized int getClubRecentMsgNum() {
  		return clubRecentMsgNum;
  	}

  	public static synchronized void setClubRecentMsgNum(int clubRecentMsgNum) {
  		SysInfo.clubRecentMsgNum = clubRecentMsgNum;
  	}
        
    public static String getVersion() {
        return Version.get();
    }
    
    /**
     * 获取客户端 渠道id
     * **/
    public static String getClientId(){
    	// A null or empty field triggers a preferences read on every call until a non-empty id is
    	// found.
    	if(clientId==null||clientId.equals("")){
    		clientId = SharedPreferencesUtility.getString("PREFERENCES_ITEM_CLIENT_ID", "");
    	}
    	return clientId;
    }
    /**
     * 只保存客户端渠道id
     * **/
    public static void setClientId(String cid){
    	SysInfo.clientId = cid;
    	// Writes through so a later getClientId can restore the id from preferences when the field
    	// is empty.
    	SharedPreferencesUtility.putString("PREFERENCES_ITEM_CLIENT_ID", clientId);
    }
    
    /**
     * 获取当前登录的类型
     * @return
     */
    public static String getLoginType() {
    	// Reads "logtype" only while the field is blank, defaulting to "0"; setLoginType changes
    	// just the field and does not write the key.
    	if (StringUtility.isBlank(loginType)) {
    		loginType = SharedPreferencesUtility.getString("logtype", "0");
    	}
    	return loginType;
    }

    public static void setLoginType(String loginType) {
    	SysInfo.loginType = loginType;
    }
    
    /**
     * 获取当前登录的用户
     *
     * @return
     */
    public static String getLoginUsername() {
        return loginUsername;
    }

    public static void setLoginUsername(String loginUsername) {
        SysInfo.loginUsername = loginUsername;
    }

    public static String getMobile() {
		return mobile;
	}

	public static void setMobile(String mobile) {
		SysInfo.mobile = mobile;
		// A blank mobile still replaces the field but leaves the stored "hasmobile" value as it
		// was; getMobile never reads that key back.
		if(StringUtility.isNotBlank(mobile)){
			SharedPreferencesUtility.putString("hasmobile", mobile);
		}
	}

	public static int getHasLoginPasswd() {
		return hasLoginPasswd;
	}

	public static void setHasLoginPasswd(int hasLoginPasswd) {
		SysInfo.hasLoginPasswd = hasLoginPasswd;
		// Written to preferences on each set, but the getter returns only the field and does not
		// reload it.
		SharedPreferencesUtility.putInt("haspasswd", hasLoginPasswd);//是否有登录密码
	}
	
	public static int getHasPayPasswd() {
		return hasPayPasswd;
	}

	public static void setHasPayPasswd(int hasPayPasswd) {
		SysInfo.hasPayPasswd = hasPayPasswd;
		SharedPreferencesUtility.putInt("haspaypasswd", hasPayPasswd);//是否有支付密码
	}

	public static String getThirdHead() {
		// A blank stored value yields "" and the key is read again on the next call, since the
		// field is still blank.
		if (StringUtility.isBlank(thirdHead)){
			thirdHead = SharedPreferencesUtility.getString("thirdloginhead", "");//第三方登陆头像
		}		
		return thirdHead;
	}

	public static void setThirdHead(String thirdHead) {
		SysInfo.thirdHead = thirdHead;
		SharedPreferencesUtility.putString("thirdloginhead", thirdHead);
	}

	public static String getThirdSex() {
		if (StringUtility.isBlank(thirdSex)){
			thirdSex = SharedPreferencesUtility.getString("thirdloginsex", "");//第三方登陆性别
		}
		return thirdSex;
	}

	public static void setThirdSex(String thirdSex) {
		SysInfo.thirdSex = thirdSex;
		SharedPreferencesUtility.putString("thirdloginsex", thirdSex);
	}

	public static String getThirdNickname() {
		if (StringUtility.isBlank(thirdNickname)){
			thirdNickname = SharedPreferencesUtility.getString("thirdloginnickname", "");//第三方登陆呢称
		}
		return thirdNickname;
	}

	public static void setThirdNickname(String thirdNickname) {
		SysInfo.thirdNickname = thirdNickname;
		SharedPreferencesUtility.putString("thirdloginnickname", thirdNickname);
	}

	/**
     * 用户标签列表
     * @return
     */
    public static List<UserTags> getUsertagsList() {
    	// Parsed once and cached; if the stored string is empty the field stays null and the key
    	// is read again on the next call.
    	if(usertagsList == null){
    		String usertagStr = SharedPreferencesUtility.getString("splash_user_tags", "");//用户标签列表
    		if(usertagStr!=null && !usertagStr.equals("")){
    			JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(usertagStr);
					String[] convertField = { "tagid", "tag"};
					// Created only after the outer array parses, so a malformed string leaves the
					// field null, while a bad element midway leaves the tags parsed before it.
					usertagsList = new ArrayList<UserTags>();
					for(int i=0; i< jsonArray.length();i ++){
						JSONObject jsontag = jsonArray.getJSONObject(i);
						UserTags usetag = JSONHelper.json2Bean(jsontag, UserTags.class ,convertField);
						usertagsList.add(usetag);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}			
    		}
    	}
		// Returns a shared immutable empty list when nothing was loaded, so callers must not add
		// to the result.
		return usertagsList == null?Collections.<UserTags>emptyList():usertagsList;
	}
    
    /**
     * 获取对应的key的usertag
     * @return
     */
    public static UserTags getUsertagBykey(String tags) {
    	// Searches only the list already in memory and does not load it, so it returns null until
    	// getUsertagsList or setUsertagsList has filled the field.
    	if(usertagsList != null){
    		for(int i=0; i< usertagsList.size();i ++){
    			UserTags userTags = usertagsList.get(i);
    			if(userTags.getTagid().equals(tags)){
    				return userTags;
    			}
    		}
    	}
			
		return null;
	}

	public static void setUsertagsList(List<UserTags> usertagsList) {
		SysInfo.usertagsList = usertagsList;
	}
	
	/**
	 * 用户行业列表
	 * @return
	 */
	 public static List<UserIndustry> getUserIndustryList() {
	    	if(userIndustryList == null){
	    		String industryJson = SharedPreferencesUtility.getString("vindustry","");
				// The list is assigned before parsing, so the first read is cached even if it
				// yields no items; nothing in this class resets it afterwards.
				userIndustryList = new ArrayList<UserIndustry>();
				JSONArray industryArray = JSONHelper.string2JSONArray(industryJson);
				for(int i=0;i<industryArray.length();i++){
					JSONObject jsonObj = (JSONObject)JSONHelper.getObject(industryArray, i);
					String[] convertField = new String[] { "id","icon", "desc"};
					UserIndustry userIndustry = JSONHelper.json2Bean(jsonObj, UserIndustry.class, convertField);
					userIndustryList.add(userIndustry);
				}
	    	}
		return userIndustryList;
	 }
	 /**
	  * 根据行业id 获取具体行业名称
	  * @param id
	  * @return
	  */
	 public static UserIndustry getUserIndustryById(int id){
		UserIndustry userIndustry = null;
		// Goes through getUserIndustryList so the cache is filled first; returns the first
		// industry whose id matches, or null.
		List<UserIndustry> industries = getUserIndustryList();
		for(int i=0;i<industries.size();i++){
			if(id == industries.get(i).getId()){
				userIndustry = industries.get(i);
				break;
			}
		}
		return userIndustry;
	}
	
	/**
  	 * 用户印象(好评)列表
  	   */
	public static List<UserImpress> getUserPraiseList() {
	    	// Praise and scoff lists both come from the single "vimpress" array and differ only in
	    	// the type value kept.
	    	if(userPraiseList == null){
	    		String impressJson = SharedPreferencesUtility.getString("vimpress","");
	    		userPraiseList = new ArrayList<UserImpress>();
				JSONArray impressArray;
				try {
					// An empty stored string makes this constructor throw JSONException, which is
					// caught and leaves an empty but cached list.
					impressArray = new JSONArray(impressJson);
					for(int i=0;i<impressArray.length();i++){
						String type = impressArray.getJSONObject(i).getString("type");
						// Only entries whose type is exactly "praise" are kept; an entry missing
						// "type", "tag" or "tagid" throws and stops the loop, keeping what was
						// added so far.
						if(type.equals("praise")){
							String tag = impressArray.getJSONObject(i).getString("tag");
							int tagId = impressArray.getJSONObject(i).getInt("tagid") ;
							
							UserImpress userImpress = new UserImpress();
							userImpress.setTag(tag);
							userImpress.setTagid(tagId);
							userImpress.setType(type);
							userPraiseList.add(userImpress);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}
		return userPraiseList == null?Collections.<UserImpress>emptyList():userPraiseList;
	 }
	
	/**
  	 * 用户印象(差评)列表
  	   */
	public static List<UserImpress> getUserScoffList() {
	    	if(userScoffList == null){
	    		String impressJson = SharedPreferencesUtility.getString("vimpress","");
	    		// Assigned before parsing, so a parse failure still caches the list and the key is
	    		// not read again.
	    		userScoffList = new ArrayList<UserImpress>();
				JSONArray impressArray;
				try {
					impressArray = new JSONArray(impressJson);
					for(int i=0;i<impressArray.length();i++){
						String type = impressArray.getJSONObject(i).getString("type");
						// Only entries whose type is exactly "scoff" are kept.
						if(type.equals("scoff")){
							String tag = impressArray.getJSONObject(i).getString("tag");
							int tagId = impressArray.getJSONObject(i).getInt("tagid") ;
							
							UserImpress userImpress = new UserImpress();
							userImpress.setTag(tag);
							userImpress.setTagid(tagId);
							userImpress.setType(type);
							userScoffList.add(userImpress);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    	}
		return userScoffList == null?Collections.<UserImpress>emptyList():userScoffList;
	 }
	/**
	  * 根据印象tagid 获取印象名称
	  * @param tagid
	  * @return
	  */
	 public static String getUserImpressById(int tagid){
		// Praise entries are added before scoff entries, so when a tagid appears in both, the
		// praise tag is returned; null if none matches.
		List<UserImpress> userImpressesList = new ArrayList<UserImpress>();
		userImpressesList.addAll(getUserPraiseList());
		userImpressesList.addAll(getUserScoffList());
		String impress = null;
		for(int i=0;i<userImpressesList.size();i++){
			if(tagid == userImpressesList.get(i).getTagid()){
				impress = userImpressesList.get(i).getTag();
				break;
			}
		}
		return impress;
	}
	 
	 /**
	  * 根据印象tagid 获取印象
	  * @param tagid
	  * @return
	  */
	 public static UserImpress getUserImpressObjById(int tagid){
		// Same search as getUserImpressById but returns the whole entry, or null when no tagid
		// matches.
		List<UserImpress> userImpressesList = new ArrayList<UserImpress>();
		userImpressesList.addAll(getUserPraiseList());
		userImpressesList.addAll(getUserScoffList());
		UserImpress impress = null;
		for(int i=0;i<userImpressesList.size();i++){
			if(tagid == userImpressesList.get(i).getTagid()){
				impress = userImpressesList.get(i);
				break;
			}
		}
		return impress;
	}
	/**
	 * 用户车辆列表
	 * @return
	 */
	public static List<UserVehicle> getUserVehicleList() {
		if(verhicleList == null){
			// Assigned before the stored JSON is read, so the first result is cached; the null
			// check in the return can only matter if this assignment is removed.
			verhicleList = new ArrayList<UserVehicle>();
			String vvehicle = SharedPreferencesUtility.getString("vvehicle", "");
			JSONArray jsonArray = JSONHelper.string2JSONArray(vvehicle);
			String[] convertField = { "models", "brandid", "brand", "icon", "initial"};
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = (JSONObject) JSONHelper.getObject(jsonArray, i);
				UserVehicle userVehicle = JSONHelper.json2Bean(jsonObject, UserVehicle.class, convertField);
				verhicleList.add(userVehicle);
			}
		}
		return verhicleList == null?Collections.<UserVehicle>emptyList():verhicleList;
	}
	
	 /**
	  * 根据车型Id 获取车辆信息
	  * @param modelid
	  * @return
	  */
	 public static UserVehicle getUserVehicleById(int modelid){
		List<UserVehicle> userVehicles = getUserVehicleList();
		// An empty UserVehicle, not null, is returned when no model matches.
		UserVehicle userVehicle = new UserVehicle();
		for(int i=0;i<userVehicles.size();i++){
			List<UserVehicleModel> userVehicleModelList= userVehicles.get(i).getModelList();
			for(int j=0;j<userVehicleModelList.size();j++){
				if(modelid == userVehicleModelList.get(j).getModelid()){
					userVehicle = userVehicles.get(i);
					// This break leaves only the inner loop, so the outer loop keeps scanning and
					// the result is the last vehicle whose model list contains modelid.
					break;
				}
			}
		}
		return userVehicle;
	}
    
	 /**
	  * 用于显示用户勋章信息
	  * @return MedalInfo list
	  */
    public static List<MedalInfo> getMedallist(){
    	// Not cached: the "medal" key is parsed on every call, and a parse error yields the medals
    	// read before it, or an empty list.
    	List<MedalInfo> medallist = new ArrayList<MedalInfo>();
    	String medal = SharedPreferencesUtility.getString("medal", "");    	
    	if(StringUtility.isNotBlank(medal)){
    		JSONArray medalAry;
			try {
				medalAry = new JSONArray(medal);
	    		String[] convertField = { "name", "display", "color", "intro"};
	    	    for(int i=0;i<medalAry.length();i++){
	    	    	JSONObject info = medalAry.getJSONObject(i);
	    	    	MedalInfo medalInfo = JSONHelper.json2Bean(info, MedalInfo.class, convertField);
	    	    	medallist.add(medalInfo);
	    	    }
			} catch (JSONException e) {
			}
    	}
		return medallist;    	
    }
    /**
     * 从sp里面取我的界面广告
     * @return
     */
    public static List<BannerInfo> getBannerlist(){
    	// Parsed fresh on each call like getMedallist; entries read before a malformed one are
    	// still returned.
    	List<BannerInfo> bannerllist = new ArrayList<BannerInfo>();
    	String banner = SharedPreferencesUtility.getString("banner", "");  //广告数据
    	if(StringUtility.isNotBlank(banner)){
    		JSONArray bannerAry;
			try {
				bannerAry = new JSONArray(banner);
				String[] convertField = { "position", "uuid", "url"};
	    		for(int i=0;i<bannerAry.length();i++){
	    	    	JSONObject info = bannerAry.getJSONObject(i);
	    	    	BannerInfo bannerInfo = JSONHelper.json2Bean(info, BannerInfo.class, convertField);
	    	    	bannerllist.add(bannerInfo);
	    	    }
			} catch (JSONException e) {
			}
    	}
		return bannerllist;    	
    }
    
    
	 /**
	  * 天天群支持的城市列表，格式如：北京|010
	  * @return  
	  */
    public static List<String> getGroupCityList(){
    	List<String> groupCitylist = new ArrayList<String>();
    	String groupCity = SharedPreferencesUtility.getString("groupcity", ""); 
    	if(StringUtility.isNotBlank(groupCity)){
    		JSONArray citysAry = JSONHelper.string2JSONArray(groupCity);
    	    for(int i=0;i< citysAry.length();i++){
    	    	JSONObject info = (JSONObject)JSONHelper.getObject(citysAry,i);
    	    	String cityname = JSONHelper.getString(info, "cityname");
    	    	String citycode = JSONHelper.getString(info, "citycode") ;
    	    	// Each entry is formatted as "cityname|citycode", so callers split on the pipe to
    	    	// get the two parts back.
    	    	groupCitylist.add(cityname + "|"  + citycode);
    	    }
    	}
		return groupCitylist;    	
    }
    
    
    public static void setActiveActivityName(Activity act) {
        if (act != null) {
            // Stores only the class name, so isAtTop compares names and holds no reference to the
            // Activity.
            activeActivityName = act.getClass().getName();
        } else {
            activeActivityName = null;
        }
    }

    public static boolean isAtTop(Class<? extends Activity> actClass) {
        if (activeActivityName == null) {
            // With no recorded activity, no class is considered on top.
            return false;
        }
        return activeActivityName.equals(actClass.getName());
    }

    public static AMapLocation getLastLocation() {
        // Builds a fix from stored coordinates, defaulting to 0,0 and city code "010" when none
        // were saved; this does not set lastLocUpdateTime, so getValidLastLocation still treats it
        // as stale.
        if (lastLocation == null) {
            double lng = SharedPreferencesUtility.getDouble(Constants.PREFERENCES_ITEM_LAST_LNG, 0);
            double lat = SharedPreferencesUtility.getDouble(Constants.PREFERENCES_ITEM_LAST_LAT, 0);
            String cityCode = SharedPreferencesUtility.getString(Constants.PREFERENCES_ITEM_LAST_CITYCODE, "010");
            // The provider name passed here is "network".
            lastLocation = new AMapLocation("network");
            lastLocation.setLatitude(lat);
            lastLocation.setLongitude(lng);
            lastLocation.setCityCode(cityCode);
        }
        return lastLocation;
    }

    public static AMapLocation getValidLastLocation() {
        // A fix set by setLastLocation is valid for 60 s; otherwise null.
        return System.currentTimeMillis() - lastLocUpdateTime < 60000L ? lastLocation : null;
    }

    public static void setLastLocation(AMapLocation lastLocation) {
        // A null fix, or one with latitude or longitude exactly 0, is ignored and leaves both the
        // field and the stored values unchanged.
        if (lastLocation == null || lastLocation.getLatitude() == 0 || lastLocation.getLongitude() == 0) {
            return;
        }
        SysInfo.lastLocation = lastLocation;
        lastLocUpdateTime = System.currentTimeMillis();
        // Coordinates are narrowed to float for storage, so a value read back after a restart
        // carries less precision than the live fix.
        SharedPreferencesUtility.putFloat(Constants.PREFERENCES_ITEM_LAST_LNG, (float) lastLocation.getLongitude());
        SharedPreferencesUtility.putFloat(Constants.PREFERENCES_ITEM_LAST_LAT, (float) lastLocation.getLatitude());
        SharedPreferencesUtility.putString(Constants.PREFERENCES_ITEM_LAST_CITYCODE, lastLocation.getCityCode());
    }

    public static boolean isLogined() {
        return logined;
    }

    public static void setLogined(boolean logined) {
        SysInfo.logined = logined;
    }

    public static String getApptype() {
        return apptype;
    }

    public static String getToken() {

        return token;
    }

    public static void setToken(String token) {

        SysInfo.token = token;
    }

    public static long getUserid() {
        // A stored id of 0, or none, keeps the field at 0, so the key is read again on each call.
        if (userid == 0) {
            userid = SharedPreferencesUtility.getLong("userid", 0);
        }
        return userid;
    }

    public static void setUserid(long userid) {
        SysInfo.userid = userid;
    }

    public static String getPassword() {
        return password;
    }

    public static void setPassword(String password) {
        SysInfo.password = password;
    }

    public static String getCmAddr() {
        return cmAddr;
    }

    public static void setCmAddr(String cmAddr) {
        SysInfo.cmAddr = cmAddr;
    }

    public static int getCmPort() {
        return cmPort;
    }

    public static void setCmPort(int cmPort) {
        SysInfo.cmPort = cmPort;
    }

    public static String getServAddr() {
        return servAddr;
    }

    public static void setServAddr(String servAddr) {
        SysInfo.servAddr = servAddr;
    }

    public static String getResupaddr() {
        return resupaddr;
    }

    public static void setResupaddr(String resupaddr) {
        SysInfo.resupaddr = resupaddr;
    }

    public static String getResdownaddr() {
        return resdownaddr;
    }

    public static void setResdownaddr(String resdownaddr) {
        SysInfo.resdownaddr = resdownaddr;
    }

    public static String getShareaddr() {
        return shareaddr;
    }

    public static void setShareaddr(String shareaddr) {
        SysInfo.shareaddr = shareaddr;
    }

    public static String getRescdnaddr() {
        return rescdnaddr;
    }

    public static void setRescdnaddr(String rescdnaddr) {
        SysInfo.rescdnaddr = rescdnaddr;
    }

    public static String getTenpayaddr() {
        if(StringUtil.isNullOrEmpty(tenpayaddr))
        {
        	tenpayaddr = SharedPreferencesUtility.getString("tenpayaddr", "");
        }
        return tenpayaddr;
    }

    public static void setTenpayaddr(String tenpayaddr) {
        SysInfo.tenpayaddr = tenpayaddr;
    }
    
    public static String getAlipayaddr() {
        if(StringUtil.isNullOrEmpty(alipayaddr))
        {
        	alipayaddr = SharedPreferencesUtility.getString("alipayaddr", "");
        }
        return alipayaddr;
    }
    

	public static void setAlipayaddr(String alipayaddr) {
		SysInfo.alipayaddr = alipayaddr;
	}

	public static SocketHandler getSocketHandler() throws NetworkException {
        if (socketHandler == null) {
            // Callers get a checked exception instead of null when no handler has been set, as
            // after destory.
            throw new NetworkException("SocketHandler is NULL!");
        }
        return socketHandler;
    }

    public static void setSocketHandler(SocketHandler socketHandler) {
        SysInfo.socketHandler = socketHandler;
    }

    public static long getHbinterval() {
        return hbinterval;
    }

    public static void setHbinterval(long hbinterval) {
        SysInfo.hbinterval = hbinterval;
    }

    public static void setTimeGap(long timeGap) {
        SysInfo.timeGap = timeGap;
    }

    public static void setLTimeGap(long ltimeGap) {
        SysInfo.ltimeGap = ltimeGap;
    }

    public static long getCurrentTime() {
        // Seconds since the epoch shifted by timeGap; e.g. a clock of 1712345678901 ms and timeGap
        // 5 gives 1712345683.
        return System.currentTimeMillis() / 1000 + timeGap;
    }

    public static long getCurrentLTime() {
        return System.currentTimeMillis() + ltimeGap;
    }

    private static int lastSequence;

    /**
     * Builds an int from the low digits of the corrected millisecond clock. A 13-digit value drops
     * its first 4 digits and a 14-digit value drops its first 5, leaving at most 9 digits. That is
     * at most 999999999, which always fits an int. For example, 1712345678901 gives 345678901. The
     * value repeats every 10^9 ms, about 11.6 days. A call within the same millisecond as the one
     * before gets the next number, so two requests sent together never share a sequence.
     */
    public synchronized static int getSequence() {
        int sequence = 0;
        String timeText = "";
        long currentTimeMillis = getCurrentLTime();
        // Values below 10^13 have 13 digits at current dates; anything larger has 14.
        if (currentTimeMillis < 10000000000000L) {
            timeText = currentTimeMillis + "";
            timeText = timeText.substring(4);
        } else {
            timeText = currentTimeMillis + "";
            timeText = timeText.substring(5);
        }
        sequence = Integer.parseInt(timeText);
        // The bump applies only when the new value is not ahead of the last and is less than 1000
        // behind it. E.g. last 345678901 and new 345678901 give 345678902; after the wrap, new 5
        // against last 999999990 is far behind and is kept as 5.
        if (sequence <= lastSequence && lastSequence - sequence < 1000) {
            sequence = lastSequence + 1;
        }
        lastSequence = sequence;
        return sequence;
    }

    public static int getBusiConnectionState() {
        return busiConnectionState;
    }

    public static void setBusiConnectionState(int busiConnectionState) {
        SysInfo.busiConnectionState = busiConnectionState;
    }
    
    

    public static int getNetworkConnectionState() {
		return networkConnectionState;
	}

	public static void setNetworkConnectionState(int networkConnectionState) {
		SysInfo.networkConnectionState = networkConnectionState;
	}

	private static String IMEI = null;

    public static String getIMEI() {
        // Reads the field userid directly rather than getUserid, so nothing is built while the id
        // is still 0, and the result is cached once set.
        if (IMEI == null && userid != 0) {
            IMEI = SharedPreferencesUtility.getString("imei", null);
            if (IMEI == null) {
                try {
                    TelephonyManager tm = (TelephonyManager) AltaNorApplication.getAppContext()
                            .getSystemService(
                                    AltaNorApplication.getAppContext().TELEPHONY_SERVICE);
                    // If getDeviceId returns null, the indexOf call below throws, the catch
                    // swallows it, and IMEI stays null so the fallback id is built.
                    IMEI = tm.getDeviceId();
                    // A device id containing fifteen zeros in a row is discarded and the fallback
                    // is used instead.
                    if (IMEI.indexOf("000000000000000") != -1) {
                        IMEI = null;
                    }
                } catch (Exception e) {
                }
            }

            // 无有效设备号时，用 "A" + 补零后的用户id 生成
            if (IMEI == null) {
                IMEI = "A";
                String idText = userid + "";
                // Pads the id to 13 digits: userid 12345 gives 8 zeros and "A0000000012345". An id
                // longer than 13 digits makes len negative, adding no zeros.
                int len = 13 - idText.length();

                for (int i = 0; i < len; i++) {
                    IMEI += "0";
                }

                IMEI += userid;
            }
        }
        return IMEI;
    }

    public static void setIMEI(String iMEI) {
        IMEI = iMEI;
    }

    public static void destory() {
    	// The push alias and the per-user "loginState" key are both built from getUserid before
    	// the stored "userid" is removed and the field is cleared, so they still name the
    	// departing user.
    	SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_MATCH, 1);//解绑时设置为默认
    	SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_CHAT, 1);//解绑时设置为默认
        //关闭定时
        AlarmHelper.cancel();
        //解绑推送别名
        PushHelper.unbindAlias(AltaNorApplication.getAppContext(), String.valueOf(SysInfo.getUserid()));
        //关闭推送
        PushHelper.stopPush();
        //关闭notify
        SharedPreferencesUtility.putInt("loginState"+SysInfo.getUserid(), 0);
        
        //清空图片缓存
        ImageLoaderUtil.clearMemoryCache();
        //清空eventbus
        EventBus.getDefault().clear();
        
        // Removes the stored session keys; the client id, login type, third-party profile values
        // and cached dictionaries are not cleared here.
        SharedPreferencesUtility.remove("cmAddr");
        SharedPreferencesUtility.remove("cmPort");
        SharedPreferencesUtility.remove("token");
        SharedPreferencesUtility.remove("servAddr");
        SharedPreferencesUtility.remove("loginState");
        SharedPreferencesUtility.remove("imei");
        SharedPreferencesUtility.remove("userid");
        SharedPreferencesUtility.remove("loginStatus");
        SharedPreferencesUtility.remove("loginState");
        SharedPreferencesUtility.remove("haspasswd");
        SharedPreferencesUtility.remove("haspaypasswd");
        SharedPreferencesUtility.remove("hasmobile");
        SharedPreferencesUtility.remove("alipayaddr");
        SharedPreferencesUtility.remove("tenpayaddr");
        SharedPreferencesUtility.remove("rescdnaddr");
        SharedPreferencesUtility.remove("shareaddr");
        SharedPreferencesUtility.remove("resUpAddr");
        SharedPreferencesUtility.remove("resDownAddr");
        // These setters clear the fields early; the same fields are set again at the end together
        // with the rest.
        setLogined(false);
        setUserid(0);
        setLoginUsername("");
        
        try {
			// getSocketHandler throws when no handler is set, so the catch lets logout continue
			// without one.
			getSocketHandler().destroy();
		} catch (NetworkException e) {
		}
        // Cleared so a later getSocketHandler throws until a new handler is set.
        socketHandler = null;
        DatabaseHelper.clear();
        lastLocation = null;
        busiConnectionState = 0;
        IMEI = null;
        token = null;
        userid = 0;
        password = null;
        cmAddr = null;
        cmPort = 0;
        servAddr = null;
        // Heartbeat interval and clock offsets return to their starting values, so the next
        // session starts from the defaults until new values are set.
        hbinterval = 1000 * 60;
        timeGap = 0;
        ltimeGap = 0;
        logined = false;
        loginUsername = "";
    }
}
