/*
 * Event payload extending EventDataBase that carries a rowId, a clubId and an isReceiving flag;
 * the one-argument constructor leaves the ids at zero and the flag false.
 */
package cn.tornenia.event;

public class EventDataRmClub extends EventDataBase {

	public static final String NAME = "EventDataRmClub";
	private long rowId;
	private long clubId;
	private boolean isReceiving;
	
	public EventDataRmClub(String aName) {
		super(aName);
	}
	
	public EventDataRmClub(String aName, long rowId, long clubId, boolean isReceiving) {
        super(aName);
        this.rowId = rowId;
        this.clubId = clubId;
        this.isReceiving = isReceiving;
    }

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public long getClubId() {
		return clubId;
	}

	public void setClubId(long clubId) {
		this.clubId = clubId;
	}

	/**
	 * The getter isReceiving and setter setReceiving follow bean naming for a boolean property
	 * called receiving.
	 */
	public boolean isReceiving() {
		return isReceiving;
	}

	public void setReceiving(boolean isReceiving) {
		this.isReceiving = isReceiving;
	}

}
