/*
 * Declares a single no-argument execute callback for one step of response handling.
 */
package cn.tornenia.net.action.common;

public interface ResponseHandler {
	public void execute();
}
