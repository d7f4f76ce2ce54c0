package cn.tornenia.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.ResourceBundle;

import org.junit.Test;

import cn.tornenia.net.socket.common.PacketMessage;

public class ProtocolTest {

	/** A frame written by getByteArray is read back whole by the byte[] constructor, Chinese text included. */
	@Test
	public void frameRoundTrip() {
		PacketMessage out = new PacketMessage();
		out.setCommandId(10212);
		out.setPrivateValue(77);
		out.setMsgBody("{\"content\":\"今晚见\"}");
		byte[] frame = out.getByteArray();
		assertEquals(frame.length, ((frame[0] & 0xff) << 24) | ((frame[1] & 0xff) << 16) | ((frame[2] & 0xff) << 8) | (frame[3] & 0xff));
		PacketMessage in = new PacketMessage(frame);
		assertEquals(10212, in.getCommandId());
		assertEquals(77, in.getPrivateValue());
		assertEquals("{\"content\":\"今晚见\"}", in.getMsgBody());
		assertArrayEquals(frame, in.getByteArray());
	}

	/** Every bean of the registry names a class that exists; every action_ key names an Action by a command number. */
	@Test
	public void registryNamesExistingClasses() throws Exception {
		ResourceBundle bundle = ResourceBundle.getBundle("cn.tornenia.common.applicationContext");
		int actions = 0;
		for (Enumeration<String> keys = bundle.getKeys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			Class<?> c = Class.forName(bundle.getString(key).trim());
			if (key.startsWith("action_")) {
				Integer.parseInt(key.substring("action_".length()));
				assertTrue(key, c.getName().contains(".net.action."));
				actions++;
			}
		}
		assertTrue(actions > 100);
	}
}
