/*
 * Event payload extending EventDataBase that carries a tuserid and an int type code; with the
 * one-argument constructor both fields stay zero until they are set.
 */
package cn.tornenia.event;

public class EventDataRTState extends EventDataBase {

	public static final String NAME = "EventDataRTState";

	private long tuserid;
	private int type;

	public EventDataRTState(String aName) {
		super(aName);
	}

	public EventDataRTState(String aName, long tuserid, int type) {
        super(aName);
        this.tuserid = tuserid;
        this.type = type;
    }

	public long getTuserid() {
		return tuserid;
	}

	public void setTuserid(long tuserid) {
		this.tuserid = tuserid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
