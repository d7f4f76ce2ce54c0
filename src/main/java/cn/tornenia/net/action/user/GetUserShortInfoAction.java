/*
 * Parses a short user profile reply into a UserInfo and sends it, with the return code, to the
 * Handler attached to the request.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/***
 * 获取用户的简要信息
 * 
 *
 */
public class GetUserShortInfoAction extends BaseAction {
	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject jBody = getBodyObject(packet);
		Handler mHandler = (Handler) getAttatchment(packet);
		int doneCode = getReturnCode(jBody);
		Class clazz = UserInfo.class;
		String[] fields = { "userid", "username", "shead",  "lng", "lat"};
		// The bean is built whatever the return code, so only arg1 tells the receiver whether it
		// holds real data.
		UserInfo userInfo = (UserInfo) JSONHelper.json2Bean(jBody, clazz, fields);
		long latesttime = JSONHelper.getLong(jBody, "latesttime", 0L);
		// The reply's latesttime is kept in the createtime field and defaults to 0 when absent.
		userInfo.setCreatetime(latesttime);
		
		Message msg = mHandler.obtainMessage(Command.ID_getUserShortInfo);
		msg.arg1 = doneCode;
		msg.obj = userInfo;
		mHandler.sendMessage(msg);
	}
}
