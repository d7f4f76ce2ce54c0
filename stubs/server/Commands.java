/*
 * Answers each numbered command from the shared in-memory Store through one map from command
 * number to handler, which the constructor fills range by range. handle takes the caller from the
 * body's _uid, or else from the uid bound to the connection, and stamps that user's active time.
 * It refuses every command but 10005 when no user is found: 10001 and 10002 get their own codes
 * and the rest get cmd*10+9, as do unknown commands and handlers that throw. Handlers that must
 * reach the client after their reply, such as the flush of held offline messages or a club's last
 * 20 messages, queue that work in Ctx.after.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.Store.Club;
import server.Store.Dyn;
import server.Store.Group;
import server.Store.Packet;
import server.Store.Party;
import server.Store.User;

import static server.Store.code;
import static server.Store.now;
import static server.Store.o;

/**
 * The stand-in backend's socket commands (cn.tornenia numbering), one small handler each; the
 * same handlers answer /service/excute. Replies carry doneCode 0 or cmdId*10+n.
 */
class Commands {

	/** One request: who sent it, its privateValue and body. */
	static final class Ctx {
		StandInServer.Conn conn;
		int cmd, piv;
		JSONObject b;
		long uid;
		User u;
		final List<Runnable> after = new ArrayList<Runnable>();
	}

	interface H {
		JSONObject run(Ctx x) throws Exception;
	}

	private final Store s;
	private final Map<Integer, H> h = new HashMap<Integer, H>();

	Commands(Store s) {
		this.s = s;
		busi();
		user();
		im();
		club();
		group();
		party();
		dynamic();
		redPacket();
	}

	/** Answers one command; on a socket the reply goes out first, then what it set to follow. */
	JSONObject handle(StandInServer.Conn conn, int cmd, int piv, JSONObject b) {
		Ctx x = new Ctx();
		x.conn = conn;
		x.cmd = cmd;
		x.piv = piv;
		x.b = b;
		x.uid = b.optLong("_uid", 0);
		if (x.uid == 0 && conn != null)
			x.uid = conn.uid;
		x.u = s.user(x.uid);
		if (x.u != null)
			x.u.active = now();
		JSONObject r;
		H f = h.get(cmd);
		try {
			if (f == null)
				r = code(cmd * 10 + 9);
			else if (x.u == null && cmd != 10005)
				r = code(cmd == 10002 ? 100021 : cmd == 10001 ? 100011 : cmd * 10 + 9);
			else
				r = f.run(x);
		} catch (Exception e) {
			e.printStackTrace();
			r = code(cmd * 10 + 9);
		}
		if (conn != null && r != null)
			conn.send(cmd, piv, r);
		for (Runnable a : x.after)
			a.run();
		return r;
	}

	// ---------------------------------------------------------------- helpers

	static List<JSONObject> page(List<JSONObject> all, JSONObject b) {
		int count = b.optInt("count", 20), page = Math.max(1, b.optInt("page", 1));
		int from = Math.min(all.size(), (page - 1) * count);
		return all.subList(from, Math.min(all.size(), from + count));
	}

