/*
 * Event payload with no fields of its own; it carries only the name passed to EventDataBase.
 */
package cn.tornenia.event;

public class EventDataReceiveApplyJoinInGroup extends EventDataBase {

	public static final String NAME = "EventDataReceiveApplyJoinInGroup";
	
	public EventDataReceiveApplyJoinInGroup(String aName) {
        super(aName);
    }

}
