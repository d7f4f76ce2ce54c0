/*
 * Holds two shared services: a lazily filled object registry and a Handler that records the
 * outcome of sending a chat message. getBean looks up a key's class name in a resource bundle and
 * instantiates that class. It fills any null @Autowired fields by resolving each field's name as
 * another key, then caches the bean in a static map until destory clears it. The handler updates
 * the message row through UserMessageAdapter: on success it renames local media files, and on
 * failure it sets status 5. The Handler binds to the looper of whichever thread first initializes
 * this class.
 */
package cn.altanor.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.altanor.AltaNorApplication;
import cn.altanor.annotation.Autowired;
import cn.altanor.common.util.FileUtility;
import cn.altanor.db.UserMessageAdapter;
import cn.altanor.entity.ChatEntity;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Lazy bean registry. Class names come from the cn.altanor.common.applicationContext resource
 * bundle, and each key is built once and then cached.
 */
public class ApplicationContext {
	private static final String BUNDLE_NAME = "cn.altanor.common.applicationContext"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	private static HashMap<String,Object> beanMap = new HashMap<String,Object>();
	private ApplicationContext() {
	}
	@SuppressWarnings("rawtypes")
	public static Object getBean(String key){
		Object obj = beanMap.get(key);
		try{
			if(obj == null){
				String classname = getString(key);
				Class clazz = Class.forName(classname);
				obj = clazz.newInstance();
				//处理Autowired
				Field[] fields = clazz.getDeclaredFields();
				if(fields!=null && fields.length>0){
					for(Field field :fields){
						Annotation ann = field.getAnnotation(Autowired.class);
						if(ann !=null){
							field.setAccessible(true);
							// Only fields still null after construction are injected; an injection
							// that throws is swallowed and leaves the field null.
							if(field.get(obj) ==null){
								try{
									field.setAccessible(true);
									field.set(obj, getBean(field.getName()));
								}catch(Exception e){}
								
							}
						}
					}
				}
				beanMap.put(key, obj);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return obj;
	}
	public static void destory(){
		beanMap.clear();
	}
	
	private static String getString(String key) {
		return RESOURCE_BUNDLE.getString(key);
	}
	
	private static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// Send result: arg1 is the result code, and obj is a map holding the ChatEntity under
			// "entity" plus extras that depend on the content type.
			if (msg.what == 10211) {
				int code = msg.arg1;
				UserMessageAdapter dbMsgAdapter = new UserMessageAdapter(AltaNorApplication.getAppContext());
				Map<Object,Object> map = (Map<Object,Object>) msg.obj;
				
				// Besides DONECODE_SUCCESS, code 102114 is also handled as delivered.
				if(code == Constants.DONECODE_SUCCESS || code==102114){
					ChatEntity entity = (ChatEntity)map.get("entity");
					Log.i("ApplicationContext","_id = "+entity.getId());
					// 内容类型：0 文字，2 图片，1 语音，3 推荐
					if(entity.getContentType() == 0){
						dbMsgAdapter.open();
						dbMsgAdapter.finishSendMessage(entity.getId());
						dbMsgAdapter.close();
					}else if(entity.getContentType() == 2){
						String newSmallName = (String)map.get("newSmallName");
						String newBigName = (String)map.get("newBigName");
						FileUtility.renameFile(entity.getSmallFilePath(), FileUtility.getLocalMsgImagePath() + File.separator + newSmallName);
						FileUtility.renameFile(entity.getBigFilePath(), FileUtility.getLocalMsgImagePath() + File.separator + newBigName);
						// Example: with newSmallName a.jpg and newBigName b.jpg, both files move
						// into the local image folder and the content becomes a.jpg|b.jpg.
						entity.setContent(newSmallName+"|"+newBigName);
						dbMsgAdapter.open();
						dbMsgAdapter.finishSendMessage(entity.getId(),newSmallName+"|"+newBigName);
						dbMsgAdapter.close();
					}else if(entity.getContentType() == 1){
						String uuid = (String) map.get("uuid");
						FileUtility.renameFile(entity.getVoiceFilePath(), FileUtility.getLocalMsgVoicePath() + File.separator + uuid);
						// Voice content becomes the uuid, a bar, then the clip length.
						entity.setContent(uuid+"|"+entity.getVoiceLenth());
						dbMsgAdapter.open();
						dbMsgAdapter.finishSendMessage(entity.getId(),entity.getContent());
						dbMsgAdapter.close();
						
					}else if(entity.getContentType()== 3){
						String msg2 = (String) map.get("content");
						entity.setContent(msg2);
						dbMsgAdapter.open();
						dbMsgAdapter.finishSendMessage(entity.getId(),msg2);
						dbMsgAdapter.close();
					}
					// 4：发送成功
					entity.setStatus(4);
				}else{
					// 5：发送失败
					markSendFailed((ChatEntity) map.get("entity"));
				}
			}else if(msg.what == 1000){
				// 5：发送失败
				markSendFailed((ChatEntity) msg.obj);
			}
		}
	};
	
	public static Handler getHandler(){
		return mHandler;
	}
	
	/**
	 * Sets status 5 on the in-memory entity and on its database row; for what 1000, msg.obj is the
	 * entity itself rather than a map.
	 */
	private static void markSendFailed(ChatEntity chatEntity){
		chatEntity.setStatus(5);
		UserMessageAdapter dbMsgAdapter = new UserMessageAdapter(AltaNorApplication.getAppContext());
		dbMsgAdapter.open();
		dbMsgAdapter.updateMessageStatus(chatEntity.getId(), 5);
		dbMsgAdapter.close();
	}
}
