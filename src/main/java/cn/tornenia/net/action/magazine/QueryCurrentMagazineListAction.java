/*
 * Converts a reply listing current magazines into MagazineInfo objects and posts them to the
 * attached Handler, with the reply code in arg1 and the list in obj only when that code is zero.
 */
package cn.tornenia.net.action.magazine;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.MagazineInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**server返回杂志列表**/
public class QueryCurrentMagazineListAction extends BaseAction{
	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Message msg = mHandler.obtainMessage(11111111);
		msg.arg1 = doneCode;
		if (doneCode == 0) {
			List<MagazineInfo> mags = new ArrayList<MagazineInfo>();
			// A successful body must hold a "list" array: getJSONArray throws when the key is
			// missing, and then no message is sent.
			JSONArray list = body.getJSONArray("list");
			for(int i=0;i<list.length();i++){
				String[] convertField = new String[] {"magid","logo","magname",};
				MagazineInfo magazine=JSONHelper.json2Bean(list.getJSONObject(i) , MagazineInfo.class,convertField);
				mags.add(magazine);
			}
			msg.obj = mags;
		}
		mHandler.sendMessage(msg);
	}

}
