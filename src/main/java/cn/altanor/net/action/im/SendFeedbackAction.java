/*
 * Accepts the reply to a feedback packet and takes no action on it.
 */
package cn.altanor.net.action.im;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

public class SendFeedbackAction extends BaseAction {

	@Override
	public void excute(PacketMessage message) throws Exception {
	}

}
