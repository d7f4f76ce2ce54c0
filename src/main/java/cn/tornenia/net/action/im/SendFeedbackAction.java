/*
 * Takes the server's reply to sent feedback and ignores it; nothing is read, stored or forwarded.
 */
package cn.tornenia.net.action.im;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

/**
 * 发送反馈回调，无需处理
 * 
 */
public class SendFeedbackAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {

	}

}
