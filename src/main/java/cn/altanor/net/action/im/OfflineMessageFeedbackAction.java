/*
 * Accepts the reply to an offline-message acknowledgement and ignores its contents entirely.
 */
package cn.altanor.net.action.im;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

public class OfflineMessageFeedbackAction extends BaseAction {

	public OfflineMessageFeedbackAction() {
	}

	@Override
	public void excute(PacketMessage packet) throws Exception {// do nothing
	}

}
