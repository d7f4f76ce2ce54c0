/*
 * Converts a group photo-list response into PhotoInfo beans holding id, small and big fields, and
 * sends the list to the requesting Handler as message 10512.
 */
package cn.altanor.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.PhotoInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryGroupPhotoListAction extends BaseAction {

	@SuppressWarnings("unchecked")
	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);

		int doneCode = getReturnCode(body);
		Message msg = mHandler.obtainMessage(10512);
		msg.arg1 = doneCode;

		if (doneCode == 0) {
			List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
			PhotoInfo photo;
			// getJSONArray throws if a successful body lacks list, and then the Handler receives
			// nothing.
			JSONArray list = body.getJSONArray("list");

			for (int i = 0; i < list.length(); i++) {
				photo = JSONHelper.json2Bean(list.getJSONObject(i), PhotoInfo.class, new String[] {
						"photoid", "small", "big" });
				photos.add(photo);
			}
			// Stays null on failure; an empty array gives an empty list.
			msg.obj = photos;
		}
		mHandler.sendMessage(msg);
	}

}
