/*
 * Posts a Command.ID_createDynamicInfo message to the Handler attached to the packet. It carries
 * the return code in arg1, the whole body JSONObject in obj whatever the code, and the packet's
 * return message under the doneMsg key of the message Bundle.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 发送动态
 *
 */
public class createDynamicInfoAction extends BaseAction {

  @Override public void excute(PacketMessage packet) throws Exception {
    Handler hd = (Handler) getAttatchment(packet);
    JSONObject body = getBodyObject(packet);

    int doneCode = getReturnCode(body);
    Message msg = hd.obtainMessage(Command.ID_createDynamicInfo);
    msg.arg1 = doneCode;
    // 传递响应结果数据对象
    msg.obj = body;

    Bundle bundle = new Bundle();
    // The text comes from getReturnMsg on the whole packet, not from the parsed body, and sits
    // beside arg1 so receivers can show it on failure as well as on success.
    bundle.putString("doneMsg", getReturnMsg(packet));
    msg.setData(bundle);
    hd.sendMessage(msg);

  }
}
