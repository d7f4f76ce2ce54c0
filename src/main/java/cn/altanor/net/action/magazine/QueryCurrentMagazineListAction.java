/*
 * Converts the reply to a current-magazine query into a list of MagazineInfo objects and sends it
 * to the attached Handler as message 10701. The return code goes in arg1; the list goes in obj
 * only when the code is zero.
 */
package cn.altanor.net.action.magazine;

import android.os.Handler;
import android.os.Message;

import cn.altanor.common.util.JSONHelper;
import cn.altanor.entity.MagazineInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryCurrentMagazineListAction extends BaseAction
{

	@Override
	public void excute(PacketMessage message) throws Exception
	{
		Handler mHandler = (Handler) getAttatchment(message);

		JSONObject body = getBodyObject(message);

		int doneCode = getReturnCode(body);

		Message msg = mHandler.obtainMessage(10701);
		msg.arg1 = doneCode;
		// On failure obj stays null, so receivers must check arg1 before using it.
		if(doneCode==0)
		{

			List<MagazineInfo>  mags = new ArrayList<MagazineInfo>();

			// A successful body must contain "list", or getJSONArray throws and no message is
			// sent.
			JSONArray list = body.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				// Only magid, logo and magname are filled; other bean fields keep their defaults.
				String[] convertField = new String[] { "magid", "logo",
						"magname" };
				MagazineInfo MagazineInfo = JSONHelper.json2Bean(list.getJSONObject(i),
						MagazineInfo.class, convertField);
				mags.add(MagazineInfo);
			}
			msg.obj = mags;
		}
		mHandler.sendMessage(msg);
	}
}
