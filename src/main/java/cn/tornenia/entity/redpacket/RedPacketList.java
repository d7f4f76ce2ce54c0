/*
 * Base record for red packet lists with packet id, type and time, all read-only;
 * RedPacketReceiveList and RedPacketSendList extend it.
 */
package cn.tornenia.entity.redpacket;

import cn.tornenia.entity.BaseEntity;

/**
 * 红包记录
 */
public class RedPacketList extends BaseEntity {
	private long packetid;
	private int type;
	private long time;

	public long getPacketid() {
		return packetid;
	}

	public int getType() {
		return type;
	}

	public long getTime() {
		return time;
	}
}
