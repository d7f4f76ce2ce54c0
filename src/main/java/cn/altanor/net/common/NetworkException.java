/*
 * Checked exception for network calls that keeps its own copy of the cause and returns it from
 * getCause.
 */
package cn.altanor.net.common;

public class NetworkException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	private Throwable cause;
	
	/**
	 * Constructs a new {@code Exception} that includes the current stack trace.
	 */
	public NetworkException() {
	}

	public NetworkException(String msg, Throwable cause) {
		super(msg, cause);
		this.cause = cause;
	}
	
	public NetworkException(String detailMessage) {
		super(detailMessage);
	}

	public NetworkException(Throwable throwable) {
		super(throwable);
		this.cause = throwable;
	}

    /**
     * Returns the stored field, so the no-argument and message-only constructors yield null here.
     */
    @Override
	public Throwable getCause() {
    	return this.cause;
    }

}
