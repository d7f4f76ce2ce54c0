/*
 * Base event payload that carries only a name, set once in the constructor and read-only
 * afterwards.
 */
package cn.tornenia.event;

public class EventDataBase {
	private String name;

	public EventDataBase(String aName) {
		this.name = aName;
	}

	public String getName() {
		return name;
	}
}
