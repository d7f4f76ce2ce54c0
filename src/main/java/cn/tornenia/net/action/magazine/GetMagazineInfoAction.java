/*
 * Reads one magazine's details from a reply, saves them to the local database and posts the
 * resulting MagazineInfo to the attached Handler, with the reply code in arg1.
 */
package cn.tornenia.net.action.magazine;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.MagazineInfoAdapter;
import cn.tornenia.entity.MagazineInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class GetMagazineInfoAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(11111111);
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		if (doneCode == 0) {
			String[] convertField = new String[] {"magid","cover","magname","joinin"};
			// The fields sit on the body itself, not in a nested array.
			MagazineInfo magInfo=JSONHelper.json2Bean(body , MagazineInfo.class,convertField);
			
			MagazineInfoAdapter dbAdapter = new MagazineInfoAdapter(AltaNorApplication.getAppContext());
			dbAdapter.open();
			// The record is stored before the message goes out; obj is set only when the code is
			// zero.
			dbAdapter.saveOrUpdate(magInfo);
			dbAdapter.close();
			
			msg.obj = magInfo;
		}
		hd.sendMessage(msg);
	}

}
