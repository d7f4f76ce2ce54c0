/*
 * Declares a single callback, execute, that takes no arguments and returns nothing.
 */
package cn.altanor.net.action.common;

public interface ResponseHandler {
	public void execute();
}
