/*
 * Handles a push saying that another user in the signed-in club was matched. It first passes on
 * any _off value, then requests the friend list and blacklist through IMRequest. Next it updates
 * that user's match row under the locally signed-in club. Finally it broadcasts match_success with
 * the user's id, name, head and sex.
 */
package cn.altanor.net.action.club;

import android.content.Intent;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.ApplicationContext;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.ClubInfoAdapter;
import cn.altanor.db.MatchUserAdapter;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.request.IMRequest;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * Operation Two People MatchUp
 */
public class ReceiveMatchUserInClubAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		if (body != null) {
			// All four fields are read with strict getters, so a missing userid, username, shead
			// or sex throws before any update or broadcast.
			long userid = body.getLong("userid");// 被喜欢用户的userid
			String username = body.getString("username");// 被喜欢用户的username
			String shead = body.getString("shead");
			int sex = body.getInt("sex");

			// When _off is present, its value is handed to UserHelper.offlineMessageFeedback
			// before any local change.
			boolean isOff = body.has("_off");
			if (isOff) {
				String _off = body.getString("_off");
				UserHelper.offlineMessageFeedback(_off);
			}

			long clubid = 0;
			ClubInfoAdapter clubAdapter = new ClubInfoAdapter(
					AltaNorApplication.getAppContext());
			clubAdapter.open();
			clubid = clubAdapter.querySigninClubId();
			clubAdapter.close();

			// Get Friends&BlackList
			IMRequest imReq = (IMRequest)ApplicationContext.getBean("imRequest");
			// Both requests are passed null, so no Handler is supplied here for their replies.
			imReq.queryFriendList(null);
			imReq.queryBlacklist(null);
			
			// Change Match User row message
			MatchUserAdapter matchUserAdapter = new MatchUserAdapter(
					AltaNorApplication.getAppContext());
			matchUserAdapter.open();
			// The row is looked up by the club id read just above, not by a clubid from the
			// packet.
			matchUserAdapter.updateMatchUser(clubid, userid,
					1, 1);
			matchUserAdapter.close();
			// 发广播通知匹配成功
			Intent intent = new Intent("cn.altanor.msg.action.match_success");
			intent.putExtra("userid", userid);
			intent.putExtra("username", username);
			intent.putExtra("shead", shead);
			intent.putExtra("sex", sex);
			AltaNorApplication.getAppContext().sendBroadcast(intent);
		}
	}
}
