/*
 * Holds an open input stream together with its byte length, as filled by
 * FileUtility.getInputObject.
 */
package cn.altanor.common.util;

import java.io.InputStream;

public class InputObject {
	private InputStream input;
	private long length;

	public InputStream getInput() {
		return input;
	}

	public void setInput(InputStream input) {
		this.input = input;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}
}
