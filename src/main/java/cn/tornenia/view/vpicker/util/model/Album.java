/*
 * Serializable record of a bucket's name, id and counter, held in public fields.
 */
package cn.tornenia.view.vpicker.util.model;

import java.io.Serializable;

public class Album implements Serializable {
	private static final long serialVersionUID = -3891074272976155946L;
	public String bucketname;
    public int counter;
    public long bucketid;
}
