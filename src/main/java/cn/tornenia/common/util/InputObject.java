/*
 * Pairs an open input stream with its byte length, as FileUtility.getInputObject fills it. Nothing
 * here closes the stream.
 */
package cn.tornenia.common.util;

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
