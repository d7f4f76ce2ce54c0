package cn.tornenia.net.action.group;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.MsgFilterAdapter;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.event.EventDataRmGroup;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;
import cn.tornenia.party.R;
import cn.tornenia.view.group.GroupChatActivity;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 收到俱乐部消息
 * 
 */
public class ReceiveGroupMessageAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {

		JSONObject body = getBodyObject(packet);
		int seq = getSequence(packet);
		boolean isOff = body.has("_off");

		// 收到聊天消息
		final Class<GroupChatEntity> groupChatEntityClass = GroupChatEntity.class;
		final String[] convertField = new String[] { "userid", "username", "shead", "sex", "birthday", "groupid", "content", "type", "time", "ltime", "lng", "lat" };

		GroupChatEntity chatEntity = JSONHelper.json2Bean(body, groupChatEntityClass, convertField);
		chatEntity.setTuserid(SysInfo.getUserid());
		chatEntity.setStatus(1);
		chatEntity.setUsername(UserHelper.unicode2UTF(chatEntity.getUsername()));
		
		chatEntity.setContent(UserHelper.unicode2UTF(chatEntity.getContent()));
		chatEntity.setSeq(seq);
		chatEntity.setLng(JSONHelper.getDouble(body, "lng", 0));
		chatEntity.setLat(JSONHelper.getDouble(body, "lat", 0));
		if (body.has("alias")) {
			chatEntity.setGroupalias(UserHelper.unicode2UTF(JSONHelper.getString(body, "alias")));
		} else {
			chatEntity.setGroupalias("");
		}

		final Class<UserInfo> userInfoClass = UserInfo.class;
		final String[] convertField1 = new String[] { "userid", "username", "shead", "sex", "birthday" };
		UserInfo userInfo = JSONHelper.json2Bean(body, userInfoClass, convertField1);

		if (isOff) {
			final String _off = body.getString("_off");
			UserHelper.offlineMessageFeedback(_off);
		}

		MsgFilterAdapter msgFilterAdapter = new MsgFilterAdapter(AltaNorApplication.getAppContext());
		msgFilterAdapter.open();

		/*
		 * 消息去重
		 */
		if (!msgFilterAdapter.checkOrInsert(10516L,
				seq, chatEntity.getUserid(), chatEntity.getLtime())) {
			msgFilterAdapter.close();

			// 更新UserInfo
			UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(
					AltaNorApplication.getAppContext());
			dbUserInfoAdapter.open();
			UserInfo myInfo = dbUserInfoAdapter.getUserInfoById(SysInfo
					.getUserid());
			dbUserInfoAdapter.saveUsers(userInfo);
			dbUserInfoAdapter.close();

			// 存入本地数据库
			GroupMessageAdapter dbgGmAdapter = new GroupMessageAdapter(
					AltaNorApplication.getAppContext());
			dbgGmAdapter.open();

			UserGroupAdapter dbUgAdapter = new UserGroupAdapter(
					AltaNorApplication.getAppContext());
			dbUgAdapter.open();
			UserGroup userGroup = dbUgAdapter
					.queryUserGroupById(chatEntity.getGroupid());
			dbUgAdapter.close();

			LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(
					AltaNorApplication.getAppContext());
			dbLmAdapter.open();
			dbLmAdapter.updateGroupMessage(chatEntity,userGroup.getGroupname());

			boolean lock = UIHelper.isScreenLocked(AltaNorApplication
					.getAppContext());
			if (!lock
					&& UIHelper.isTopActivity(AltaNorApplication
							.getAppContext())
					&& SysInfo.isAtTop(GroupChatActivity.class)) {
				// 处于聊天界面
			} else {
				// 处于后台
				int unReadCount = dbLmAdapter.getTotalUnreadByGroupid(chatEntity
						.getGroupid());
				boolean isSepereate = dbgGmAdapter.hasSeperateLined(chatEntity
						.getGroupid());

				LogUtil.info(
						"ReceiveGroupMessageAction",
						"groupid = " + chatEntity.getGroupid()
								+ "unReadCount = " + unReadCount
								+ "isSepereate = " + isSepereate);

				if (unReadCount == 0 && !isSepereate) {
					long lastLTime = dbgGmAdapter.getLastMsgLTime(chatEntity
							.getGroupid());
					GroupChatEntity chatEntitySeperate = createSeperateLineChatEntity(
							chatEntity.getGroupid(), lastLTime);
					final long rowidSeperate = dbgGmAdapter
							.saveGroupMessage(chatEntitySeperate);
					chatEntitySeperate.setMsgid(rowidSeperate);
				}

				dbLmAdapter.increaseGroupUnread(chatEntity.getGroupid());

				if (!isOff && userGroup.getConfig() == 1) {
					final String notifyContent;
					if (StringUtility.isNotBlank(chatEntity.getGroupalias())) {
						notifyContent = userGroup.getGroupname() + "-"
								+ chatEntity.getGroupalias() + ":"
								+ chatEntity.getSimpleContent(AltaNorApplication.getAppContext());
					} else {
						notifyContent = userGroup.getGroupname() + "-"
								+ chatEntity.getUsername() + ":"
								+ chatEntity.getSimpleContent(AltaNorApplication.getAppContext());
					}

					// 消息提示
					NotificationHelper
							.doNotify(chatEntity.getGroupid(), notifyContent, 10);
				}

				String content = chatEntity.getContent();
				if (StringUtility.isBlank(userGroup.getAlias())) {
					if (content.contains("@" + myInfo.getUsername())) {
						// 作特殊显示
						chatEntity.setType(59);
						dbLmAdapter.updateGroupMessage(chatEntity,userGroup.getGroupname());
					}
				} else {
					if ((content.contains("@" + myInfo.getUsername()) || content.contains("@" + userGroup.getAlias()))) {
						// 作特殊显示
						chatEntity.setType(59);
						dbLmAdapter.updateGroupMessage(chatEntity,userGroup.getGroupname());

					}
				}
			}
			dbLmAdapter.close();

			if (chatEntity.getType() == 59) {
				chatEntity.setType(0);
			}

			final long rowId = dbgGmAdapter.saveGroupMessage(chatEntity);
			dbgGmAdapter.close();

			// 下载缩略图或声音
			if (chatEntity.getType() == 2) {
				FileUtility.downloadImage(chatEntity.getSmallUrl(),
						chatEntity.getSmallFilePath());
			} else if (chatEntity.getType() == 1) {
				String voiceUrl = FileUtility.getFileURL(
						chatEntity.getVoiceUuid(), 1);
				FileUtility.downloadVoice(voiceUrl,
						chatEntity.getVoiceFilePath());
			}
			// 主动刷新列表数据
			EventDataRmGroup eventData = new EventDataRmGroup(
					"EventDataRmGroup", rowId,
					chatEntity.getGroupid());
			EventBus.getDefault().post(eventData);
		}
	}

	private GroupChatEntity createSeperateLineChatEntity(long groupid, long time) {
		GroupChatEntity chatEntity = new GroupChatEntity();
		chatEntity.setType(105);
		chatEntity.setContent(AltaNorApplication.getAppContext().getString(
				R.string.lb_gropchat_seperate_line));
		chatEntity.setLtime(1 + time);
		chatEntity.setTuserid(SysInfo.getUserid());
		chatEntity.setUserid(SysInfo.getUserid());
		chatEntity.setGroupid(groupid);

		chatEntity.setShead("");
		chatEntity.setUsername("");
		return chatEntity;
	}

}
