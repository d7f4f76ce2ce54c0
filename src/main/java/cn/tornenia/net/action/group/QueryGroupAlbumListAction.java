/*
 * Converts a group album list reply into GroupAlbum objects for the request's Handler under
 * ID_queryGroupAlbumList. doneCode always goes in arg1; on success obj holds the albums in the
 * reply's order.
 */
package cn.tornenia.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.group.GroupAlbum;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryGroupAlbumListAction extends BaseAction {

	@Override
	public void excute(PacketMessage p) throws Exception {
		Handler mHandler = (Handler) getAttatchment(p);
		JSONObject body = getBodyObject(p);
		int doneCode = getReturnCode(body);
		Message msg = mHandler.obtainMessage(Command.ID_queryGroupAlbumList);
		msg.arg1 = doneCode;
		if (doneCode == Constants.DONECODE_SUCCESS) {
			List<GroupAlbum> albums = new ArrayList<GroupAlbum>();
			// On success the list key is required: getJSONArray throws JSONException if it is
			// missing, which leaves excute before the message is sent. An empty array yields an
			// empty list in obj.
			JSONArray list = body.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject temoObj = list.getJSONObject(i);
				GroupAlbum album = JSONHelper.json2Bean(temoObj, GroupAlbum.class, new String[] {
						"albumid", "albumname", "activitytime", "activityplace", "reslist" });
				albums.add(album);
			}
			msg.obj = albums;
		}
		mHandler.sendMessage(msg);
	}
}
