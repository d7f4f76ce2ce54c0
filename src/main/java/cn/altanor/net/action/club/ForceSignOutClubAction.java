/*
 * Handles a forced sign-out packet. When the body carries a clubid, that club's local record is
 * marked signed out through ClubInfoAdapter, and then the club chat store is cleared. No Handler
 * message or broadcast is sent.
 */
package cn.altanor.net.action.club;

import cn.altanor.AltaNorApplication;
import cn.altanor.db.ClubChatGroupAdapter;
import cn.altanor.db.ClubInfoAdapter;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * Enable Force Sign Out In club Response Action class
 */
public class ForceSignOutClubAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		// A null body, or one without clubid, is ignored and neither store changes.
		if(body != null && body.has("clubid")) {
			//mark the club signed out and clear its chat
			long clubid = body.getLong("clubid");
			ClubInfoAdapter mClubAdapter = new ClubInfoAdapter(AltaNorApplication.getAppContext());
			mClubAdapter.open();
			mClubAdapter.setSignOut(clubid);
			mClubAdapter.close();
			
			// clearAll is called with no clubid, so no club filter is passed to the chat store.
			ClubChatGroupAdapter mClubChatAdapter = new ClubChatGroupAdapter(AltaNorApplication.getAppContext());
			mClubChatAdapter.open();
			mClubChatAdapter.clearAll();
			mClubChatAdapter.close();
		}
	}

}
