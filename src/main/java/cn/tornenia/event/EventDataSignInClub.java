/*
 * Event payload extending EventDataBase that pairs a userid with a clubid; the one-argument
 * constructor leaves both zero until they are set.
 */
package cn.tornenia.event;

public class EventDataSignInClub extends EventDataBase {

	public static final String NAME = "EventDataSignInClub";

	private long userid;
	private long clubid;

	public EventDataSignInClub(String aName) {
		super(aName);
	}

	public EventDataSignInClub(String aName, long userid, long clubid) {
        super(aName);
        this.userid = userid;
        this.clubid = clubid;
    }

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public long getClubid() {
		return clubid;
	}

	public void setClubid(long clubid) {
		this.clubid = clubid;
	}

}
