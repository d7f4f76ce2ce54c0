package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stands in for the app's backend (which can't be had): REST over HTTP and the CM socket, on
 * 127.0.0.1 only, with everything held in one in-memory Store. Start: StandInServer.start(httpPort,
 * socketPort) (0 picks a free port); the code's fixed REST URLs need httpPort 80.
 * CM frame: [int32 total length incl. these 4 bytes][int32 commandId][int32 privateValue][UTF-8 JSON],
 * big-endian (a little-endian client is detected by its length and answered the same way).
 */
public class StandInServer {

	static int HB = 60;

	final Store store = new Store(this);
	final Commands commands = new Commands(store);
	private HttpServer http;
	private ServerSocket cm;
	private volatile boolean running = true;
	String host;
	/** user id → its live CM connection. */
	final Map<Long, Conn> online = new ConcurrentHashMap<Long, Conn>();

	public static StandInServer start(int httpPort, int socketPort) throws IOException {
		StandInServer s = new StandInServer();
		// the loopback address that stubs/hosts gives the app's API host (127.0.0.1 there)
		InetAddress lo = InetAddress.getByName("api.example");
		s.host = lo.getHostAddress();
		s.cm = new ServerSocket(socketPort, 50, lo);
		s.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
		s.http.createContext("/", s::http);
		s.http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		}));
		s.http.start();
		Thread acceptor = new Thread(s::accept, "standin-cm");
		acceptor.setDaemon(true);
		acceptor.start();
		System.out.println("[server] http " + s.host + ":" + s.httpPort() + ", cm " + s.host + ":" + s.socketPort());
		return s;
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int socketPort() {
		return cm.getLocalPort();
	}

	public void stop() {
		running = false;
		http.stop(0);
		try {
			cm.close();
		} catch (IOException e) {
		}
		for (Conn c : online.values())
			c.close();
	}

	// ---------------------------------------------------------------- HTTP

	private void http(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] in = ex.getRequestBody().readAllBytes();
			Map<String, String> p = new HashMap<String, String>();
			split(ex.getRequestURI().getRawQuery(), p, true);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.contains("form-urlencoded") && path.contains("/web/") && !path.endsWith("/excute"))
				split(new String(in, StandardCharsets.UTF_8), p, true);
			if (path.startsWith("/res/")) {
				byte[] f = store.download(path.substring(5));
				ex.sendResponseHeaders(f == null ? 404 : 200, f == null ? -1 : f.length);
				if (f != null)
					ex.getResponseBody().write(f);
				ex.close();
				return;
			}
			JSONObject r;
			synchronized (store) {
				r = rest(path, ex, p, in);
			}
			byte[] out = (r == null ? "ok" : r.toString()).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", (r == null ? "text/plain" : "application/json") + ";charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		}
		ex.close();
	}

	private JSONObject rest(String path, HttpExchange ex, Map<String, String> p, byte[] in) throws Exception {
		String uidh = ex.getRequestHeaders().getFirst("_uid");
		long uid = uidh == null || uidh.isEmpty() ? 0 : Long.parseLong(uidh.trim());
		String tkn = ex.getRequestHeaders().getFirst("_tkn");
		int at = path.indexOf("/web/");
		String op = at >= 0 ? path.substring(at + 4) : path;
		System.out.println("[server] http " + op + " " + p.keySet());
		switch (op) {
		case "/account/login":
			return store.login(p.get("logname"), p.get("passwd"), p.get("logtype"));
		case "/account/register":
			return store.register(p.get("userid"), p.get("mobile"), p.get("passwd"), p.get("captcha"));
		case "/account/publiclogin":
			return store.publicLogin(p);
		case "/account/updatepassword":
			return store.resetPassword(p.get("mobile"), p.get("captcha"), p.get("passwd"));
		case "/sys/captcha":
			return store.captcha(p.get("mobile"), p.get("src"));
		case "/sys/usertaginfo":
			return store.userTags();
		case "/sys/version":
			return store.version(ex.getRequestHeaders().getFirst("_ver"));
		case "/sys/appconstants":
			return store.appConstants(p);
		case "/sys/firstopen":
			return store.firstOpen(p);
		case "/service/bindmobile":
			return store.bindMobile(uid, p.get("mobile"), p.get("captcha"));
		case "/service/reconnect":
			return store.reconnect(uid, tkn);
		case "/service/excute": {
			int cmd = Integer.parseInt(ex.getRequestHeaders().getFirst("_cmdid").trim());
			JSONObject body = in.length == 0 ? new JSONObject() : new JSONObject(new String(in, StandardCharsets.UTF_8));
			if (!body.has("_uid") && uid > 0) {
				body.put("_uid", uid);
				body.put("_tkn", tkn == null ? "" : tkn);
			}
			return commands.handle(null, cmd, 0, body);
		}
		case "/upload/singlefile":
			return store.upload(new String[] { "file" }, new byte[][] { in });
		case "/upload/multifiles": {
			String res = ex.getRequestHeaders().getFirst("res");
			String[] names = res == null ? new String[0] : res.split("[|;]");
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(in));
			for (ZipEntry e; (e = zin.getNextEntry()) != null;)
				files.put(e.getName(), zin.readAllBytes());
			byte[][] data = new byte[names.length][];
			for (int i = 0; i < names.length; i++)
				data[i] = files.get(names[i]);
			JSONObject up = store.upload(names, data);
			// src 1 is the uploader's own head (small|big): registration sends no other request that names it
			if ("1".equals(ex.getRequestHeaders().getFirst("src")) && store.user(uid) != null && up.has("uuids") && names.length == 2)
				store.user(uid).p.put("shead", up.getString("uuids").split("\\|")[0]).put("bhead", up.getString("uuids").split("\\|")[1]);
			// the uuids keep the layout of "res", e.g. photos "small|big;small|big"
			String[] ids = up.optString("uuids").split("\\|");
			Matcher m = Pattern.compile("[^|;]+").matcher(res == null ? "" : res);
			StringBuffer uuids = new StringBuffer();
			for (int i = 0; up.has("uuids") && m.find(); i++)
				m.appendReplacement(uuids, ids[i]);
			return up.has("uuids") ? up.put("uuids", m.appendTail(uuids).toString()) : up;
		}
		default:
			// share pages and pay-notify addresses only need to answer
			return null;
		}
	}

	private static void split(String q, Map<String, String> p, boolean decode) throws IOException {
		if (q == null || q.isEmpty())
			return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			p.put(decode ? URLDecoder.decode(k, "UTF-8") : k, decode ? URLDecoder.decode(v, "UTF-8") : v);
		}
	}

	// ---------------------------------------------------------------- CM socket

	private void accept() {
		while (running) {
			try {
				Conn c = new Conn(cm.accept());
				Thread t = new Thread(c::run, "standin-cm-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One CM connection: reads frames, answers each with the same commandId and privateValue. */
	final class Conn {
		final Socket socket;
		OutputStream out;
		ByteOrder order = ByteOrder.BIG_ENDIAN;
		long uid;
		/** false after 10003 (app in background): pushes are queued instead. */
		boolean foreground = true;
		/** The device (imei of 10001/10002): only a connection from another device is displaced. */
		String imei = "";

		Conn(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try {
				socket.setSoTimeout(3 * HB * 1000);
				out = socket.getOutputStream();
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] head = new byte[4];
				while (running) {
					in.readFully(head);
					int len = ByteBuffer.wrap(head).order(order).getInt();
					if (len < 4 || len > (16 << 20)) {
						order = order == ByteOrder.BIG_ENDIAN ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
						len = ByteBuffer.wrap(head).order(order).getInt();
					}
					if (len < 12)
						break;
					byte[] rest = new byte[len - 4];
					in.readFully(rest);
					ByteBuffer b = ByteBuffer.wrap(rest).order(order);
					int cmd = b.getInt(), piv = b.getInt();
					String text = new String(rest, 8, rest.length - 8, StandardCharsets.UTF_8).trim();
					JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
					System.out.println("[server] cm <" + uid + " " + cmd + " piv " + piv + " " + text);
					synchronized (store) {
						commands.handle(this, cmd, piv, body);
					}
				}
			} catch (SocketTimeoutException e) {
				System.out.println("[server] cm idle, dropping " + uid);
			} catch (Exception e) {
				if (running && !(e instanceof java.io.EOFException) && !socket.isClosed())
					e.printStackTrace();
			}
			close();
		}

		synchronized boolean send(int cmd, int piv, JSONObject body) {
			byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
			ByteBuffer f = ByteBuffer.allocate(12 + b.length).order(order);
			f.putInt(12 + b.length).putInt(cmd).putInt(piv).put(b);
			try {
				out.write(f.array());
				out.flush();
				System.out.println("[server] cm >" + uid + " " + cmd + " piv " + piv + " " + body);
				return true;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		void close() {
			if (uid != 0)
				online.remove(uid, this);
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Binds a connection to a user, displacing (10010) an older connection of the same user on another device. */
	void bind(Conn c, long uid, String imei) {
		c.uid = uid;
		c.foreground = true;
		c.imei = imei;
		Conn old = online.put(uid, c);
		if (old != null && old != c) {
			// the displaced client (another device) logs out and tries 10002 with its old token, which gets 100021
			if (!old.imei.equals(imei))
				old.send(10010, store.nextPiv(), Store.o("type", 2, "time", Store.now()));
			old.uid = 0;
		}
	}

	/** Live connection of a user in the foreground, or null. */
	Conn live(long uid) {
		Conn c = online.get(uid);
		return c != null && c.foreground ? c : null;
	}
}
