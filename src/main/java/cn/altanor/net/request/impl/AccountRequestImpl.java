/*
 * Performs account operations over HTTP through RestHandler: register, login, public login,
 * password fetch and update, captcha, tag list, reconnect and version lookup. Each method builds
 * form and header maps, calls one endpoint and mostly reads the integer doneCode from the JSON
 * reply, which is -1 when absent. The methods that act on the reply do so only when doneCode is 0.
 * Register, login and reconnect copy reply fields into SysInfo, and login and reconnect also write
 * them to shared preferences.
 */
package cn.altanor.net.request.impl;

import cn.altanor.AltaNorApplication;
import cn.altanor.annotation.Autowired;
import cn.altanor.common.Channel;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.UserHelper;
import cn.altanor.entity.UserTags;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.push.PushHelper;
import cn.altanor.net.request.AccountRequest;
import cn.altanor.net.request.BusiRequest;
import cn.altanor.net.rest.HttpMethod;
import cn.altanor.net.rest.RestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRequestImpl implements AccountRequest {

	@Autowired
	private BusiRequest busiRequest;

	/**
	 * 方法说明：注册新用户。
	 * 
	 * @throws NetworkException
	 */
	@Override
	public int register(long userid, String phone, String chptacha, String passwd) throws NetworkException {
		Map<String, String> formParams = new HashMap<String, String>();
		Map<String, String> headParams = new HashMap<String, String>();

		// 渠道代码
		int _chnl = Channel.get();
		// The channel header is added only for a nonzero channel code. getLatestVersion instead
		// always sends it, under the name _chnl.
		if (_chnl != 0) {
			headParams.put("chnl", _chnl + "");
		}

		formParams.put("userid", userid + "");
		formParams.put("mobile", phone);
		formParams.put("passwd", UserHelper.desCrypto(passwd, UserHelper.finger));
		formParams.put("captcha", chptacha);

		JSONObject result = RestHandler.call("http://appweb.example/web/account/register", HttpMethod.POST, headParams, formParams);
		int doneCode = JSONHelper.getInt(result, "doneCode", -1);
		if (doneCode == 0) {

			// The user id stored and bound to push comes from the reply, not from the userid
			// argument, and is 0 if the reply lacks it.
			long uid = JSONHelper.getLong(result, "userid", 0);

			// 注册成功，向推送服务器绑定别名
			PushHelper.bindAlias(AltaNorApplication.getAppContext(), String.valueOf(uid));

			SysInfo.setUserid(uid);
			SysInfo.setLoginUsername(phone);
			SysInfo.setPassword(passwd);
		}
		return doneCode;
	}

	/**
	 * 方法说明：调用web登录接口
	 * 
	 * @param username
	 * @param passwd
	 * @param logtype
	 */
	@Override
	public int login(String username, String passwd, String logtype) throws NetworkException {
		Map<String, String> formParams = new HashMap<String, String>();
		formParams.put("logname", username);
		formParams.put("passwd", UserHelper.desCrypto(passwd, UserHelper.finger));
		formParams.put("logtype", logtype);
		Map<String, String> headParams = new HashMap<String, String>();
		// _piv is sent empty here, whereas the captcha, tag, reconnect and version calls send it
		// as "0".
		headParams.put("_piv", "");

		// 渠道代码
		int _chnl = Channel.get();
		if (_chnl != 0) {
			headParams.put("chnl", _chnl + "");
		}

		JSONObject result = RestHandler.call("http://appweb.example/web/account/login", HttpMethod.POST, headParams, formParams);
		int doneCode = JSONHelper.getInt(result, "doneCode", -1);
		// All reply fields are read first and then copied into SysInfo. The values read back from
		// SysInfo are then written in one batch to shared preferences, along with per-user login
		// flags. setLogined(true) comes last.
		if (doneCode == 0) {
			String cmAddr = JSONHelper.getString(result, "cmaddr");
			String mobile = JSONHelper.getString(result, "mobile");
			String status = JSONHelper.getString(result, "status");
			int cmPort = JSONHelper.getInt(result, "cmport");
			String servaddr = JSONHelper.getString(result, "webaddr");
			String resupaddr = JSONHelper.getString(result, "resupaddr");
			String resdownaddr = JSONHelper.getString(result, "resdownaddr");

			SysInfo.setUserid(JSONHelper.getLong(result, "userid"));
			SysInfo.setToken(JSONHelper.getString(result, "token"));
			SysInfo.setLoginUsername(mobile);
			SysInfo.setPassword(passwd);
			SysInfo.setCmAddr(cmAddr);
			SysInfo.setCmPort(cmPort);
			SysInfo.setLoginType(logtype);
			SysInfo.setServAddr(servaddr);
			SysInfo.setResupaddr(resupaddr);
			SysInfo.setResdownaddr(resdownaddr);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", SysInfo.getUserid());
			map.put("username", mobile);
			map.put("logtype", logtype);

			map.put("cmAddr", SysInfo.getCmAddr());
			map.put("cmPort", SysInfo.getCmPort());
			map.put("token", SysInfo.getToken());
			map.put("servAddr", SysInfo.getServAddr());
			map.put("resUpAddr", SysInfo.getResupaddr());
			map.put("resDownAddr", SysInfo.getResdownaddr());
			SharedPreferencesUtility.putBoolean(Constants.PREFERENCES_ITEM_SHOW_RECOMMENDCLUB, true);
			// The flag keys are suffixed with the user id, so user 42 gets "loginState42" = 1 and
			// "loginStatus42" = status as an int. A status that is not a decimal integer makes
			// parseInt throw NumberFormatException here. At that point SysInfo is already updated,
			// but nothing has been saved and setLogined has not run.
			map.put("loginState" + SysInfo.getUserid(), 1);
			map.put("loginStatus" + SysInfo.getUserid(), Integer.parseInt(status));
			SharedPreferencesUtility.put(map);
			SysInfo.setLogined(true);
		}
		return doneCode;
	}

	/**
	 * 方法说明：调用web公众登录接口
	 * 
	 * @param pubid
	 * @param pubtype
	 */
	@Override
	public JSONObject publicLogin(String pubid, int pubtype) throws NetworkException {
		Map<String, String> formParams = new HashMap<String, String>();
		formParams.put("pubid", pubid);
		formParams.put("pubtype", pubtype + "");

		// Passes null headers and returns the reply as is, leaving doneCode handling to the
		// caller.
		JSONObject result = RestHandler.call("http://appweb.example/web/account/publiclogin", HttpMethod.POST, null, formParams);
		return result;
	}

	/**
	 * 方法说明： 找回密码
	 * 
	 * @param value
	 * @param type
	 */
	@Override
	public int fetchPassword(String value, int type) throws NetworkException {
		Map<String, String> formParams = new HashMap<String, String>();
		formParams.put("value", value);
		formParams.put("type", type + "");

		JSONObject result = RestHandler.call("http://appweb.example/web/account/fetchpassword", HttpMethod.POST, null, formParams);
		int doneCode = JSONHelper.getInt(result, "doneCode", -1);
		return doneCode;
	}

	/**
	 * 方法说明：获取短信验证码
	 * 
	 * @param mobile
	 *            手机号
	 * @param src
	 *            来源
	 */
	@Override
	public int getCaptcha(String mobile, int src) throws NetworkException {

		Map<String, String> formParams = new HashMap<String, String>();
		Map<String, String> headParams = new HashMap<String, String>();

		// 随机生成一串字符串当作 KEY，放入 HEADER(key)
		String key = UserHelper.getRandomKey();
		// str is an MD5 digest of apptype, "&", mobile, "-" and a fresh random key. For example,
		// apptype A, mobile M and key K hash the text "A&M-K". The key itself is sent in the key
		// header.
		String str = new StringBuilder().append(SysInfo.getApptype()).append("&").append(mobile).append("-").append(key)
				.toString();
		str = UserHelper.encryptToMD5(str);

		headParams.put("key", key);
		headParams.put("_piv", "0");

		formParams.put("mobile", mobile);
		formParams.put("src", src + "");
		formParams.put("str", str);

		JSONObject result = RestHandler.get("http://appweb.example/web/sys/captcha", headParams, formParams);
		int doneCode = JSONHelper.getInt(result, "doneCode", -1);
		return doneCode;
	}

	@Override
	public int getUserTagInfoList() throws NetworkException {

		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("_piv", "0");

		JSONObject result;
		// doneCode is always overwritten by the reply, so this 0 is never returned as is. A
		// JSONException while reading the list returns -1.
		int doneCode = 0;
		try {
			result = RestHandler.get("http://appweb.example/web/sys/usertaginfo", headParams);
			doneCode = JSONHelper.getInt(result, "doneCode", -1);
			if (doneCode == 0) {
				// A successful reply without a list returns 0 and touches neither the cache nor
				// SysInfo. With a list, each entry's tagid and tag fields are mapped onto a
				// UserTags bean. The raw array text is cached under splash_user_tags, and the bean
				// list is passed to SysInfo.
				if (result.has("list")) {
					JSONArray list = result.getJSONArray("list");

					String[] convertField = { "tagid", "tag" };
					List<UserTags> usertagsList = new ArrayList<UserTags>();
					for (int i = 0; i < list.length(); i++) {
						JSONObject jsontag = list.getJSONObject(i);
						UserTags usetag = (UserTags) JSONHelper.json2Bean(jsontag, UserTags.class, convertField);
						usertagsList.add(usetag);
					}
					// 缓存开屏页上拉列表
					SharedPreferencesUtility.putString("splash_user_tags", list.toString());
					SysInfo.setUsertagsList(usertagsList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			doneCode = -1;
		}

		return doneCode;
	}

	/**
	 * 方法说明：修改（找回）密码
	 * 
	 * @param phone
	 * @param chptacha
	 * @param passwd
	 * @throws NetworkException
	 */
	@Override
	public int updatePassword(String phone, String chptacha, String passwd) throws NetworkException {
		Map<String, String> formParams = new HashMap<String, String>();
		formParams.put("mobile", phone);
		formParams.put("captcha", chptacha);
		formParams.put("passwd", UserHelper.desCrypto(passwd, UserHelper.finger));

		JSONObject result = RestHandler.call("http://appweb.example/web/account/updatepassword", HttpMethod.POST, null, formParams);
		int doneCode = JSONHelper.getInt(result, "doneCode", -1);
		return doneCode;
	}

	/**
	 * 方法说明：重新连接，更新本地存储的服务器地址
	 * 
	 * @throws NetworkException
	 */
	@Override
	public int reconnect() throws NetworkException {
		Map<String, String> headParams = new HashMap<String, String>();
		headParams.put("_piv", "0");

		// The address is the servAddr held by SysInfo, which login and this method set, with
		// /service/reconnect appended.
		JSONObject result = RestHandler.get(SysInfo.getServAddr() + "/service/reconnect", headParams);
		int doneCode = JSONHelper.getInt(result, "doneCode", -1);
		if (doneCode == 0) {
			try {
				// All five fields are read before any setter runs, so a missing or mistyped field
				// throws JSONException before SysInfo changes. The exception is printed and the
				// method still returns 0.
				String cmaddr = result.getString("cmaddr");
				int cmport = result.getInt("cmport");
				String servaddr = result.getString("webaddr");
				String resupaddr = result.getString("resupaddr");
				String resdownaddr = result.getString("resdownaddr");

				SysInfo.setCmAddr(cmaddr);
				SysInfo.setCmPort(cmport);
				SysInfo.setServAddr(servaddr);
				SysInfo.setResupaddr(resupaddr);
				SysInfo.setResdownaddr(resdownaddr);

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("cmAddr", SysInfo.getCmAddr());
				map.put("cmPort", SysInfo.getCmPort());
				map.put("servAddr", SysInfo.getServAddr());
				map.put("resUpAddr", SysInfo.getResupaddr());
				map.put("resDownAddr", SysInfo.getResdownaddr());

				SharedPreferencesUtility.put(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return doneCode;
	}

	/**
	 * 方法说明：获取最新的版本信息
	 * 
	 * @throws NetworkException
	 */
	@Override
	public JSONObject getLatestVersion() throws NetworkException {
		Map<String, String> headerParams = new HashMap<String, String>();
		headerParams.put("_piv", "0");
		headerParams.put("_ver", SysInfo.getVersion());
		headerParams.put("_tye", SysInfo.getApptype());
		headerParams.put("_chnl", Channel.get() + "");
		// Sends only headers through getCustomHeader and returns the reply as is.
		JSONObject result = RestHandler.getCustomHeader("http://appweb.example/web/sys/version", headerParams);
		return result;
	}
}
