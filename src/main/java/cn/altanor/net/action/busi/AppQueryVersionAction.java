/*
 * Handles the version query reply. It posts message 10007 with the return code in arg1 to the
 * packet's Handler, and attaches a VersionInfo when the body holds a newver object.
 */
package cn.altanor.net.action.busi;

import android.os.Handler;
import android.os.Message;

import cn.altanor.common.util.JSONHelper;
import cn.altanor.entity.VersionInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class AppQueryVersionAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(10007);
		msg.arg1 = doneCode;
		// Without newver, msg.obj is not set, so receivers must handle a reply that has no version
		// attached.
		if (body.has("newver")) {
			JSONObject item = body.getJSONObject("newver");
			Class<VersionInfo> c = VersionInfo.class;
			String[] convertField = new String[] { "version", "size", "url", "remark", "ismust" ,"createtime"};
			// Only the listed fields are copied from newver into the VersionInfo bean.
			VersionInfo ver = JSONHelper.json2Bean(item, c, convertField);
			msg.obj = ver;
		}
		mHandler.sendMessage(msg);
	}

}
