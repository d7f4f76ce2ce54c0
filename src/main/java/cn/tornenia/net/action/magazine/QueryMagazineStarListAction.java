/*
 * Parses a reply listing magazine star photos into MagazinePhoto objects and delivers them through
 * an AsynRequest attachment. That attachment supplies both the Handler and the message code to
 * reply with. Unlike the sibling actions, the attachment here is not a Handler, so the caller must
 * attach an AsynRequest whose content is an Integer.
 */
package cn.tornenia.net.action.magazine;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.MagazinePhoto;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryMagazineStarListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		// On a nonzero code the handler gets an empty list, with the code delivered in
		// arg1.
		if (doneCode == 0) {
			List<MagazinePhoto> photos = new ArrayList<MagazinePhoto>();
			JSONArray list = body.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				String[] convertField = new String[] {"photoid","small","big","votes","userid",};
				MagazinePhoto photo = JSONHelper.json2Bean(list.getJSONObject(i), MagazinePhoto.class,convertField);
				photos.add(photo);
			}
			AsynRequest req = (AsynRequest) getAttatchment(packet);
			Integer re_msg_code = (Integer) req.getContent(); // 返回的消息码
			Handler hander = req.getHandler();
			// On success the message carries only the photos, and arg1 stays 0, so the receiver
			// sees a nonzero code only on failure.
			Message msg = hander.obtainMessage(re_msg_code, photos);
			hander.sendMessage(msg);
		} else {
			AsynRequest req = (AsynRequest) getAttatchment(packet);
			Integer re_msg_code = (Integer) req.getContent(); // 返回的消息码
			Handler hander = req.getHandler();
			Message msg = hander.obtainMessage(re_msg_code, doneCode, 0, new ArrayList<MagazinePhoto>());
			hander.sendMessage(msg);
		}
		// The packet's private value is logged after either branch.
		Log.d("CRM", String.valueOf(packet.getPrivateValue()));
	}
}
