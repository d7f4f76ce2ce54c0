/*
 * Turns the reply to a nearby-club query into a list of ClubInfo objects and sends it to the
 * attached Handler as message 10303, with the return code in arg1. Entries from the body's "list"
 * array are tagged with category LIST and those from "preferred" with PREFERRED, in one combined
 * list.
 */
package cn.altanor.net.action.location;

import android.os.Handler;
import android.os.Message;

import cn.altanor.common.util.JSONHelper;
import cn.altanor.entity.ClubInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryClubListNearbyAction extends BaseAction
{

	/**
	 * Category tags let one list carry both groups; the receiver tells them apart by these values.
	 */
	private final int LIST = 1;
	private final int PREFERRED = 2;

	@Override
	public void excute(PacketMessage message) throws Exception
	{
		Handler hd =(Handler)getAttatchment(message);

		JSONObject body = getBodyObject(message);

		// If the body or Handler is null, nothing is sent and the caller gets no reply.
		if(body!=null && hd!=null)
		{
			int doneCode = getReturnCode(body);

			Message msg = hd.obtainMessage(10303);
			msg.arg1 = doneCode;

			// On a non-zero code, obj stays null and only arg1 reports the failure.
			if(doneCode==0)
			{
				List<ClubInfo> cpiList = new ArrayList<ClubInfo>();

				JSONArray list;

				// Only these keys are copied from each JSON entry into the bean.
				String[] convertField = new String[] { "clubid", "clubname", "lng",
						"lat", "saysth", "signinnow", "matched", "signinmore",
						"matchedmore", "saysthmore" };

				// Either array may be absent; with neither present the Handler receives an empty
				// list.
				if (body != null && body.has("list")) {
					list = body.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject o = list.getJSONObject(i);
						ClubInfo clubInfo = JSONHelper.json2Bean(o,
								ClubInfo.class, convertField);
						clubInfo.setCategory(LIST);
						cpiList.add(clubInfo);

					}
				}

				// Preferred entries are appended after the plain ones, e.g. 3 "list" items and 2
				// "preferred" items give five entries, the first three with category 1.
				if (body != null && body.has("preferred")) {
					list = body.getJSONArray("preferred");
					for (int i = 0; i < list.length(); i++) {
						JSONObject o = list.getJSONObject(i);
						ClubInfo clubInfo = JSONHelper.json2Bean(o,
								ClubInfo.class, convertField);
						clubInfo.setCategory(PREFERRED);
						cpiList.add(clubInfo);

					}
				}

				msg.obj = cpiList;
			}
			hd.sendMessage(msg);
		}
	}

}
