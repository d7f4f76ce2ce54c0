/*
 * A checked exception for the net layer that keeps its own copy of the cause and returns that
 * field from getCause.
 */
package cn.tornenia.net.common;

public class NetworkException extends Exception {

	private static final long serialVersionUID = 1L;
	private Throwable cause;
	
	public NetworkException(){}
	
	public NetworkException(String message, Throwable cause) {
	    super(message,cause);
	    this.cause=cause;
	}

	/**
	 * Like the no-argument constructor, this leaves the cause field null, so getCause returns
	 * null.
	 */
	public NetworkException(String message) {
		
	    super(message);
	}

	public NetworkException(Throwable cause) {
	    super(cause);
	    this.cause=cause;
	}

	@Override
	public Throwable getCause(){
	
		return cause;
	}
}
