/*
 * Handles the server's reply to an app reconnect. On return code 0 it compares the friend and
 * blacklist version numbers with those stored in preferences and refetches any list that changed.
 * It then requests dynamic replies and offline messages and syncs the club sign-in state in the
 * local database. Finally it marks the business connection up, stores the heartbeat interval and
 * clock offset, cancels the reconnect timeout, starts the ping thread and flushes packets queued
 * while offline. On code 100021 it destroys the socket and broadcasts a forced leave. A private
 * helper resends failed chat messages, uploading pictures or voice first.
 */
package cn.altanor.net.action.busi;

import android.os.Message;
import android.util.Log;

import cn.altanor.AltaNorApplication;
import cn.altanor.annotation.Autowired;
import cn.altanor.common.ApplicationContext;
import cn.altanor.common.AsynRequest;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.BroadCastHelper;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.InputObject;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.db.ClubInfoAdapter;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.db.UserMessageAdapter;
import cn.altanor.entity.ChatEntity;
import cn.altanor.entity.UserInfo;
import cn.altanor.entity.UserMessage;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.ClubRequest;
import cn.altanor.net.request.IMRequest;
import cn.altanor.net.request.RecommAndDynamicRequest;
import cn.altanor.net.request.WSRequest;
import cn.altanor.net.socket.PingThread;
import cn.altanor.net.socket.SocketHandler;
import cn.altanor.net.socket.common.PacketMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppReconnectAction extends BaseAction {

	/**
	 * Injected fields can still be null here: imRequest and wsRequest are looked up by bean name
	 * from ApplicationContext when null, while the other two are used as injected.
	 */
	@Autowired
	private IMRequest imRequest;
	@Autowired
	private RecommAndDynamicRequest reommAndDynaRequest;
	@Autowired
	private ClubRequest clubRequest;
	@Autowired
	private WSRequest wsRequest;

	@Override
	public void excute(PacketMessage packet) throws Exception {
		Log.i("AppReconnectAction", "AppReconnectAction");
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		if (doneCode == 0) {
			if (imRequest == null) {
				imRequest = (IMRequest) ApplicationContext.getBean("imRequest");
			}
			
			// Stored versions default to 0, so the first reconnect carrying any nonzero version
			// triggers a refetch; the new version is saved as soon as the query call returns.
			if (body.has("vfriend")) {
				int newVersion = body.getInt("vfriend");
				int oldVersion = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_FRIEND_VERSION, 0);
				if (newVersion != oldVersion) {
					imRequest.queryFriendList(null);
					SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_FRIEND_VERSION, newVersion);
				}
			}
			if (body.has("vblacklist")) {
				int newVersion = body.getInt("vblacklist");
				int oldVersion = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_BLACK_FRIEND_VERSION, 0);
				if (newVersion != oldVersion) {
					imRequest.queryBlacklist(null);
					SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_BLACK_FRIEND_VERSION, newVersion);
				}
			}
			// These two requests run on every successful reconnect, whether or not any version
			// changed.
			reommAndDynaRequest.queryNewDynamicReplyList(null);
			imRequest.getOfflineMessage();
			
			if(body.has("clubid")){
				long clubid = body.getLong("clubid");
				ClubInfoAdapter dbClubAdapter = new ClubInfoAdapter(AltaNorApplication.getAppContext());
				dbClubAdapter.open();
				//判断是否在夜店
				if(clubid > 0L){
					dbClubAdapter.setSignIn(clubid);
					long lasttime = SharedPreferencesUtility.getLong(Constants.PREFERENCES_ITEM_USER_HEADINSAMECLUB_REFRESH_TIME + clubid, 0L);
					UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
					dbUserInfoAdapter.open();
					// The result is dereferenced directly, so the current user must already exist
					// in the local user table.
					int selfSex = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid()).getSex();
					dbUserInfoAdapter.close();
					// Queries the other sex: own sex 0 gives 1, and any other value gives 0.
					int targetSex = selfSex == 0 ? 1 : 0;
					clubRequest.queryUserHeadInSameClub(clubid, lasttime, targetSex,null);
					SharedPreferencesUtility.putBoolean(Constants.PREFERENCES_ITEM_SHOW_RECOMMENDCLUB, false);
				}else{
					SharedPreferencesUtility.putBoolean(Constants.PREFERENCES_ITEM_SHOW_RECOMMENDCLUB, true);
					SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_MATCH, 1);
					SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_CLUB_CHAT, 1);
					long clubid1 = dbClubAdapter.querySigninClubId();
					dbClubAdapter.setSignOut(clubid1);
				}
				dbClubAdapter.close();
			}
			// 更新设置用户连接信息
			SocketHandler socketHandler = SysInfo.getSocketHandler();
			SysInfo.setBusiConnectionState(1);
			// hbinterval arrives in seconds and is stored in milliseconds, so 30 becomes 30000.
			SysInfo.setHbinterval(body.getLong("hbinterval") * 1000);
			// Offset in seconds between the server and device clocks: curtime 1000 with a local
			// clock of 995000 ms gives 1000 - 995 = 5, and the integer division drops the leftover
			// milliseconds.
			long timeGap = body.getLong("curtime") - System.currentTimeMillis()
					/ 1000;
			SysInfo.setTimeGap(timeGap);
			
			//清除Socket重新连接的TimeOut Handler
			socketHandler.removeReconnectHandler();
			// 启动PingThread
			PingThread pingThread = socketHandler.getPingThread();
			// A thread can be started only once, so the isAlive check keeps this from starting a
			// ping thread that is already running.
			if (pingThread != null && !pingThread.isAlive())
				pingThread.start();

			// 启动MessageQueue发包
			List<PacketMessage> queue = socketHandler.getQueue();
			// Packets are taken from the head one at a time so they go out in the order they were
			// queued; a NetworkException drops that packet and the loop moves on to the next one.
			while(!queue.isEmpty()){
				try {
					PacketMessage pm = queue.remove(0);
					if(pm != null)
						socketHandler.send(pm);
				} catch (NetworkException e) {}
			}
			
		}else if(doneCode == 100021){
			SysInfo.getSocketHandler().destroy();
			// Any return code other than 0 and 100021 is ignored; the broadcast uses type 2 and
			// the device time in milliseconds.
			BroadCastHelper.broadcastForceLeave(2, System.currentTimeMillis());
		}
	}
	
	/**
	 * Resends messages stored as failed on a background thread that takes over both database
	 * adapters and closes them in finally; with no failed messages both adapters are closed at
	 * once.
	 */
	private void SendMsgWithFailedMsg(){
		final UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
		dbUserInfoAdapter.open();
		final UserInfo userInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		final UserMessageAdapter dbMsgAdapter = new UserMessageAdapter(AltaNorApplication.getAppContext());
		dbMsgAdapter.open();
		final int failedMsgCount = dbMsgAdapter.queryFailedMsgCount();
		if(failedMsgCount > 0){
			Thread msgRend = new Thread(){
				@Override
				public void run(){
					int falledMsgCot = failedMsgCount;
					int sendCount = 0;
					Log.i("AppReconnectAction","falledMsgCot = "+falledMsgCot);
					try {
					// Runs at most three rounds: each resends the current failed list, waits 10 s
					// and recounts, and the loop stops early once the count reaches zero.
					while(falledMsgCot > 0 && sendCount < 3){
						List<ChatEntity> failedMsgList = dbMsgAdapter.queryFailedMsgList();
						for(int i=0;i<failedMsgList.size();i++){
							boolean isfriend = dbUserInfoAdapter.isFriend(failedMsgList.get(i).getTargetUserId(), SysInfo.getUserid());
							int count = dbMsgAdapter.querySevenAfterMessage(failedMsgList.get(i).getTargetUserId(), SysInfo.getUserid());
							// A target for which querySevenAfterMessage counts at most one message
							// is sent as a first chat.
							sendMsgToFriend(failedMsgList.get(i), userInfo, isfriend, (count <= 1)?true:false);
						}
						failedMsgList.clear();
						try {
							sleep(10000);
							falledMsgCot = dbMsgAdapter.queryFailedMsgCount();
							Log.i("AppReconnectAction","falledMsgCot = "+falledMsgCot);
							sendCount++;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					} finally {
						dbMsgAdapter.close();
						dbUserInfoAdapter.close();
					}
				}
			};
			msgRend.start();
		}else{
			dbUserInfoAdapter.close();
			dbMsgAdapter.close();
		}
	}
	
	/**
	 * 
	 * 离线状态下发消息
	 */
	private void sendMsgToFriend(ChatEntity chatEntity,UserInfo selfInfo,boolean isFriend,boolean isFirstChat){
		// Does nothing if either argument is null. Pictures and voice are uploaded first and the
		// content is replaced by the server ids; any exception posts message 1000 with the entity
		// to the application handler.
		if(chatEntity != null && selfInfo != null){
			if (wsRequest == null) {
				wsRequest = (WSRequest) ApplicationContext.getBean("wsRequest");
			} 
			long tuserid = chatEntity.getTargetUserId();
			String content = chatEntity.getContent();
			
			UserMessage msg = new UserMessage();
			msg.setOwer((int)SysInfo.getUserid());
			msg.setTuserid(tuserid);
			msg.setType(chatEntity.getContentType());
			msg.setTime(SysInfo.getCurrentTime());
			msg.setUsername(selfInfo.getUsername());
			msg.setShead(selfInfo.getShead());
			msg.setSrc(0);
			msg.setSex(selfInfo.getSex());
			
			if(isFriend){
				msg.setIsFriend(1);
				msg.setSrc(0);
			}else{
				msg.setIsFriend(0);
			}
			
			if(isFirstChat){
				msg.setIsFirstChat(1);
			}else{
				msg.setIsFirstChat(0);
			}
			
			try {
				Map reqMap = new HashMap();
				reqMap.put("entity", chatEntity);
				
				if(chatEntity.getContentType() == 2){
					//压缩上传两张图片
					File fbig = new File(chatEntity.getBigFilePath());
					File fsmall = new File(chatEntity.getSmallFilePath());
					File[] srcfile = new File[] { fsmall, fbig };

					Map<String, String> headerParams = new HashMap<String, String>();
					// The res header lists the small file before the big one, the same order as
					// the zip array, and the reply is read the same way: uids[0] is the small name
					// and uids[1] the big one.
					String res = fsmall.getName() + "|" + fbig.getName();

					headerParams.put("res", res);
					headerParams.put("src", "101");

					JSONObject ret = null;
					
					// Up to three attempts: a nonzero doneCode is turned into an exception, and
					// the third failure is rethrown to the outer catch; a fresh zip stream is
					// built for each attempt and closed in finally.
					int time = 3;

					do {
						InputStream bs = FileUtility.getZipInputStream(srcfile);
						try {
							ret = wsRequest.uploadMsgPictureZip(bs,headerParams);
							int donecode = ret.getInt("doneCode");
							if (donecode != 0) {
								throw new RuntimeException("doneCode :" + donecode);
							} else {
								break;
							}
						} catch (Exception e) {
							if (--time <= 0)
								throw e;
						} finally {
							if (bs != null) {
								try {
									bs.close();
								} catch (IOException e) {
								}
							}
						}
					} while (true);
					String uuid = ret.getString("uuids");
					content = uuid;
					
					String[] uids = uuid.split("\\|");
					reqMap.put("newBigName", uids[1]);
					reqMap.put("newSmallName", uids[0]);
				}else if(chatEntity.getContentType() == 1){
					InputObject bs = FileUtility.getInputObject(chatEntity.getVoiceFilePath());
					
					// Same three-attempt retry as for pictures; the content becomes the voice uuid
					// and the voice length joined by "|".
					int time = 3;

					JSONObject ret = null;
					
					do {
						try {
							ret = wsRequest.uploadMsgVoice(bs,null);
							int donecode = ret.getInt("doneCode");
							if (donecode != 0) {
								throw new RuntimeException("doneCode :" + donecode);
							} else {
								break;
							}
						} catch (Exception e) {
							if (--time <= 0)
								throw e;
						}
					} while (true);
					reqMap.put("uuid", ret.getString("uuid"));
					content = ret.getString("uuid")+"|"+chatEntity.getVoiceLenth();
				}else if(chatEntity.getContentType() == 3){
					//获取用户的位置信息
					long timeOut = 30*1000;
					// Waits up to 30 s in total for a location fix, waiting on this object's
					// monitor for the time that remains. The content becomes longitude|latitude;
					// without a fix the entity's own content is kept, and the exception is thrown
					// only if that content is null.
					long startTime = System.currentTimeMillis();
					while(true){
						try{
							if(SysInfo.getLastLocation() != null){
								content = SysInfo.getLastLocation().getLongitude()+"|"+SysInfo.getLastLocation().getLatitude();
								reqMap.put("content", content);
								break;
							}else{
								long curTime = System.currentTimeMillis();
								if(timeOut-(curTime-startTime) <= 0 ) break;
								synchronized (this) {
									wait(timeOut-(curTime-startTime));
								}
							}
						}catch(Exception e){
						}
					}
					
					if(content == null){
						throw new RuntimeException("LOCATING TIME OUT");
					}
				}
				
				msg.setContent(content);
				Log.i("AppReconnectAction", "_id = "+chatEntity.getId());
				// The chat id is narrowed to int, and reqMap carries the entity and any upload
				// names to the handler through the AsynRequest.
				imRequest.sendMessage((int)chatEntity.getId(),msg, new AsynRequest(ApplicationContext.getHandler(), reqMap));
			}catch(Exception e){
				e.printStackTrace();
				Message errMsg = ApplicationContext.getHandler().obtainMessage(1000, chatEntity);
				ApplicationContext.getHandler().sendMessage(errMsg);
			}
		}
	}
}
