/*
 * Saves a login response into SysInfo and shared preferences. handleResult stores the user id,
 * login type, username and password, writes per-user login flags and marks the session logged in.
 * It then calls handleServerAddr, which stores the token, server and payment addresses and the
 * password flags. The mobile, userid, cmaddr, cmport, haspasswd and haspaypasswd fields use
 * throwing getters, so a missing one raises RuntimeException; the other fields default to "".
 * Because handleServerAddr runs after setLogined(true), a missing field there throws after the
 * login state has already been saved.
 */
package cn.tornenia.common.util;

import cn.tornenia.common.SysInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PubLoginHelper {
	public static void handleResult(JSONObject result, String passwd, int loginType,int status) {
		String mobile = JSONHelper.getString(result, "mobile");
		long userid = JSONHelper.getLong(result, "userid");
		SysInfo.setUserid(userid);
		SysInfo.setLoginType(String.valueOf(loginType));
		SysInfo.setLoginUsername(mobile);
		SysInfo.setPassword(passwd);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", SysInfo.getUserid());
		// Login type 1 stores an empty username and type 0 stores the mobile number; any other
		// type writes no username key.
		if(loginType == 1){
			map.put("username", "");
		}else if(loginType == 0){
			map.put("username", mobile);
		}
		map.put("logtype",String.valueOf(loginType));
		// These keys carry the user id as a suffix, for example "loginState42", so each user's
		// state is stored separately.
		map.put("loginState" + SysInfo.getUserid(), 1);
		map.put("loginStatus" + SysInfo.getUserid(), status);
		SharedPreferencesUtility.put(map);

		SysInfo.setLogined(true);
		
		handleServerAddr(result);
	}
	
	public static void handleServerAddr(JSONObject result) {
		String cmAddr = JSONHelper.getString(result, "cmaddr");
		int cmPort = JSONHelper.getInt(result, "cmport");
		String servaddr = JSONHelper.getString(result, "webaddr", "");
		String resupaddr = JSONHelper.getString(result, "resupaddr", "");
		String resdownaddr = JSONHelper.getString(result, "resdownaddr", "");
		String shareaddr = JSONHelper.getString(result, "shareaddr", "");
		String rescdnaddr = JSONHelper.getString(result, "rescdnaddr", "");
		String tenpayaddr = JSONHelper.getString(result, "tenpayaddr", "");
		String alipayaddr = JSONHelper.getString(result, "alipayaddr", "");
		String token = JSONHelper.getString(result, "token", "");
		String mobile = JSONHelper.getString(result, "mobile");
		int hasLoginpasswd = JSONHelper.getInt(result, "haspasswd");
		int haspaypasswd = JSONHelper.getInt(result, "haspaypasswd");
		SysInfo.setToken(token);
		SysInfo.setCmAddr(cmAddr);
		SysInfo.setCmPort(cmPort);
		SysInfo.setServAddr(servaddr);
		SysInfo.setResupaddr(resupaddr);
		SysInfo.setResdownaddr(resdownaddr);
		SysInfo.setShareaddr(shareaddr);
		SysInfo.setRescdnaddr(rescdnaddr);
		SysInfo.setTenpayaddr(tenpayaddr);
		SysInfo.setAlipayaddr(alipayaddr);
		SysInfo.setMobile(mobile);
		SysInfo.setHasLoginPasswd(hasLoginpasswd);
		SysInfo.setHasPayPasswd(haspaypasswd);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmAddr", SysInfo.getCmAddr());
		map.put("cmPort", SysInfo.getCmPort());
		map.put("token", SysInfo.getToken());
		map.put("servAddr", SysInfo.getServAddr());
		map.put("resUpAddr", SysInfo.getResupaddr());
		map.put("resDownAddr", SysInfo.getResdownaddr());
		map.put("shareaddr", SysInfo.getShareaddr());
		map.put("rescdnaddr", SysInfo.getRescdnaddr());
		map.put("tenpayaddr", SysInfo.getTenpayaddr());
		map.put("alipayaddr", SysInfo.getAlipayaddr());
		map.put("haspasswd", SysInfo.getHasLoginPasswd());
		map.put("haspaypasswd", SysInfo.getHasPayPasswd());
		map.put("hasmobile", SysInfo.getMobile());
		SharedPreferencesUtility.put(map);
	}
}
