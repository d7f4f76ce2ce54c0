/*
 * Reacts to a pushed dynamic-reply notice. When the sender is not the signed-in user, it asks the
 * server for the new reply list through the app-wide Handler and shows a notification with the
 * content. It then adds one to the unread counter in shared preferences and posts an
 * EventDataReceiveDynamicReply on the default EventBus.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import cn.tornenia.annotation.Autowired;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.event.EventDataReceiveDynamicReply;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class receiveDynamicReplyAction extends BaseAction {
	
	@Autowired private RecommAndDynamicRequest reommAndDynaRequest;
	
	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		
		String content = JSONHelper.getString(body, "content", "");
		long tuserid = JSONHelper.getLong(body, "userid", 0L);	
		// Notices whose userid matches the signed-in user are ignored, so nothing is fetched,
		// notified or counted for them.
		if(tuserid != SysInfo.getUserid())
		{
			reommAndDynaRequest.queryNewDynamicReplyList(ApplicationContext.getHandler());
			NotificationHelper.doNotify(tuserid, content, 3);
			
			int dynamic_count = SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT, 0);
			dynamic_count += 1;
			SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT, dynamic_count);
			
			EventBus.getDefault().post(new EventDataReceiveDynamicReply("EventDataReceiveDynamicReply"));
	
		}
		
		
	}
}
