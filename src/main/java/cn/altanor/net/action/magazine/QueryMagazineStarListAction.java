/*
 * Converts the reply to a magazine-star photo query into a list of MagazinePhoto objects and
 * delivers it through an AsynRequest attachment. The message code is not fixed: it comes from the
 * request's Integer content, so the caller chooses what code the reply arrives under. On success
 * obj holds the parsed photos and arg1 is zero; on failure arg1 holds the code and obj is an empty
 * list, so obj is never null.
 */
package cn.altanor.net.action.magazine;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.altanor.common.AsynRequest;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.entity.MagazinePhoto;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryMagazineStarListAction extends BaseAction
{

	@Override
	public void excute(PacketMessage message) throws Exception
	{

		JSONObject body = getBodyObject(message);

		int doneCode = getReturnCode(body);

		// On a non-zero code the caller gets an empty list, with the code in arg1.
		if(doneCode == 0)
		{
			List<MagazinePhoto> photos = new ArrayList<MagazinePhoto>();
			JSONArray list = body.getJSONArray("list");
			for (int i = 0; i < list.length(); i++)
			{
				// Only photoid, small, big, votes and userid are copied into each photo.
				String[] convertField = new String[] { "photoid", "small", "big",
						"votes", "userid" };
				MagazinePhoto MagazinePhoto = JSONHelper.json2Bean(
						list.getJSONObject(i), MagazinePhoto.class,
						convertField);
				photos.add(MagazinePhoto);
			}

			AsynRequest req = (AsynRequest) getAttatchment(message);
			// The request content must be an Integer, or this cast throws.
			Integer re_msg_code = (Integer) req.getContent();
			Handler hander = req.getHandler();
			// This overload leaves arg1 at zero, which matches the success code.
			Message msg = hander.obtainMessage(re_msg_code.intValue(), photos);
			hander.sendMessage(msg);
		}
		else
		{
			AsynRequest req = (AsynRequest) getAttatchment(message);
			Handler hander = req.getHandler();
			// The message code is read from the request the same way as on success, so both
			// outcomes reach the same handler case.
			hander.sendMessage(hander.obtainMessage(((Integer) req.getContent()).intValue(), doneCode, 0, new ArrayList<MagazinePhoto>()));
		}
		// Logs the packet's private value after the reply has been sent, whatever the outcome.
		Log.d("CRM", String.valueOf(message.getPrivateValue()));
	}

}
