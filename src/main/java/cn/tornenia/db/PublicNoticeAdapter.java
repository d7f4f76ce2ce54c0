/*
 * Reads and deletes rows of the public_notice table through the inherited mDb handle. queryNotices
 * maps every row, newest createtime first, into PublicNotice objects, and deleteById removes one
 * row by _id.
 */
package cn.tornenia.db;

import android.content.Context;
import android.database.Cursor;

import cn.tornenia.entity.PublicNotice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PublicNoticeAdapter extends BaseAdapter<PublicNotice>{
	
	public PublicNoticeAdapter(Context ctx) {
		super(ctx);
	}
	
	public Collection<PublicNotice> queryNotices(){
		List<PublicNotice> ret = new ArrayList<PublicNotice>();
		// The mixed-case CREATEtime still matches the createtime column, because SQLite column
		// names are case-insensitive.
		String sql = "select m.* from public_notice m order by m.CREATEtime desc";
		String[] colsNames = {"_id","content","createtime"};
		Cursor mCursor = mDb.rawQuery(sql, null);
		// An empty cursor reports isAfterLast, so with no rows the loop does not run and an empty
		// list is returned.
		if(mCursor != null && mCursor.getCount() > 0){
			mCursor.moveToFirst();
		}      
        while (mCursor.isAfterLast() == false) {
        	PublicNotice entity = convertToBean(mCursor, colsNames);
            ret.add(entity);
            mCursor.moveToNext();
        }
        mCursor.close();
        return ret;
	}
	
	/**
	 * colsNames must give the id, content and createtime columns in that order.
	 */
	private PublicNotice convertToBean(Cursor mCursor,String[] colsNames){
		PublicNotice entity = new PublicNotice();
		entity.setId(mCursor.getLong(mCursor.getColumnIndex(colsNames[0])));
		entity.setContent(mCursor.getString(mCursor.getColumnIndex(colsNames[1])));
		entity.setCreatetime(mCursor.getLong(mCursor.getColumnIndex(colsNames[2])));
		return entity;
	}
	
	/**
	 * Returns true only when at least one row was deleted. An unknown id gives false.
	 */
	public boolean deleteById(long id){
		return mDb.delete("public_notice", "_id"
                + "=?", new String[]{String.valueOf(id)}) > 0;
	}
}
