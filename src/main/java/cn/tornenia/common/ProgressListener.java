/*
 * Single-method callback that receives progress updates as an int value.
 */
package cn.tornenia.common;

public interface ProgressListener {
	public void progress(int progress);
}
