/*
 * Concrete raw-typed BaseAdapter that only passes the context to its parent constructor.
 */
package cn.tornenia.db;

import android.content.Context;

public class DBAdapter extends BaseAdapter{

	public DBAdapter(Context ctx) {
		super(ctx);
	}
}
