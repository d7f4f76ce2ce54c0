/*
 * Event payload extending EventDataBase that pairs a rowid with a groupid; the one-argument
 * constructor leaves both zero until they are set.
 */
package cn.tornenia.event;

public class EventDataRmGroup extends EventDataBase {

	public static final String NAME = "EventDataRmGroup";

	private long rowid;
	private long groupid;

	public EventDataRmGroup(String aName) {
		super(aName);
	}

	public EventDataRmGroup(String aName, long rowid, long groupid) {
        super(aName);
        this.rowid = rowid;
        this.groupid = groupid;
    }

	public long getRowid() {
		return rowid;
	}

	public void setRowid(long rowid) {
		this.rowid = rowid;
	}

	public long getGroupid() {
		return groupid;
	}

	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}

}
