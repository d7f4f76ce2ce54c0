/*
 * Event payload with no fields of its own; it carries only the name given to EventDataBase.
 */
package cn.tornenia.event;

public class EventDataReceiveInviteAccept extends EventDataBase {

	public static final String NAME = "EventDataReceiveInviteAccept";
	
	public EventDataReceiveInviteAccept(String aName) {
        super(aName);
    }

}
