/*
 * Unchecked exception for database errors, built with a message and optionally a cause; as a
 * RuntimeException, it need not be declared by callers.
 */
package cn.tornenia.exception;

/**
 * 数据库操作异常
 */
public class DBException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DBException(String message) {
		super(message);
	}

	public DBException(String message, Throwable cause) {
		super(message, cause);
	}
}
