/*
 * Turns the reply to a photo-list query into a list of PhotoInfo beans, one for each element of
 * the body's list array, each built from four fields. It then sends the list as obj to the Handler
 * attached to the packet.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.PhotoInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryUserPhotoListAction extends BaseAction {

	public void excute(PacketMessage packet) throws Exception {
		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);
		Message msg = mHandler.obtainMessage(Command.ID_queryUserPhotoList);
		int doneCode = getReturnCode(body);
		// Success is tested against the literal 0 here. On any other code the message goes out
		// with a null obj and arg1 is never set, so a receiver can detect failure only from the
		// missing list.
		if (doneCode == 0) {
			List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
			JSONArray list = body.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				String[] convertField = { "photoid", "small", "big", "magid" };
				PhotoInfo photoInfo = JSONHelper.json2Bean(list.getJSONObject(i),
				        PhotoInfo.class, convertField);
				photos.add(photoInfo);
			}
			msg.obj = photos;
		}
		mHandler.sendMessage(msg);
	}
}
