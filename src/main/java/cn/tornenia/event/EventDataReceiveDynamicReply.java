/*
 * Event payload with no fields of its own; it carries only the name given to EventDataBase.
 */
package cn.tornenia.event;

public class EventDataReceiveDynamicReply extends EventDataBase {

	public static final String NAME = "EventDataReceiveDynamicReply";
	
	public EventDataReceiveDynamicReply(String aName) {
        super(aName);
    }

}
