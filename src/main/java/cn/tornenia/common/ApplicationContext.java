/*
 * Holds two pieces of static state: a lazy bean registry and a Handler that applies send results
 * to local chat storage. getBean maps a name to a class name through the resource bundle,
 * instantiates the class, fills its @Autowired fields by calling itself recursively, and caches
 * the result. The handler dispatches on msg.what to private, group, club or activity chat, or to
 * reconnect code 10902. msg.arg1 carries the done code and msg.obj the request map holding
 * "entity", or a JSONObject for reconnect. On success it marks the stored row sent and renames
 * media files; on failure it marks the row failed.
 */
package cn.tornenia.common;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.annotation.Autowired;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ActivityMessageAdapter;
import cn.tornenia.db.ClubChatAdapter;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.event.EventDataRmActivity;
import cn.tornenia.event.EventDataRmClub;
import cn.tornenia.event.EventDataRmGroup;
import cn.tornenia.net.common.Command;
import cn.tornenia.view.club.helper.ClubMessageHelper;
import cn.tornenia.view.group.helper.GroupMessageHelper;
import cn.tornenia.view.latestmessage.helper.PrivateChatHelper;
import cn.tornenia.view.party.helper.ActivityMessageHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class ApplicationContext {
	private final static String BUNDLE_NAME = "cn.tornenia.common.applicationContext"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);
	/**
	 * Bean cache keyed by bundle key. Each name maps to one shared instance until destory clears
	 * it.
	 */
	private static HashMap<String, Object> beanMap = new HashMap<String, Object>();

	private ApplicationContext() {
	}

	public static Object getBean(String name) {
		// A cache hit returns the same instance again, with no further injection.
		Object instance = beanMap.get(name);
		try {
			if (instance == null) {
				// If the key is missing from the bundle, getString throws; the outer catch prints
				// the trace and null is returned. Nothing is cached, so the next call tries again.
				String className = getString(name);
				Class<?> clazz = Class.forName(className);
				// Requires a public no-argument constructor.
				instance = clazz.newInstance(); // 创建类实例
				// 处理 自动注入
				Field[] fields = clazz.getDeclaredFields();// 获取该类声明的属性
				if (fields != null && fields.length > 0) {
					for (Field field : fields) {
						Autowired annon = field.getAnnotation(Autowired.class);
						if (annon != null) {
							field.setAccessible(true); // 开启赋值权限
							// Only fields still null after construction are injected, so values
							// set by initializers or the constructor are kept.
							Object fieldObject = field.get(instance);
							if (fieldObject == null) {
								try {
									field.setAccessible(true);
									// The field name is used as the bean key, so it must match an
									// entry in the bundle. If one field fails, the exception is
									// swallowed and that field stays null. An instance is cached
									// only after all its fields are injected, so beans must not
									// reference each other in a cycle.
									field.set(instance, getBean(field.getName()));
								} catch (Exception e) {
								}
							}
						}
					}
				}
				// Cached only after a successful build; a failure anywhere above skips this line.
				beanMap.put(name, instance);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}

	public static void destory() {
		// Later getBean calls build fresh instances. References already handed out keep their old
		// objects.
		beanMap.clear();
	}
		
	public static Handler getHandler(){
		return mHandler;
	}

	private static String getString(String key) {
		return RESOURCE_BUNDLE.getString(key);
	}
	
	/**
	 * Built in a static initializer with the no-argument constructor, so it binds to the Looper of
	 * the thread that first loads this class. handleMessage runs on that thread.
	 */
	private static Handler mHandler = new Handler(){
    	 public void handleMessage(Message msg) {
    		 // For private chat, content types 0, 6 and 8 are only marked sent, 2 (image) and 1
    		 // (voice) also rename local files, and 3 stores the replacement content from the map.
    		 // Other types change no row but are still marked sent in memory.
    		 if(msg.what == Command.ID_sendMessage){//user send message
    			 int doneCode = msg.arg1;			 
    			 UserMessageAdapter dbMsgAdapter = new UserMessageAdapter(AltaNorApplication.getAppContext());
    			 // msg.obj must be a Map holding the sent ChatEntity under "entity", plus the
    			 // type-specific keys read below.
    			 Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
    			 LogUtil.info("ApplicationContext", "doneCode = "+ doneCode);
    			 if(doneCode == Constants.DONECODE_SUCCESS 
    					 || doneCode == 102114 ){//发送成功或者是被屏蔽，都标记为已发送
    				 ChatEntity entity = (ChatEntity) reqMap.get("entity");
    				 LogUtil.info("ApplicationContext", "type = " + entity.getContentType() + "status ="+ entity.getStatus() + "id = "+entity.getId());
    				 if(entity.getContentType() == 0){
     					dbMsgAdapter.open();
    					dbMsgAdapter.finishSendMessage(entity.getId());
    					dbMsgAdapter.close();
     	    		}else if(entity.getContentType() == 2){
     	    			String newSmallName = (String) reqMap.get("newSmallName");
     	    			String newBigName = (String) reqMap.get("newBigName");
     	    			// The local small and big files move to the server-assigned names in the
     	    			// message-image folder. The content becomes "small|big"; for example,
     	    			// names s1 and b1 give "s1|b1", and that is what the row stores.
     	    			FileUtility.renameFile(entity.getSmallFilePath(), FileUtility.getLocalMsgImagePath() + File.separator + newSmallName );
     	    			FileUtility.renameFile(entity.getBigFilePath(), FileUtility.getLocalMsgImagePath() + File.separator + newBigName );
     	    			entity.setContent(newSmallName +"|"+newBigName);
     	    			dbMsgAdapter.open();
    					dbMsgAdapter.finishSendMessage(entity.getId(), newSmallName +"|"+newBigName);
    					dbMsgAdapter.close();
     	    		}else if(entity.getContentType() == 1){ 
     	    			String uuid = (String) reqMap.get("uuid");
     	    			// The voice file is renamed to the uuid and the content becomes
     	    			// "uuid|length". For example, uuid u and length 5 give "u|5", which is
     	    			// then written to the row.
     	    			FileUtility.renameFile(entity.getVoiceFilePath(), FileUtility.getLocalMsgVoicePath() + File.separator + uuid);
     	    			entity.setContent(uuid + "|" + entity.getVoiceLenth());
     	    			dbMsgAdapter.open();
     					dbMsgAdapter.finishSendMessage(entity.getId(),  entity.getContent());
     					dbMsgAdapter.close();
     	    		}else if(entity.getContentType() == 3){
	    				String content = (String) reqMap.get("content");
	    				entity.setContent(content);
	    				dbMsgAdapter.open();
						dbMsgAdapter.finishSendMessage(entity.getId(), content);
						dbMsgAdapter.close();
	    			}else if (entity.getContentType() == 6){
	    				dbMsgAdapter.open();
						dbMsgAdapter.finishSendMessage(entity.getId());
						dbMsgAdapter.close();
	    			}else if(entity.getContentType() == 8){ 
	    				dbMsgAdapter.open();
						dbMsgAdapter.finishSendMessage(entity.getId());
						dbMsgAdapter.close();
	    			}
    				// The in-memory entity is updated after the database, so views holding it see
    				// the sent state.
    				entity.setStatus(UserMessageAdapter.STATUS_SENTED);
    			 } else{
    				 // Any code other than success or 102114 marks both the entity and its stored
    				 // row as failed.
    				 if(msg.what == Command.ID_sendMessage){
    					 ChatEntity entity = (ChatEntity) reqMap.get("entity");
    					 entity.setStatus(UserMessageAdapter.STATUS_SENT_FAILD);
    		    		 dbMsgAdapter.open();
    		    		 dbMsgAdapter.updateMessageStatus(entity.getId(), UserMessageAdapter.STATUS_SENT_FAILD);
    		    		 dbMsgAdapter.close();
    	    		 }
    			 }
    			 
    		 }else if(msg.what == Command.ID_sendGroupMessage){//group send message
    			 // Group chat treats only DONECODE_SUCCESS as sent; unlike private chat, 102114
    			 // counts as failure here.
    			 int doneCode = msg.arg1;			 
    			 GroupMessageAdapter dbGmAdapter = new GroupMessageAdapter(AltaNorApplication.getAppContext());
    			 if(doneCode == Constants.DONECODE_SUCCESS ){//发送成功，标记为已发送
    				 Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
    				 GroupChatEntity entity = (GroupChatEntity) reqMap.get("entity");
    				 // Type 4 is handled before the main chain and does only the finishSendMessage
    				 // call.
    				 if(entity.getType() == 4){
     					dbGmAdapter.open();
    					dbGmAdapter.finishSendMessage(entity.getMsgid());
    					dbGmAdapter.close();
     	    		}
    				 
    				if(entity.getType() == 0){
    					dbGmAdapter.open();
    					dbGmAdapter.finishSendMessage(entity.getMsgid());
    					dbGmAdapter.close();
    				}else if(entity.getType() == 2){
    					String newSmallName = (String) reqMap.get("newSmallName");
    					String newBigName = (String) reqMap.get("newBigName");
    					FileUtility.renameFile(entity.getSmallFilePath(), FileUtility.getLocalMsgImagePath() + File.separator + newSmallName );
    					FileUtility.renameFile(entity.getBigFilePath(), FileUtility.getLocalMsgImagePath() + File.separator + newBigName );
    					entity.setContent(newSmallName +"|"+newBigName);
    					dbGmAdapter.open();
    					dbGmAdapter.finishSendMessage(entity.getMsgid(), newSmallName +"|"+newBigName);
    					dbGmAdapter.close();
    				}else if(entity.getType() == 1){ 
    					String uuid = (String) reqMap.get("uuid");
    					FileUtility.renameFile(entity.getVoiceFilePath(), FileUtility.getLocalMsgVoicePath() + File.separator + uuid);
    					entity.setContent(uuid + "|" + entity.getVoiceLenth());
    					dbGmAdapter.open();
    					dbGmAdapter.finishSendMessage(entity.getMsgid(),  entity.getContent());
    					dbGmAdapter.close();
    				}else if (entity.getType() == 3){
    					String content = (String) reqMap.get("content");
	    				entity.setContent(content);
	    				dbGmAdapter.open();
						dbGmAdapter.finishSendMessage(entity.getMsgid(), content);
						dbGmAdapter.close();
	    			}else if (entity.getType() == 6){
	    				dbGmAdapter.open();
						dbGmAdapter.finishSendMessage(entity.getMsgid());
						dbGmAdapter.close();
	    			}else if (entity.getType() == 8){
	    				dbGmAdapter.open();
						dbGmAdapter.finishSendMessage(entity.getMsgid());
						dbGmAdapter.close();
						
	    				// After a type 8 message is marked sent, subscribers on the default
	    				// EventBus receive the message id and group id.
	    				EventBus.getDefault().post(new EventDataRmGroup("EventDataRmGroup", entity.getMsgid(), entity.getGroupid()));
	    			}
    			 }else{
    				 if(msg.what == Command.ID_sendGroupMessage){
    					 GroupChatEntity entity = (GroupChatEntity) ((Map<String, Object>) msg.obj).get("entity");
    					 entity.setStatus(GroupMessageAdapter.STATUS_SENT_FAILD);
    		    		 dbGmAdapter.open();
    		    		 dbGmAdapter.updateMessageStatus(entity.getMsgid(), GroupMessageAdapter.STATUS_SENT_FAILD);
    		    		 dbGmAdapter.close();
    	    		 }
    			 }
    		 }else if(msg.what == Command.ID_sendMessageInClub){//club send message
    			 // Club chat follows the same per-type steps as private chat, keyed by entity id.
    			 ClubChatAdapter dbClubChatAdapter = new ClubChatAdapter(AltaNorApplication.getAppContext());
    			 int doneCode = msg.arg1;			 
    			 if(doneCode == Constants.DONECODE_SUCCESS ){//发送成功，标记为已发送
    				 Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
    				 ChatEntity entity = (ChatEntity) reqMap.get("entity");
    				if(entity.getContentType() == 0){
    					dbClubChatAdapter.open();
    					dbClubChatAdapter.finishSendMessage(entity.getId());
    					dbClubChatAdapter.close();
    				}else if(entity.getContentType() == 2){
    					String newSmallName = (String) reqMap.get("newSmallName");
    					String newBigName = (String) reqMap.get("newBigName");
    					// The image folder path comes from getAbsolutePath() here, where the other
    					// branches concatenate the folder object directly; both produce a full
    					// path string.
    					FileUtility.renameFile(entity.getSmallFilePath(), FileUtility.getLocalMsgImagePath().getAbsolutePath() + File.separator + newSmallName );
    					FileUtility.renameFile(entity.getBigFilePath(), FileUtility.getLocalMsgImagePath().getAbsolutePath() + File.separator + newBigName );
    					entity.setContent(newSmallName +"|"+newBigName);
    					dbClubChatAdapter.open();
    					dbClubChatAdapter.finishSendMessage(entity.getId(), newSmallName +"|"+newBigName);
    					dbClubChatAdapter.close();
    				}else if(entity.getContentType() == 1){ 
    					String uuid = (String) reqMap.get("uuid");
    					FileUtility.renameFile(entity.getVoiceFilePath(), FileUtility.getLocalMsgVoicePath() + File.separator + uuid);
    					entity.setContent(uuid + "|" + entity.getVoiceLenth());
    					dbClubChatAdapter.open();
    					dbClubChatAdapter.finishSendMessage(entity.getId(),  entity.getContent());
    					dbClubChatAdapter.close();
    				}else if (entity.getContentType() == 3){
    					String content = (String) reqMap.get("content");
	    				entity.setContent(content);
	    				dbClubChatAdapter.open();
						dbClubChatAdapter.finishSendMessage(entity.getId(), content);
						dbClubChatAdapter.close();
	    			}else if (entity.getContentType() == 6){
	    				dbClubChatAdapter.open();
						dbClubChatAdapter.finishSendMessage(entity.getId());
						dbClubChatAdapter.close();
	    			}else if (entity.getContentType() == 8){
	    				dbClubChatAdapter.open();
						dbClubChatAdapter.finishSendMessage(entity.getId());
						dbClubChatAdapter.close();
						
	    				// Carries the message id, club id and a false flag to subscribers.
	    				EventBus.getDefault().post(new EventDataRmClub("EventDataRmClub", entity.getId(), entity.getClubid(), false));
	    			}
    				entity.setStatus(ClubChatAdapter.STATUS_SENTED);
    			 } else{
    				    // Any non-success code marks the club message failed, both in memory and
    				    // in the database.
    				    Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
    					ChatEntity entity = (ChatEntity) reqMap.get("entity");
    					entity.setStatus(ClubChatAdapter.STATUS_SENT_FAILD);
    		    		dbClubChatAdapter.open();
    		    		dbClubChatAdapter.updateMessageStatus(entity.getId(), ClubChatAdapter.STATUS_SENT_FAILD);
    		    		dbClubChatAdapter.close();
    			 }
    		 }else if(msg.what == Command.ID_sendActivityMessage){//activity send message
    			 // Activity chat updates the row only for types 0 and 8; any other type leaves the
    			 // stored row unchanged on success.
    			 ActivityMessageAdapter dbAmAdapter = new ActivityMessageAdapter(AltaNorApplication.getAppContext());
    			 int doneCode = msg.arg1;			 
    			 if(doneCode == Constants.DONECODE_SUCCESS ){//发送成功，标记为已发送
    				 Map<String, Object> reqMap = (Map<String, Object>) msg.obj;
    				 ActivityChatEntity entity = (ActivityChatEntity) reqMap.get("entity");
    				 if(entity.getType() == 0){
    					dbAmAdapter.open();
    					dbAmAdapter.finishSendMessage(entity.getMsgid());
    					dbAmAdapter.close();
    	    			}else if (entity.getType() == 8){
    						dbAmAdapter.open();
    						dbAmAdapter.finishSendMessage(entity.getMsgid());
    						dbAmAdapter.close();
    						
    	    				// Tells subscribers the message id and activity id after the row is
    	    				// marked sent.
    	    				EventBus.getDefault().post(new EventDataRmActivity("EventDataRmActivity", entity.getMsgid(), entity.getActivityid()));
    	    			}
    			 }else{
    				 if(msg.what == Command.ID_sendActivityMessage){
    					 ActivityChatEntity entity = (ActivityChatEntity) ((Map<String, Object>) msg.obj).get("entity");
    					 entity.setStatus(ActivityMessageAdapter.STATUS_SENT_FAILD);
    					 dbAmAdapter.open();
    					 dbAmAdapter.updateMessageStatus(entity.getMsgid(), ActivityMessageAdapter.STATUS_SENT_FAILD);
    					 dbAmAdapter.close();
    	    		 }
    			 }
    		 }
    		 else if(msg.what == 10902){//app reconnect
    			 int doneCode = msg.arg1;			 
    			 JSONObject body = (JSONObject) msg.obj;
    			 LogUtil.info("AppReconnectAction", "body = " + body.toString());
    			 if(doneCode == Constants.DONECODE_SUCCESS ){
    				 // Defaults to 0 when the body has no packetid.
    				 long packetid = JSONHelper.getLong(body, "packetid", 0L);
    				 String REDPACKET_THIRDPAY_FLAG = SharedPreferencesUtility.getString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, "");
    				 LogUtil.info("AppReconnectAction", "info = " + REDPACKET_THIRDPAY_FLAG + "packetId = " + packetid);
    				 if(StringUtility.isNotBlank(REDPACKET_THIRDPAY_FLAG)){    					 
    					 // 格式: 消息类型|目标id|支付类型|内容|金额
    					 String[] splits = REDPACKET_THIRDPAY_FLAG.split("\\|");
    					 // A flag with fewer than five fields or a non-numeric field throws here,
    					 // before the flag is cleared.
    					 int msgType = Integer.valueOf(splits[0]);
    					 long targetId = Long.valueOf(splits[1]);
    					 int payType = Integer.valueOf(splits[2]);
    					 String content = splits[3];
    					 long money = Long.valueOf(splits[4]);
    					 content = packetid+"|" + payType +"|" + UserHelper.UTF2Unicode(content);
    					 // 1 sends a private message, 2 a group message, 3 an activity message and
    					 // 4 a club message, each as type 8. Any other value sends nothing, but
    					 // the flag is still cleared below.
    					 switch(msgType){
	    					 case 1:
	    						 PrivateChatHelper pcHelper = new PrivateChatHelper();
	    						 pcHelper.sendPrivateMessage(8, content, targetId, false);
	    						 break;
	    					 case 2:
	    						 GroupMessageHelper gmHelper = new GroupMessageHelper();
	    						 gmHelper.sendGroupMessage(targetId, 8, content, 3);
	    						 break;
	    					 case 3:
	    						 ActivityMessageHelper amHelper = new ActivityMessageHelper();
	    						 amHelper.sendActivityMessage(targetId, content, 8, 3);
	    						 break;
	    					 case 4:
	    						 ClubMessageHelper cmHelper = new ClubMessageHelper();
	    						 cmHelper.sendClubMessage(targetId, content, 8, 3, false);
	    						 break;
	    					 default:
	    						 break;
    					 }
    					 // Resetting to an empty string makes the blank check fail on the next
    					 // reconnect, so the saved message is sent only once.
    					 SharedPreferencesUtility.putString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, "");
    				 }
    				
    			 }
    		 }
    	}
	};
}
