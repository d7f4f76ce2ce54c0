/*
 * Turns a pushed notice that someone grabbed a red packet, or emptied it, into a local chat
 * message. It reads the grabber, packet and target fields, passes any _off value to
 * offlineMessageFeedback, and looks up the current user so that user's own name shows as "你". The
 * text, prefixed with the ids, goes to the chat helper matching targettype, and an EventBus event
 * announces the new message.
 */
package cn.tornenia.net.action.redpacket;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.event.EventDataRmActivity;
import cn.tornenia.event.EventDataRmClub;
import cn.tornenia.event.EventDataRmGroup;
import cn.tornenia.event.EventDataRmPrivate;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.party.R;
import cn.tornenia.view.club.helper.ClubMessageHelper;
import cn.tornenia.view.group.helper.GroupMessageHelper;
import cn.tornenia.view.latestmessage.helper.PrivateChatHelper;
import cn.tornenia.view.party.helper.ActivityMessageHelper;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ReceiveGetRedPacketAction extends BaseAction {
	/*
	 * 接收红包抢状态更新
	 */
	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject jBody = getBodyObject(packet);
		// Missing fields fall back to zero or an empty name rather than throwing.
		long userid = JSONHelper.getLong(jBody, "userid", 0L);
		String username = JSONHelper.getString(jBody, "username", "");
		long packetid = JSONHelper.getLong(jBody, "packetid", 0L);
		long targetid = JSONHelper.getLong(jBody, "targetid", 0L);
		int targettype = JSONHelper.getInt(jBody, "targettype", 0);
		int finished = JSONHelper.getInt(jBody, "finished", 0);
		boolean isOff = jBody.has("_off");
		if (isOff) {
			String _off = jBody.getString("_off");
			UserHelper.offlineMessageFeedback(_off);
		}

		UserInfoAdapter dbUserAdapter = new UserInfoAdapter(
				AltaNorApplication.getAppContext());
		// The adapter is opened only for this one lookup and is closed before any further work.
		dbUserAdapter.open();
		UserInfo selfInfo = dbUserAdapter
				.getUserInfoById(SysInfo.getUserid());
		dbUserAdapter.close();
		username = UserHelper.unicode2UTF(username);
		// Both names pass through unicode2UTF so they are compared in the same form.
		if(username.equals(UserHelper.unicode2UTF(selfInfo.getUsername()))){
			username = "你";
		}
		String content = "";
		// finished 0 gives the grab text and 1 gives the finished text; any other value leaves
		// content empty, yet a message is still created.
		if (finished == 0) {
			content = String.format(AltaNorApplication.getAppContext().getString(R.string.lb_chat_redpacket_rob),
					username);
		} else if (finished == 1) {
			content = String.format(
					AltaNorApplication.getAppContext().getString(R.string.lb_chat_redpacket_finish), username);
		}

		// For example, userid 12 and packetid 345 give "12|345|" followed by the text.
		content = userid + "|" + packetid + "|" + content;
		// targettype picks the helper: 1 private, 2 group, 3 activity, 4 club; any other value
		// creates nothing and posts no event.
		switch (targettype) {
		case 1: {
			PrivateChatHelper pcHelper = new PrivateChatHelper();
			ChatEntity entity = pcHelper.createPrivateMsg(106, content,
					targetid, true);
			EventBus.getDefault().post(
					new EventDataRmPrivate("EventDataRmPrivate", entity.getId(), entity
							.getTargetUserId()));
			break;
		}
		case 2: {
			GroupMessageHelper gmHelper = new GroupMessageHelper();
			// Each branch creates the message with type 106 and the same content; only the helper
			// and its argument order differ.
			GroupChatEntity groupEntity = gmHelper.createGroupChatEntity(targetid, 106, content, 1);
			EventBus.getDefault().post(
					new EventDataRmGroup("EventDataRmGroup", groupEntity.getMsgid(), groupEntity.getGroupid()));
			break;
		}
		case 3: {
			ActivityMessageHelper amHelper = new ActivityMessageHelper();
			ActivityChatEntity activityEntity = amHelper.createActivityMessage(targetid, content, 106, 1);
			EventBus.getDefault().post(
					new EventDataRmActivity("EventDataRmActivity", activityEntity.getMsgid(), activityEntity.getActivityid()));
			break;
		}
		case 4: {
			ClubMessageHelper cmHelper = new ClubMessageHelper();
			ChatEntity clubEntity = cmHelper.createClubMsg(targetid, content, 106, 2, true);
			EventBus.getDefault().post(
					new EventDataRmClub("EventDataRmClub", clubEntity.getId(), clubEntity.getClubid(), false));
			break;
		}
		}
	}
}
