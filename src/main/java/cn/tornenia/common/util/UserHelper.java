/*
 * Independent user-related helpers: emoji escaping before sending, input length and bubble width,
 * age and star sign, password checks, DES and MD5 hashing, and recording offline message ids. The
 * ids go into the preferences through SharedPreferencesUtility, to be read back later for the
 * receipt.
 */
package cn.tornenia.common.util;

import android.content.Context;
import android.util.Base64;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.Constants;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.party.R;

import com.amap.api.location.AMapLocation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 用户相关的公共方法：文字编码、长度、年龄星座、密码加密和离线消息回执.
 */
public class UserHelper {

	/** 密码等敏感字段DES加密的密钥 */
	public static final String finger = "tn#party";

	/**
	 * A backslash, a u and exactly four hex digits; group 1 holds the digits.
	 */
	private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	/**
	 * 发送前将表情等代理对字符转为\\uXXXX形式，其余字符不变.
	 */
	public static String UTF2Unicode(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (Character.isSurrogate(c)) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 将\\uXXXX形式还原为字符.
	 */
	public static String unicode2UTF(String str) {
		if (str == null || str.indexOf("\\u") < 0) {
			return str;
		}
		Matcher m = UNICODE.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// Each escape becomes one char, so an escaped surrogate pair rejoins into the original
			// character. quoteReplacement keeps a $ or \ in the result from being read as a group
			// reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static boolean containsEmoji(String str) {
		if (str == null) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Any surrogate counts, and so does a character in 0x2600–0x27BF, the Miscellaneous
			// Symbols and Dingbats blocks.
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 输入长度：汉字等算1，半角字符算0.5，向上取整；超过limit后不再继续计算.
	 */
	public static int calculateLength(String str, int limit) {
		double len = 0;
		// Chars 1 to 126 count 0.5 and everything else counts 1. Counting stops once len passes
		// limit, so the result is at most limit + 1: "ab中" gives 0.5 + 0.5 + 1 = 2.
		for (int i = 0; i < str.length() && len <= limit; i++) {
			char c = str.charAt(i);
			len += (c > 0 && c < 127) ? 0.5 : 1;
		}
		return (int) Math.ceil(len);
	}

	/**
	 * 语音消息气泡宽度（像素），随时长增长，上限200dp.
	 */
	public static int getMsgWidth(int seconds) {
		Context context = AltaNorApplication.getAppContext();
		// 70 dp plus 3 dp per second, capped at 200: 10 s gives 100 dp, and 44 s or more gives 200
		// dp.
		return UIHelper.dip2px(context, Math.min(70 + seconds * 3, 200));
	}

	/**
	 * 生日格式 yyyy-MM-dd.
	 */
	public static int getAge(String birthday) {
		try {
			return getAge(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
		} catch (Exception e) {
			// A null or unparsable birthday gives 0 instead of throwing.
			return 0;
		}
	}

	public static int getAge(Date birthday) {
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// month*100+day orders month-day pairs, so the age is one less until this year's birthday
		// arrives: a person born on day 15 of a month is one year younger on day 14 of that month.
		if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
				< birth.get(Calendar.MONTH) * 100 + birth.get(Calendar.DAY_OF_MONTH)) {
			age--;
		}
		return age;
	}

	public static String getConstellation(String birthday) {
		return getConstellation(birthday, AltaNorApplication.getAppContext());
	}

	/**
	 * 星座名取自 R.array.constellation_array，顺序从水瓶座（1月20日起）到摩羯座.
	 */
	public static String getConstellation(String birthday, Context context) {
		// startDays[m] is the first day of the sign that begins in month m (0-based), and an
		// earlier day belongs to the sign before. Example: day 10 of month 0 gives index -1, which
		// +12 % 12 wraps to 11, the last entry.
		int[] startDays = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
		try {
			Calendar birth = Calendar.getInstance();
			birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
			int month = birth.get(Calendar.MONTH);
			int index = birth.get(Calendar.DAY_OF_MONTH) < startDays[month] ? month - 1 : month;
			return context.getResources().getStringArray(R.array.constellation_array)[(index + 12) % 12];
		} catch (Exception e) {
			// A bad date or resource problem gives an empty string.
			return "";
		}
	}

	/**
	 * 密码：6到16位字母或数字.
	 */
	public static boolean checkPswsInRegular(String pswd) {
		return pswd != null && pswd.matches("[A-Za-z0-9]{6,16}");
	}

	/**
	 * 是否为纯数字密码.
	 */
	public static boolean checkPswdDigit(String pswd) {
		return pswd != null && pswd.matches("[0-9]+");
	}

	/**
	 * DES加密，结果为Base64.
	 */
	public static String desCrypto(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			// DESKeySpec uses the key's first 8 bytes. Any failure, such as a key shorter than 8
			// bytes, is rethrown unchecked.
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
			// NO_WRAP keeps the Base64 text on one line.
			return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String encryptToMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xFF stops sign extension, so each byte gives exactly two hex digits: 32
				// lower-case characters in all.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 6位随机数字串.
	 */
	public static String getRandomKey() {
		// nextInt(1000000) ranges over 0 to 999999 and %06d pads with zeros, so 4821 becomes
		// "004821".
		return String.format("%06d", new Random().nextInt(1000000));
	}

	public static UserLocation getUserLocation(AMapLocation location) {
		// Copies only longitude, latitude and city code from the AMap fix.
		UserLocation userLocation = new UserLocation();
		userLocation.setLng(location.getLongitude());
		userLocation.setLat(location.getLatitude());
		userLocation.setCitycode(location.getCityCode());
		return userLocation;
	}

	/**
	 * 记下已收到的离线消息id（以";"结尾拼接），下次重连、断开或离线消息回复时回执给服务器.
	 */
	public static synchronized void offlineMessageFeedback(String offId) {
		// Appends to the stored value. Being synchronized stops two concurrent calls from reading
		// the same old value and losing an id, and an id that is already stored is appended again.
		String offmsgs = SharedPreferencesUtility.getString(Constants.PREFERENCES_OFFLINE, "");
		SharedPreferencesUtility.putString(Constants.PREFERENCES_OFFLINE, offmsgs + offId + ";");
	}
}
