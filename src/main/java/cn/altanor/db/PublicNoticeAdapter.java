/*
 * Lists all public notices newest first and deletes single notices by their _id.
 */
package cn.altanor.db;

import android.content.Context;
import android.database.Cursor;

import cn.altanor.entity.PublicNotice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PublicNoticeAdapter extends BaseAdapter<PublicNotice>{

	  public PublicNoticeAdapter(Context ctx) {
		super(ctx);
	}
	
	
	public Collection<PublicNotice> queryNotices() {
		List<PublicNotice> ret = new ArrayList<PublicNotice>();
		
		// SQLite column names are case-insensitive, so CREATEtime sorts by the createtime column.
		String sql = "select m.* from public_notice m order by m.CREATEtime desc";
		
		String[] colsNames = new String[]{"_id","content","createtime"};

		Cursor mCursor = mDb.rawQuery(sql, null);
			
		if (mCursor != null&& mCursor.getCount() > 0) {
		   mCursor.moveToFirst();
		}
		// An empty table leaves the cursor after the last row, so an empty list is returned.
		while (!mCursor.isAfterLast()) {
			PublicNotice entity = convertToBean(mCursor, colsNames);
			ret.add(entity);
			mCursor.moveToNext();
		}
		mCursor.close();
		return ret;
	}

	private PublicNotice convertToBean(Cursor mCursor, String[] colsNames) {
		PublicNotice entity = new PublicNotice();
		entity.setId(mCursor.getLong(mCursor.getColumnIndex(colsNames[0])));
		entity.setContent(mCursor.getString(mCursor
				.getColumnIndex(colsNames[1])));
		entity.setCreatetime(mCursor.getLong(mCursor
				.getColumnIndex(colsNames[2])));
		return entity;
	}
	
	
   public boolean deleteById(long id){
   	  // True only when at least one row was deleted; an unknown id gives false.
   	  return mDb.delete("public_notice", "_id=?", new String[]{String.valueOf(id)})>0;
   }
}
