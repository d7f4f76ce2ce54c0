/*
 * Sends the offline-message acknowledgements buffered in shared preferences back to the server
 * through the IM request bean, then clears the buffer; the packet itself is not read.
 */
package cn.altanor.net.action.im;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.request.IMRequest;
import cn.altanor.net.socket.common.PacketMessage;

public class GetOfflineMessageAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
			String offmsgs = SharedPreferencesUtility.getString(Constants.PREFERENCES_OFFLINE, "");
			if(!offmsgs.equals("")){
				// Cuts off the final character before sending; the empty check above keeps
				// substring's end index from going negative.
				offmsgs = offmsgs.substring(0, offmsgs.length() - 1);
				IMRequest imReq = (IMRequest) ApplicationContext.getBean("imRequest");
				imReq.offlineMessageFeedback(offmsgs);
				SharedPreferencesUtility.putString(Constants.PREFERENCES_OFFLINE, "");
			}
	}

}
