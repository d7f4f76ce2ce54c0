/*
 * Event payload extending EventDataBase that pairs a rowId with a tuserId; the one-argument
 * constructor leaves both at zero until the setters fill them.
 */
package cn.tornenia.event;

public class EventDataRmPrivate extends EventDataBase {

	public static final String NAME = "EventDataRmPrivate";
	private long rowId;
	private long tuserId;
	
	public EventDataRmPrivate(String aName) {
		super(aName);
	}

	public EventDataRmPrivate(String aName, long rowId, long tuserId) {
		super(aName);
		this.rowId = rowId;
		this.tuserId = tuserId;
	}

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public long getTuserId() {
		return tuserId;
	}

	public void setTuserId(long tuserId) {
		this.tuserId = tuserId;
	}

}
