/*
 * Event payload with no fields of its own; it carries only the name given to EventDataBase.
 */
package cn.tornenia.event;

public class EventDataReceiveAttention extends EventDataBase {

	public static final String NAME = "EventDataReceiveAttention";
	
	public EventDataReceiveAttention(String aName) {
        super(aName);
    }

}
