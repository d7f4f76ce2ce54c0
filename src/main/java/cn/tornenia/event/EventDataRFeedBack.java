/*
 * Event payload extending EventDataBase that carries a tuserid and an int id; with the
 * one-argument constructor both fields stay zero until their setters are called.
 */
package cn.tornenia.event;

public class EventDataRFeedBack extends EventDataBase {

	private long tuserid;
	private int id;
	public static final String NAME = "EventDataRFeedBack";

	public EventDataRFeedBack(String aName) {
		super(aName);
	}

	public EventDataRFeedBack(String aName, long tuserid, int id) {
        super(aName);
        this.tuserid = tuserid;
        this.id = id;
    }

	public long getTuserid() {
		return tuserid;
	}

	public void setTuserid(long tuserid) {
		this.tuserid = tuserid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
