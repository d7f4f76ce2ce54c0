/*
 * Turns a server reply about nearby clubs into one list of ClubInfo objects and posts it to the
 * Handler attached to the packet. Entries under "list" get category LIST and are marked signed-in
 * when their id matches the locally stored club id. Entries under "preferred" get category
 * PREFERRED and are not checked. The "list" entries come first in the combined list.
 */
package cn.tornenia.net.action.location;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.entity.ClubInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryClubListNearbyAction extends BaseAction {
	
	/**
	 * 1:列表附近的夜店
	 * 2:首选的夜店
	 */
	private final int LIST = 1;
	private final int PREFERRED = 2;

	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);
		if (body != null&mHandler!=null) {
			int doneCode = getReturnCode(body);
			// The message is sent whatever the code is; on failure only arg1 carries the code and
			// obj stays unset.
			Message msg = mHandler.obtainMessage(Command.ID_queryClubListNearby);
			msg.arg1 = doneCode;
			if (doneCode == Constants.DONECODE_SUCCESS) {
				List<ClubInfo> clubs =new ArrayList<ClubInfo>();
				//check signin current club
				
				
				ClubInfoAdapter mdbClubAdapter = new ClubInfoAdapter(AltaNorApplication.getAppContext());
				// The signed-in club id is read once, before parsing, so every "list" entry is
				// compared against the same value.
				mdbClubAdapter.open();
				long signClubId = mdbClubAdapter.querySigninClubId();
				mdbClubAdapter.close();
				
				JSONArray list;
				String[] convertField = new String[] { "clubid", "clubname", "lng", "lat", "saysth", "signinnow",
						"matched", "signinmore", "matchedmore", "saysthmore","preferred" };
				
				// A missing key is skipped, so a successful reply with neither array still yields
				// an empty list, not null.
				if(body != null&&body.has("list")){
					list=body.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject o=list.getJSONObject(i);
						ClubInfo clubInfo = JSONHelper.json2Bean(o, ClubInfo.class, convertField);
						if(clubInfo.getClubid()==signClubId){
							clubInfo.setSignin(1);
						}
						clubInfo.setCategory(LIST);
						clubs.add(clubInfo);
					}
				}
				if(body != null&&body.has("preferred")){
					list=body.getJSONArray("preferred");
					for (int i = 0; i < list.length(); i++) {
						JSONObject o=list.getJSONObject(i);
						ClubInfo clubInfo = JSONHelper.json2Bean(o, ClubInfo.class, convertField);
						
						clubInfo.setCategory(PREFERRED);
						clubs.add(clubInfo);
					}
				}
				msg.obj = clubs ;
			}
			mHandler.sendMessage(msg);
		}
	}

}
