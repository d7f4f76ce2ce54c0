/*
 * Keeps two lists of magazine ids in magazine_list, marked by type as TYPE_CURRENT or
 * TYPE_HISTORY, while each magazine's details are written through BaseAdapter's saveOrUpdate.
 * queryMagazneList joins one type's list with magazine_info, ordered by magid descending.
 */
package cn.altanor.db;

import android.content.ContentValues;
import android.content.Context;

import cn.altanor.entity.MagazineInfo;

import java.util.Date;
import java.util.List;

public class MagazineInfoAdapter extends BaseAdapter<MagazineInfo> {
	public static final String MAGAZINE_ID = "magid";
	
	public static final String CREATE_TIME = "createtime";
	
	public static final String TYPE = "type";
	
	public static final int TYPE_CURRENT = 1;
	
	public static final int TYPE_HISTORY = 2;
	
	public MagazineInfoAdapter(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Removes only rows of the given type, so saving current magazines keeps the history list and
	 * vice versa.
	 */
	private void clearCurrentMagazine(int type){
		mDb.execSQL("delete from magazine_list where type=?",new String[]{String.valueOf(type)});
	}
	
	public void saveCurrentMagazineList(List<MagazineInfo> magList) {
		clearCurrentMagazine(TYPE_CURRENT);
		// One Date per save, so all rows inserted by this call share the same createtime.
		Date date = new Date();
		for (MagazineInfo magInfo : magList) {
			createMagInfoList(magInfo, TYPE_CURRENT, date);
			saveOrUpdate(magInfo, true);
		}
	}

	private long createMagInfoList(MagazineInfo magInfo, int type, Date date) {
		ContentValues initialValues = new ContentValues();
        initialValues.put(MAGAZINE_ID, magInfo.getMagid());
        initialValues.put(CREATE_TIME, date.getTime());
        initialValues.put(TYPE, type);
        return mDb.insert("magazine_list", null, initialValues);
	}
	
	public void saveHistoryMagazine(List<MagazineInfo> magList){
		clearCurrentMagazine(TYPE_HISTORY);
		Date date = new Date();
		for (MagazineInfo magInfo : magList) {
			createMagInfoList(magInfo, TYPE_HISTORY, date);
			saveOrUpdate(magInfo, true);
		}
	}
	
	public List<MagazineInfo> queryMagazneList(int type) {
		// Returns only magazines that are in the list of that type and have a magazine_info row;
		// for example, type 2 gives the history list.
		String sql = "select i.* from magazine_list n, magazine_info i  where n.magid=i.magid and n.type=? order by magid desc";
		List<MagazineInfo> ret = query(sql, new String[]{String.valueOf(type)}, MagazineInfo.class);
		return ret;
	}
}
