/*
 * Accepts the server's reply to a typing-state update and ignores it, because excute has an empty
 * body.
 */
package cn.tornenia.net.action.im;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

/**发送输入状态回调，无需处理
 * 
 *
 */
public class SendTypingStateAction extends BaseAction{

	@Override
	public void excute(PacketMessage packet) throws Exception {

	}

}
