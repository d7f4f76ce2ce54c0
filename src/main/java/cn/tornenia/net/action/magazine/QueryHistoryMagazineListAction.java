/*
 * Turns a reply listing past magazines into MagazineInfo objects and hands them to the attached
 * Handler; the reply code travels in arg1, and the list is attached only when that code is zero.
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

public class QueryHistoryMagazineListAction extends BaseAction{
	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Message msg = mHandler.obtainMessage(11111111);
		msg.arg1 = doneCode;
		if (doneCode == 0) {
			List<MagazineInfo> mags = new ArrayList<MagazineInfo>();
			JSONArray list = body.getJSONArray("list");
			for(int i=0;i<list.length();i++){
				// Only "magid", "logo" and "magname" are taken from each entry, the same subset
				// the current-magazine list uses.
				String[] convertField = new String[] {"magid","logo","magname",};
				MagazineInfo magazine=JSONHelper.json2Bean(list.getJSONObject(i) , MagazineInfo.class,convertField);
				mags.add(magazine);
			}
			msg.obj = mags;
		}
		mHandler.sendMessage(msg);
	}

}
