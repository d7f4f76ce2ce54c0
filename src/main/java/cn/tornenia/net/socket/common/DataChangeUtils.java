/*
 * Converts between ints and four-byte groups for socket packet headers.
 */
package cn.tornenia.net.socket.common;

import cn.tornenia.common.util.WifiUtil;

/**
 * 报文中int与字节的转换，大端序（与DataOutputStream一致）.
 */
public class DataChangeUtils {

	/**
	 * 从buf的off位置读取4字节的int.
	 */
	public static int changeByteToInt(byte[] buf, int off) {
		// Masks each byte with 0xFF so sign extension does not spill into higher bits; e.g. bytes
		// 00 00 01 2C give 300. The caller must ensure off+3 is inside buf.
		return ((buf[off] & 0xFF) << 24) | ((buf[off + 1] & 0xFF) << 16)
				| ((buf[off + 2] & 0xFF) << 8) | (buf[off + 3] & 0xFF);
	}

	/**
	 * 将int转为4字节.
	 */
	public static byte[] changeIntToByte(int value) {
		return WifiUtil.intToByteArray(value);
	}
}