	static JSONArray arr(Iterable<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject o : l)
			a.put(o);
		return a;
	}

	static JSONObject list(Iterable<JSONObject> l) throws JSONException {
		return code(0).put("list", arr(l));
	}

	/** The named keys of a user: profile keys and the computed ones. */
	JSONObject uj(User u, String... keys) throws JSONException {
		JSONObject o = pick(u.p, keys);
		for (String k : keys) {
			switch (k) {
			case "lng":
				o.put(k, u.lng);
				break;
			case "lat":
				o.put(k, u.lat);
				break;
			case "latesttime":
				o.put(k, u.loctime);
				break;
			case "nfans":
				o.put(k, fans(u.id).size());
				break;
			case "nattention":
				o.put(k, u.follows.size());
			}
		}
		return o;
	}

	List<User> fans(long uid) {
		List<User> l = new ArrayList<User>();
		for (User v : s.users.values())
			if (v.follows.containsKey(uid))
				l.add(v);
		return l;
	}

	static final String[] SHORT = { "userid", "username", "sex", "shead" };

	JSONObject userInfo(User u, boolean search) throws JSONException {
		JSONObject o = uj(u, "userid", "username", "birthday", "prov", "city", "sign", "sex", "shead", "bhead", "createtime", "tags",
				"emotion", "status", "industry", "job", "contract", "vehicleshow", "bgpic", "medal", "nattention", "nfans");
		StringBuilder club = new StringBuilder();
		for (long c : u.clubsVisited)
			club.append(c).append(':').append(s.clubs.get(c).c.optString("clubname")).append(';');
		o.put("club", club.toString());
		StringBuilder photos = new StringBuilder();
		JSONArray dynphoto = new JSONArray();
		int npraise = 0, nplay = 0;
		for (Dyn d : s.dyns.values())
			if (d.owner == u.id) {
				npraise += d.d.optInt("npraise");
				nplay += d.d.optInt("nplay");
				String res = d.d.optString("resource");
				if (!res.isEmpty()) {
					dynphoto.put(o("type", d.d.optInt("type"), "uuid", res.split("\\|")[0]));
					if (d.d.optInt("type") != 4)
						photos.append(photos.length() == 0 ? "" : ";").append(res.split("\\|")[0]);
				}
			}
		o.put("photos", photos.toString()).put("dynamicphoto", dynphoto).put("npraise", npraise).put("nplay", nplay);
		o.put("vehicles", u.p.optJSONArray("vehicles") == null ? new JSONArray() : u.p.optJSONArray("vehicles"));
		o.put("impress", arr(u.impress.values()));
		JSONArray gl = new JSONArray(), al = new JSONArray();
		for (Group g : s.groups.values())
			if (g.members.containsKey(u.id))
				gl.put(pick(g.g, "groupid", "groupname", "slogo", "intro"));
		for (Party p : s.parties.values())
			if (signed(p, u.id))
				al.put(pick(p.a, "activityid", "activityname", "cover", "theme", "starttime").put("ticket", p.orders.get(u.id).optString("ticket")));
		o.put("grouplist", gl).put("activitylist", al);
		if (u.loctime > 0)
			o.put("loc", search ? o("lat", u.lat, "lng", u.lng) : o("lat", u.lat, "lng", u.lng, "latesttime", u.loctime));
		return o;
	}

	static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys)
			o.put(k, from.opt(k) == null ? "" : from.opt(k));
		return o;
	}

	/** Copies the body's keys (except the session keys) into a record. */
	static void copy(JSONObject b, JSONObject to, String... keys) throws JSONException {
		for (String k : keys)
			if (b.has(k))
				to.put(k, b.get(k));
	}

	static double dist(double lng1, double lat1, double lng2, double lat2) {
		return Math.hypot(lng1 - lng2, lat1 - lat2);
	}

	static boolean sexOk(int filter, User u) {
		return filter != 0 && filter != 1 || u.p.optInt("sex") == filter;
	}

	/** Whether the third-party payment recorded by the com.pay.sdk stand-in went through. */
	static boolean paid(String tradeNo) {
		return com.pay.sdk.PayFactory.isPaid(tradeNo);
	}

	// ---------------------------------------------------------------- 100xx session

	/** 10001/10002: a matching token binds the connection and sends the held pushes after the reply; else errCode. */
	private JSONObject connect(Ctx x, int errCode) throws JSONException {
		if (!x.u.token.equals(x.b.optString("_tkn")))
			return code(errCode);
		if (x.conn != null)
			s.srv.bind(x.conn, x.uid, x.b.optString("imei"));
		x.after.add(() -> s.flushOffline(x.uid));
		long ms = System.currentTimeMillis();
		return code(0).put("hbinterval", StandInServer.HB).put("curtime", ms / 1000).put("curltime", ms)
				.put("nfans", fans(x.uid).size());
	}

	private void busi() {
		h.put(10001, x -> connect(x, 100011));
		h.put(10002, x -> {
			JSONObject r = connect(x, 100021);
			if (r.getInt("doneCode") != 0)
				return r;
			s.ackOffline(x.uid, x.b.optString("offmsgs"));
			return r.put("vfriend", x.u.vfriend).put("vblacklist", x.u.vblack).put("vattention", x.u.vatt)
					.put("vgroup", x.u.vgroup).put("clubid", x.u.clubid);
		});
		h.put(10003, x -> {
			s.ackOffline(x.uid, x.b.optString("offmsgs"));
			if (x.conn != null)
				x.conn.foreground = false;
			return code(0);
		});
		h.put(10004, x -> {
			if (x.u.token.equals(x.b.optString("_tkn")))
				x.u.token = "";
			if (x.conn != null) {
				s.srv.online.remove(x.uid, x.conn);
				x.conn.uid = 0;
			}
			return code(0);
		});
		h.put(10005, x -> code(0));
		h.put(10007, x -> s.version(x.b.optString("_ver")));
		h.put(10008, x -> {
			s.feedback.add(o("userid", x.uid, "content", x.b.optString("content"), "time", now()));
			return code(0);
		});
		h.put(10009, x -> {
			s.driverLogs.add(o("userid", x.uid, "driver", x.b.optString("driver"), "time", now()));
			return code(0);
		});
	}

	// ---------------------------------------------------------------- 101xx user, 103xx location

	/** The tags (tagid:ntag;) that this user gave t. */
	private static String byMe(User t, long uid) {
		StringBuilder sb = new StringBuilder();
		for (JSONObject i : t.impress.values())
			if ((";" + i.optString("by")).contains(";" + uid + ";"))
				sb.append(i.optInt("tagid")).append(':').append(i.optInt("ntag")).append(';');
		return sb.toString();
	}

	private User target(Ctx x) {
		User t = s.user(x.b.optLong("tuserid", x.uid));
		return t == null ? x.u : t;
	}

	private void user() {
		h.put(10101, x -> {
			User t = s.user(x.b.optLong("tuserid", x.uid));
			return t == null ? code(101011) : userInfo(t, false).put("doneCode", 0);
		});
		h.put(10102, x -> {
			for (Iterator<String> it = x.b.keys(); it.hasNext();) {
				String k = it.next();
				if (!k.startsWith("_") && !k.equals("userid"))
					x.u.p.put(k, x.b.get(k));
			}
			return code(0);
		});
		h.put(10103, x -> {
			User t = target(x);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Dyn d : s.dyns.values()) {
				String[] r = d.d.optString("resource").split("\\|");
				if (d.owner == t.id && d.d.optInt("type") != 4 && !r[0].isEmpty())
					l.add(o("photoid", d.id, "small", r[0], "big", r[r.length - 1], "magid", 0));
			}
			return list(page(l, x.b));
		});
		h.put(10105, x -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Group g : s.groups.values())
				if (g.members.containsKey(x.uid))
					l.add(pick(g.g, "groupid", "groupname", "blogo", "intro").put("config", g.config.getOrDefault(x.uid, 1))
							.put("alias", g.alias.getOrDefault(x.uid, "")).put("type", g.members.get(x.uid)));
			return list(l).put("version", x.u.vgroup);
		});
		h.put(10107, x -> uj(target(x), "userid", "username", "shead", "lng", "lat", "latesttime").put("doneCode", 0));
		h.put(10108, x -> {
			s.complaints.add(o("userid", x.uid, "tuserid", x.b.optLong("tuserid"), "type", x.b.optInt("type"), "resource",
					x.b.optString("resource")));
			return code(0);
		});
		h.put(10109, x -> {
			if (!x.u.passwd.isEmpty() && !x.u.passwd.equals(x.b.optString("oldpasswd")))
				return code(101091);
			x.u.passwd = x.b.optString("passwd");
			return code(0);
		});
		h.put(10110, x -> {
			String c = x.b.optString("condition").trim();
			for (User u : s.users.values())
				if (!c.isEmpty() && (c.equals(u.mobile) || c.equals("" + u.id) || u.p.optString("username").contains(c)))
					return userInfo(u, true).put("doneCode", 0);
			return code(101101);
		});
		h.put(10113, x -> {
			copy(x.b, x.u.p, "username", "sex", "birthday", "tags", "prov", "city");
			x.u.regstatus = 1;
			return code(0);
		});
		h.put(10114, x -> new JSONObject(x.u.notify.toString()).put("doneCode", 0));
		h.put(10115, x -> {
			copy(x.b, x.u.notify, "open", "show", "invite", "dynamic", "sound", "vibrate", "period");
			return code(0);
		});
		h.put(10116, x -> {
			x.u.p.put("bgpic", "");
			return code(0);
		});
		h.put(10117, x -> {
			User t = s.user(x.b.optLong("tuserid"));
			if (t == null || !byMe(t, x.uid).isEmpty())
				return code(101171);
			for (String id : x.b.optString("tagids").split("[;,|]")) {
				if (id.trim().isEmpty())
					continue;
				int tagid = Integer.parseInt(id.trim());
				JSONObject i = t.impress.get(tagid);
				t.impress.put(tagid, o("tagid", tagid, "ntag", i == null ? 1 : i.optInt("ntag") + 1, "by",
						(i == null ? "" : i.optString("by")) + x.uid + ";"));
			}
			return code(0);
		});
		h.put(10118, x -> {
			x.u.impress.remove(x.b.optInt("tagid"));
			return code(0);
		});
		h.put(10119, x -> {
			JSONArray v = x.u.p.optJSONArray("vehicles");
			if (v == null)
				x.u.p.put("vehicles", v = new JSONArray());
			long vid = x.b.optLong("vehicleid");
			for (int i = 0; i < v.length(); i++)
				if (v.getJSONObject(i).optLong("vehicleid") == vid && vid > 0) {
					v.getJSONObject(i).put("modelid", x.b.optInt("modelid"));
					return code(0);
				}
			if (v.length() >= 5)
				return code(101191);
			v.put(o("vehicleid", vid > 0 ? vid : s.id(), "modelid", x.b.optInt("modelid"), "status", 0));
			x.u.p.put("vehicleshow", 1);
			return code(0);
		});
		h.put(10120, x -> {
			JSONArray v = x.u.p.optJSONArray("vehicles"), n = new JSONArray();
			for (int i = 0; v != null && i < v.length(); i++)
				if (v.getJSONObject(i).optLong("vehicleid") != x.b.optLong("vehicleid"))
					n.put(v.getJSONObject(i));
			x.u.p.put("vehicles", n);
			return code(0);
		});
		h.put(10121, x -> {
			JSONArray v = x.u.p.optJSONArray("vehicles");
			if (x.b.optString("uuids").isEmpty())
				return code(101212);
			for (int i = 0; v != null && i < v.length(); i++)
				if (v.getJSONObject(i).optLong("vehicleid") == x.b.optLong("vehicleid")) {
					v.getJSONObject(i).put("status", 2).put("uuids", x.b.optString("uuids"));
					return code(0);
				}
			return code(101211);
		});
		h.put(10122, x -> {
			User t = target(x);
			return list(t.impress.values()).put("impress", byMe(t, x.uid));
		});
		h.put(10123, x -> {
			User t = target(x);
			return code(0).put("balance", t.balance).put("alipayaccount", t.alipayaccount).put("alipayname", t.alipayname)
					.put("couponslist", arr(t.coupons)).put("haspaypasswd", t.paypasswd.isEmpty() ? 0 : 1);
		});
		h.put(10124, x -> {
			x.u.alipayaccount = x.b.optString("alipayaccount");
			x.u.alipayname = x.b.optString("alipayname");
			return code(0);
		});
		h.put(10125, x -> {
			if (x.u.alipayaccount.isEmpty())
				return code(101251).put("doneMsg", "请先设置提现账户");
			if (x.u.balance <= 0)
				return code(101252).put("doneMsg", "余额为零");
			long b = x.u.balance;
			x.u.balance = 0;
			return code(0).put("doneMsg", "已提现" + b / 100.0 + "元");
		});
		h.put(10126, x -> {
			x.u.paypasswd = x.b.optString("paypasswd");
			return code(0).put("doneMsg", "");
		});
		h.put(10127, x -> x.u.paypasswd.equals(x.b.optString("paypasswd")) && !x.u.paypasswd.isEmpty() ? code(0).put("doneMsg", "")
				: code(101271).put("doneMsg", "支付密码错误"));

		h.put(10301, x -> {
			x.u.lng = x.b.optDouble("lng", 0);
			x.u.lat = x.b.optDouble("lat", 0);
			x.u.loctime = now();
			x.u.p.put("citycode", x.b.optString("citycode"));
			return code(0);
		});
		h.put(10302, x -> {
			double lng = x.b.optDouble("lng", x.u.lng), lat = x.b.optDouble("lat", x.u.lat);
			List<User> near = new ArrayList<User>();
			for (User u : s.users.values())
				if (u != x.u && u.loctime > 0 && sexOk(x.b.optInt("sex", 2), u))
					near.add(u);
			near.sort(Comparator.comparingDouble(u -> dist(lng, lat, u.lng, u.lat)));
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (User u : near)
				l.add(uj(u, "userid", "username", "sign", "birthday", "sex", "shead", "lng", "lat", "medal", "latesttime"));
			return list(page(l, x.b));
		});
		h.put(10303, x -> {
			double lng = x.b.optDouble("lng", 0), lat = x.b.optDouble("lat", 0);
			List<Club> cl = new ArrayList<Club>(s.clubs.values());
			cl.sort(Comparator.comparingDouble(c -> dist(lng, lat, c.c.optDouble("lng"), c.c.optDouble("lat"))));
			List<JSONObject> l = new ArrayList<JSONObject>(), pref = new ArrayList<JSONObject>();
			for (Club c : cl) {
				JSONObject o = clubItem(c);
				long visited = s.users.values().stream().filter(u -> u.clubsVisited.contains(c.id)).count();
				o.put("signinmore", visited).put("matchedmore", c.matched).put("saysthmore", c.msgs.size())
						.put("preferred", c.in.isEmpty() ? 0 : 1);
				l.add(o);
			}
			List<JSONObject> shown = page(l, x.b);
			// preferred: busy clubs beyond this page (the app appends them to the list and keeps them unsigned)
			for (JSONObject o : l)
				if (o.getInt("preferred") == 1 && !shown.contains(o))
					pref.add(o);
			return list(shown).put("preferred", arr(pref));
		});
	}

	// ---------------------------------------------------------------- 102xx friends and chat

	private JSONObject friendItem(User u, long since) throws JSONException {
		return uj(u, "userid", "username", "sex", "shead", "status", "medal", "birthday", "contract").put("src", 0).put("time", since);
	}

	/** Friendship goes both ways: both lists change and both versions move on. */
	private static void befriend(User a, User b) {
		a.friends.add(b.id);
		b.friends.add(a.id);
		a.vfriend++;
		b.vfriend++;
	}

	private void im() {
		h.put(10201, x -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (long f : x.u.friends)
				l.add(friendItem(s.user(f), 0));
			return list(l).put("version", x.u.vfriend);
		});
		h.put(10203, x -> {
			User t = s.user(x.b.optLong("tuserid"));
			if (t == null)
				return code(102034);
			if (t == x.u)
				return code(102033);
			if (x.u.friends.contains(t.id))
				return code(102031);
			if (t.black.contains(x.uid))
				return code(102032);
			s.push(t.id, 10204, x.piv, uj(x.u, SHORT).put("content", x.b.optString("content")), true);
			return code(0);
		});
		h.put(10205, x -> {
			User t = s.user(x.b.optLong("tuserid"));
			if (t == null)
				return code(102051);
			if (x.b.optInt("type", 1) == 1) {
				befriend(x.u, t);
				s.push(t.id, 10206, s.nextPiv(), uj(x.u, "userid", "username", "shead"), true);
			}
			return code(0);
		});
		h.put(10207, x -> {
			User t = s.user(x.b.optLong("tuserid"));
			if (t == null)
				return code(102071);
			x.u.friends.remove(t.id);
			t.friends.remove(x.uid);
			x.u.vfriend++;
			t.vfriend++;
			s.push(t.id, 10208, s.nextPiv(), o("userid", x.uid), true);
			return code(0);
		});
		h.put(10209, x -> {
			User t = s.user(x.b.optLong("tuserid"));
			if (t == null)
				return code(102091);
			x.u.black.add(t.id);
			x.u.vblack++;
			return code(0);
		});
		h.put(10210, x -> {
			x.u.black.remove(x.b.optLong("tuserid"));
			x.u.vblack++;
			return code(0);
		});
		h.put(10211, x -> {
			User t = s.user(x.b.optLong("tuserid"));
			if (t == null)
				return code(102111);
			if (t.black.contains(x.uid))
				return code(102114);
			JSONObject m = relay(x, "tuserid");
			packetTarget(m, t.id, 1);
			s.push(t.id, 10212, x.piv, m, true);
			return code(0);
		});
		h.put(10215, x -> {
			s.push(x.b.optLong("tuserid"), 10216, s.nextPiv(), o("userid", x.uid, "type", x.b.optInt("type")), false);
			return code(0);
		});
		h.put(10218, x -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (long f : x.u.black)
				l.add(friendItem(s.user(f), now()));
			return list(l).put("version", x.u.vblack);
		});
		h.put(10219, x -> {
			s.ackOffline(x.uid, x.b.optString("offmsgs"));
			return code(0);
		});
		h.put(10220, x -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Map.Entry<Long, Long> f : x.u.follows.entrySet())
				l.add(friendItem(s.user(f.getKey()), f.getValue()));
			return list(l).put("version", x.u.vatt);
		});
		h.put(10221, x -> {
			User t = target(x);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (User f : fans(t.id))
				l.add(friendItem(f, f.follows.get(t.id)));
			return list(page(l, x.b));
		});
		h.put(10222, x -> {
			User t = s.user(x.b.optLong("tuserid"));
			if (t == null || t == x.u)
				return code(102221);
			if (x.b.optInt("type", 1) == 1)
				x.u.follows.put(t.id, now());
			else
				x.u.follows.remove(t.id);
			x.u.vatt++;
			s.push(t.id, 10223, s.nextPiv(), o("userid", x.uid, "type", x.b.optInt("type", 1), "nfans", fans(t.id).size()), true);
			return code(0);
		});
		h.put(10224, x -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (long f : x.u.follows.keySet()) {
				long last = 0;
				for (Dyn d : s.dyns.values())
					if (d.owner == f)
						last = Math.max(last, d.d.optLong("time"));
				l.add(o("userid", f, "lasttime", last));
			}
			return list(l);
		});
		h.put(10225, x -> {
			User t = target(x);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Map.Entry<Long, Long> f : t.follows.entrySet())
				l.add(friendItem(s.user(f.getKey()), f.getValue()));
			return list(page(l, x.b));
		});
	}

	/** A chat message as the receivers get it: the sender's keys minus the given ones, plus userid. */
	private static JSONObject relay(Ctx x, String... drop) throws JSONException {
		JSONObject m = new JSONObject(x.b.toString());
		for (Iterator<String> it = x.b.keys(); it.hasNext();) {
			String k = it.next();
			if (k.startsWith("_"))
				m.remove(k);
		}
		for (String k : drop)
			m.remove(k);
		return m.put("userid", x.uid);
	}

	/** A red packet message (type 8, "packetid|paytype|text") fixes where the packet was sent. */
	private void packetTarget(JSONObject m, long targetid, int targettype) {
		if (m.optInt("type") != 8)
			return;
		try {
			Packet p = s.packets.get(Long.parseLong(m.optString("content").split("\\|")[0].trim()));
			if (p != null && p.targettype == 0) {
				p.targetid = targetid;
				p.targettype = targettype;
			}
		} catch (NumberFormatException e) {
		}
	}

	// ---------------------------------------------------------------- 104xx clubs

	private JSONObject clubItem(Club c) throws JSONException {
		return pick(c.c, "clubid", "clubname", "lng", "lat").put("saysth", c.msgs.size()).put("signinnow", c.in.size())
				.put("matched", c.matched);
	}

	private void signOut(User u, Club c) throws JSONException {
		if (c.in.remove(u.id) == null)
			return;
		if (u.clubid == c.id)
			u.clubid = 0;
		for (long o : c.in.keySet())
			s.push(o, 10403, s.nextPiv(), uj(u, SHORT).put("type", 0), false);
	}

	private void club() {
		h.put(10401, x -> {
			Club c = s.clubs.get(x.b.optLong("clubid"));
			return c == null ? code(104011) : pick(c.c, "clubid", "clubname", "lng", "lat").put("doneCode", 0);
		});
		h.put(10402, x -> {
			Club c = s.clubs.get(x.b.optLong("clubid"));
			if (c == null)
				return code(104021);
			int type = x.b.optInt("type", 1);
			if (type == 0) {
				signOut(x.u, c);
				return code(0).put("type", 0).put("nmsg", 0);
			}
			Club old = s.clubs.get((long) x.u.clubid);
			if (old != null && old != c) {
				signOut(x.u, old);
				s.push(x.uid, 10416, s.nextPiv(), o("clubid", old.id), false);
			}
			if (!c.in.containsKey(x.uid))
				for (long o : c.in.keySet())
					s.push(o, 10403, s.nextPiv(), uj(x.u, SHORT).put("type", 1), false);
			c.in.put(x.uid, o("seattype", 0, "seat", "", "time", now(), "match", 1, "chat", 1));
			x.u.clubid = (int) c.id;
			x.u.clubsVisited.add(c.id);
			List<JSONObject> last = c.msgs.subList(Math.max(0, c.msgs.size() - 20), c.msgs.size());
			for (JSONObject m : new ArrayList<JSONObject>(last))
				x.after.add(() -> {
					try {
						JSONObject b = new JSONObject(m.toString()).put("_off", "c" + m.getInt("_piv"));
						b.remove("_piv");
						s.push(x.uid, 10411, m.getInt("_piv"), b, false);
					} catch (JSONException e) {
					}
				});
			return code(0).put("type", 1).put("nmsg", last.size());
		});
		h.put(10404, x -> {
			Club c = s.clubs.get(x.b.optLong("clubid"));
			if (c == null)
				return code(104041);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Map.Entry<Long, JSONObject> e : c.in.entrySet()) {
				User u = s.user(e.getKey());
				if (!sexOk(x.b.optInt("sex", 2), u))
					continue;
				Set<Long> mine = c.likes.get(x.uid);
				l.add(uj(u, "userid", "username", "sign", "birthday", "sex", "shead", "medal")
						.put("type", mine != null && mine.contains(u.id) ? 1 : 0).put("seattype", e.getValue().optInt("seattype"))
						.put("seat", e.getValue().optString("seat")).put("time", e.getValue().optLong("time")));
			}
			return list(page(l, x.b));
		});
		h.put(10406, x -> {
			Club c = s.clubs.get(x.b.optLong("clubid"));
			if (c == null)
				return code(104061);
			List<JSONObject> l = new ArrayList<JSONObject>();
			long since = x.b.optLong("lasttime", 0);
			for (Map.Entry<Long, JSONObject> e : c.in.entrySet()) {
				User u = s.user(e.getKey());
				if (u != x.u && sexOk(x.b.optInt("sex", 2), u) && e.getValue().optLong("time") >= since)
					l.add(uj(u, "userid", "username", "sex", "shead", "bhead"));
			}
			return list(l).put("time", now());
		});
		h.put(10407, x -> {
			Club c = s.clubs.get(x.b.optLong("clubid"));
			User t = s.user(x.b.optLong("tuserid"));
			if (c == null || t == null)
				return code(104071);
			int match = 0;
			if (x.b.optInt("type", 1) == 1) {
				c.likes.computeIfAbsent(x.uid, k -> new LinkedHashSet<Long>()).add(t.id);
				Set<Long> theirs = c.likes.get(t.id);
				if (theirs != null && theirs.contains(x.uid)) {
					match = 1;
					c.matched++;
					if (!x.u.friends.contains(t.id))
						befriend(x.u, t);
					s.push(t.id, 10408, s.nextPiv(), uj(x.u, SHORT), true);
				}
			} else if (c.likes.containsKey(x.uid))
				c.likes.get(x.uid).remove(t.id);
			return code(0).put("match", match);
		});
		h.put(10410, x -> {
			Club c = s.clubs.get(x.b.optLong("clubid"));
			if (c == null || !c.in.containsKey(x.uid))
				return code(104101);
			JSONObject m = relay(x);
			packetTarget(m, c.id, 4);
			c.msgs.add(new JSONObject(m.toString()).put("_piv", x.piv));
			for (long o : c.in.keySet())
				if (o != x.uid)
					s.push(o, 10411, x.piv, m, false);
			return code(0);
		});
		h.put(10412, x -> {
			List<Club> cl = new ArrayList<Club>(s.clubs.values());
			cl.sort(Comparator.comparingInt(c -> -c.in.size()));
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Club c : cl)
				l.add(clubItem(c));
			return list(l);
		});
		h.put(10413, x -> {
			Club c = s.clubs.get(x.b.optLong("clubid"));
			if (c == null || !c.in.containsKey(x.uid))
				return code(104131);
			copy(x.b, c.in.get(x.uid), "seattype", "seat");
			return code(0);
		});
		h.put(10414, x -> {
			Club c = s.clubs.get(x.b.optLong("clubid"));
			if (c == null || !c.in.containsKey(x.uid))
				return code(104141);
			copy(x.b, c.in.get(x.uid), "match", "chat");
			return code(0);
		});
		h.put(10415, x -> {
			Club c = s.clubs.get(x.b.optLong("clubid"));
			if (c != null)
				c.c.put("wifi", x.b.opt("list"));
			return code(0);
		});
	}

	// ---------------------------------------------------------------- 105xx groups

	private static final String[] MEMBER = { "userid", "username", "sign", "birthday", "sex", "shead", "medal", "lat", "lng", "status",
			"latesttime" };

	private JSONObject groupItem(Group g) throws JSONException {
		int nact = 0;
		for (Party p : s.parties.values())
			if (p.groups.contains(g.id))
				nact++;
		StringBuilder users = new StringBuilder();
		for (long m : g.members.keySet())
			users.append(m).append(';');
		return pick(g.g, "groupid", "groupname", "blogo", "preferred", "maxnum", "rank", "intro", "motto", "purpose", "type")
				.put("num", g.members.size()).put("nactivity", nact).put("users", users.toString());
	}

	private JSONObject member(Group g, long uid) throws JSONException {
		return uj(s.user(uid), MEMBER).put("type", g.members.get(uid)).put("alias", g.alias.getOrDefault(uid, ""));
	}

	private void toAdmins(Group g, int cmd, JSONObject body) {
		for (Map.Entry<Long, Integer> m : g.members.entrySet())
			if (m.getValue() >= 1)
				s.push(m.getKey(), cmd, s.nextPiv(), body, true);
	}

	private Group grp(Ctx x) {
		return s.groups.get(x.b.optLong("groupid"));
	}

	private void group() {
		h.put(10501, x -> {
			List<JSONObject> gl = new ArrayList<JSONObject>(), al = new ArrayList<JSONObject>();
			for (Group g : s.groups.values())
				gl.add(groupItem(g));
			for (Party p : s.parties.values())
				al.add(pick(p.a, "activityid", "activityname", "theme", "starttime", "clubname", "cover"));
			return code(0).put("grouplist", arr(page(gl, x.b))).put("activitylist", arr(al));
		});
		h.put(10502, x -> {
			String city = x.b.optString("selcitycode");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Group g : s.groups.values())
				if (city.isEmpty() || city.equals("0") || city.equals(g.g.optString("citycode")))
					l.add(groupItem(g));
			return list(page(l, x.b));
		});
		h.put(10504, x -> {
			Group g = grp(x);
			if (g == null)
				return code(105041).put("doneMsg", "群不存在");
			JSONObject r = groupItem(g);
			copy(g.g, r, "slogo", "notice", "admittance");
			List<JSONObject> acts = new ArrayList<JSONObject>(), mem = new ArrayList<JSONObject>();
			for (Party p : s.parties.values())
				if (p.groups.contains(g.id))
					acts.add(pick(p.a, "activityid", "activityname", "starttime", "maxnum", "theme", "clubname", "costfemale", "costmale",
							"ratefemale", "ratemale", "ratedesc", "addr").put("num", partyNum(p)));
			for (long m : g.members.keySet())
				mem.add(uj(s.user(m), "userid", "username", "sign", "sex", "shead").put("type", g.members.get(m)));
			JSONArray album = g.g.optJSONArray("album");
			return r.put("doneCode", 0).put("albumlist", album == null ? new JSONArray() : album).put("activitylist", arr(acts))
					.put("list", arr(mem));
		});
		h.put(10505, x -> {
			Group g = grp(x);
			if (g == null)
				return code(105054).put("doneMsg", "群不存在");
			if (g.members.containsKey(x.uid))
				return code(105052).put("doneMsg", "已是群成员");
			if (g.applies.containsKey(x.uid))
				return code(105051).put("doneMsg", "已申请，请等待审核");
			if (g.members.size() >= g.g.optInt("maxnum", 200))
				return code(105053).put("doneMsg", "群已满").put("maxcount", g.g.optInt("maxnum", 200));
			int mine = 0;
			for (Group o : s.groups.values())
				if (o.members.containsKey(x.uid))
					mine++;
			if (mine >= 5)
				return code(105053).put("doneMsg", "加入的群已达上限").put("maxcount", 5);
			JSONObject a = uj(x.u, "userid", "username", "shead").put("groupid", g.id).put("groupname", g.g.optString("groupname"))
					.put("content", x.b.optString("content")).put("time", now());
			if (g.members.isEmpty()) {
				// a group nobody runs yet: its first applicant takes it on, approved at once
				g.members.put(x.uid, 2);
				g.joined.put(x.uid, now());
				x.u.vgroup++;
				x.after.add(() -> s.push(x.uid, 10508, s.nextPiv(), o("groupid", g.id, "groupname", g.g.optString("groupname"), "type", 1), true));
			} else {
				g.applies.put(x.uid, a);
				toAdmins(g, 10506, a);
			}
			return code(0).put("doneMsg", "");
		});
		h.put(10507, x -> {
			Group g = grp(x);
			User t = s.user(x.b.optLong("tuserid"));
			if (g == null || t == null || g.members.getOrDefault(x.uid, 0) < 1)
				return code(105071).put("doneMsg", "无权审批");
			int type = x.b.optInt("type", 1);
			g.applies.remove(t.id);
			if (type == 1 && !g.members.containsKey(t.id)) {
				if (g.members.size() >= g.g.optInt("maxnum", 200))
					return code(105072).put("doneMsg", "群已满");
				g.members.put(t.id, 0);
				g.joined.put(t.id, now());
				t.vgroup++;
				g.version++;
			}
			s.push(t.id, 10508, s.nextPiv(), o("groupid", g.id, "groupname", g.g.optString("groupname"), "type", type, "content",
					x.b.optString("content", x.b.optString("reason"))), true);
			return code(0).put("doneMsg", "").put("type", type);
		});
		h.put(10509, x -> {
			Group g = grp(x);
			if (g == null || g.members.remove(x.uid) == null)
				return code(105091);
			x.u.vgroup++;
			g.version++;
			toAdmins(g, 10510, o("groupid", g.id, "userid", x.uid, "username", x.u.p.optString("username")));
			return code(0);
		});
		h.put(10511, x -> {
			Group g = grp(x);
			User t = s.user(x.b.optLong("tuserid"));
			if (g == null || t == null || g.members.getOrDefault(x.uid, 0) <= g.members.getOrDefault(t.id, 0))
				return code(105111).put("doneMsg", "无权操作");
			g.members.remove(t.id);
			t.vgroup++;
			g.version++;
			s.push(t.id, 10512, s.nextPiv(), o("groupid", g.id, "groupname", g.g.optString("groupname")), true);
			return code(0).put("doneMsg", "");
		});
		h.put(10513, x -> {
			Group g = grp(x);
			if (g == null)
				return code(105131);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (long m : g.members.keySet())
				l.add(member(g, m));
			return list(l).put("version", g.version);
		});
		h.put(10514, x -> {
			Group g = grp(x);
			if (g == null)
				return code(105141);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Party p : s.parties.values())
				if (p.groups.contains(g.id) && p.a.optJSONArray("photos") != null)
					l.add(o("albumid", p.id, "albumname", p.a.optString("activityname"), "activitytime", p.a.optLong("starttime"),
							"activityplace", p.a.optString("addr"), "reslist", p.a.optJSONArray("photos")));
			return list(page(l, x.b));
		});
		h.put(10515, x -> {
			Group g = grp(x);
			if (g == null || !g.members.containsKey(x.uid))
				return code(105151);
			g.config.put(x.uid, x.b.optInt("config", 1));
			return code(0);
		});
		h.put(10516, x -> {
			Group g = grp(x);
			if (g == null || !g.members.containsKey(x.uid))
				return code(105161);
			JSONObject m = relay(x);
			packetTarget(m, g.id, 2);
			g.spoke.put(x.uid, now());
			for (long o : g.members.keySet())
				if (o != x.uid)
					s.push(o, 10517, x.piv, m, true);
			return code(0);
		});
		h.put(10518, x -> {
			s.complaints.add(o("userid", x.uid, "groupid", x.b.optLong("groupid"), "type", x.b.optInt("type"), "resource", x.b.optString("resource")));
			return code(0);
		});
		h.put(10519, x -> {
			Group g = grp(x);
			if (g == null || !g.members.containsKey(x.uid))
				return code(105191).put("doneMsg", "不是群成员");
			g.alias.put(x.uid, x.b.optString("alias"));
			g.version++;
			return code(0).put("doneMsg", "");
		});
		h.put(10520, x -> {
			Group g = grp(x);
			User t = s.user(x.b.optLong("tuserid"));
			if (g == null || t == null || !g.members.containsKey(t.id) || g.members.getOrDefault(x.uid, 0) < 2)
				return code(105201).put("doneMsg", "无权操作");
			g.members.put(t.id, x.b.optInt("type", 1) == 1 ? 1 : 0);
			t.vgroup++;
			g.version++;
			s.push(t.id, 10521, s.nextPiv(), o("groupid", g.id, "type", x.b.optInt("type", 1)), true);
			return code(0).put("doneMsg", "");
		});
		h.put(10522, x -> {
			Group g = grp(x);
			if (g == null || g.members.getOrDefault(x.uid, 0) < 1)
				return code(105221).put("doneMsg", "无权操作");
			copy(x.b, g.g, "intro", "notice", "admittance");
			return code(0).put("doneMsg", "");
		});
		h.put(10523, x -> {
			Group g = grp(x);
			if (g == null)
				return code(105231).put("doneMsg", "群不存在");
			JSONObject r = pick(g.g, "groupid", "groupname", "blogo").put("num", g.members.size()).put("doneCode", 0).put("doneMsg", "");
			for (Party p : s.parties.values())
				if (p.groups.contains(g.id))
					r.put("activity", pick(p.a, "activityid", "activityname", "maxnum", "theme", "starttime", "costmale", "costfemale")
							.put("num", partyNum(p)));
			return r;
		});
		h.put(10524, x -> {
			Group g = grp(x);
			if (g == null)
				return code(105241);
			int orderby = x.b.optInt("orderby");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (long m : g.members.keySet()) {
				User u = s.user(m);
				// orderby 0 activity, 1 distance (m), 2 join time, 3 last speaking time
				l.add(member(g, m).put("value", orderby == 1 ? (long) (dist(x.u.lng, x.u.lat, u.lng, u.lat) * 111000)
						: orderby == 2 ? g.joined.getOrDefault(m, 0L) : orderby == 3 ? g.spoke.getOrDefault(m, 0L) : u.active));
			}
			l.sort(Comparator.comparingLong(o -> orderby == 1 ? o.optLong("value") : -o.optLong("value")));
			return list(l).put("orderby", orderby);
		});
	}

	// ---------------------------------------------------------------- 106xx parties

	private boolean signed(Party p, long uid) {
		JSONObject o = p.orders.get(uid);
		return o != null && o.optInt("status") == 1;
	}

	private int partyNum(Party p) {
		int n = 0;
		for (long u : p.orders.keySet())
			if (signed(p, u))
				n++;
		return n;
	}

	private JSONObject partyItem(Party p) throws JSONException {
		return pick(p.a, "activityid", "activityname", "cover", "maxnum", "theme", "starttime", "clubname", "lng", "lat", "addr", "status",
				"costmale", "costfemale").put("num", partyNum(p));
	}

	private Party pty(Ctx x) {
		return s.parties.get(x.b.optLong("activityid"));
	}

	private Party byOrder(String orderid) {
		for (Party p : s.parties.values())
			for (JSONObject o : p.orders.values())
				if (o.optString("orderid").equals(orderid))
					return p;
		return null;
	}

	/** Checks and books a place: 0, or 106051 closed, 106053 already in, 106054 full (for the user's sex). */
	private int book(Party p, User u) throws JSONException {
		if (signed(p, u.id))
			return 106053;
		if (p.a.optInt("status") != 1 || p.a.optLong("closetime") < now())
			return 106051;
		int sex = u.p.optInt("sex");
		int same = 0;
		for (long o : p.orders.keySet())
			if (signed(p, o) && s.user(o).p.optInt("sex") == sex)
				same++;
		if (partyNum(p) >= p.a.optInt("maxnum") || same >= p.a.optInt(sex == 1 ? "maxnummale" : "maxnumfemale", 999))
			return 106054;
		return 0;
	}

	private long cost(Party p, User u) {
		return p.a.optLong(u.p.optInt("sex") == 1 ? "costmale" : "costfemale");
	}

	private JSONObject order(Party p, User u, int status, long fee, String mobile) throws Exception {
		JSONObject o = o("orderid", s.id(), "status", status, "payfee", fee, "mobile", mobile, "time", now());
		p.orders.put(u.id, o.put("ticket", ticket(o.getLong("orderid"))));
		return o;
	}

	/** The order's admission code: an image of the order id's bits (dark squares), served under /res/. */
	private String ticket(long orderid) throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(80, 80, java.awt.image.BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < 80; y++)
			for (int x = 0; x < 80; x++)
				img.setRGB(x, y, (orderid >> (y / 10 * 8 + x / 10) & 1) == 1 ? 0 : 0xffffff);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		String uuid = s.upload(new String[] { "ticket" }, new byte[][] { out.toByteArray() }).getString("uuid");
		return "http://" + s.srv.host + ":" + s.srv.httpPort() + "/res/" + uuid;
	}

	private void party() {
		h.put(10601, x -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			String city = x.b.optString("citycode");
			for (Party p : s.parties.values())
				if (city.isEmpty() || city.equals(p.a.optString("citycode")))
					l.add(partyItem(p));
			return list(page(l, x.b));
		});
		h.put(10616, h.get(10601));
		h.put(10603, x -> {
			Party p = pty(x);
			if (p == null)
				return code(106031);
			JSONObject r = new JSONObject(p.a.toString()).put("doneCode", 0).put("num", partyNum(p));
			int male = 0, female = 0;
			List<JSONObject> l = new ArrayList<JSONObject>(), gl = new ArrayList<JSONObject>();
			for (long u : p.orders.keySet())
				if (signed(p, u)) {
					User m = s.user(u);
					l.add(uj(m, "userid", "username", "sex", "shead", "birthday"));
					if (m.p.optInt("sex") == 1)
						male++;
					else
						female++;
				}
			for (long g : p.groups)
				gl.add(pick(s.groups.get(g).g, "groupid", "groupname", "intro", "slogo"));
			r.remove("citycode");
			r.remove("closetime");
			return r.put("nummale", male).put("numfemale", female).put("list", arr(l)).put("grouplist", arr(gl))
					.put("orderid", signed(p, x.uid) ? p.orders.get(x.uid).optLong("orderid") : 0)
					.put("chat", p.config.getOrDefault(x.uid, 1));
		});
		h.put(10604, x -> {
			Party p = pty(x);
			return list(p != null && p.a.optInt("usecoupons") == 0 ? new ArrayList<JSONObject>() : x.u.coupons);
		});
		h.put(10605, x -> {
			Party p = pty(x);
			if (p == null)
				return code(106051);
			int c = book(p, x.u);
			if (c == 0 && cost(p, x.u) > 0)
				c = 106052;
			if (c != 0)
				return code(c);
			return code(0).put("orderid", order(p, x.u, 1, 0, x.b.optString("mobile")).getLong("orderid"));
		});
		h.put(10606, x -> {
			Party p = pty(x);
			if (p == null)
				return code(106063);
			int c = book(p, x.u);
			if (c == 0 && p.a.optInt("payonspot") != 1)
				c = 106064;
			if (c != 0)
				return code(c + 10);
			JSONObject o = order(p, x.u, 1, cost(p, x.u), x.b.optString("mobile")).put("paytype", "spot");
			return code(0).put("orderid", o.getLong("orderid")).put("payfee", cost(p, x.u));
		});
		h.put(10607, x -> {
			Party p = pty(x);
			if (p == null)
				return code(106073);
			int c = book(p, x.u);
			if (c != 0)
				return code(c + 20);
			long fee = cost(p, x.u);
			JSONObject coupon = null;
			for (JSONObject cp : x.u.coupons)
				if (cp.optLong("couponsid") == x.b.optLong("couponsid"))
					coupon = cp;
			if (coupon != null)
				fee = Math.max(0, fee - coupon.optLong("discount"));
			long fromBalance = x.b.optInt("usebalance") == 1 ? Math.min(fee, x.u.balance) : 0;
			fee -= fromBalance;
			JSONObject o = order(p, x.u, fee == 0 ? 1 : 0, fee, x.b.optString("mobile")).put("tradeno", "T" + s.id())
					.put("balance", fromBalance).put("couponsid", coupon == null ? 0 : coupon.optLong("couponsid"));
			if (fee == 0)
				settle(x.u, o);
			return code(0).put("orderid", o.getLong("orderid")).put("tradeno", o.getString("tradeno")).put("payfee", fee);
		});
		h.put(10608, x -> {
			String orderid = x.b.optString("orderid");
			Party p = byOrder(orderid);
			if (p == null)
				return code(106081).put("pay", 0);
			for (Map.Entry<Long, JSONObject> e : p.orders.entrySet())
				if (e.getValue().optString("orderid").equals(orderid)) {
					JSONObject o = e.getValue();
					if (o.optInt("status") == 0 && paid(o.optString("tradeno")))
						settle(s.user(e.getKey()), o.put("status", 1));
					return code(0).put("pay", o.optInt("status")).put("orderid", o.getLong("orderid")).put("activityid", p.id);
				}
			return code(106081);
		});
		h.put(10609, x -> {
			Party p = byOrder(x.b.optString("orderid"));
			JSONObject o = p == null ? null : p.orders.get(x.uid);
			if (o == null || !o.optString("orderid").equals(x.b.optString("orderid")) || o.optInt("status") != 1)
				return code(106091);
			long back = "spot".equals(o.optString("paytype")) ? 0 : o.optLong("payfee") + o.optLong("balance");
			x.u.balance += back;
			o.put("status", -1).put("reason", x.b.optString("reason")).put("content", x.b.optString("content"));
			return code(0).put("payfee", back);
		});
		h.put(10610, x -> {
			User t = target(x);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Party p : s.parties.values())
				if (signed(p, t.id))
					l.add(partyItem(p).put("ticket", p.orders.get(t.id).optString("ticket")));
			return list(page(l, x.b));
		});
		h.put(10611, x -> {
			Party p = pty(x);
			if (p == null || s.user(x.b.optLong("tuserid")) == null)
				return code(106111);
			JSONObject m = relay(x, "tuserid");
			m.put("activityname", p.a.optString("activityname")).put("starttime", p.a.optLong("starttime"));
			s.push(x.b.optLong("tuserid"), 10612, x.piv, m, true);
			return code(0);
		});
		h.put(10613, x -> {
			Party p = pty(x);
			if (p == null)
				return code(106131);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (long u : p.orders.keySet())
				if (signed(p, u))
					l.add(uj(s.user(u), "userid", "username", "sign", "birthday", "sex", "shead", "medal"));
			return list(l);
		});
		h.put(10614, x -> {
			Party p = pty(x);
			if (p == null)
				return code(106141);
			if (!signed(p, x.uid))
				return code(106142);
			JSONObject m = relay(x);
			packetTarget(m, p.id, 3);
			for (long u : p.orders.keySet())
				if (u != x.uid && signed(p, u))
					s.push(u, 10615, x.piv, m, true);
			return code(0);
		});
		h.put(10617, x -> {
			Party p = pty(x);
			if (p == null)
				return code(106171);
			p.config.put(x.uid, x.b.optInt("config", 1));
			return code(0);
		});
		h.put(10619, x -> {
			Party p = pty(x);
			if (p == null)
				return code(106191);
			return pick(p.a, "activityid", "activityname", "closetime").put("num", partyNum(p))
					.put("chat", p.config.getOrDefault(x.uid, 1)).put("doneCode", 0);
		});
		h.put(10620, x -> {
			Party p = pty(x);
			if (p == null)
				return code(106201);
			p.shares++;
			return code(0);
		});
	}

	/** A paid party order: take the balance part and the coupon it used. */
	private void settle(User u, JSONObject order) {
		u.balance -= Math.min(u.balance, order.optLong("balance"));
		long cp = order.optLong("couponsid");
		u.coupons.removeIf(c -> c.optLong("couponsid") == cp);
	}

	// ---------------------------------------------------------------- 107xx video, 108xx dynamics

	private JSONObject dynItem(Dyn d, long viewer) throws JSONException {
		User u = s.user(d.owner);
		JSONObject o = new JSONObject(d.d.toString());
		o.put("username", u.p.optString("username")).put("shead", u.p.optString("shead")).put("sex", u.p.optInt("sex"))
				.put("birthday", u.p.optString("birthday")).put("medal", u.p.optString("medal"));
		JSONArray comments = new JSONArray(), praises = new JSONArray();
		long praiseid = 0;
		int np = 0, nc = 0;
		for (JSONObject r : d.replies) {
			if (r.optInt("type") == 0) {
				np++;
				praises.put(pick(r, "replyid", "userid", "username", "shead", "time"));
				if (r.optLong("userid") == viewer)
					praiseid = r.optLong("replyid");
			} else {
				nc++;
				comments.put(pick(r, "replyid", "userid", "username", "shead", "tuserid", "content", "time"));
			}
		}
		return o.put("npraise", np).put("ncomment", nc).put("praiseid", praiseid).put("praise", praiseid > 0 ? 1 : 0)
				.put("comment", nc > 0 ? 1 : 0).put("comments", comments).put("praises", praises)
				.put("loc", o("lat", d.d.optDouble("lat"), "lng", d.d.optDouble("lng"))).put("hot", np + d.d.optInt("nplay"));
	}

	private List<JSONObject> dyns(Ctx x, java.util.function.Predicate<Dyn> f, Comparator<Dyn> order) throws JSONException {
		List<Dyn> ds = new ArrayList<Dyn>();
		for (Dyn d : s.dyns.values())
			if (f.test(d))
				ds.add(d);
		ds.sort(order == null ? Comparator.comparingLong(d -> -d.id) : order);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Dyn d : ds)
			l.add(dynItem(d, x.uid));
		return l;
	}

	private Dyn dyn(Ctx x) {
		return s.dyns.get((long) x.b.optDouble("infoid", 0));
	}

	private void dynamic() {
		h.put(10701, x -> list(page(dyns(x, d -> d.d.optInt("type") == 4, null), x.b)));
		h.put(10702, x -> list(page(dyns(x, d -> d.d.optInt("type") == 4, Comparator.comparingInt(d -> -d.d.optInt("nplay"))), x.b)));
		h.put(10703, x -> {
			Map<Long, Integer> praise = new HashMap<Long, Integer>();
			for (Dyn d : s.dyns.values())
				if (d.d.optInt("type") == 4) {
					int n = praise.getOrDefault(d.owner, 0);
					for (JSONObject r : d.replies)
						n += r.optInt("type") == 0 ? 1 : 0;
					praise.put(d.owner, n);
				}
			List<Long> ids = new ArrayList<Long>(praise.keySet());
			ids.sort(Comparator.comparingInt(id -> -praise.get(id)));
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (long id : ids)
				l.add(uj(s.user(id), "userid", "username", "shead", "sex", "birthday", "medal").put("type", 4).put("npraise", praise.get(id)));
			return list(page(l, x.b));
		});
		h.put(10801, x -> {
			double lng = x.b.optDouble("lng", 0), lat = x.b.optDouble("lat", 0);
			List<JSONObject> l = dyns(x, d -> true, Comparator.comparingDouble(d -> dist(lng, lat, d.d.optDouble("lng"), d.d.optDouble("lat"))));
			for (JSONObject o : l)
				o.put("scope", 1);
			return list(page(l, x.b));
		});
		h.put(10802, x -> {
			List<JSONObject> l = dyns(x, d -> d.owner == x.uid || x.u.friends.contains(d.owner) || x.u.follows.containsKey(d.owner), null);
			for (JSONObject o : l)
				o.put("scope", x.u.friends.contains(o.optLong("userid")) ? 2 : o.optLong("userid") == x.uid ? 0 : 3);
			return list(page(l, x.b));
		});
		h.put(10803, x -> {
			Dyn d = dyn(x);
			return d == null ? code(108031) : dynItem(d, x.uid).put("doneCode", 0);
		});
		h.put(10804, x -> {
			Dyn d = new Dyn();
			d.id = s.id();
			d.owner = x.uid;
			copy(x.b, d.d, "lng", "lat", "type", "citycode", "content", "resource", "ressize", "recommend", "addr");
			d.d.put("infoid", d.id).put("userid", x.uid).put("time", now()).put("nplay", 0).put("nshare", 0);
			s.dyns.put(d.id, d);
			String[] res = d.d.optString("resource").split("\\|");
			if (d.d.optInt("type") == 12 && res.length == 2)
				x.u.p.put("shead", res[0]).put("bhead", res[1]);
			return code(0).put("infoid", d.id).put("doneMsg", "");
		});
		h.put(10805, x -> {
			Dyn d = dyn(x);
			if (d == null || d.owner != x.uid)
				return code(108051);
			s.dyns.remove(d.id);
			return code(0);
		});
		h.put(10806, x -> {
			Dyn d = dyn(x);
			if (d == null)
				return code(108061);
			int type = x.b.optInt("type");
			if (type == 0)
				for (JSONObject r : d.replies)
					if (r.optInt("type") == 0 && r.optLong("userid") == x.uid)
						return code(0).put("replyid", r.optLong("replyid"));
			long rid = s.id();
			JSONObject r = uj(x.u, "userid", "username", "shead", "sex").put("replyid", rid).put("infoid", d.id).put("type", type)
					.put("tuserid", x.b.optLong("tuserid", d.owner)).put("content", x.b.optString("content")).put("time", now()).put("status", 1);
			d.replies.add(r);
			JSONObject push = o("userid", x.uid, "infoid", d.id, "type", type, "content", x.b.optString("content"));
			Set<Long> to = new LinkedHashSet<Long>(Arrays.asList(d.owner, r.optLong("tuserid")));
			for (long t : to)
				if (t != x.uid)
					s.push(t, 10807, s.nextPiv(), push, true);
			return code(0).put("replyid", rid);
		});
		h.put(10808, x -> {
			for (Dyn d : s.dyns.values())
				for (JSONObject r : d.replies)
					if (r.optLong("replyid") == x.b.optLong("replyid") && (r.optLong("userid") == x.uid || d.owner == x.uid)) {
						d.replies.remove(r);
						return code(0);
					}
			return code(108081);
		});
		h.put(10809, x -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Dyn d : s.dyns.values())
				for (JSONObject r : d.replies)
					if (r.optLong("userid") != x.uid && (d.owner == x.uid || r.optLong("tuserid") == x.uid)
							&& r.optLong("time") >= x.u.replyReadTime)
						l.add(pick(r, "replyid", "infoid", "userid", "username", "shead", "type", "content", "time", "sex"));
			return list(l).put("time", now());
		});
		h.put(10811, x -> replies(x, 0));
		h.put(10812, x -> replies(x, 1));
		h.put(10813, x -> {
			long t = target(x).id;
			return list(page(dyns(x, d -> d.owner == t, null), x.b));
		});
		h.put(10815, x -> {
			Dyn d = dyn(x);
			if (d == null)
				return code(108151);
			d.complaints.add(o("userid", x.uid, "type", x.b.optInt("type")));
			return code(0);
		});
		h.put(10816, x -> {
			Dyn d = dyn(x);
			return d != null && d.d.optInt("recommend") > 0 ? code(108161) : count(x, "recommend");
		});
		h.put(10817, x -> count(x, "nplay"));
		h.put(10819, x -> {
			x.u.replyReadTime = x.b.optLong("time", now()) + 1;
			return code(0);
		});
	}

	private JSONObject replies(Ctx x, int type) throws JSONException {
		Dyn d = dyn(x);
		if (d == null)
			return code(x.cmd * 10 + 1);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject r : d.replies)
			if (r.optInt("type") == type)
				l.add(r);
		return list(page(l, x.b));
	}

	private JSONObject count(Ctx x, String key) throws JSONException {
		Dyn d = dyn(x);
		if (d == null)
			return code(x.cmd * 10 + 1);
		d.d.put(key, d.d.optInt(key) + 1);
		return code(0);
	}

	// ---------------------------------------------------------------- 109xx red packets (cents)

	private Packet pkt(Ctx x) {
		return s.packets.get(x.b.optLong("packetid"));
	}

	private JSONObject grabOf(Packet p, long uid) {
		for (JSONObject g : p.grabs)
			if (g.optLong("userid") == uid)
				return g;
		return null;
	}

	private static long amountLeft(Packet p) {
		long left = p.amount;
		for (JSONObject g : p.grabs)
			left -= g.optLong("money");
		return left;
	}

	private void redPacket() {
		h.put(10901, x -> {
			Packet p = new Packet();
			p.amount = Math.round(x.b.optDouble("amount", 0));
			p.num = Math.max(1, x.b.optInt("num", 1));
			if (p.amount < p.num)
				return code(109012).put("doneMsg", "金额不能少于每个0.01元");
			p.id = s.id();
			p.owner = x.uid;
			p.type = x.b.optInt("type");
			p.paytype = x.b.optInt("paytype");
			p.content = x.b.optString("content");
			p.time = now();
			if (p.paytype == 1) {
				if (x.u.balance < p.amount)
					return code(109011).put("doneMsg", "余额不足");
				x.u.balance -= p.amount;
				p.status = 1;
				s.packets.put(p.id, p);
				return code(0).put("packetid", p.id).put("doneMsg", "");
			}
			p.orderid = String.valueOf(p.id);
			p.tradeno = "T" + s.id();
			s.packets.put(p.id, p);
			return code(0).put("orderid", p.id).put("tradeno", p.tradeno).put("payfee", p.amount).put("doneMsg", "");
		});
		h.put(10902, x -> {
			for (Packet p : s.packets.values())
				if (p.orderid.equals(x.b.optString("orderid")) && p.owner == x.uid) {
					if (p.status == 0 && paid(p.tradeno))
						p.status = 1;
					return p.status == 0 ? code(109021).put("doneMsg", "尚未支付") : code(0).put("packetid", p.id).put("doneMsg", "");
				}
			return code(109022).put("doneMsg", "订单不存在");
		});
		h.put(10903, x -> {
			Packet p = pkt(x);
			if (p == null || p.status == 0)
				return code(109031);
			JSONObject mine = grabOf(p, x.uid);
			if (mine == null && p.grabs.size() >= p.num)
				return code(109032);
			if (mine == null && p.type == 0 && p.targettype == 1 && p.targetid != x.uid && p.owner != p.targetid)
				return code(109033);
			return uj(s.user(p.owner), "userid", "username", "shead").put("doneCode", 0).put("content", p.content).put("type", p.type)
					.put("money", mine == null ? 0 : mine.optLong("money"));
		});
		h.put(10904, x -> {
			Packet p = pkt(x);
			if (p == null || p.status == 0)
				return code(109043);
			if (grabOf(p, x.uid) != null)
				return code(109041);
			if (p.grabs.size() >= p.num)
				return code(109042);
			long left = amountLeft(p), n = p.num - p.grabs.size();
			long money = n == 1 ? left : p.type == 2 ? 1 + (long) (s.rnd.nextDouble() * (2.0 * left / n - 1)) : left / n;
			p.grabs.add(uj(x.u, "userid", "username", "shead").put("money", money).put("time", now()).put("content", "").put("best", 0));
			x.u.balance += money;
			int finished = p.grabs.size() >= p.num ? 1 : 0;
			if (finished == 1) {
				p.finished = now();
				JSONObject best = p.grabs.get(0);
				for (JSONObject g : p.grabs)
					if (g.optLong("money") > best.optLong("money"))
						best = g;
				if (p.num > 1)
					best.put("best", 1);
			}
			s.push(p.owner, 10905, s.nextPiv(), o("userid", x.uid, "username", x.u.p.optString("username"), "packetid", p.id,
					"targetid", p.targetid, "targettype", p.targettype, "finished", finished), true);
			return code(0);
		});
		h.put(10906, x -> {
			Packet p = pkt(x);
			if (p == null)
				return code(109061);
			JSONObject info = uj(s.user(p.owner), "userid", "username", "shead").put("amount", p.amount).put("amountleft", amountLeft(p))
					.put("num", p.num).put("numtakes", p.grabs.size()).put("content", p.content).put("type", p.type).put("time", p.time)
					.put("targetid", p.targetid).put("targettype", p.targettype).put("status", p.finished > 0 ? 1 : 0)
					.put("costtime", p.finished > 0 ? p.finished - p.time : 0);
			JSONObject mine = grabOf(p, x.uid);
			return list(page(p.grabs, x.b)).put("info", info).put("money", mine == null ? 0 : mine.optLong("money"));
		});
		h.put(10907, x -> {
			Packet p = pkt(x);
			JSONObject mine = p == null ? null : grabOf(p, x.uid);
			if (mine == null)
				return code(109071).put("doneMsg", "未抢到该红包");
			mine.put("content", x.b.optString("content"));
			return code(0).put("doneMsg", "");
		});
		h.put(10908, x -> {
			long total = 0;
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Packet p : s.packets.values())
				if (p.owner == x.uid && p.status > 0 && year(p.time) == x.b.optInt("year", year(now()))) {
					total += p.amount;
					l.add(0, o("packetid", p.id, "type", p.type, "amount", p.amount, "num", p.num, "numtakes", p.grabs.size(), "time",
							p.time, "status", p.finished > 0 ? 1 : 0));
				}
			return list(page(l, x.b)).put("info", o("amount", total, "nsend", l.size()));
		});
		h.put(10909, x -> {
			long total = 0;
			int best = 0;
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (Packet p : s.packets.values()) {
				JSONObject g = grabOf(p, x.uid);
				if (g != null && year(g.optLong("time")) == x.b.optInt("year", year(now()))) {
					total += g.optLong("money");
					best += g.optInt("best");
					l.add(0, o("packetid", p.id, "type", p.type, "money", g.optLong("money"), "time", g.optLong("time"), "username",
							s.user(p.owner).p.optString("username")));
				}
			}
			return list(page(l, x.b)).put("info", o("amount", total, "nreceive", l.size(), "nbest", best));
		});
	}

	private static int year(long sec) {
		return java.time.Instant.ofEpochSecond(sec).atZone(java.time.ZoneId.systemDefault()).getYear();
	}
}
