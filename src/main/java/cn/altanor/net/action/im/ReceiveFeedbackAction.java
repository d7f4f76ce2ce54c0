/*
 * Handles the server's delivery feedback for a sent chat message. It passes on any offline
 * acknowledgement, records failure statuses on the stored message, and broadcasts an update
 * carrying the message seq and the peer user id.
 */
package cn.altanor.net.action.im;

import android.content.Intent;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.db.UserMessageAdapter;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class ReceiveFeedbackAction extends BaseAction {

	private UserInfoAdapter userAdapter;
	private UserMessageAdapter msgAdapter;

	public ReceiveFeedbackAction() {
		userAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
		msgAdapter = new UserMessageAdapter(AltaNorApplication.getAppContext());
	}

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		long userid = body.getLong("userid");
		long seq = body.getLong("seq");
		int status = body.getInt("status");
		// Packets carrying _off have that value passed to the offline-message acknowledgement
		// helper before any other work.
		boolean isOff = body.has("_off");
		if(isOff){
			String _off = body.getString("_off");
			UserHelper.offlineMessageFeedback(_off);
		}
		
		// -1: send failed, -2: blocked by the receiver
		if (status == -1 || status == -2) {
			msgAdapter.open();
			msgAdapter.updateMessageStatus(seq, status);
			msgAdapter.close();
		}
		// The update broadcast is sent for every status, including success, so listeners can
		// refresh the message state.
		Intent intent = new Intent("cn.altanor.msg.action.receive.update");
		intent.putExtra("id",seq);
		intent.putExtra("buddyId",userid);
		AltaNorApplication.getAppContext().sendBroadcast(intent);
	}

}
