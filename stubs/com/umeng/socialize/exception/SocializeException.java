// Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: a failed sign-in.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

	public SocializeException(String message) {
		super(message);
	}
}
