/*
 * Plain BaseAdapter subclass with no table-specific methods of its own.
 */
package cn.altanor.db;

import android.content.Context;

public class DBAdapter extends BaseAdapter {

	public DBAdapter(Context ctx) {
		super(ctx);
	}

}
