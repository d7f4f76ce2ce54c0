/*
 * Holds process-wide session state in static fields: credentials, server addresses, the socket
 * handler, heartbeat interval, server clock offset, cached location, user tags and a device id.
 * Several getters fill their field lazily from SharedPreferences on first use (client id, user
 * tags, last location, device id), and setClientId and setLastLocation also write to it.
 * getSequence hands out message sequence numbers under the class lock, while the other accessors
 * are unsynchronized. destory is the logout path: it drops persisted login keys, tears down the
 * socket, clears the database and resets most fields to their starting values.
 */
package cn.altanor.common;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.telephony.TelephonyManager;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.db.DatabaseHelper;
import cn.altanor.entity.UserTags;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.socket.SocketHandler;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysInfo {
    private Context androidApplicationContext;
    public static final String BASE_URL = "http://appweb.example/web";
    
    private static final String apptype = "A";
  
    /**
     * 消息发送序列号
     */
    private static int sequence = 1;
    
    private static String token = null;
    
    private static long userid = 0;
    
    private static String password = null;
    
    private static String cmAddr = null;
    
    private static int cmPort = 0;
    
    private static String servAddr = null;
    
    private static String resupaddr = null;
    
    private static String resdownaddr = null;
    
    private static String clientId;
    
    private static String loginType;
    
    private static String loginUsername;
    
    private static String thirdHead;
    
    private static String thirdSex;
    
    private static String thirdNickname;
    
    /**
     * socket连接
     */
    private static SocketHandler socketHandler = null;
    
    /**
     * 心跳间隔
     */
    private static long hbinterval = 60000;
    
    /**
     * 与服务器的时间差
     */
    private static long timeGap = 0;
    
    /**
     * Set by setLastLocation, or loaded from preferences by getLastLocation; getValidLastLocation
     * uses it for a 60-second freshness check.
     */
    private static Date lastLocUpdateTime = null;

    private static int busiConnectionState = 0;
    
    /**
     * Starts at 1, unlike busiConnectionState, and destory leaves it unchanged.
     */
    private static int networkConnectionState = 1;

    /**
     * 是否登录
     */
    private static boolean logined = false;

    /**
     * 缓存最后位置
     */
    private static AMapLocation lastLocation = null;
    
    private static String activeActivityName = null;
    
    /**
     * Null means not loaded yet; getUsertagsList fills it from preferences.
     */
    private static List<UserTags> usertagsList=null;
    
    private static String IMEI = null;
   
    /**
     * 获取版本
     * @return
     */
    public static String getVersion() {
        // Returns null if Version could not read the package info.
        return Version.get();
    }
        
    /**
     * 获取client id
     * @return
     */
    public static String getClientId() {
        // An empty cached id also triggers a reload, so an empty stored id is reread on every
        // call.
        if(clientId == null || clientId.equals("")) {
            clientId = SharedPreferencesUtility.getString("PREFERENCES_ITEM_CLIENT_ID", "");
        }
        
        return clientId;
    }
    
    /**
     * 设置client id
     * @param id
     */
    public static void setClientId(String id) {
        clientId = id;
        
        // Persisted so the id survives a restart and can be reloaded by getClientId.
        SharedPreferencesUtility.putString("PREFERENCES_ITEM_CLIENT_ID", id);
    }
    
    /**
     * 获取登录类型
     * @return
     */
    public static String getLoginType() {
        return loginType;
    }

    /**
     * 设置登录类型
     * @param loginType
     */
    public static void setLoginType(String loginType) {
        SysInfo.loginType = loginType;
    }
    
    public static String getLoginUsername() {
        return loginUsername;
    }
    
    public static void setLoginUsername(String loginUsername) {
        SysInfo.loginUsername = loginUsername;
    }

    /**
     * 获取第三方用户头像
     * @return
     */
    public static String getThirdHead() {
        return thirdHead;
    }

    public static void setThirdHead(String thirdHead) {
        SysInfo.thirdHead = thirdHead;
    }

    public static String getThirdSex() {
		return thirdSex;
	}

	public static void setThirdSex(String thirdSex) {
		SysInfo.thirdSex = thirdSex;
	}

	public static String getThirdNickname() {
		return thirdNickname;
	}

	public static void setThirdNickname(String thirdNickname) {
		SysInfo.thirdNickname = thirdNickname;
	}

	public static List<UserTags> getUsertagsList() {
		// If the stored string is empty or the JSONArray cannot be parsed, the field stays null
		// and the load is retried on the next call; a failure partway through the loop keeps the
		// tags read so far.
		if(usertagsList == null) {
			String usertagStr = SharedPreferencesUtility.getString("splash_user_tags","");
			if(usertagStr != null && !usertagStr.equals("")) {
				try {
		            JSONObject jsontag = null;
		            JSONArray jsonArray = new JSONArray(usertagStr);
		            String[] convertField = { "tagid", "tag" };
		            usertagsList = new ArrayList<UserTags>();
		            for (int i = 0; i < jsonArray.length(); i++) {
		            	jsontag = jsonArray.getJSONObject(i);
		            	UserTags usetag = (UserTags) JSONHelper.json2Bean(jsontag,UserTags.class, convertField);
		            	usertagsList.add(usetag);
		            }
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
			}
		}
		// Callers never get null; with nothing loaded they get the shared empty list, which cannot
		// be modified.
		return usertagsList == null ? Collections.<UserTags>emptyList() : usertagsList;
	}

	public static void setUsertagsList(List<UserTags> usertagsList) {
		SysInfo.usertagsList = usertagsList;
	}


	/**
	 * Reads the field directly without triggering the lazy load, so it returns null until
	 * getUsertagsList or setUsertagsList has filled the list.
	 */
	public static UserTags getUsertagBykey(String tags) {
		if(usertagsList != null) {
			for (int i = 0; i < usertagsList.size(); i++) {
				UserTags userTags = usertagsList.get(i);
				if(userTags.getTagid().equals(tags)) {
					return userTags;
				}
			}
		}
		return null;
	}
    
	public static void setActiveActivityName(Activity act) {
		if(act != null) {
			// Stores the full class name; isAtTop compares against it, and a null activity clears
			// it.
			activeActivityName = act.getClass().getName();
		}else{
			activeActivityName = null;
		}
	}
	
	public static boolean isAtTop(Class <? extends Activity> actClass) {
		return activeActivityName == null ? false : (activeActivityName.equals(actClass.getName()));
	}

    public static AMapLocation getLastLocation() {
    	// Rebuilt from preferences only when nothing is cached. With nothing stored, coordinates
    	// are 0,0 and the time is 0, so getValidLastLocation then returns null because the stamp
    	// is far older than 60 seconds.
    	if (lastLocation == null) {
    		final double lng = SharedPreferencesUtility.getDouble(Constants.PREFERENCES_ITEM_LAST_LNG, 0);
            final double lat = SharedPreferencesUtility.getDouble(Constants.PREFERENCES_ITEM_LAST_LAT, 0);
            final long time = SharedPreferencesUtility.getLong(Constants.PREFERENCES_ITEM_LAST_LOC_UPDATE_TIME, 0);
            lastLocUpdateTime = new Date(time);
    		lastLocation = new AMapLocation("network");
    		lastLocation.setLatitude(lat);
    		lastLocation.setLongitude(lng);
    	}
    	
    	return lastLocation;
    }
    
    public static Location getValidLastLocation() {
    	final Date now = new Date();
    	// Example: a fix set 30 s ago gives 30000 < 60000 and is returned; one set 60 s or more
    	// ago, or never set or loaded, gives null.
    	if (lastLocUpdateTime == null || now.getTime() - lastLocUpdateTime.getTime() >= 60000L) {
    		return null;
    	}
    	
    	return lastLocation;
    }

    public static void setLastLocation(AMapLocation lastLocation) {
        SysInfo.lastLocation = lastLocation;
        
        // Stamped before persisting so getValidLastLocation treats the new fix as fresh at once.
        lastLocUpdateTime = new Date();
        
        // getLastLocation returns the field just set, or rebuilds it from preferences if null was
        // passed; coordinates are narrowed to float for storage.
        SharedPreferencesUtility.putFloat(Constants.PREFERENCES_ITEM_LAST_LNG, (float) getLastLocation().getLongitude());
        SharedPreferencesUtility.putFloat(Constants.PREFERENCES_ITEM_LAST_LAT, (float) getLastLocation().getLatitude());
        SharedPreferencesUtility.putLong(Constants.PREFERENCES_ITEM_LAST_LOC_UPDATE_TIME, lastLocUpdateTime.getTime());
    }
    

    public static boolean isLogined() {
        return logined;
    }

    public static void setLogined(boolean logined) {
        SysInfo.logined = logined;
    }
    
    public static String getApptype(){
    	return SysInfo.apptype; 
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        SysInfo.token = token;
    }

    public static long getUserid() {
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

	/**
	 * Throws rather than returning null, so every caller must handle NetworkException when no
	 * socket is set.
	 */
	public static SocketHandler getSocketHandler() throws NetworkException {
		if(socketHandler == null){
			throw new NetworkException("SocketHandler is NULL!");
		}
        return socketHandler;
    }

    public static void setSocketHandler(SocketHandler socketHandler) {
        SysInfo.socketHandler = socketHandler;
    }

    /**
     * The only instance member; all other state is static and shared by the whole process.
     */
    public Context getAndroidApplicationContext() {
        return androidApplicationContext;
    }

    public void setAndroidApplicationContext(
            Context androidApplicationContext) {
        this.androidApplicationContext = androidApplicationContext;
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
    
    public static long getCurrentTime() {
        // Result is in seconds, and timeGap is added unscaled, so it must be in seconds too:
        // 12,345,678 ms gives 12,345 s, and a timeGap of 5 gives 12,350.
        return java.lang.System.currentTimeMillis() / 1000 + timeGap;
    }
    
    public static synchronized int getSequence() {
        // Values cycle through 1 to 65534: after 65534 is returned the counter holds 65535, and
        // the next call resets it to 1. The class lock keeps two threads from receiving the same
        // number.
        if(sequence >= 65535) {
            sequence = 1;
        }
        
        return sequence ++;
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

	public static String getIMEI() {
    	// Resolved only when a user id is set; otherwise the cached value, possibly null, is
    	// returned.
    	if(IMEI == null && userid != 0)
        {
        	// A persisted "imei" value takes precedence over the device lookup.
        	IMEI = SharedPreferencesUtility.getString("imei", null);
        	if(IMEI == null){
	        	try {
					
					// Any exception here, including a null device id failing at indexOf, is
					// swallowed and leaves IMEI null, which leads to the generated fallback.
					TelephonyManager tm = (TelephonyManager) AltaNorApplication.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
					IMEI = tm.getDeviceId();
					// A device id containing fifteen zeros in a row counts as no id.
					if(IMEI.indexOf("000000000000000")!= -1){
						IMEI = null;
					}
				} catch (Exception e) {
				}
        	}
			
			// 无设备号时按用户ID生成: "A" + 补零到13位的userid
			if(IMEI == null){
				IMEI = "A";
				final String s = userid+"";
				// Example: userid 42 gives "42", len 11, so the result is "A" followed by eleven
				// zeros and "42". An id of 13 or more digits makes len zero or negative, and no
				// zeros are added.
				final int len = 13-s.length();
				for(int i=0;i<len;i++){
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

	/**
	 * Resets login state for a logout. clientId, loginType, the third-party fields, the user tags,
	 * the active activity name, networkConnectionState and the resource addresses are left
	 * untouched.
	 */
	public static void destory()
    {
        SharedPreferencesUtility.remove("cmAddr");
        SharedPreferencesUtility.remove("cmPort");
        SharedPreferencesUtility.remove("token");
        SharedPreferencesUtility.remove("servAddr");
        SharedPreferencesUtility.remove("loginState");
        SharedPreferencesUtility.remove("imei");
        SharedPreferencesUtility.remove("userid");
        SharedPreferencesUtility.remove("loginStatus");
        SharedPreferencesUtility.remove("loginState");
        setLogined(false);
        setUserid(0);
        try {
            // getSocketHandler throws when no handler is set; ignoring that lets destory run when
            // no connection exists.
            SysInfo.getSocketHandler().destroy();
        } catch (NetworkException e) {
        }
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
        // Restores the initial defaults: a 60000 heartbeat and no clock offset.
        hbinterval = 60000;
        timeGap = 0;
        lastLocUpdateTime = null;
        logined = false;
        // Set to "" rather than back to its initial null.
        loginUsername = "";
    }
}
