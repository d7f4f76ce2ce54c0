/*
 * Reports the result of a photo deletion as message 10104 on the Handler attached to the packet,
 * with the return code in arg1.
 */
package cn.altanor.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

/**
 * 删除用户图片
 * 
 */
public class DeleteUserPhotoAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(10104);
		int donecode = getReturnCode(packet);
		msg.arg1 = donecode;
		hd.sendMessage(msg);
	}

}
