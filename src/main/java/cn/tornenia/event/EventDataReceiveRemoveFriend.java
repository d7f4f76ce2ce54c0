/*
 * Event payload with no fields of its own; it carries only the name given to EventDataBase.
 */
package cn.tornenia.event;

public class EventDataReceiveRemoveFriend extends EventDataBase {

	public static final String NAME = "EventDataReceiveRemoveFriend";
	
	public EventDataReceiveRemoveFriend(String aName) {
        super(aName);
    }

}
