/*
 * Event payload with no fields of its own; only the name reaches EventDataBase.
 */
package cn.tornenia.event;

public class EventDataReceiveInvite extends EventDataBase {

	public static final String NAME = "EventDataReceiveInvite";
	
	public EventDataReceiveInvite(String aName) {
        super(aName);
    }

}
