/*
 * Parses the body of a quit-group push and only logs that it arrived; nothing is stored or
 * forwarded.
 */
package cn.tornenia.net.action.group;

import cn.tornenia.common.util.LogUtil;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

public class ReceiveQuitGroupAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		getBodyObject(packet);
		LogUtil.debug("receive", "ReceiveQuitGroupAction");
	}

}
