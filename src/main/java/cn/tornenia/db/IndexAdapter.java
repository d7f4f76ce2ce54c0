/*
 * Caches JSON responses in index_info keyed by command id and page, and parses them back into
 * group or activity lists. updateIndexByCommandId replaces the cached row for a (commandid, page)
 * pair. Each query method reads only the first matching row and returns an empty list when nothing
 * is cached.
 */
package cn.tornenia.db;

import android.content.Context;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.entity.IndexInfo;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.group.GroupInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexAdapter extends BaseAdapter<IndexInfo> {
    private final String TABLE = "index_info";

    public IndexAdapter(Context ctx) {
        super(ctx);
    }

    public void updateIndexByCommandId(int commandId, int page, String json) {
        String deleSql = "delete from index_info where commandid = ? and page = ? ";
        // Deleting before the insert keeps at most one cached row per commandid and page.
        mDb.execSQL(deleSql, new String[]{String.valueOf(commandId), String.valueOf(page)});

        IndexInfo indexInfo = new IndexInfo();
        indexInfo.setCommandid(commandId);
        indexInfo.setPage(page);
        indexInfo.setJson(json);

        insert(indexInfo);
    }

    public List<GroupInfo> queryIndexGroupListFromDb(int commandId, int page) {
        String sql = "select * from index_info where commandid = ? and page = ?";
        List<IndexInfo> indexList = query(sql, new String[]{String.valueOf(commandId), String.valueOf(page)},
                IndexInfo.class);
        List<GroupInfo> groupList = new ArrayList<>();
        if (indexList.size() > 0) {
            JSONObject body = JSONHelper.string2JSONObject(indexList.get(0).getJson());
            String activityList = "";
            JSONArray jsonArray = null;
            // jsonArray stays null when there is no activitylist key. activityList then stays
            // empty, so the isNotBlank check below fails first and jsonArray is never read.
            if (body.has("activitylist")) {
                activityList = JSONHelper.getString(body, "activitylist");
                jsonArray = JSONHelper.string2JSONArray(activityList);
            }
            JSONArray list = JSONHelper.getJSONArray(body, "grouplist", new JSONArray());
            GroupInfo groupInfo = null;
            String[] field = new String[]{"groupid", "groupname", "blogo", "preferred", "num", "maxnum", "rank",
                    "intro", "motto",
                    "purpose", "nactivity", "type"};
            for (int j = 0; j < list.length(); j++) {
                // Copies only the listed fields from each grouplist entry; activity is set to
                // empty, which marks these as plain group items.
                groupInfo = JSONHelper.json2Bean((JSONObject) JSONHelper.getObject(list, j), GroupInfo
                        .class, field);
                groupInfo.setActivity("");
                groupList.add(groupInfo);
            }
            // the activity entry goes in as the third item when there are enough groups
            if (StringUtility.isNotBlank(activityList) && jsonArray.length() != 0) {
                groupInfo = new GroupInfo();
                groupInfo.setActivity(activityList);
                if (groupList.size() > 2) {
                    groupList.add(2, groupInfo);
                    return groupList;
                } else {
                    groupList.add(groupInfo);
                }
            }
            return groupList;
        } else {
            return groupList;
        }
    }

    public List<ActivityInfo> queryIndexActivityList(int commandId, int page) {
        String sql = "select * from index_info where commandid = ? and page = ?";
        List<IndexInfo> indexList = query(sql, new String[]{String.valueOf(commandId), String.valueOf(page)},
                IndexInfo.class);
        List<ActivityInfo> activityList = new ArrayList<>();
        if (indexList.size() > 0) {
            JSONObject body = JSONHelper.string2JSONObject(indexList.get(0).getJson());
            // Entries come from the "list" key; a missing key yields an empty array and so an
            // empty result.
            JSONArray list = JSONHelper.getJSONArray(body, "list", new JSONArray());
            ActivityInfo activityInfo = null;
            String[] field = new String[]{"activityid", "activityname", "cover", "num", "maxnum", "theme",
                    "starttime", "clubname", "lng",
                    "lat", "addr", "status"};
            for (int i = 0; i < list.length(); i++) {
                activityInfo = JSONHelper.json2Bean((JSONObject) JSONHelper.getObject(list, i),
                        ActivityInfo.class, field);
                activityList.add(activityInfo);
            }
            return activityList;
        } else {
            return activityList;
        }
    }
}
