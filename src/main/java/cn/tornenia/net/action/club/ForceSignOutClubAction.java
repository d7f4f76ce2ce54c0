/*
 * Handles a forced sign-out push. It marks the club named in the packet body as signed out in the
 * local club database.
 */
package cn.tornenia.net.action.club;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class ForceSignOutClubAction extends BaseAction {

	@Override
	public void excute(PacketMessage pm) throws Exception {
		JSONObject json = this.getBodyObject(pm);
		// A body without clubid is ignored and nothing is written.
		if(json != null && json.has("clubid")) {
			long clubid = json.getLong("clubid");	
			ClubInfoAdapter mClubAdapter = new ClubInfoAdapter(AltaNorApplication.getAppContext());
			mClubAdapter.open();
			mClubAdapter.setSignOut(clubid);
			mClubAdapter.close();
		}
	}
}
