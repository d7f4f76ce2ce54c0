/*
 * Accepts the reply to an outgoing typing-state packet and takes no further action.
 */
package cn.altanor.net.action.im;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

public class SendTypingStateAction extends BaseAction
{

	@Override
	public void excute(PacketMessage message) throws Exception
	{
	}

}
