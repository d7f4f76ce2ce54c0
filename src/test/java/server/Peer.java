package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import cn.tornenia.common.util.UserHelper;
import cn.tornenia.net.socket.common.PacketMessage;

/** A second user: a plain socket client of the stand-in server speaking the app's frame layout. */
public final class Peer implements AutoCloseable {

	public final long uid;
	private final String token;
	private final Socket socket;
	private final LinkedBlockingQueue<PacketMessage> received = new LinkedBlockingQueue<PacketMessage>();
	/**
	 * Pre-incremented in send, so the first command goes out with private value 1001.
	 */
	private int piv = 1000;

	public Peer(StandInServer s, String mobile, String password) throws Exception {
		JSONObject login = s.store.login(mobile, UserHelper.desCrypto(password, UserHelper.finger), "0");
		uid = login.getLong("userid");
		token = login.getString("token");
		socket = new Socket(s.host, s.socketPort());
		Thread reader = new Thread(this::read, "peer-" + uid);
		reader.setDaemon(true);
		reader.start();
		// The reader is already running, so this command's reply lands in the queue; the reply
		// body itself is ignored.
		send(10001, new JSONObject());
	}

	private void read() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				int len = in.readInt();
				byte[] frame = new byte[len];
				// readInt already consumed the big-endian length, so it is written back as the
				// frame's first four bytes for PacketMessage.
				frame[0] = (byte) (len >>> 24);
				frame[1] = (byte) (len >>> 16);
				frame[2] = (byte) (len >>> 8);
				frame[3] = (byte) len;
				// The length counts its own four bytes: for len 20, 16 more bytes are read.
				in.readFully(frame, 4, len - 4);
				received.add(new PacketMessage(frame));
			}
		} catch (IOException e) {
		}
	}

	/** Sends a command with the session keys and returns its reply body. */
	public JSONObject send(int commandId, JSONObject body) throws Exception {
		PacketMessage m = new PacketMessage();
		m.setCommandId(commandId);
		m.setPrivateValue(++piv);
		m.setMsgBody(body.put("_uid", uid).put("_tkn", token).put("_ver", "1.0").put("_tye", 1).toString());
		synchronized (this) {
			OutputStream out = socket.getOutputStream();
			out.write(m.getByteArray());
			out.flush();
		}
		// Matches the reply on both the command id and the private value just sent.
		return await(commandId, m.getPrivateValue());
	}

	/** The next frame of this command (and private value, when given) within five seconds, or null. */
	public JSONObject await(int commandId, int privateValue) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// Remaining time is recomputed each pass, so non-matching frames do not extend the
		// five-second window.
		for (long left; (left = end - System.currentTimeMillis()) > 0;) {
			PacketMessage p = received.poll(left, TimeUnit.MILLISECONDS);
			// A privateValue of 0 accepts any private value for the command.
			if (p != null && p.getCommandId() == commandId && (privateValue == 0 || p.getPrivateValue() == privateValue)) {
				return new JSONObject(p.getMsgBody());
			}
		}
		return null;
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
