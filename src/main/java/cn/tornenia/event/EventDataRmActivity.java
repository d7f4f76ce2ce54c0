/*
 * Event payload extending EventDataBase that pairs a rowid with an activityid; the one-argument
 * constructor leaves both at zero until the setters fill them.
 */
package cn.tornenia.event;

public class EventDataRmActivity extends EventDataBase {

	public static final String NAME = "EventDataRmActivity";

	private long rowid;
	private long activityid;

	public EventDataRmActivity(String aName) {
		super(aName);
	}

	public EventDataRmActivity(String aName, long rowid, long activityid) {
        super(aName);
        this.rowid = rowid;
        this.activityid = activityid;
    }

	public long getRowid() {
		return rowid;
	}

	public void setRowid(long rowid) {
		this.rowid = rowid;
	}

	public long getActivityid() {
		return activityid;
	}

	public void setActivityid(long activityid) {
		this.activityid = activityid;
	}

}
