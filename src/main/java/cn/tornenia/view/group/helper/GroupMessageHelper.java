/*
 * Builds outgoing group chat messages for the current user, stores each in the local group message
 * table and the latest-message table, then hands it to the GroupRequest bean for sending. Plain
 * messages go through createGroupChatEntity, which uses the profile loaded once by the
 * constructor. Shared content goes through the ShareInfo overload, which reloads the profile and
 * encodes the share into a pipe-separated string with getContent. A NetworkException is caught and
 * posted to the application handler as a message carrying the entity.
 */
package cn.tornenia.view.group.helper;

import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.group.GroupMessage;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;

import java.util.HashMap;
import java.util.Map;

/*
 * 
 * 群聊消息公用.
 */
public class GroupMessageHelper {
	
	/**
	 * Message code for the failure message posted to the application handler when the request
	 * throws NetworkException.
	 */
	private final int INNER_MSG_SEND_ERROR = 101;
	
	/**
	 * Loaded once in the constructor, so profile changes made afterwards are not reflected in
	 * messages built by createGroupChatEntity.
	 */
	private UserInfo userInfo = null;
	
	public GroupMessageHelper() {
		UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
		// Each database adapter is opened, used for one call and closed at once; the same pattern
		// repeats for every table below.
		dbUserInfoAdapter.open();
		userInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid()); 
		dbUserInfoAdapter.close();
	}
	
	/*
	 * 创建群消息数据对象.
	 * 
	 * @param groupId long 群ID.
	 * @param type int 消息类型.
	 * @param content String 消息内容.
	 * @param status int 消息发送状态.
	 * 
	 * @return GroupChatEntity 群聊消息数据对象.
	 */
	public GroupChatEntity createGroupChatEntity(final long groupId, int type, String content, int status) {
		
		// The group is looked up only for its name, which goes into the latest-message update.
		UserGroupAdapter dbUgAdapter = new UserGroupAdapter(AltaNorApplication.getAppContext());
		dbUgAdapter.open();
		UserGroup userGroup = dbUgAdapter.queryUserGroupById(groupId);
		dbUgAdapter.close();
		
		GroupChatEntity groupChatEntity = new GroupChatEntity();
		groupChatEntity.setGroupid(groupId);
		// Both userid and tuserid are set to the current user's id.
		groupChatEntity.setUserid(SysInfo.getUserid());
		groupChatEntity.setTuserid(SysInfo.getUserid());
		groupChatEntity.setUsername(userInfo.getUsername());
		groupChatEntity.setSex(userInfo.getSex());
		groupChatEntity.setShead(userInfo.getShead());
		groupChatEntity.setContent(content);
		groupChatEntity.setStatus(status);
		groupChatEntity.setLtime(SysInfo.getCurrentLTime());
		groupChatEntity.setTime(SysInfo.getCurrentTime());
		groupChatEntity.setType(type);
		// The same sequence value is passed as the first argument of the network request.
		groupChatEntity.setSeq(SysInfo.getSequence());
		
		GroupMessageAdapter dbGmAdapter = new GroupMessageAdapter(AltaNorApplication.getAppContext());
		dbGmAdapter.open(); 
		// Saving first gives the entity its local msgid before the latest-message record is
		// updated from it and before it is sent.
		long msgId = dbGmAdapter.saveGroupMessage(groupChatEntity);
		groupChatEntity.setMsgid(msgId);
		dbGmAdapter.close();
		
		LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(AltaNorApplication.getAppContext());
		dbLmAdapter.open();
		dbLmAdapter.updateGroupMessage(groupChatEntity, userGroup.getGroupname());
		dbLmAdapter.close();
		
		return groupChatEntity;
	}
	
	@SuppressWarnings("unchecked")
    public long sendGroupMessage(long groupId, ShareInfo shareInfo) {
		
		UserGroupAdapter dbUgAdapter = new UserGroupAdapter(AltaNorApplication.getAppContext());
		dbUgAdapter.open();
		UserGroup userGroup = dbUgAdapter.queryUserGroupById(groupId);
		dbUgAdapter.close();
		
		UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
		dbUserInfoAdapter.open();
		UserInfo selfInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		dbUserInfoAdapter.close();
		
		// For type 101 the share's resource is replaced with the group logo before getContent
		// reads it, so the content carries the logo.
		if (shareInfo.getType() == 101) {
		    shareInfo.setResource(userGroup.getBlogo());
		}
		GroupChatEntity groupChatEntity = new GroupChatEntity();
		groupChatEntity.setGroupid(groupId);
		groupChatEntity.setUserid(SysInfo.getUserid());
		groupChatEntity.setTuserid(SysInfo.getUserid());
		groupChatEntity.setUsername(selfInfo.getUsername());
		groupChatEntity.setSex(selfInfo.getSex());
		groupChatEntity.setShead(selfInfo.getShead());
		groupChatEntity.setContent(getContent(shareInfo));
		groupChatEntity.setStatus(3);
		groupChatEntity.setLtime(SysInfo.getCurrentLTime());
		groupChatEntity.setTime(SysInfo.getCurrentTime());
		// Type 8 shares keep message type 8; every other share type is stored and sent as type 4.
		if (shareInfo.getType() == 8) {
			groupChatEntity.setType(8);
		} else {
			groupChatEntity.setType(4);
		}
		groupChatEntity.setSeq(SysInfo.getSequence());
		
		GroupMessageAdapter dbGmAdapter = new GroupMessageAdapter(AltaNorApplication.getAppContext());
		dbGmAdapter.open(); 
		long msgId = dbGmAdapter.saveGroupMessage(groupChatEntity);
		groupChatEntity.setMsgid(msgId);
		dbGmAdapter.close();
		
		LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(AltaNorApplication.getAppContext());
		dbLmAdapter.open();
		dbLmAdapter.updateGroupMessage(groupChatEntity, userGroup.getGroupname());
		dbLmAdapter.close();
		
		GroupMessage msg = new GroupMessage(); 
		msg.setUserInfo(selfInfo);
		msg.setGroupid(groupId);
		msg.setTime(groupChatEntity.getTime());
		msg.setLtime(groupChatEntity.getLtime());
		msg.setType(groupChatEntity.getType());
		msg.setContent(groupChatEntity.getContent());
		// Unlike the plain overload, this message also carries the device's last known latitude
		// and longitude.
		msg.setLat(SysInfo.getLastLocation().getLatitude());
		msg.setLng(SysInfo.getLastLocation().getLongitude());
		
		GroupRequest groupRequest = (GroupRequest) ApplicationContext.getBean("groupRequest");   

		Map<String,Object> reqMap = new HashMap<String,Object>();

		// The entity travels with the request under the key entity.
		reqMap.put("entity", groupChatEntity);

		try {
			groupRequest.sendGroupMessage(groupChatEntity.getSeq(), msg, new AsynRequest(ApplicationContext.getHandler(), reqMap));
		} catch (NetworkException e) {
			// The exception does not propagate: a message carrying the entity is posted to the app
			// handler and msgId is still returned.
			Message errMsg = ApplicationContext.getHandler().obtainMessage(INNER_MSG_SEND_ERROR, groupChatEntity);
			ApplicationContext.getHandler().sendMessage(errMsg);
		}
		return msgId;
	}
	
	/*
	 * 转发消息拼接.
	 * 
	 * @param shareInfo ShareInfo 消息对象.
	 * 
	 * @return String 拼接后的消息内容.
	 */
	private String getContent(ShareInfo shareInfo) {
		// Types other than 101, 62 and 8 produce an empty content string.
		String content = "";
		if (shareInfo.getType() == 101) {
		    content = shareInfo.getInfoid() + "|" + 101 + "|" + shareInfo.getResource() + "|" + shareInfo.getContent();
		} else if (shareInfo.getType() == 62) {
			// Type 62 keeps only the part of the resource before the first pipe, or an empty
			// string when it is null or empty; for example infoid 5, resource a.jpg|b.jpg and
			// content hi give 5|62|a.jpg|hi.
			String s = StringUtil.isNullOrEmpty(shareInfo.getResource()) ? "" : shareInfo.getResource().split("\\|")[0];
			content = shareInfo.getInfoid() + "|" + 62 + "|" + s + "|" + shareInfo.getContent();
		} else if (shareInfo.getType() == 8) {
			// Type 8 writes 2 as the second field, not 8, has no resource field, and converts the
			// content with UTF2Unicode.
			content = shareInfo.getInfoid() + "|2|" + UserHelper.UTF2Unicode(shareInfo.getContent());
		}
		return content;
	}
	
	/*
	 * 群消息发送.
	 * 
	 * @param groupId long 群ID.
	 * @param type int 消息类型. 
	 * @param content String 消息内容.
	 * @param status int 消息发送状态.
	 */
	public void sendGroupMessage(final long groupId, int type, String content, int status) {
		// The entity is created, saved and recorded as the latest message first; the network
		// message is then built from it with the profile cached at construction.
		GroupChatEntity groupChatEntity = createGroupChatEntity(groupId, type, content, status);
		GroupMessage msg = new GroupMessage(); 
		msg.setUserInfo(userInfo);
		msg.setGroupid(groupId);
		msg.setTime(groupChatEntity.getTime());
		msg.setLtime(groupChatEntity.getLtime());
		msg.setType(groupChatEntity.getType());
		msg.setContent(groupChatEntity.getContent());
		
		GroupRequest groupRequest = (GroupRequest) ApplicationContext.getBean("groupRequest");   

		Map<String,Object> reqMap = new HashMap<String,Object>();
		reqMap.put("entity", groupChatEntity);
		try {
			groupRequest.sendGroupMessage(groupChatEntity.getSeq(), msg, new AsynRequest(ApplicationContext.getHandler(), reqMap));
		} catch (NetworkException e) {
			// As in the share overload, a network failure is posted to the app handler with the
			// entity instead of being thrown.
			Message errMsg = ApplicationContext.getHandler().obtainMessage(INNER_MSG_SEND_ERROR, groupChatEntity);
			ApplicationContext.getHandler().sendMessage(errMsg);
		}
	}

}
