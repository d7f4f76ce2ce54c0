/*
 * Event payload extending EventDataBase that describes a red packet being taken: who took it
 * (userid, username), which packet (packetid), where it was sent (targetid with an int
 * targettype), and an int finished flag. Instances are either built empty from a name and filled
 * through setters, or filled at once by the seven-argument constructor. Plain mutable fields, so
 * whoever posts the event must finish setting them before handing it on.
 */
package cn.tornenia.event;

public class EventDataReceiveGetRedPacket extends EventDataBase {
	
	public static final String NAME = "EventDataReceiveGetRedPacket";

	private long userid;
	private String username;
	private long packetid;
	private long targetid;
	private int targettype;
	/**
	 * finished is stored as a plain int, not a boolean, so any int value passes through unchanged.
	 */
	private int finished;
	
	
	public EventDataReceiveGetRedPacket(String aName) {
        super(aName);
    }

    /**
     * The name argument goes to EventDataBase; the six data arguments are copied into the fields.
     * username is stored as given, so null is accepted.
     */
    public EventDataReceiveGetRedPacket(String aName, long userid, String username, long packetid, long targetid, int targettype, int finished) {
        super(aName);
        this.userid = userid;
        this.username = username;
        this.packetid = packetid;
        this.targetid = targetid;
        this.packetid = packetid;
        this.targettype = targettype;
        this.finished = finished;
    }

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getPacketid() {
		return packetid;
	}

	public void setPacketid(long packetid) {
		this.packetid = packetid;
	}

	public long getTargetid() {
		return targetid;
	}

	public void setTargetid(long targetid) {
		this.targetid = targetid;
	}

	public int getTargettype() {
		return targettype;
	}

	public void setTargettype(int targettype) {
		this.targettype = targettype;
	}

	public int getFinished() {
		return finished;
	}

	public void setFinished(int finished) {
		this.finished = finished;
	}

	
}
