package server;

import org.json.JSONObject;

import cn.tornenia.common.util.UserHelper;

/** Test-side access to the stand-in server: makes users as the app's own register would, reads a sent captcha. */
public final class ServerAccess {

	private ServerAccess() {
	}

	/** The SMS captcha the server last sent to this mobile, or null. */
	public static String captcha(StandInServer s, String mobile) {
		JSONObject c = s.store.captchas.get(mobile);
		return c == null ? null : c.optString("code");
	}

	/** A user registered with this mobile and password (as the app encrypts it), profile done; returns its id. */
	public static long user(StandInServer s, String mobile, String password, String name, int sex) throws Exception {
		synchronized (s.store) {
			s.store.captcha(mobile, "0");
			s.store.register(null, mobile, UserHelper.desCrypto(password, UserHelper.finger), captcha(s, mobile));
			Store.User u = s.store.byMobile(mobile);
			u.regstatus = 1;
			u.p.put("username", name).put("sex", sex).put("birthday", "1995-05-05");
			return u.id;
		}
	}

	/** The designated-driver calls the server has logged (10009). */
	public static java.util.List<JSONObject> driverLogs(StandInServer s) {
		return s.store.driverLogs;
	}

	/** The token of a user's latest login. */
	public static String token(StandInServer s, long userid) {
		return s.store.users.get(userid).token;
	}
}
