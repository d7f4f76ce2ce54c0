/*
 * Converts the reply to a video-list query into a list of DynamicInfo beans, one for each element
 * of the body's list array. It sends the list to the attached Handler under
 * Command.ID_queryVideoList, with the return code in arg1. When the body has no list key, an empty
 * list is sent.
 */
package cn.tornenia.net.action.video;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryVideoListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		List<DynamicInfo> list = new ArrayList<DynamicInfo>();
		// Parsing depends only on the presence of the list key, not on the return code, so a
		// receiver should check arg1 before trusting the entries.
		if (body.has("list")) {
			JSONArray listArray = body.getJSONArray("list");
			// These are the same fields as QueryPopularVideoListAction plus hot and content, so
			// the entries here also carry those two values.
			String[] convertvideoInfoField = { "infoid", "resource", "ressize", "npraise",
			        "ncomment", "nshare", "nplay", "praiseid", "addr", "type", "time", "userid",
			        "shead", "sex", "username", "hot", "content" };
			for (int i = 0; i < listArray.length(); i++) {
				JSONObject jsonObject = listArray.getJSONObject(i);
				DynamicInfo videoInfo = JSONHelper.json2Bean(jsonObject,
				        DynamicInfo.class, convertvideoInfoField);
				list.add(videoInfo);
			}
		}
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_queryVideoList);
		msg.arg1 = doneCode;
		msg.obj = list;
		hd.sendMessage(msg);
	}
}
