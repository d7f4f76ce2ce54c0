/*
 * Fetches a magazine's details from the reply, saves them to the local database and sends them to
 * the attached Handler as message 10703. The return code goes in arg1; on success the saved
 * MagazineInfo goes in obj.
 */
package cn.altanor.net.action.magazine;

import android.os.Handler;
import android.os.Message;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.db.MagazineInfoAdapter;
import cn.altanor.entity.MagazineInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class GetMagazineInfoAction extends BaseAction
{

	@Override
	public void excute(PacketMessage message) throws Exception
	{
		Handler hd = (Handler) getAttatchment(message);

		Message msg = hd.obtainMessage(10703);

		JSONObject body = getBodyObject(message);
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		if (doneCode == 0)
		{
			// The fields are read from the body itself, not from a nested object.
			MagazineInfo magInfo = JSONHelper.json2Bean(body,
					MagazineInfo.class, new String[] { "magid", "cover",
							"magname", "joinin" });

			// The adapter is opened just for this save and closed right after, so the database
			// write finishes before the Handler is notified.
			MagazineInfoAdapter dbAdapter = new MagazineInfoAdapter(AltaNorApplication.getAppContext());
			dbAdapter.open();
			dbAdapter.saveOrUpdate(magInfo);
			dbAdapter.close();

			msg.obj = magInfo;
		}
		hd.sendMessage(msg);
	}

}
