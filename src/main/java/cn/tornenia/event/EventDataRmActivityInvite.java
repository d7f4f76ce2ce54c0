/*
 * Event payload with no fields of its own; it carries only the name given to EventDataBase.
 */
package cn.tornenia.event;

public class EventDataRmActivityInvite extends EventDataBase {

	public static final String NAME = "EventDataRmActivityInvite";
	
	public EventDataRmActivityInvite(String aName) {
        super(aName);
    }

}
