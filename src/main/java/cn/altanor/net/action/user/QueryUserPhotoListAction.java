/*
 * Builds a list of PhotoInfo from a photo-list reply, each taking photoid, small, big and magid,
 * and posts it as message 10103 on the attached Handler.
 */
package cn.altanor.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.altanor.common.util.JSONHelper;
import cn.altanor.entity.PhotoInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询用户图片
 * 
 */
public class QueryUserPhotoListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject bodyObj = getBodyObject(packet);
		Message msg = mHandler.obtainMessage(10103);

		int doneCode = getReturnCode(bodyObj);
		if (doneCode == 0) {
			List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
			// Only read when the code is 0; a missing "list" makes getJSONArray throw, and no
			// message is sent.
			JSONArray list = bodyObj.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				String[] convertField = { "photoid", "small", "big", "magid" };
				PhotoInfo userPhotoInfo = (PhotoInfo) JSONHelper.json2Bean(list
						.getJSONObject(i), PhotoInfo.class, convertField);
				photos.add(userPhotoInfo);
			}
			// On other codes obj is left null.
			msg.obj = photos;
		}
		mHandler.sendMessage(msg);
	}

}
