/*
 * Records in magazine_list which magazines belong to the current list (TYPE_CURRENT) and which to
 * the history list (TYPE_HISTORY); the magazine details go to magazine_info through the inherited
 * saveOrUpdate. Each save clears the link rows of its type first, then writes one link row and one
 * saveOrUpdate per magazine. queryMagazneList joins the two tables on magid for the requested
 * type.
 */
package cn.tornenia.db;

import android.content.ContentValues;
import android.content.Context;

import cn.tornenia.entity.MagazineInfo;

import java.util.Date;
import java.util.List;

public class MagazineInfoAdapter extends BaseAdapter<MagazineInfo> {
    // 杂志类型：1、当期，2、历史杂志
    public static final int TYPE_CURRENT = 1;
    public static final int TYPE_HISTORY = 2;

    public static final String MAGAZINE_ID = "magid";
    public static final String CREATE_TIME = "createtime";
    public static final String TYPE = "type";

    public MagazineInfoAdapter(Context ctx) {
        super(ctx);
    }

    private void clearCurrentMagazine(int type) {
        // Removes only the link rows of the given type; the other list and magazine_info are left
        // untouched.
        mDb.execSQL("delete from magazine_list where type=?", new String[]{String.valueOf(type)});
    }

    public void saveCurrentMagazineList(List<MagazineInfo> magList) {
        clearCurrentMagazine(TYPE_CURRENT);
        // One Date is taken before the loop, so all link rows written by one save share the same
        // createtime.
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

    public void saveHistoryMagazine(List<MagazineInfo> magList) {
        clearCurrentMagazine(TYPE_HISTORY);
        Date date = new Date();
        for (MagazineInfo magInfo : magList) {
            createMagInfoList(magInfo, TYPE_HISTORY, date);
            saveOrUpdate(magInfo, true);
        }
    }

    public List<MagazineInfo> queryMagazneList(int type) {
        String sql = "select i.* from magazine_list n, magazine_info i "
                + " where n.magid=i.magid and n.type=? order by magid desc";
        return query(sql, new String[]{String.valueOf(type)}, MagazineInfo.class);
    }
}
