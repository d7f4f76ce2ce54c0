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

	public void setPacketid(long packetid) {
		this.packetid = packetid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
