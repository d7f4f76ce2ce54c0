/*
 * Handles an activity invitation pushed by the server rather than a reply to a request, so no
 * Handler is involved. It acknowledges offline delivery when the invite is marked, parses the
 * invite and raises a notification. It then writes the invite to two local stores, increments an
 * unread count and posts an event on the default EventBus.
 */
package cn.tornenia.net.action.activity;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ActivityInviteAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.event.EventDataRmActivityInvite;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ReceiveActivityInviteAction extends BaseAction {
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);	
		// offline messages carry an "_off" marker that has to be acknowledged
		boolean isOff = body.has("_off");
		if (isOff) {
			String _off = body.getString("_off");
			// The acknowledgement is sent before parsing, so it happens even if a later step
			// throws.
			UserHelper.offlineMessageFeedback(_off);
		}
		String[] field = new String[]{
				"userid", "username", "activityid", "activityname", "blogo",
				"starttime", "theme", "shead", "sex", "birthday"
		};
		ActivityInvite activityInvite = JSONHelper.json2Bean(body, ActivityInvite.class, field);
		// The notification text is the inviter's username followed by a fixed suffix. If
		// getUsername returns null, Java string concatenation puts "null" in front.
		String notifyContent = activityInvite.getUsername() + "邀请你参加派对";
		NotificationHelper.doNotify(activityInvite.getActivityid(), notifyContent, 11);
		ActivityInviteAdapter dbActivityInvite = new ActivityInviteAdapter(AltaNorApplication.getAppContext());
		dbActivityInvite.open();
		dbActivityInvite.updateActivityInvite(activityInvite);
		dbActivityInvite.close();
		LatestMessageAdapter dbLatestMessageAdapter = new LatestMessageAdapter(AltaNorApplication.getAppContext());
        dbLatestMessageAdapter.open();
        dbLatestMessageAdapter.updateActivityInvite(activityInvite);
        // The unread counter is incremented each time this runs, even when the invite repeats an
        // activity already stored.
        dbLatestMessageAdapter.increaseActivityInviteUnread();
        dbLatestMessageAdapter.close();
		EventBus.getDefault().post(new EventDataRmActivityInvite("EventDataRmActivityInvite"));		
	}

}
